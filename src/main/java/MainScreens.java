/**
 * Lays out and paints the in-game screen and builds its overlay menus. initLayout must run first:
 * it loads the colour tables, sizes the main grid and sets headerHeight and footerY, which
 * fillHudArea and the background, frame and HUD painters all read. paintHud draws one frame in
 * layers: gradient background, board, white header and footer bands, particles, effects, then the
 * header readouts for incoming icons, energy and goals. The build methods fill Stage.menuLayer
 * with the briefing, pause or level-failed panel and centre it in the area fillHudArea reports.
 * tmpRect is scratch space shared by most methods, so it holds nothing between calls.
 */
public final class MainScreens {
    /**
     * Scratch rectangle as {x, y, width, height}; almost every method overwrites it, so no caller
     * may rely on its contents.
     */
    private static int[] tmpRect = new int[4];
    static {
        new GridLayout(7, 6);
        new GridLayout(7, 3);
    }
    /**
     * Eight-cell grid; initLayout fixes some cell sizes and shares the rest of the screen width
     * among the weighted cells.
     */
    private static final GridLayout layoutMain = new GridLayout(8, 1);
    /**
     * Stays -1 until paintHud measures the width of "0" in font 5; the goals column positions
     * depend on it.
     */
    private static int digitWidth = -1;
    /**
     * Set to 48 px left of the right screen edge; the right-hand header sprite is drawn 3 px left
     * of this.
     */
    private static int hudBaseX;
    /**
     * Header band height, fixed at 51 by initLayout; the HUD area starts here.
     */
    public static int headerHeight;
    /**
     * About 93% of the screen height; the footer band starts 5 px below it.
     */
    public static int footerY;
    public static SpriteGroup failedPanel = new SpriteGroup();
    public static LabelItem resumeButton;
    public static LabelItem restartButton;
    public static LabelItem soundButton;
    /**
     * Flat list of (colour, percent of screen height) pairs read by drawBackground.
     */
    private static int[] backgroundBands;
    /**
     * Indexed by slot type minus one when paintHud draws goal swatches.
     */
    public static int[] fillColors;
    public static int[] lineColors;
    public static int[] particleColors;
    public static int[] burstColors;
    public static int[] ringColors;
    /**
     * Holds the caller's clip while drawDialogEdge narrows it.
     */
    private static int[] savedClip = new int[4];
    /**
     * Energy, goals and incoming header areas, filled once on the first paintHud and handed out by
     * the getters; all zero before that.
     */
    private static int[] energyRect = new int[4];
    private static int[] goalsRect = new int[4];
    private static int[] incomingRect = new int[4];
    /**
     * Cleared after paintHud has filled the three header rectangles.
     */
    private static boolean firstRender = true;

    public static void initLayout() {
        // Tables are fetched by fixed index from ResourceLoader; each colour table must be loaded
        // before any painting or menu build reads it.
        backgroundBands = ResourceLoader.readIntTable(2);
        fillColors = ResourceLoader.readIntTable(4);
        lineColors = ResourceLoader.readIntTable(5);
        particleColors = ResourceLoader.readIntTable(6);
        burstColors = ResourceLoader.readIntTable(7);
        ringColors = ResourceLoader.readIntTable(12);

        // The fixed cell sizes are set before the width split below reads the grid table.
        layoutMain.setCell(1, 0, 50);
        layoutMain.setCell(0, 0, 60);
        layoutMain.setCell(0, 2, 1);
        layoutMain.setCell(0, 4, 1);
        layoutMain.setCell(0, 6, 80);
        layoutMain.setCell(0, 7, 60);
        GridLayout layoutMain = MainScreens.layoutMain;
        // Cells 1 and 3 get weight 1, cell 5 weight 8, and the zero-weight cells keep the size
        // already stored; the grid count read next must not exceed these eight entries.
        int[] weights = { 0, 1, 0, 1, 0, 8, 0, 0 };
        int width = Viewport.width;
        // Cell count is read from the grid's own table, and row 2 of the table holds the cell
        // sizes.
        int count = layoutMain.table[0][0];
        int totalWeight = 0;
        // fixed columns keep their size, the rest of the width is shared by weight
        for (int i = 0; i < count; i++) {
            if (weights[i] == 0) {
                width -= layoutMain.table[2][i];
            } else {
                totalWeight += weights[i];
            }
        }
        // Each share is the remaining width times its weight over the remaining weight, so
        // rounding leftovers land in the last weighted cell and the shares add up exactly: width
        // 101 with weights 1, 1, 8 gives 10, then 91*1/9 = 10, then 81*8/8 = 81.
        for (int i = 0; i < count; i++) {
            if (weights[i] > 0) {
                int size = width * weights[i] / totalWeight;
                totalWeight -= weights[i];
                width -= size;
                layoutMain.table[2][i] = size;
            }
        }
        // Offsets are recomputed only after all sizes are final, since they depend on every cell
        // size.
        layoutMain.computeOffsets();
        hudBaseX = Viewport.width - 48;
        headerHeight = 51;
        // For example a height of 360 gives footerY 336 (360 * 0.9334 = 336.02, truncated).
        footerY = (int)(Viewport.height * 0.9334F);
    }

