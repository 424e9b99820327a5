/**
 * Fixed-size queue of records of stride ints, used by EventQueue, which also edits the fields
 * directly. Records run from head to tail (exclusive); one slot always stays empty, so head == tail
 * means empty.
 */
public final class RingBuffer {

    public int[] data;
    public int head;
    public int tail;
    public int capacity;
    public int stride;

    public RingBuffer() {
        stride = 4;
        capacity = 32;
        data = new int[capacity * stride];
    }

    /** Appends a record; when the buffer is full the oldest record is dropped. */
    public void push(int[] record) {
        Platform.arraycopy(record, 0, data, tail * stride, stride);
        tail = (tail + 1) % capacity;
        if (tail == head) {
            head = (head + 1) % capacity;
        }
    }

    /** Copies the i-th record (0 = oldest) into out. */
    public void peek(int[] out, int i) {
        Platform.arraycopy(data, (head + i) % capacity * stride, out, 0, stride);
    }

    public int size() {
        return (tail - head + capacity) % capacity;
    }
}
