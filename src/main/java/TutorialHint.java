/**
 * A tutorial hint: its text, shown on {@link Messages#instance} when started, and the board
 * marks drawn while it shows.
 */
public final class TutorialHint {

    /** Message priority of the next hint; later hints replace earlier ones. */
    public static int nextPriority;

    /** Time a hint that does not stay is shown before it expires, in ms. */
    private static final int SHOW_TIME = 4000;

    public String text;
    /** True: the hint stays until a tutorial event dismisses it. */
    public boolean stays;
    public boolean started;
    /** The {@link Step} marks of this hint. */
    public ObjectList marks = new ObjectList();

    public void start() {
        started = true;
        Messages.instance.show(nextPriority++, text, 0, stays ? 0 : SHOW_TIME);
    }
}