    public static void fillHudArea(int[] rect) {
        // Fills rect with the strip between the header and the top of the footer band: height
        // footerY - headerHeight + 5, e.g. 336 - 51 + 5 = 290 from y 51.
        rect[0] = 0;
        rect[1] = headerHeight;
        rect[2] = Viewport.width;
        rect[3] = footerY - headerHeight + 5;
    }

    private static void drawBackground() {
        int[] bands = backgroundBands;
        int i = 0;
        int prevColor = 0;
        // The first pair only sets the starting colour and y; every later pair ends one band and
        // starts the next.
        prevColor = bands[i++];
        // Percent of the current render height, e.g. 50 on a 360 px target gives y 180.
        int y = Renderer.getHeight() * bands[i++] / 100;
        int lastIdx = bands.length;
        // Consumes one (colour, percent) pair per band, so the table must have an even length.
        while (i < lastIdx) {
            int nextColor = bands[i++];
            int nextY = Renderer.getHeight() * bands[i++] / 100;
            int screenWidth = Renderer.getWidth();
            int bandHeight = nextY - y;
            int bandWidth = screenWidth;
            int bandY = y;
            int toColor = nextColor;
            int fromColor = prevColor;
            int step = 0;
            // Paints the band in 4 px strips whose blend factor (step << 8) / bandHeight climbs
            // from 0 toward 256; a band of zero or negative height exits at once, so the division
            // is never reached with zero.
            for (;;) {
                if (step >= bandHeight - 4) break;
                Renderer.setColor(ClipStack.blendColors(fromColor, toColor, (step << 8) / bandHeight));
                Renderer.fillRect(0, bandY + step, bandWidth, 4);
                step += 4;
            }
            // The last partial strip is filled solid with the band's end colour down to nextY,
            // e.g. band height 100 stops the loop at step 96 and fills the final 4 px.
            Renderer.setColor(toColor);
            Renderer.fillRect(0, bandY + step, bandWidth, bandHeight - step);
            y = nextY;
            prevColor = nextColor;
        }
        // tmpRect is reset before each use because drawDialogFrame and drawAligned treat it as the
        // bounds to draw in.
        ClipStack.resetRect(tmpRect);
        drawDialogFrame();
        ClipStack.resetRect(tmpRect);
        // alignX 65536 puts sprite 2 against the right edge of tmpRect; alignY 61171 places it
        // about 93% of the way down the spare height.
        SpriteRenderer.drawAligned(2, tmpRect, 65536, 61171);
    }

