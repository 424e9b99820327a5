/**
 * Static accessors over the global {@link Table}. Each getter wraps the
 * table's {@code getLength} / {@code getValue} / {@code getStart} methods.
 */
public final class Tables {

    public static GameEntity[] entityTypes;

    public static Block[] behaviors;

    public static int[] behaviorWeights;

    public static int[] levelParams;

    public static Table table;

    /** Returns {@code table.getLength(key, 0)}. */
    public static int getListLength(int key) {
        return table.getLength(key, 0);
    }

    /**
     * Looks up the start of {@code key}'s column 0 values and adds {@code offset}
     * to it. Returns the value at that index, or -1 if the resulting index is negative.
     */
    public static int getAt(int key, int offset) {
        int index;
        if ((index = table.getStart(key, 0) + offset) < 0) {
            return -1;
        }
        return table.data[index];
    }

    /**
     * Returns the value at column 1 for {@code key}, or 0 if column 1
     * holds no values.
     */
    public static int getType(int key) {
        if (table.getLength(key, 1) == 0) {
            return 0;
        }
        return table.getValue(key, 1);
    }

    /**
     * Returns the value at {@code column} for {@code key}, or
     * {@code fallback} if that column holds no values.
     */
    public static int getOr(int key, int column, int fallback) {
        if (table.getLength(key, column) > 0) {
            return table.getValue(key, column);
        }
        return fallback;
    }
}
