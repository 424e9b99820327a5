/**
 * List of ints. {@code data[0][0]} holds the current size; {@code data[1]}
 * holds the entries.
 *
 * <p>{@link #push} grows the backing array geometrically, while
 * {@link #removeFirst} shifts the remaining entries down with {@code Platform.arraycopy}.
 */
public final class IntList {

    /** Backing storage: {@code data[0][0]} holds the size, {@code data[1]} holds the entries. */
    public int[][] data;

    /** Starts with room for four entries. */
    public IntList() {
        data = new int[][]{{0}, new int[4]};
    }

    public final int size() {
        return data[0][0];
    }

    public final void clear() {
        data[0][0] = 0;
    }

    /**
     * Returns the entry at index {@code i}. Negative indices count from
     * the end of the list ({@code -1} = last entry).
     */
    public final int get(int i) {
        if (i < 0) {
            i = data[0][0] + i;
        }
        return data[1][i];
    }

    /** Removes and returns the first entry, shifting the rest down. */
    public final int removeFirst() {
        int bottom = data[1][0];
        int size = data[0][0];
        Platform.arraycopy(this.data[1], 1, this.data[1], 0, size - 1);
        data[0][0]--;
        return bottom;
    }

    /** Appends {@code value} to the list, doubling the backing array if needed. */
    public final void push(int value) {
        data[0][0]++;
        int size = data[0][0];
        int capacity = data[1].length;
        if (size > capacity) {
            while (capacity < size) {
                capacity <<= 1;
            }
            int[] grown = new int[capacity];
            Platform.arraycopy(data[1], 0, grown, 0, data[1].length);
            data[1] = grown;
        }
        data[1][data[0][0] - 1] = value;
    }

    /** Deep-compares entries; non-IntList arguments compare unequal. */
    public final boolean equals(Object other) {
        if (other instanceof IntList) {
            int[][] otherData = ((IntList) other).data;
            int size = data[0][0];
            if (size == otherData[0][0]) {
                for (int i = 0; i < size; i++) {
                    if (data[1][i] != otherData[1][i]) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    public final String toString() {
        return super.toString();
    }
}