    private static void drawDialogFrame() {
        // Top edge just below the header uses frame 0, bottom edge at footerY + 3 uses frame 1;
        // both start at x 13 and stop 13 px short of the right edge.
        drawDialogEdge(headerHeight + 1, Viewport.width - 26, 0);
        drawDialogEdge(footerY + 5 - 1 - 1, Viewport.width - 26, 1);
        Renderer.setColor(16777215);
        // Side lines run from headerHeight + 1 to footerY + 4, e.g. 336 + 5 - 53 = 288 px for a 51
        // px header.
        int lineCount = footerY + 5 - (headerHeight + 2);
        Renderer.drawVLine(2, headerHeight + 1, lineCount);
        Renderer.drawVLine(Viewport.width - 2, headerHeight + 1, lineCount);
        // Four 4 px ticks close the corners where the side lines meet the top and bottom edges.
        Renderer.drawHLine(2, headerHeight + 1, 4);
        Renderer.drawHLine(2, headerHeight + 1 + lineCount, 4);
        Renderer.drawHLine(Viewport.width - 2 - 4, headerHeight + 1, 4);
        Renderer.drawHLine(Viewport.width - 2 - 4, headerHeight + 1 + lineCount, 4);
        int rows = 7;
        for (int i = 0; i < rows; i++) {
            // Each of the seven ticks sits 13 px below the y BoardRenderer.toScreenY returns for i
            // << 16.
            int y = BoardRenderer.toScreenY(i << 16) + 13;
            Renderer.drawHLine(2, y, 2);
            Renderer.drawHLine(Viewport.width - 2 - 2, y, 2);
        }
    }

    // tiles sprite 52 along a one-pixel-high clipped strip
    private static void drawDialogEdge(int y, int width, int frame) {
        // Tile size drives the loop steps; the clip then trims any tile overhanging the strip.
        int tileW = Renderer.getSpriteWidth(52);
        int tileH = Renderer.getSpriteHeight(52);
        // The current clip is saved so the one-pixel clip set below does not leak to later
        // drawing.
        Renderer.getClip(savedClip);
        Renderer.setClip(13, y, width, 1);
        // The clip is one pixel high, so this outer loop runs once, at ty = y.
        for (int ty = y; ty < y + 1; ty += tileH) {
            for (int tx = 13; tx < width + 13; tx += tileW) {
                Renderer.drawSpriteRegion(52, 0, 0, tileW, tileH, frame, tx, ty);
            }
        }
        // Restores the caller's clip from savedClip.
        ClipStack.applyClip(savedClip);
    }

    static void dimScreen() {
        // Alpha 153 out of 255 darkens the whole screen by about 60%.
        drawFullscreen(153);
    }

    static void drawFullscreen(int alpha) {
        // Alpha goes in the top byte of an ARGB colour with zero RGB, so this draws translucent
        // black; the reset to -1 afterwards restores opaque white for later calls.
        Renderer.setArgbColor(alpha << 24);
        Renderer.fillRect(0, 0, Renderer.getWidth(), Renderer.getHeight());
        Renderer.setArgbColor(-1);
    }

