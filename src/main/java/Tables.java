/**
 * Static accessors over the global {@link Table}. Each getter wraps the
 * table's {@code getLength} / {@code getValue} / {@code getStart} methods.
 */
public final class Tables {

    public static GameEntity[] cells;

    public static GameBehavior[] bitmaps;

    public static int[] widths;

    public static int[] heights;

    public static Table table;

    /** Returns {@code table.getLength(key, 0)}. */
    public static int getFirst(int key) {
        return table.getLength(key, 0);
    }

    /**
     * Looks up {@code key}'s index and adds {@code offset} to it. Returns
     * the value at that index, or -1 if the resulting index is negative.
     */
    public static int getAt(int key, int offset) {
        int index;
        if ((index = table.getStart(key, 0) + offset) < 0) {
            return -1;
        }
        return table.data[index];
    }

    /**
     * Returns the value at column 1 for {@code key}, or 0 if the lookup
     * at column 1 gives 0.
     */
    public static int getCount(int key) {
        if (table.getLength(key, 1) == 0) {
            return 0;
        }
        return table.getValue(key, 1);
    }

    /**
     * Returns the value at {@code column} for {@code key}, or
     * {@code fallback} if the lookup at that column is not positive.
     */
    public static int getOr(int key, int column, int fallback) {
        if (table.getLength(key, column) > 0) {
            return table.getValue(key, column);
        }
        return fallback;
    }
}
