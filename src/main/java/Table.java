/**
 * Read-only two-level int table, plus small helpers for three-component float vectors.
 */
public final class Table {

    /** Vector component scale divisor. */
    private static final float SCALE = 50.0F;

    /** Vector component indices. */
    private static final int X = 0;
    private static final int Y = 1;
    private static final int Z = 2;

    /** Table data. */
    public int[] data;

    /** Vector (x, y, 0). */
    public static float[] makeVector(float x, float y) {
        return new float[]{x, y, 0.0f};
    }

    public static void addVector(float[] dest, float[] src) {
        dest[X] += src[X];
        dest[Y] += src[Y];
        dest[Z] += src[Z];
    }

    public static void copyVector(float[] dest, float[] src) {
        dest[X] = src[X];
        dest[Y] = src[Y];
        dest[Z] = src[Z];
    }

    /** New vector with each component divided by 50. */
    public static float[] toUnits(float[] vec) {
        // Each component is divided by SCALE into a new array, and the input is left untouched.
        return new float[]{vec[X] / SCALE, vec[Y] / SCALE, vec[Z] / SCALE};
    }

    private Table(int[] data) {
        this.data = data;
    }

    public Table() {
        this(ResourceLoader.readIntTable(20));
    }

    /**
     * Binary search for key among the sorted keys of the section at index;
     * returns the key's position or -1.
     */
    private int findIndex(int index, int key) {
        int min;

        // A section is laid out as count n, then n sorted keys, then n cumulative end offsets,
        // then the values; max is one past the last key and min is the first key.
        int max = data[index++] + index;
        min = index;
        do {

            // min stays inclusive and max exclusive, and the search stops when the range holds one
            // unmatched key. For example with keys 5, 9 and 14 at 11 to 13, looking up 14 visits
            // 12 then 13 and returns 2.
            int mid = (min + max) >> 1;

            int sample = data[mid];

            // Match
            if (key == sample) {
                return mid - index;
            }

            // Search exhausted, target not found
            if (min == mid) {
                return -1;
            }

            // Narrow to the half holding the target
            if (key < sample) {
                max = mid;
            } else {
                min = mid;
            }
        } while (true);
    }

    /** Offset in data of the values for key in the section at index, or 0 if absent. */
    public final int getStart(int index, int key) {

        // Search section for key
        int found;
        if ((found = findIndex(index, key)) < 0) {
            return 0;
        }

        // Values follow the keys and the cumulative end offsets
        int count = data[index];

        // Values start after the count, keys and ends, and the previous key's end gives the
        // offset. For example a section at 10 with n 3 and ends 2, 5, 6 puts the values at 17, so
        // key position 1 starts at 19.
        return index + 1 + (count << 1) + ((found == 0) ? 0 : data[(index + 1) + count + found - 1]);
    }

    /** Number of values for key in the section at index, or 0 if absent. */
    public final int getLength(int index, int key) {

        // Search section for key
        int found;
        if ((found = findIndex(index, key)) < 0) {
            return 0;
        }

        // Difference of cumulative end offsets
        int ends = index + 1 + data[index];
        int prev = (found == 0) ? 0 : data[ends + found - 1];
        // In that example position 1 holds 5 - 2 = 3 values.
        return data[ends + found] - prev;
    }

    public final int getValue(int index, int key) {
        return data[getStart(index, key)];
    }

    public final int getValueAt(int index, int key, int offset) {
        return data[getStart(index, key) + offset];
    }
}