    static void paintHud() {
        // Layer order matters: drawHudFrame paints the header and footer after the board, covering
        // any board drawing that spills outside the HUD area, and particles and effects go on top
        // of it.
        drawBackground();
        BoardRenderer.drawBoard();
        drawHudFrame();
        ParticleSystem.draw();
        GameScreen.effects.render();
        layoutMain.getCellRect(tmpRect, 7, 0);
        Renderer.drawSprite(80, hudBaseX - 3, 0);
        int midY = (headerHeight >> 1) + 1;
        int fontHeight = Renderer.getFontHeight(5);
        // Shift binds after subtraction, so this is (headerHeight - 20) / 2, e.g. 15 for a 51 px
        // header, then half a font height lower.
        int energyY = headerHeight - 20 >> 1;
        energyY += fontHeight >> 1;
        // Measured every frame; the goal count, separator and swatch positions below are all
        // offsets in digit widths.
        digitWidth = Renderer.textWidth(5, "0");
        int xOffset = 56;
        // Incoming icons start at (56, 9) for a 51 px header; the icon sprite is 102 plus the
        // entry clamped to 0..2.
        int rowY = headerHeight - 32 >> 1;
        int inRow = 0;
        int row = 1;
        int total = BoardState.incomingIcons.size();
        boolean crowded = total > 24 ? true : false;
        for (int j = 0; j < total; j++) {
            Renderer.drawSprite(MathUtil.clamp(BoardState.incomingIcons.get(j), 0, 2) + 102, xOffset, rowY);
            // Icons go in rows of eight, 11 px apart, each new row 12 px lower; with more than 24
            // icons every row after the first takes any number of icons packed 5 px apart.
            if (++inRow < (row != 1 && crowded ? 65535 : 8)) {
                xOffset += row != 1 && crowded ? 5 : 11;
                if (row > 2 && crowded && xOffset > 133) {
                    break;
                }
            } else {
                inRow = 0;
                xOffset = 56;
                rowY += 12;
                row++;
            }
        }
        Renderer.drawSprite(80, 48, 0);
        Renderer.drawSprite(87, 14, energyY);
        // Energy is kept in 16.16 fixed point and only its integer part is shown, e.g. 0x30000
        // displays "3".
        String energyText = new StringBuffer().append("").append(LevelManager.energy >> 16).toString();
        // The number is centred on x 24, a quarter font height above the energy sprite row.
        Renderer.drawText(5, energyText, 24 - (Renderer.textWidth(5, energyText) >> 1), energyY - (fontHeight * 5 >> 2));
        Renderer.drawSprite(80, 149, 0);
        int menuRight = hudBaseX - 3;
        // Midpoint between x 152 and menuRight; shift binds after the addition.
        int centreX = menuRight + 152 >> 1;
        int goalsSprite = 0;
        int goalsSpriteH = 0;
        int goalsSpriteW = 0;
        boolean goalsCentred = false;
        // Phase 1 shows sprite 110 or 107 depending on target cells; with no slots shows 111 or
        // 109 centred between 152 and menuRight; otherwise 108; non-centred sprites sit at x 155.
        // The widths and heights are used only to centre the sprite.
        if (BoardState.currentPhase == 1) {
            if (LevelManager.targetCells.size > 0) {
                goalsSprite = 110;
                goalsSpriteW = 93;
                goalsSpriteH = 14;
            } else {
                goalsSprite = 107;
                goalsSpriteW = 55;
                goalsSpriteH = 10;
            }
            goalsCentred = false;
        } else if (GameController.slotCount <= 0) {
            if (LevelManager.targetCells.size > 0) {
                goalsSprite = 111;
                goalsSpriteW = 94;
                goalsSpriteH = 23;
            } else {
                goalsSprite = 109;
                goalsSpriteW = 94;
                goalsSpriteH = 23;
            }
            goalsCentred = true;
        } else {
            goalsSprite = 108;
            goalsSpriteW = 55;
            goalsSpriteH = 10;
            goalsCentred = false;
        }
        // Leaves 24 px plus two and a half digit widths and a 5 px margin left of menuRight, e.g.
        // digitWidth 8 puts the counts at menuRight - 49.
        xOffset = menuRight - (24 + (digitWidth << 1) + (digitWidth >> 1)) - 5;
        // Centres the slot rows on midY: with 2 rows, font height 12 and midY 26 the first row
        // centre is 26 - 12 + 6 - 2 = 18 and the next is 30.
        int baseY = midY - (GameController.slotCount * fontHeight >> 1) + (fontHeight >> 1);
        baseY -= 2;
        if (TutorialHints.showsGoals()) {
            if (goalsCentred) Renderer.drawSprite(goalsSprite, centreX - (goalsSpriteW >> 1), midY - (goalsSpriteH >> 1));
            else Renderer.drawSprite(goalsSprite, 155, baseY - (goalsSpriteH >> 1));
            for (int c = 0; c < GameController.slotCount; c++) {
                // Counts of two or more digits move left one digit width so they end where a
                // single digit would.
                int shift = GameController.slotCounts[c] > 9 ? digitWidth : 0;
                String text = new StringBuffer().append("").append(GameController.slotCounts[c]).toString();
                Renderer.drawText(5, text, xOffset - shift, baseY - (fontHeight >> 1));
                Renderer.drawSprite(101, xOffset + digitWidth, baseY - 7);
                text = new StringBuffer().append("").append(GameController.slotTargets[c]).toString();
                Renderer.drawText(5, text, xOffset + digitWidth + 10, baseY - (fontHeight >> 1));
                int id = GameController.slotTypes[c];
                // Slot types start at 1, so type 0 would index fillColors at -1 and throw.
                Renderer.setColor(fillColors[id - 1]);
                int swatchX;
                // A 7 by 7 swatch in the slot's colour, outlined in black below.
                Renderer.fillRect(swatchX = xOffset + (digitWidth << 1) + 10 + (digitWidth >> 1), baseY - 3, 7, 7);
                Renderer.setColor(0);
                Renderer.drawRect(swatchX, baseY - 3, 7, 7);
                baseY += fontHeight;
            }
        }
        if (firstRender) {
            // These rectangles use headerHeight and menuRight as they are on the first frame and
            // are not recomputed: incoming spans x 52 to 148, energy x 1 to 47, goals from x 153
            // to menuRight - 1, all from y 1 with height headerHeight - 3.
            incomingRect[0] = 52; incomingRect[1] = 1;
            incomingRect[2] = 148 - incomingRect[0]; incomingRect[3] = headerHeight - 3;
            energyRect[0] = 1; energyRect[1] = incomingRect[1];
            energyRect[2] = 47 - energyRect[0]; energyRect[3] = incomingRect[3];
            goalsRect[0] = 153; goalsRect[1] = incomingRect[1];
            goalsRect[2] = menuRight - 1 - goalsRect[0]; goalsRect[3] = incomingRect[3];
            firstRender = false;
        }
        // The game layer and the board's top pass go last so they draw over the HUD.
        Stage.gameLayer.draw(0, 0);
        BoardRenderer.drawTopPass();
    }

