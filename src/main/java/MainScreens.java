public final class MainScreens {
    private static int[] tmpRect = new int[4];
    static {
        new GridLayout(7, 6);
        new GridLayout(7, 3);
    }
    private static final GridLayout layoutMain = new GridLayout(8, 1);
    private static int digitWidth = -1;
    private static int hudBaseX;
    public static int headerHeight;
    public static int footerY;
    public static SpriteGroup tree2 = new SpriteGroup();
    public static LabelItem button1;
    public static LabelItem button2;
    public static LabelItem button3;
    private static int[] progress;
    public static int[] gemSprites;
    public static int[] numSprites;
    public static int[] minusSprites;
    public static int[] plusSprites;
    public static int[] barrierSprites;
    private static int[] rectHud = new int[4];
    private static int[] rectResult2 = new int[4];
    private static int[] rectResult1 = new int[4];
    private static int[] rectResult3 = new int[4];
    private static boolean firstRender = true;

    public static void initLayout() {
        progress = ResourceLoader.readIntTable(2);
        gemSprites = ResourceLoader.readIntTable(4);
        numSprites = ResourceLoader.readIntTable(5);
        minusSprites = ResourceLoader.readIntTable(6);
        plusSprites = ResourceLoader.readIntTable(7);
        barrierSprites = ResourceLoader.readIntTable(12);

        layoutMain.setCell(1, 0, 50);
        layoutMain.setCell(0, 0, 60);
        layoutMain.setCell(0, 2, 1);
        layoutMain.setCell(0, 4, 1);
        layoutMain.setCell(0, 6, 80);
        layoutMain.setCell(0, 7, 60);
        GridLayout layoutMain = MainScreens.layoutMain;
        int[] rows = { 0, 1, 0, 1, 0, 8, 0, 0 };
        int width = Viewport.width;
        int count = layoutMain.table[0][0];
        int totalWeight = 0;
        // fixed columns keep their size, the rest of the width is shared by weight
        for (int i = 0; i < count; i++) {
            if (rows[i] == 0) {
                width -= layoutMain.table[2][i];
            } else {
                totalWeight += rows[i];
            }
        }
        for (int i = 0; i < count; i++) {
            if (rows[i] > 0) {
                int size = width * rows[i] / totalWeight;
                totalWeight -= rows[i];
                width -= size;
                layoutMain.table[2][i] = size;
            }
        }
        layoutMain.computeOffsets();
        hudBaseX = Viewport.width - 48;
        headerHeight = 51;
        footerY = (int)(Viewport.height * 0.9334F);
    }

    public static void fillHudArea(int[] rect) {
        rect[0] = 0;
        rect[1] = headerHeight;
        rect[2] = Viewport.width;
        rect[3] = footerY - headerHeight + 5;
    }

    private static void drawProgressBars() {
        int[] h = progress;
        int i = 0;
        int prevX = 0;
        prevX = h[i++];
        int y = Renderer.getHeight() * h[i++] / 100;
        int lastIdx = h.length;
        while (i < lastIdx) {
            int nx = h[i++];
            int ny = Renderer.getHeight() * h[i++] / 100;
            int w = Renderer.getWidth();
            int totalSpan = ny - y;
            int wField = w;
            int yField = y;
            int xField = nx;
            int xPrev = prevX;
            int step = 0;
            for (;;) {
                if (step >= totalSpan - 4) break;
                Renderer.setColor(ClipStack.interpolate(xPrev, xField, (step << 8) / totalSpan));
                Renderer.fillRect(0, yField + step, wField, 4);
                step += 4;
            }
            Renderer.setColor(xField);
            Renderer.fillRect(0, yField + step, wField, totalSpan - step);
            y = ny;
            prevX = nx;
        }
        ClipStack.resetRect(tmpRect);
        drawDialogFrame();
        ClipStack.resetRect(tmpRect);
        SpriteRenderer.drawAtOffset(2, tmpRect, 65536, 61171);
    }

    private static void drawDialogFrame() {
        drawDialogEdge(headerHeight + 1, Viewport.width - 26, 0);
        drawDialogEdge(footerY + 5 - 1 - 1, Viewport.width - 26, 1);
        Renderer.setColor(16777215);
        int lineCount = footerY + 5 - (headerHeight + 2);
        Renderer.drawVLine(2, headerHeight + 1, lineCount);
        Renderer.drawVLine(Viewport.width - 2, headerHeight + 1, lineCount);
        Renderer.drawHLine(2, headerHeight + 1, 4);
        Renderer.drawHLine(2, headerHeight + 1 + lineCount, 4);
        Renderer.drawHLine(Viewport.width - 2 - 4, headerHeight + 1, 4);
        Renderer.drawHLine(Viewport.width - 2 - 4, headerHeight + 1 + lineCount, 4);
        int n = 7;
        for (int i = 0; i < n; i++) {
            int y = BoardRenderer.toScreenY(i << 16) + 13;
            Renderer.drawHLine(2, y, 2);
            Renderer.drawHLine(Viewport.width - 2 - 2, y, 2);
        }
    }

    // tiles sprite 52 along a one-pixel-high clipped strip
    private static void drawDialogEdge(int y, int width, int frame) {
        int tileW = Renderer.getSpriteWidth(52);
        int tileH = Renderer.getSpriteHeight(52);
        Renderer.getClip(rectHud);
        Renderer.setClip(13, y, width, 1);
        for (int ty = y; ty < y + 1; ty += tileH) {
            for (int tx = 13; tx < width + 13; tx += tileW) {
                Renderer.drawSpriteRegion(52, 0, 0, tileW, tileH, frame, tx, ty);
            }
        }
        ClipStack.applyClip(rectHud);
    }

    static void drawStartup() {
        drawFullscreen(153);
    }

    static void drawFullscreen(int alpha) {
        Renderer.setArgbColor(alpha << 24);
        Renderer.fillRect(0, 0, Renderer.getWidth(), Renderer.getHeight());
        Renderer.setArgbColor(-1);
    }

    static void paintHud() {
        drawProgressBars();
        BoardRenderer.drawBoard();
        drawHudFrame();
        ParticleSystem.draw();
        GameScreen.gameMap.render();
        layoutMain.getCellRect(tmpRect, 7, 0);
        Renderer.drawSprite(80, hudBaseX - 3, 0);
        int midY = (headerHeight >> 1) + 1;
        int fH = Renderer.getFontHeight(5);
        int defaultY = headerHeight - 20 >> 1;
        defaultY += fH >> 1;
        digitWidth = Renderer.textWidth(5, "0");
        int xOffset = 56;
        int rowY = headerHeight - 32 >> 1;
        int k = 0;
        int s = 1;
        int total = BoardState.pendingEffects.size();
        boolean reduce = total > 24 ? true : false;
        for (int j = 0; j < total; j++) {
            Renderer.drawSprite(MathUtil.clamp(BoardState.pendingEffects.get(j), 0, 2) + 102, xOffset, rowY);
            if (++k < (s != 1 && reduce ? 65535 : 8)) {
                xOffset += s != 1 && reduce ? 5 : 11;
                if (s > 2 && reduce && xOffset > 133) {
                    break;
                }
            } else {
                k = 0;
                xOffset = 56;
                rowY += 12;
                s++;
            }
        }
        Renderer.drawSprite(80, 48, 0);
        Renderer.drawSprite(87, 14, defaultY);
        String sy = new StringBuffer().append("").append(LevelManager.startScrollX >> 16).toString();
        Renderer.drawText(5, sy, 24 - (Renderer.textWidth(5, sy) >> 1), defaultY - (fH * 5 >> 2));
        Renderer.drawSprite(80, 149, 0);
        int menuRight = hudBaseX - 3;
        int cx = menuRight + 152 >> 1;
        int maxValue = 0;
        int downH = 0;
        int downW = 0;
        boolean downIconFirst = false;
        if (BoardState.currentPhase == 1) {
            if (LevelManager.placedCellList.size > 0) {
                maxValue = 110;
                downW = 93;
                downH = 14;
            } else {
                maxValue = 107;
                downW = 55;
                downH = 10;
            }
            downIconFirst = false;
        } else if (GameController.placedCount <= 0) {
            if (LevelManager.placedCellList.size > 0) {
                maxValue = 111;
                downW = 94;
                downH = 23;
            } else {
                maxValue = 109;
                downW = 94;
                downH = 23;
            }
            downIconFirst = true;
        } else {
            maxValue = 108;
            downW = 55;
            downH = 10;
            downIconFirst = false;
        }
        xOffset = menuRight - (24 + (digitWidth << 1) + (digitWidth >> 1)) - 5;
        int baseY = midY - (GameController.placedCount * fH >> 1) + (fH >> 1);
        baseY -= 2;
        if (TaskScheduler.showsGoals()) {
            if (downIconFirst) Renderer.drawSprite(maxValue, cx - (downW >> 1), midY - (downH >> 1));
            else Renderer.drawSprite(maxValue, 155, baseY - (downH >> 1));
            for (int c = 0; c < GameController.placedCount; c++) {
                int shift = GameController.slotAvailable[c] > 9 ? digitWidth : 0;
                String tx = new StringBuffer().append("").append(GameController.slotAvailable[c]).toString();
                Renderer.drawText(5, tx, xOffset - shift, baseY - (fH >> 1));
                Renderer.drawSprite(101, xOffset + digitWidth, baseY - 7);
                tx = new StringBuffer().append("").append(GameController.slotCosts[c]).toString();
                Renderer.drawText(5, tx, xOffset + digitWidth + 10, baseY - (fH >> 1));
                int id = GameController.slotIds[c];
                Renderer.setColor(gemSprites[id - 1]);
                int cardX;
                Renderer.fillRect(cardX = xOffset + (digitWidth << 1) + 10 + (digitWidth >> 1), baseY - 3, 7, 7);
                Renderer.setColor(0);
                Renderer.drawRect(cardX, baseY - 3, 7, 7);
                baseY += fH;
            }
        }
        if (firstRender) {
            rectResult3[0] = 52; rectResult3[1] = 1;
            rectResult3[2] = 148 - rectResult3[0]; rectResult3[3] = headerHeight - 3;
            rectResult2[0] = 1; rectResult2[1] = rectResult3[1];
            rectResult2[2] = 47 - rectResult2[0]; rectResult2[3] = rectResult3[3];
            rectResult1[0] = 153; rectResult1[1] = rectResult3[1];
            rectResult1[2] = menuRight - 1 - rectResult1[0]; rectResult1[3] = rectResult3[3];
            firstRender = false;
        }
        Stage.gameLayer.draw(0, 0);
        BoardRenderer.clearHighlights();
    }

    public static final void getScratchB(int[] out) {
        Platform.arraycopy(rectResult2, 0, out, 0, rectResult2.length);
    }

    public static final void getScratchC(int[] out) {
        Platform.arraycopy(rectResult1, 0, out, 0, rectResult1.length);
    }

    public static final void getScratchD(int[] out) {
        Platform.arraycopy(rectResult3, 0, out, 0, rectResult3.length);
    }

    public static void repaintBars() { drawProgressBars(); }
    public static void repaintFrame() { ClipStack.resetRect(tmpRect); drawDialogFrame(); }

    public static void drawHudFrame() {
        Renderer.setColor(16777215);
        Renderer.fillRect(0, 0, Renderer.getWidth(), headerHeight);
        Renderer.fillRect(0, footerY + 5, Renderer.getWidth(), Renderer.getHeight() - footerY - 5);
        Renderer.setColor(3421236);
        Renderer.drawHLine(0, headerHeight - 1, Renderer.getWidth());
        Renderer.drawHLine(0, footerY + 5, Renderer.getWidth());
        ClipStack.resetRect(tmpRect);
        SpriteRenderer.drawAtOffset(53, tmpRect, 32768, 65536);
    }

    public static void buildResults() {
        Stage.menuLayer.clear();
        GameController.placedCount = 0;
        float h = Viewport.height * 242.0f / 360.0f;
        SpriteGroup root = new SpriteGroup();
        Button frame = new Button(-1, 280, (int)h);
        int header2H = 248;
        if (TaskScheduler.isTutorialLevel()) header2H = 124;
        LabelItem doneButton = new LabelItem(34, 2, ResourceLoader.getString(53), 11, 0, header2H);
        TextWidget header = new TextWidget(3, ResourceLoader.getString(20));
        doneButton.refresh();
        header.refresh();
        if (!TaskScheduler.isTutorialLevel()) doneButton.animate();
        GridContainer btnRow = new GridContainer();
        if (TaskScheduler.isTutorialLevel()) btnRow = new GridContainer(5);
        btnRow.addChild(doneButton);
        LabelItem secondButton = new LabelItem(54, 2, ResourceLoader.getString(40), 11, 0, header2H);
        secondButton.refresh();
        if (TaskScheduler.isTutorialLevel()) btnRow.addChild(secondButton);
        btnRow.refresh();
        int[] theme = { 79, 78 };
        TextLayout2 scoreLayout = new TextLayout2();
        scoreLayout.reset();
        scoreLayout.setDefaultScale(4);
        String stext = "";
        String defaultS = "10";
        int idx = 0;
        while (idx < LevelManager.countObjectives(LevelManager.getCurrentLevel()) + 1) {
            stext = new StringBuffer().append(stext).append("{al}{yc}{i1}{a").append(defaultS).append(",l}").append(LevelManager.getObjectiveText(LevelManager.getCurrentLevel(), idx)).append("{n}").toString();
            ++idx;
        }
        if (TaskScheduler.isTutorialLevel())
            stext = new StringBuffer().append("{al}{yc}{i1}{a").append(defaultS).append(",l}").append(ResourceLoader.getString(46)).append("{n}").toString();
        TextEffect.drawMarkup(scoreLayout, stext, GameScreen.slotTypes, theme);
        Widget scoreView = new ScaledBox(scoreLayout, 5, 148);
        TextLayout2 levelLayout = new TextLayout2();
        levelLayout.reset();
        levelLayout.setDefaultScale(4);
        TextEffect.drawMarkup(levelLayout, new StringBuffer().append("{al}").append(LevelManager.getLevelName(LevelManager.getCurrentLevel())).toString(), GameScreen.slotTypes, theme);
        Widget levelView = new ScaledBox(levelLayout, 5, 112);
        root.appendAt(frame, 32768, 32768);
        float topRatio = (16 + header.bounds[3]) / h;
        float ry = 1.0f - (16 + doneButton.bounds[3]) / h;
        root.appendAt(new Button(-5197648, 280, 1), 0, (int)(topRatio * 65536.0f));
        root.appendAt(new Button(-5197648, 280, 1), 0, (int)(ry * 65536.0f));
        root.appendAt(btnRow, 32768, 0);
        root.appendAt(header, 0, 0);
        root.appendAt(scoreView, 0, 0);
        root.appendAt(levelView, 0, 0);
        root.setSize(280, (int)h);
        ScreenController.copyBounds(tmpRect, root.bounds);
        MainScreens.tmpRect[1] = (int)(h * ry);
        MainScreens.tmpRect[3] = (int)(h * (1.0f - ry));
        btnRow.layoutAt(MainScreens.tmpRect, 32768, 32768, MainScreens.tmpRect[0], MainScreens.tmpRect[1]);
        ScreenController.copyBounds(tmpRect, root.bounds);
        MainScreens.tmpRect[1] = (int)(h * topRatio);
        scoreView.layoutAt(MainScreens.tmpRect, 3276, 0, MainScreens.tmpRect[0], MainScreens.tmpRect[1]);
        MainScreens.tmpRect[0] = 168;
        levelView.layoutAt(MainScreens.tmpRect, 0, 0, MainScreens.tmpRect[0], MainScreens.tmpRect[1]);
        ScreenController.copyBounds(tmpRect, root.bounds);
        MainScreens.tmpRect[3] = (int)(h * topRatio);
        header.layoutAt(MainScreens.tmpRect, 3276, 32768, MainScreens.tmpRect[0], MainScreens.tmpRect[1]);
        Stage.menuLayer.appendAt(root, 32768, 32768);
        Stage.menuLayer.setSize(Viewport.width, Viewport.height);
        fillHudArea(tmpRect);
        root.layoutAt(tmpRect, 32768, 32768, tmpRect[0], tmpRect[1]);
        if (GameScreen.pointerInput) btnRow.select(0);
    }

    public static void buildGameOver() {
        Stage.menuLayer.clear();
        float w = Viewport.width * 476.0f / 640.0f;
        float h = Viewport.height * 278.0f / 360.0f;
        SpriteGroup root = new SpriteGroup();
        Button frame = new Button(-1, (int)w, (int)h);
        int buttonW = ((int) w) - 32;
        int dblW = (buttonW - 3) / 2;
        button1 = new LabelItem(37, 2, ResourceLoader.getString(28), 11, 0, buttonW);
        button2 = new LabelItem(53, 2, ResourceLoader.getString(29), 11, 0, dblW);
        TextWidget header = new TextWidget(3, ResourceLoader.getString(30));
        if (TaskScheduler.isTutorialLevel()) header = new TextWidget(3, ResourceLoader.getString(31));
        header.refresh();
        button1.refresh();
        button2.refresh();
        button3 = new LabelItem(45, 2, ResourceLoader.getString(61 + SfxController.step), 11, 0, dblW);
        button3.refresh();
        int[] theme = { 79, 78 };
        TextLayout2 body = new TextLayout2();
        body.reset();
        body.setDefaultScale(4);
        String stext = "";
        String defaultS = "10";
        int idx = 0;
        while (idx < LevelManager.countObjectives(LevelManager.getCurrentLevel()) + 1) {
            stext = new StringBuffer().append(stext).append("{al}{yc}{i1}{a").append(defaultS).append(",l}").append(LevelManager.describeObjective(LevelManager.getCurrentLevel(), idx, false)).append("{n}").toString();
            ++idx;
        }
        if (TaskScheduler.isTutorialLevel())
            stext = new StringBuffer().append("{al}{yc}{i1}{a").append(defaultS).append(",l}").append(ResourceLoader.getString(46)).append("{n}").toString();
        TextEffect.drawMarkup(body, stext, GameScreen.slotTypes, theme);
        Widget bodyView = new ScaledBox(body, 5, (int)(w * 0.53f));
        TextLayout2 levelLayout = new TextLayout2();
        levelLayout.reset();
        levelLayout.setDefaultScale(4);
        TextEffect.drawMarkup(levelLayout, new StringBuffer().append("{al}").append(LevelManager.getLevelName(LevelManager.getCurrentLevel())).toString(), GameScreen.slotTypes, theme);
        Widget levelView = new ScaledBox(levelLayout, 5, (int)(w * 0.4f));
        root.appendAt(frame, 32768, 32768);
        float topRatio = (16 + header.bounds[3]) / h;
        float ry = 1.0f - (16 + button1.bounds[3] + button2.bounds[3] + 3) / h;
        root.appendAt(new Button(-5197648, (int)w, 1), 0, (int)(topRatio * 65536.0f));
        root.appendAt(new Button(-5197648, (int)w, 1), 0, (int)(ry * 65536.0f));
        root.appendAt(button3, 65536, 0, -1, 1);
        root.appendAt(button1, 32768, 0);
        root.appendAt(button2, 32768, 0);
        root.appendAt(bodyView, 0, 0);
        root.appendAt(levelView, 0, 0);
        root.appendAt(header, 32768, 65536);
        root.setSize((int)w, (int)h);
        ScreenController.copyBounds(tmpRect, root.bounds);
        MainScreens.tmpRect[1] = (int)(h * ry);
        MainScreens.tmpRect[3] = (int)(h * (1.0f - ry));
        button2.layoutAt(MainScreens.tmpRect, 65536, 0, MainScreens.tmpRect[0] - 16, MainScreens.tmpRect[1] + 8);
        button3.layoutAt(MainScreens.tmpRect, 0, 0, MainScreens.tmpRect[0] + 16, MainScreens.tmpRect[1] + 8);
        button1.layoutAt(MainScreens.tmpRect, 32768, 65536, MainScreens.tmpRect[0], MainScreens.tmpRect[1] - 8);
        ScreenController.copyBounds(tmpRect, root.bounds);
        MainScreens.tmpRect[1] = (int)(h * 0.0f);
        MainScreens.tmpRect[3] = (int)(h * topRatio);
        header.layoutAt(MainScreens.tmpRect, 32768, 0, MainScreens.tmpRect[0], MainScreens.tmpRect[1] + 8);
        ScreenController.copyBounds(tmpRect, root.bounds);
        MainScreens.tmpRect[1] = (int)(h * (topRatio + 0.025f));
        bodyView.layoutAt(MainScreens.tmpRect, 3276, 0, MainScreens.tmpRect[0], MainScreens.tmpRect[1]);
        MainScreens.tmpRect[0] = (int)(w * 0.6f);
        levelView.layoutAt(MainScreens.tmpRect, 0, 0, MainScreens.tmpRect[0], MainScreens.tmpRect[1]);
        Stage.menuLayer.appendAt(root, 32768, 32768);
        Stage.menuLayer.setSize(Viewport.width, Viewport.height);
        fillHudArea(tmpRect);
        root.layoutAt(tmpRect, 32768, 32768, tmpRect[0], tmpRect[1]);
        Stage.show(2, 39, 43, Stage.menuLayer);
        if (GameScreen.pointerInput) button1.focused = true;
    }

    public static void buildTitle() {
        int h = (int)(Viewport.height * 144.0f / 360.0f);
        int w = (int)(Viewport.width * 84.0f / 640.0f);
        tree2.clear();
        tree2.appendAt(new Button(-1, 248 - (w << 1), h), 32768, 32768);
        tree2.appendAt(new Button(-1567724, w, h), 0, 32768);
        tree2.appendAt(new Button(-1567724, w, h), 65536, 32768);
        Widget titleLabel = new TextWidget(3, ResourceLoader.getString(39));
        tree2.appendAt(titleLabel, 32768, 16384);
        Widget leftIcon = new ImageWidget(83);
        tree2.appendAt(leftIcon, 14417, 16384, 0, -(16 - Renderer.getFontHeight(3)) / 2);
        Widget rightIcon = new ImageWidget(83);
        tree2.appendAt(rightIcon, 51118, 16384, 0, -(16 - Renderer.getFontHeight(3)) / 2);
        tree2.appendAt(new LabelItem(53, 2, ResourceLoader.getString(18), 11, 10, 0), 32768, '\uc000');
        tree2.setSize(248, h);
        ScreenController.copyBounds(tmpRect, tree2.bounds);
        tmpRect[3] = tmpRect[3] * 45 / 145;
        titleLabel.layout(tmpRect, 32768, 65536);
        leftIcon.layout(tmpRect, 14417, 65536);
        rightIcon.layout(tmpRect, 51118, 65536);
        Stage.menuLayer.clear();
        Stage.menuLayer.appendAt(tree2, 32768, 32768);
        Stage.menuLayer.setSize(Viewport.width, Viewport.height);
        fillHudArea(tmpRect);
        tree2.layoutAt(tmpRect, 32768, 32768, tmpRect[0], tmpRect[1]);
        Stage.show(2, 38, 43, Stage.menuLayer);
        if (GameScreen.pointerInput) {
            Stage.menuLayer.select(0);
            tree2.select(6);
        }
    }
}
