/**
 * Keeps a static queue of input events, each a four-int record of type, two arguments and
 * milliseconds since Platform.startTime, held in a RingBuffer. Send methods fill the shared
 * scratchBuf and push it. Peek and pop methods load a record back through parseMessage, which sets
 * msgType, msgTime and, by type group, keyAction or the cursor for the getters. Methods touching
 * scratchBuf are synchronized because they all share it.
 */
public final class EventQueue {
    /**
     * Overwritten by every send, peek and pop, so its contents last only until the next such call.
     */
    private static int[] scratchBuf = new int[4];
    private static RingBuffer buffer = new RingBuffer();
    /**
     * sendTriple copies the two arguments of each type 48 event here; slot 0 starts at 50.
     */
    private static int[] lastPress = { 50, 0, 0, 0 };

    private static int msgType;
    private static int keyAction;
    private static int cursorX;
    private static int cursorY;
    private static long msgTime;

    private static String textBuf;
    private static int textEvent;

    public static synchronized void send(int type) {
        long current = System.currentTimeMillis();
        scratchBuf[0] = type;
        scratchBuf[3] = (int)(current - Platform.startTime);
        buffer.push(scratchBuf);
    }

    public static synchronized void sendTriple(int type, int first, int second) {
        long current = System.currentTimeMillis();
        scratchBuf[0] = type;
        scratchBuf[1] = first;
        scratchBuf[2] = second;
        scratchBuf[3] = (int)(current - Platform.startTime);
        buffer.push(scratchBuf);
        if (type == 48) {
            lastPress[1] = scratchBuf[1];
            lastPress[2] = scratchBuf[2];
            System.currentTimeMillis();
        }
    }

    public static synchronized void sendTripleQuiet(int type, int first, int second) {
        long current = System.currentTimeMillis();
        scratchBuf[0] = type;
        scratchBuf[1] = first;
        scratchBuf[2] = second;
        scratchBuf[3] = (int)(current - Platform.startTime);
        buffer.push(scratchBuf);
    }

    /**
     * Skips the ring buffer and the lock, and returns whatever dispatchText returns; getTextBuf
     * and getTextEvent expose the stored values.
     */
    public static boolean sendText(int event, String text) {
        textEvent = event;
        textBuf = text;
        return Globals.game.dispatchText();
    }

    private static int parseMessage(int index, boolean consume) {
        if (consume) {
            RingBuffer ring = buffer;
            // remove the entry at index and close the gap from the tail or the head side
            if (ring.head != ring.tail) {
                int slot = (ring.head + index) % ring.capacity;
                Platform.arraycopy(ring.data, slot * ring.stride, scratchBuf, 0, ring.stride);
                // With capacity 8, head 2, tail 6 and index 1, slot 3 receives the 3 records from
                // slot 4 and tail becomes 5. With head 6, tail 2 and index 1, slot 7 gets the
                // record from 6 and head becomes 7.
                if (slot < ring.tail) {
                    Platform.arraycopy(ring.data, (slot + 1) % ring.capacity * ring.stride, ring.data, slot * ring.stride, (ring.tail - slot) * ring.stride);
                    ring.tail = (ring.tail - 1) % ring.capacity;
                } else {
                    Platform.arraycopy(ring.data, ring.head * ring.stride, ring.data, (ring.head + 1) * ring.stride, (slot - ring.head) * ring.stride);
                    ring.head = (ring.head + 1) % ring.capacity;
                }
            }
        } else {
            buffer.peek(scratchBuf, index);
        }
        msgType = scratchBuf[0];
        msgTime = scratchBuf[3];
        // Only the high nibble selects the group: type 0x31 masks to 48, so its second argument
        // becomes keyAction; other groups leave earlier values.
        switch (msgType & 0xF0) {
            case 48: keyAction = scratchBuf[2]; break;
            case 64: cursorX = scratchBuf[1]; cursorY = scratchBuf[2]; break;
            default: break;
        }
        return msgType;
    }

    public static synchronized int peekFirst() {
        // Returns 0 for an empty queue; the getters then still report the last parsed event.
        if (buffer.size() <= 0) return 0;
        return parseMessage(0, false);
    }

    public static synchronized int peekLifecycleEvent() {
        int n = buffer.size();
        for (int i = 0; i < n; i++) {
            buffer.peek(scratchBuf, i);
            // The first record in group 0x10 is parsed and left queued.
            if ((scratchBuf[0] & 0xF0) == 16) {
                return parseMessage(i, false);
            }
        }
        return 0;
    }

    public static synchronized int popFirst() {
        if (buffer.size() <= 0) return 0;
        return parseMessage(0, true);
    }

    public static synchronized int popResizeEvent() {
        int n = buffer.size();
        for (int i = 0; i < n; i++) {
            buffer.peek(scratchBuf, i);
            // Only the first matching record is removed; the others keep their order.
            if ((scratchBuf[0] & 0xF0) == 80) {
                return parseMessage(i, true);
            }
        }
        return 0;
    }

    public static long getMsgTime() { return msgTime; }
    public static int getKeyAction() { return keyAction; }
    public static int getCursorX() { return cursorX; }
    public static int getCursorY() { return cursorY; }
    public static String getTextBuf() { return textBuf; }
    public static int getTextEvent() { return textEvent; }
}