    public static final void getEnergyRect(int[] out) {
        // out must have room for four ints.
        Platform.arraycopy(energyRect, 0, out, 0, energyRect.length);
    }

    public static final void getGoalsRect(int[] out) {
        Platform.arraycopy(goalsRect, 0, out, 0, goalsRect.length);
    }

    public static final void getIncomingRect(int[] out) {
        Platform.arraycopy(incomingRect, 0, out, 0, incomingRect.length);
    }

    /**
     * Redraws a single layer without a full paintHud; repaintFrame resets tmpRect first, just as
     * drawBackground does.
     */
    public static void repaintBackground() { drawBackground(); }
    public static void repaintFrame() { ClipStack.resetRect(tmpRect); drawDialogFrame(); }

    public static void drawHudFrame() {
        Renderer.setColor(16777215);
        // White fills cover the header and everything from footerY + 5 to the bottom.
        Renderer.fillRect(0, 0, Renderer.getWidth(), headerHeight);
        Renderer.fillRect(0, footerY + 5, Renderer.getWidth(), Renderer.getHeight() - footerY - 5);
        Renderer.setColor(3421236);
        // Separator lines sit on the header's last row and on the footer's first row.
        Renderer.drawHLine(0, headerHeight - 1, Renderer.getWidth());
        Renderer.drawHLine(0, footerY + 5, Renderer.getWidth());
        ClipStack.resetRect(tmpRect);
        // Sprite 53 is centred horizontally and set against the bottom of the reset tmpRect.
        SpriteRenderer.drawAligned(53, tmpRect, 32768, 65536);
    }

