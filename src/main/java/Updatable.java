/** A source of bytes read one at a time. */
public interface Updatable {
    /** Releases the source. */
    void update();

    /** Number of bytes left. */
    int getValue();

    /** Next byte. */
    byte getKind();
}
