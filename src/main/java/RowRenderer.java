/**
 * Draws a 3-slice row: image {@code frame} at the left, {@code frame + 2} at the right end and
 * {@code frame + 1} tiled between them.
 */
public final class RowRenderer {

    private static final int[] tile = new int[4];

    public static void drawRow(int frame, int[] rect) {
        int left = Renderer.getSpriteWidth(frame);
        int right = Renderer.getSpriteWidth(frame + 2);
        tile[0] = rect[0] + left;
        tile[1] = rect[1];
        tile[2] = rect[2] - left - right;
        tile[3] = Renderer.getSpriteHeight(frame);
        ClipStack.fillTiled(frame + 1, tile);
        Renderer.drawSprite(frame, rect[0], rect[1]);
        Renderer.drawSprite(frame + 2, rect[0] + rect[2] - right, rect[1]);
    }
}