    public static void buildBriefing() {
        Stage.menuLayer.clear();
        // Clearing the slot count leaves paintHud's goals list empty while the briefing is up, so
        // it picks the centred no-slot sprite.
        GameController.slotCount = 0;
        // Panel height scales with the screen: 242 px on a 360 px high viewport.
        float h = Viewport.height * 242.0f / 360.0f;
        SpriteGroup root = new SpriteGroup();
        ColorBox frame = new ColorBox(-1, 280, (int)h);
        int buttonWidth = 248;
        // Tutorial levels also show a skip button, so both buttons take half the width.
        if (TutorialHints.isTutorialLevel()) buttonWidth = 124;
        LabelItem startButton = new LabelItem(34, 2, ResourceLoader.getString(53), 11, 0, buttonWidth);
        TextWidget header = new TextWidget(3, ResourceLoader.getString(20));
        startButton.refresh();
        header.refresh();
        if (!TutorialHints.isTutorialLevel()) startButton.blink();
        GridContainer btnRow = new GridContainer();
        if (TutorialHints.isTutorialLevel()) btnRow = new GridContainer(5);
        btnRow.addChild(startButton);
        LabelItem skipButton = new LabelItem(54, 2, ResourceLoader.getString(40), 11, 0, buttonWidth);
        skipButton.refresh();
        if (TutorialHints.isTutorialLevel()) btnRow.addChild(skipButton);
        btnRow.refresh();
        int[] theme = { 79, 78 };
        TextLayout scoreLayout = new TextLayout();
        scoreLayout.reset();
        scoreLayout.setDefaultFont(4);
        String markup = "";
        String defaultS = "10";
        int idx = 0;
        // Runs countObjectives + 1 times, one markup line per objective index from 0 to the count
        // inclusive; a tutorial level replaces all of them with one fixed line.
        while (idx < LevelManager.countObjectives(LevelManager.getCurrentLevel()) + 1) {
            markup = new StringBuffer().append(markup).append("{al}{yc}{i1}{a").append(defaultS).append(",l}").append(LevelManager.getObjectiveText(LevelManager.getCurrentLevel(), idx)).append("{n}").toString();
            ++idx;
        }
        if (TutorialHints.isTutorialLevel())
            markup = new StringBuffer().append("{al}{yc}{i1}{a").append(defaultS).append(",l}").append(ResourceLoader.getString(46)).append("{n}").toString();
        TextEffect.drawMarkup(scoreLayout, markup, GameScreen.slotTypes, theme);
        Widget scoreView = new ScaledBox(scoreLayout, 5, 148);
        TextLayout levelLayout = new TextLayout();
        levelLayout.reset();
        levelLayout.setDefaultFont(4);
        TextEffect.drawMarkup(levelLayout, new StringBuffer().append("{al}").append(LevelManager.getLevelName(LevelManager.getCurrentLevel())).toString(), GameScreen.slotTypes, theme);
        Widget levelView = new ScaledBox(levelLayout, 5, 112);
        root.appendAt(frame, 32768, 32768);
        // topRatio is where the line under the header sits as a fraction of panel height,
        // buttonsTop where the button strip starts; they are multiplied by 65536 for the appendAt
        // positions, e.g. header 20 px and h 242 give 36 / 242 = 0.149.
        float topRatio = (16 + header.bounds[3]) / h;
        float buttonsTop = 1.0f - (16 + startButton.bounds[3]) / h;
        root.appendAt(new ColorBox(-5197648, 280, 1), 0, (int)(topRatio * 65536.0f));
        root.appendAt(new ColorBox(-5197648, 280, 1), 0, (int)(buttonsTop * 65536.0f));
        root.appendAt(btnRow, 32768, 0);
        root.appendAt(header, 0, 0);
        root.appendAt(scoreView, 0, 0);
        root.appendAt(levelView, 0, 0);
        root.setSize(280, (int)h);
        // Each region is laid out by copying root.bounds into tmpRect and narrowing it: the button
        // strip below buttonsTop, the objectives below topRatio, the header above topRatio.
        ScreenController.copyBounds(tmpRect, root.bounds);
        MainScreens.tmpRect[1] = (int)(h * buttonsTop);
        MainScreens.tmpRect[3] = (int)(h * (1.0f - buttonsTop));
        btnRow.layoutAt(MainScreens.tmpRect, 32768, 32768, MainScreens.tmpRect[0], MainScreens.tmpRect[1]);
        ScreenController.copyBounds(tmpRect, root.bounds);
        MainScreens.tmpRect[1] = (int)(h * topRatio);
        scoreView.layoutAt(MainScreens.tmpRect, 3276, 0, MainScreens.tmpRect[0], MainScreens.tmpRect[1]);
        // The level name is laid out in the same band as the objectives, starting at x 168.
        MainScreens.tmpRect[0] = 168;
        levelView.layoutAt(MainScreens.tmpRect, 0, 0, MainScreens.tmpRect[0], MainScreens.tmpRect[1]);
        ScreenController.copyBounds(tmpRect, root.bounds);
        MainScreens.tmpRect[3] = (int)(h * topRatio);
        header.layoutAt(MainScreens.tmpRect, 3276, 32768, MainScreens.tmpRect[0], MainScreens.tmpRect[1]);
        // The finished panel is centred in the menu layer and then laid out inside the HUD area
        // from fillHudArea, keeping it between header and footer.
        Stage.menuLayer.appendAt(root, 32768, 32768);
        Stage.menuLayer.setSize(Viewport.width, Viewport.height);
        fillHudArea(tmpRect);
        root.layoutAt(tmpRect, 32768, 32768, tmpRect[0], tmpRect[1]);
        // With key input the first button starts selected.
        if (GameScreen.keyInput) btnRow.select(0);
    }

