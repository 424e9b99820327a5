/**
 * A tutorial hint: its text, shown on {@link Messages#instance} when started, and the board
 * marks drawn while it shows.
 */
public final class TextRequest {

    /** Message priority of the next hint; later hints replace earlier ones. */
    public static int nextId;

    /** Time a hint that is not in fast mode stays before it expires, in ms. */
    private static final int SHOW_TIME = 4000;

    public String text;
    /** True: the hint stays until a tutorial event dismisses it. */
    public boolean fastMode;
    public boolean started;
    /** The {@link Step} marks of this hint. */
    public ObjectList buffer = new ObjectList();

    public void start() {
        started = true;
        Messages.instance.show(nextId++, text, 0, fastMode ? 0 : SHOW_TIME);
    }
}
