/**
 * Converts a pixel rectangle to a tile range and clamps rectangles, with both methods writing into
 * shared static scratch arrays. computeTileRange divides (start - offset) by tileSize for the
 * first tile and sets the end one past the last covered tile. With offset 0, tileSize 16 and a
 * rect starting at 20 with width 30, it gives 1 and 4. clipRect passes all four values, paired
 * with width or height, to MathUtil.clampToLimit.
 */
public final class RectMath {
    private static int[] scratchOffset = new int[2];
    private static int[] scratchScale = new int[2];

    public static final void computeTileRange(
            int[] dest,
            int[] src,
            int x,
            int y,
            int tileSize
    ) {
        RectMath.scratchOffset[0] = x;
        RectMath.scratchOffset[1] = y;
        RectMath.scratchScale[0] = tileSize;
        RectMath.scratchScale[1] = tileSize;
        int[] origin = RectMath.scratchOffset;
        int[] scales = RectMath.scratchScale;
        int k = 2;
        while (k-- > 0) {
            dest[k] = (src[k] - origin[k]) / scales[k];
            dest[k + 2] = (src[k] + src[k + 2] - origin[k] - 1) / scales[k] + 1;
        }
    }

    public static final void clipRect(int[] rect, int width, int height) {
        RectMath.scratchOffset[0] = width;
        RectMath.scratchOffset[1] = height;
        int[] limits = RectMath.scratchOffset;
        int k = 2;
        while (k-- > 0) {
            rect[k] = MathUtil.clampToLimit(rect[k], limits[k]);
            rect[k + 2] = MathUtil.clampToLimit(rect[k + 2], limits[k]);
        }
    }
}