    public static void buildPause() {
        Stage.menuLayer.clear();
        // On a 640 by 360 viewport the panel is 476 by 278.
        float w = Viewport.width * 476.0f / 640.0f;
        float h = Viewport.height * 278.0f / 360.0f;
        SpriteGroup root = new SpriteGroup();
        ColorBox frame = new ColorBox(-1, (int)w, (int)h);
        int buttonW = ((int) w) - 32;
        // Restart and sound share one row with a 3 px gap, e.g. (444 - 3) / 2 = 220 each.
        int dblW = (buttonW - 3) / 2;
        resumeButton = new LabelItem(37, 2, ResourceLoader.getString(28), 11, 0, buttonW);
        restartButton = new LabelItem(53, 2, ResourceLoader.getString(29), 11, 0, dblW);
        TextWidget header = new TextWidget(3, ResourceLoader.getString(30));
        if (TutorialHints.isTutorialLevel()) header = new TextWidget(3, ResourceLoader.getString(31));
        header.refresh();
        resumeButton.refresh();
        restartButton.refresh();
        // The sound label string is chosen by the current SfxController.step, one string per step
        // from index 61.
        soundButton = new LabelItem(45, 2, ResourceLoader.getString(61 + SfxController.step), 11, 0, dblW);
        soundButton.refresh();
        int[] theme = { 79, 78 };
        TextLayout body = new TextLayout();
        body.reset();
        body.setDefaultFont(4);
        String markup = "";
        String defaultS = "10";
        int idx = 0;
        while (idx < LevelManager.countObjectives(LevelManager.getCurrentLevel()) + 1) {
            markup = new StringBuffer().append(markup).append("{al}{yc}{i1}{a").append(defaultS).append(",l}").append(LevelManager.describeObjective(LevelManager.getCurrentLevel(), idx, false)).append("{n}").toString();
            ++idx;
        }
        if (TutorialHints.isTutorialLevel())
            markup = new StringBuffer().append("{al}{yc}{i1}{a").append(defaultS).append(",l}").append(ResourceLoader.getString(46)).append("{n}").toString();
        TextEffect.drawMarkup(body, markup, GameScreen.slotTypes, theme);
        // Objectives take 53% of the panel width and the level name 40%, starting 60% across.
        Widget bodyView = new ScaledBox(body, 5, (int)(w * 0.53f));
        TextLayout levelLayout = new TextLayout();
        levelLayout.reset();
        levelLayout.setDefaultFont(4);
        TextEffect.drawMarkup(levelLayout, new StringBuffer().append("{al}").append(LevelManager.getLevelName(LevelManager.getCurrentLevel())).toString(), GameScreen.slotTypes, theme);
        Widget levelView = new ScaledBox(levelLayout, 5, (int)(w * 0.4f));
        root.appendAt(frame, 32768, 32768);
        float topRatio = (16 + header.bounds[3]) / h;
        // The button strip must hold the resume row and the restart row plus a 16 px margin and
        // the 3 px gap.
        float buttonsTop = 1.0f - (16 + resumeButton.bounds[3] + restartButton.bounds[3] + 3) / h;
        root.appendAt(new ColorBox(-5197648, (int)w, 1), 0, (int)(topRatio * 65536.0f));
        root.appendAt(new ColorBox(-5197648, (int)w, 1), 0, (int)(buttonsTop * 65536.0f));
        root.appendAt(soundButton, 65536, 0, -1, 1);
        root.appendAt(resumeButton, 32768, 0);
        root.appendAt(restartButton, 32768, 0);
        root.appendAt(bodyView, 0, 0);
        root.appendAt(levelView, 0, 0);
        root.appendAt(header, 32768, 65536);
        root.setSize((int)w, (int)h);
        ScreenController.copyBounds(tmpRect, root.bounds);
        MainScreens.tmpRect[1] = (int)(h * buttonsTop);
        MainScreens.tmpRect[3] = (int)(h * (1.0f - buttonsTop));
        // Restart and sound are placed at opposite ends of the lower strip, 16 px in and 8 px
        // down; resume is centred 8 px above the strip bottom.
        restartButton.layoutAt(MainScreens.tmpRect, 65536, 0, MainScreens.tmpRect[0] - 16, MainScreens.tmpRect[1] + 8);
        soundButton.layoutAt(MainScreens.tmpRect, 0, 0, MainScreens.tmpRect[0] + 16, MainScreens.tmpRect[1] + 8);
        resumeButton.layoutAt(MainScreens.tmpRect, 32768, 65536, MainScreens.tmpRect[0], MainScreens.tmpRect[1] - 8);
        ScreenController.copyBounds(tmpRect, root.bounds);
        MainScreens.tmpRect[1] = (int)(h * 0.0f);
        MainScreens.tmpRect[3] = (int)(h * topRatio);
        header.layoutAt(MainScreens.tmpRect, 32768, 0, MainScreens.tmpRect[0], MainScreens.tmpRect[1] + 8);
        ScreenController.copyBounds(tmpRect, root.bounds);
        // The body starts 2.5% of the panel height below the header line.
        MainScreens.tmpRect[1] = (int)(h * (topRatio + 0.025f));
        bodyView.layoutAt(MainScreens.tmpRect, 3276, 0, MainScreens.tmpRect[0], MainScreens.tmpRect[1]);
        MainScreens.tmpRect[0] = (int)(w * 0.6f);
        levelView.layoutAt(MainScreens.tmpRect, 0, 0, MainScreens.tmpRect[0], MainScreens.tmpRect[1]);
        Stage.menuLayer.appendAt(root, 32768, 32768);
        Stage.menuLayer.setSize(Viewport.width, Viewport.height);
        fillHudArea(tmpRect);
        root.layoutAt(tmpRect, 32768, 32768, tmpRect[0], tmpRect[1]);
        Stage.setSoftKeys(2, 39, 43, Stage.menuLayer);
        // With key input resume starts focused.
        if (GameScreen.keyInput) resumeButton.focused = true;
    }

