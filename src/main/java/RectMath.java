public final class RectMath {
    private static int[] scratchOffset = new int[2];
    private static int[] scratchScale = new int[2];

    public static final void computeTileRange(
            int[] dest,
            int[] src,
            int x,
            int y,
            int scaleFactor
    ) {
        RectMath.scratchOffset[0] = x;
        RectMath.scratchOffset[1] = y;
        RectMath.scratchScale[0] = scaleFactor;
        RectMath.scratchScale[1] = scaleFactor;
        int[] offset = RectMath.scratchOffset;
        int[] scales = RectMath.scratchScale;
        int[] origin = offset;
        int[] source = src;
        int[] target = dest;
        int k = 2;
        while (k-- > 0) {
            target[k] = (source[k] - origin[k]) / scales[k];
            target[k + 2] = (source[k] + source[k + 2] - origin[k] - 1) / scales[k] + 1;
        }
    }

    public static final void clipRect(int[] rect, int x, int y) {
        RectMath.scratchOffset[0] = x;
        RectMath.scratchOffset[1] = y;
        int[] offset = RectMath.scratchOffset;
        int[] target = rect;
        int k = 2;
        while (k-- > 0) {
            target[k] = MathUtil.clampToLimit(target[k], offset[k]);
            target[k + 2] = MathUtil.clampToLimit(target[k + 2], offset[k]);
        }
    }
}
