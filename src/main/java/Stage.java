/**
 * UI root: the screen layers, the in-game pause button and the soft-key commands.
 */
public final class Stage {

    /** Full-viewport layer: chapter screen and the in-game pause button. */
    public static SpriteGroup gameLayer = new SpriteGroup();
    /** Panels of the level intro, pause and lost screens. */
    public static SpriteGroup menuLayer = new SpriteGroup();
    /** The in-game pause button (value 32); its frames are set before it is added. */
    public static Sprite pauseButton = new Sprite(32);
    /** Commands of the left and right soft key. */
    public static int leftCommand;
    public static int rightCommand;

    /** Images of the left and right soft-key touch buttons. */
    private static final int LEFT_IMAGE = 3;
    private static final int RIGHT_IMAGE = 4;

    /** Empties the game layer. */
    public static void clear() {
        gameLayer.clear();
    }

    /** Sets the soft-key commands and adds their touch buttons to the game layer. */
    public static void setGameSoftKeys(int left, int right) {
        setSoftKeys(2, left, right, gameLayer);
    }

    /**
     * Sets the soft-key commands and adds their touch buttons to {@code group}, bottom left and
     * bottom right (none for a command 0). Only the new buttons are placed, the group's other
     * children keep their place.
     */
    public static void setSoftKeys(int mode, int left, int right, SpriteGroup group) {
        leftCommand = left;
        rightCommand = right;
        if (left != 0) {
            addButton(new Sprite(LEFT_IMAGE, left), 0, group);
        }
        if (right != 0) {
            addButton(new Sprite(RIGHT_IMAGE, right), 65536, group);
        }
    }

    private static void addButton(Widget button, int fx, SpriteGroup group) {
        group.appendAt(button, fx, 65536);
        button.refresh();
        button.layoutAt(group.bounds, fx, 65536, 0, 0);
    }
}