    public static void buildLevelFailed() {
        // On a 640 by 360 viewport h is 144 and each coloured side block 84 wide, leaving a white
        // centre of 248 - 168 = 80, so the three boxes fill the 248 px panel.
        int h = (int)(Viewport.height * 144.0f / 360.0f);
        int w = (int)(Viewport.width * 84.0f / 640.0f);
        // failedPanel is static and reused, so it is emptied before each rebuild.
        failedPanel.clear();
        failedPanel.appendAt(new ColorBox(-1, 248 - (w << 1), h), 32768, 32768);
        failedPanel.appendAt(new ColorBox(-1567724, w, h), 0, 32768);
        failedPanel.appendAt(new ColorBox(-1567724, w, h), 65536, 32768);
        Widget titleLabel = new TextWidget(3, ResourceLoader.getString(39));
        failedPanel.appendAt(titleLabel, 32768, 16384);
        Widget leftIcon = new ImageWidget(83);
        // Both icons are nudged by half the difference between 16 and the title font height.
        failedPanel.appendAt(leftIcon, 14417, 16384, 0, -(16 - Renderer.getFontHeight(3)) / 2);
        Widget rightIcon = new ImageWidget(83);
        failedPanel.appendAt(rightIcon, 51118, 16384, 0, -(16 - Renderer.getFontHeight(3)) / 2);
        failedPanel.appendAt(new LabelItem(53, 2, ResourceLoader.getString(18), 11, 10, 0), 32768, 49152);
        failedPanel.setSize(248, h);
        ScreenController.copyBounds(tmpRect, failedPanel.bounds);
        // Title and icons are laid out in the top 45/145 of the panel, e.g. 144 * 45 / 145 = 44
        // px.
        tmpRect[3] = tmpRect[3] * 45 / 145;
        titleLabel.layout(tmpRect, 32768, 65536);
        leftIcon.layout(tmpRect, 14417, 65536);
        rightIcon.layout(tmpRect, 51118, 65536);
        Stage.menuLayer.clear();
        Stage.menuLayer.appendAt(failedPanel, 32768, 32768);
        Stage.menuLayer.setSize(Viewport.width, Viewport.height);
        fillHudArea(tmpRect);
        failedPanel.layoutAt(tmpRect, 32768, 32768, tmpRect[0], tmpRect[1]);
        Stage.setSoftKeys(2, 38, 43, Stage.menuLayer);
        if (GameScreen.keyInput) {
            // Index 6 matches the retry label, the seventh child appended to failedPanel above.
            Stage.menuLayer.select(0);
            failedPanel.select(6);
        }
    }
}
