public final class MessageBox {
    private static int leftAction;
    private static int rightAction;
    private static int currentScreen;
    private static TextLayout2 textLayer = new TextLayout2();
    private static SpriteGroup displayPanel = new SpriteGroup();
    private static SpriteGroup sceneRoot = new SpriteGroup();
    private static LabelItem leftItem;
    private static LabelItem rightItem;
    private static int screenWidth;
    private static int screenHeight;
    private static boolean active;

    // anchor arguments are 16.16 fixed-point fractions (32768 = half, 65536 = full)
    public static void initScene() {
        sceneRoot.removeAll();
        sceneRoot.appendAt(displayPanel, 32768, 32768);
        sceneRoot.setSize(Viewport.width, Viewport.height);
    }

    public static int getCurrentScreen() {
        return currentScreen;
    }

    public static void resetState() {
        currentScreen = -1;
        active = false;
    }

    public static void setupSingleButton(int screen, String text, String label) {
        createTextLayer(screen, text, 0);
        rightItem = leftItem = new LabelItem(46, 2, label, 11, 0, 0);
        SpriteGroup group = new SpriteGroup();
        group.setSize(leftItem.bounds[2], leftItem.bounds[3]);
        group.appendAt(leftItem, 32768, 32768);
        group.refresh();
        displayPanel.appendWithOffset(group, 32768, 65536, 0, -8);
        if (GameScreen.pointerInput) {
            leftItem.focused = true;
        }
        group.setSize(leftItem.bounds[2], leftItem.bounds[3]);
        layoutScene();
    }

    public static void setupDoubleButtons(int screen, String text) {
        createTextLayer(screen, text, 11);
        int width = (((screenWidth - 48) - 8) / 2);
        leftItem = new LabelItem(46, 4, "", 11, 0, width);
        rightItem = new LabelItem(47, 4, "", 11, 0, width);
        leftItem.refresh();
        rightItem.refresh();
        SpriteGroup leftGroup = new SpriteGroup();
        SpriteGroup rightGroup = new SpriteGroup();
        leftGroup.setSize(leftItem.bounds[2], leftItem.bounds[3]);
        rightGroup.setSize(rightItem.bounds[2], rightItem.bounds[3]);
        leftGroup.appendAt(leftItem, 32768, 32768);
        rightGroup.appendAt(rightItem, 32768, 32768);
        leftGroup.appendAt(new ImageWidget(41), 32768, 32768);
        rightGroup.appendAt(new ImageWidget(40), 32768, 32768);
        leftGroup.refresh();
        rightGroup.refresh();
        displayPanel.appendWithOffset(leftGroup, 0, 65536, 24, -8);
        displayPanel.appendWithOffset(rightGroup, 65536, 65536, -24, -8);
        if (GameScreen.pointerInput) {
            rightItem.focused = true;
        }
        leftGroup.setSize(leftItem.bounds[2], leftItem.bounds[3]);
        rightGroup.setSize(rightItem.bounds[2], rightItem.bounds[3]);
        layoutScene();
    }

    private static void layoutScene() {
        displayPanel.setSize(screenWidth, screenHeight);
        displayPanel.refresh();
    }

    private static TextLayout2 createTextLayer(int screen, String text, int rightAction) {
        currentScreen = screen;
        displayPanel.removeAll();
        screenWidth = 248;
        MovingSprite sprite = new MovingSprite();
        leftAction = 10;
        MessageBox.rightAction = rightAction;
        textLayer.reset();
        textLayer.setDefaultScale(4);
        TextEffect.drawMarkup(textLayer, text, ScreenController.rowCodes, null);
        ScaledBox box = new ScaledBox(textLayer, 8, screenWidth);
        screenHeight = textLayer.getLayoutHeight() + 24 + 32;
        sprite.setSize(screenWidth, screenHeight);
        displayPanel.appendAt(sprite, 0, 0);
        displayPanel.appendAt(box, 32768, 0);
        return textLayer;
    }

    public static void activate() {
        active = true;
        leftItem.animate();
    }

    public static void handleKey(int key, int type, int code) {
        int value;
        if ((value = sceneRoot.getValue(key, type, code)) == 46) {
            CommandRunner.pushDrop(leftAction);
            return;
        }
        if (value == 47) {
            CommandRunner.pushDrop(rightAction);
            return;
        }
        if (active && key == 65) {
            CommandRunner.pushDrop(leftAction);
        }
    }

    public static void handleSoftKey(int key, int type) {
        boolean isKey0 = key == 48;
        boolean isKey1 = key == 49;
        boolean isType11 = type == 11;
        boolean isType10 = type == 10;
        if (isKey0 && type == 3) {
            leftItem.focused = true;
            rightItem.focused = false;
        }
        if (isKey0 && type == 4) {
            leftItem.focused = false;
            rightItem.focused = true;
        }
        if (isKey0 && type == 5) {
            if (leftItem.focused)
                CommandRunner.pushDrop(leftAction);
            else
                CommandRunner.pushDrop(rightAction);
        }
        if (isKey1 && isType10) {
            CommandRunner.pushDrop(leftAction);
        }
        if (isKey1 && isType11) {
            CommandRunner.pushDrop(rightAction);
        }
    }

    public static void onHide() {
        sceneRoot.tick();
    }

    public static void onShow() {
        GameScreen.instance.paintScene(1);
        MainScreens.dimScreen();
        sceneRoot.draw(0, 0);
    }
}
