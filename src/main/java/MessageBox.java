/**
 * Builds and runs a modal dialog held entirely in static state: a text block over a nine-patch
 * background, with one or two label buttons beneath it. A setup call (single or double) first
 * rebuilds the shared display panel through createTextLayer, then places the buttons and sizes the
 * panel; initScene attaches that panel centered in a viewport-sized root. The pointer and key
 * handlers turn the user's choice into the stored left or right action and pass it to
 * CommandRunner.popStateWith. tick and draw forward to the root, and draw paints the dimmed
 * underlying screen first.
 */
public final class MessageBox {
    /**
     * Action codes passed to CommandRunner.popStateWith; createTextLayer always sets leftAction to
     * 10 and rightAction to its argument, which is 0 for one button and 11 for two.
     */
    private static int leftAction;
    private static int rightAction;
    /**
     * Holds -1 after resetState, otherwise the screen id given to the last setup call.
     */
    private static int currentScreen;
    private static TextLayout textLayer = new TextLayout();
    private static SpriteGroup displayPanel = new SpriteGroup();
    private static SpriteGroup sceneRoot = new SpriteGroup();
    private static LabelItem leftItem;
    private static LabelItem rightItem;
    private static int boxWidth;
    private static int boxHeight;
    /**
     * Set by activate and cleared by resetState; it only gates the pointer event 65 fallback in
     * handlePointer.
     */
    private static boolean active;

    // anchor arguments are 16.16 fixed-point fractions (32768 = half, 65536 = full)
    public static void initScene() {
        sceneRoot.removeAll();
        sceneRoot.appendAt(displayPanel, 32768, 32768);
        // The root spans the whole viewport, so the half-anchored panel lands in the middle of the
        // screen.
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
        // Both fields refer to the same item, so the pointer and key paths that use either field
        // act on this one button, while rightAction stays 0.
        rightItem = leftItem = new LabelItem(46, 2, label, 11, 0, 0);
        SpriteGroup group = new SpriteGroup();
        group.setSize(leftItem.bounds[2], leftItem.bounds[3]);
        group.appendAt(leftItem, 32768, 32768);
        group.refresh();
        // Anchored at the panel's bottom center and raised 8 pixels.
        displayPanel.appendWithOffset(group, 32768, 65536, 0, -8);
        if (GameScreen.keyInput) {
            leftItem.focused = true;
        }
        group.setSize(leftItem.bounds[2], leftItem.bounds[3]);
        layoutScene();
    }

    public static void setupDoubleButtons(int screen, String text) {
        createTextLayer(screen, text, 11);
        // Splits the width left after two 24-pixel side margins and an 8-pixel gap: with boxWidth
        // 248, (248 - 48 - 8) / 2 gives 96 per button.
        int width = (((boxWidth - 48) - 8) / 2);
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
        if (GameScreen.keyInput) {
            // With key input the right button starts focused, so an immediate confirm picks
            // rightAction.
            rightItem.focused = true;
        }
        leftGroup.setSize(leftItem.bounds[2], leftItem.bounds[3]);
        rightGroup.setSize(rightItem.bounds[2], rightItem.bounds[3]);
        layoutScene();
    }

    private static void layoutScene() {
        displayPanel.setSize(boxWidth, boxHeight);
        displayPanel.refresh();
    }

    /**
     * Must run first in every setup, because it clears the panel and sets boxWidth, boxHeight and
     * both actions, which the button layout and the handlers read.
     */
    private static TextLayout createTextLayer(int screen, String text, int rightAction) {
        currentScreen = screen;
        displayPanel.removeAll();
        boxWidth = 248;
        NinePatchPanel background = new NinePatchPanel();
        leftAction = 10;
        MessageBox.rightAction = rightAction;
        textLayer.reset();
        textLayer.setDefaultFont(4);
        TextEffect.drawMarkup(textLayer, text, ScreenController.rowCodes, null);
        ScaledBox box = new ScaledBox(textLayer, 8, boxWidth);
        // Adds 56 pixels of padding to the laid-out text, so text 40 pixels high gives a 96-pixel
        // box.
        boxHeight = textLayer.getLayoutHeight() + 24 + 32;
        background.setSize(boxWidth, boxHeight);
        displayPanel.appendAt(background, 0, 0);
        displayPanel.appendAt(box, 32768, 0);
        return textLayer;
    }

    public static void activate() {
        active = true;
        // Needs a prior setup call, since leftItem is only assigned there.
        leftItem.blink();
    }

    public static void handlePointer(int event, int x, int y) {
        int hit;
        // Hits 46 and 47 match the ids given to the left and right LabelItem, so a button hit
        // takes precedence over the fallback below.
        if ((hit = sceneRoot.handlePointer(event, x, y)) == 46) {
            CommandRunner.popStateWith(leftAction);
            return;
        }
        if (hit == 47) {
            CommandRunner.popStateWith(rightAction);
            return;
        }
        // Any other pointer event 65 outside both buttons confirms the left action, but only while
        // the box is active.
        if (active && event == 65) {
            CommandRunner.popStateWith(leftAction);
        }
    }

    public static void handleKey(int event, int action) {
        boolean isPress = event == 48;
        boolean isRelease = event == 49;
        boolean isRightSoft = action == 11;
        boolean isLeftSoft = action == 10;
        // Actions 3 and 4 move focus left or right; action 5 confirms the focused button and takes
        // rightAction whenever the left one is unfocused.
        if (isPress && action == 3) {
            leftItem.focused = true;
            rightItem.focused = false;
        }
        if (isPress && action == 4) {
            leftItem.focused = false;
            rightItem.focused = true;
        }
        if (isPress && action == 5) {
            if (leftItem.focused)
                CommandRunner.popStateWith(leftAction);
            else
                CommandRunner.popStateWith(rightAction);
        }
        // Releases of actions 10 and 11 ignore focus and map straight to leftAction and
        // rightAction.
        if (isRelease && isLeftSoft) {
            CommandRunner.popStateWith(leftAction);
        }
        if (isRelease && isRightSoft) {
            CommandRunner.popStateWith(rightAction);
        }
    }

    public static void tick() {
        sceneRoot.tick();
    }

    public static void draw() {
        // The underlying screen is painted and dimmed before the dialog, so the box stays undimmed
        // on top.
        GameScreen.instance.paintScene(1);
        MainScreens.dimScreen();
        sceneRoot.draw(0, 0);
    }
}
