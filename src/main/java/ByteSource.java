/** A source of bytes read one at a time. */
public interface ByteSource {
    /** Releases the source. */
    void close();

    /** Number of bytes left. */
    int remaining();

    /** Next byte. */
    byte readByte();
}
