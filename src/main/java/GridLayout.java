/**
 * Grid of columns and rows kept in one jagged table, plus a static point-in-rectangle test. Sizes
 * go in through setCell, which recomputes offsets at once, or through setCellNoUpdate, after which
 * computeOffsets must run before getCellRect reads positions. Offsets are running sums of sizes
 * per axis, and each axis total lands in the origin row.
 */
public final class GridLayout {
    public int[][] table;

    public GridLayout() {}

    /**
     * A rect is x, y, width, height, and margin widens it on every side: with rect 10,10,20,20 and
     * margin 2, the point 31,8 is inside.
     */
    public static boolean contains(int[] rect, int x, int y, int margin) {
        if (x >= rect[0] - margin && y >= rect[1] - margin
                && x < rect[0] + rect[2] + margin
                && y < rect[1] + rect[3] + margin) {
            return true;
        } else {
            return false;
        }
    }

    // rows: counts, origin and total size, column widths, row heights, column offsets, row offsets
    public GridLayout(int columns, int rows) {
        table = new int[6][];
        table[0] = new int[]{columns, rows};
        table[1] = new int[4];
        table[2] = new int[columns];
        table[3] = new int[rows];
        table[4] = new int[columns];
        table[5] = new int[rows];
    }

    public final void computeOffsets() {
        for (int axis = 0; axis < 2; axis++) {
            int count = table[0][axis];
            table[axis + 4][0] = 0;
            // Each offset is the previous offset plus the previous size, so widths 5,7,3 give
            // offsets 0,5,12 and a total of 15.
            for (int i = 1; i < count; i++) {
                table[axis + 4][i] = table[axis + 4][i - 1] + table[axis + 2][i - 1];
            }
            table[1][axis + 2] = table[axis + 4][count - 1] + table[axis + 2][count - 1];
        }
    }

    public final void setCell(int axis, int index, int size) {
        table[axis + 2][index] = size;
        computeOffsets();
    }

    public final void setCellNoUpdate(int axis, int index, int size) {
        table[axis + 2][index] = size;
    }

    public final void setOrigin(int x, int y) {
        table[1][0] = x;
        table[1][1] = y;
    }

    public final void getCellRect(int[] rect, int col, int row) {
        rect[0] = table[1][0] + table[4][col];
        rect[1] = table[1][1] + table[5][row];
        rect[2] = table[2][col];
        rect[3] = table[3][row];
    }
}
