/**
 * Draws a 9-slice panel from images {@code base..base + 8} (row by row: top left, top, top
 * right, left, centre, right, bottom left, bottom, bottom right); edges and centre are tiled.
 */
public final class GridRenderer {

    private static final int[] tile = new int[4];

    public static void drawGrid(int[] rect, int base) {
        int left = Renderer.getSpriteWidth(base);
        int top = Renderer.getSpriteHeight(base);
        int right = Renderer.getSpriteWidth(base + 2);
        int bottom = Renderer.getSpriteHeight(base + 6);
        int x1 = rect[0] + left;
        int y1 = rect[1] + top;
        int x2 = rect[0] + rect[2] - right;
        int y2 = rect[1] + rect[3] - bottom;
        int w = x2 - x1;
        int h = y2 - y1;

        fill(base + 1, x1, rect[1], w, top);
        fill(base + 3, rect[0], y1, left, h);
        fill(base + 4, x1, y1, w, h);
        fill(base + 5, x2, y1, right, h);
        fill(base + 7, x1, y2, w, bottom);
        Renderer.drawSprite(base, rect[0], rect[1]);
        Renderer.drawSprite(base + 2, x2, rect[1]);
        Renderer.drawSprite(base + 6, rect[0], y2);
        Renderer.drawSprite(base + 8, x2, y2);
    }

    private static void fill(int image, int x, int y, int w, int h) {
        tile[0] = x;
        tile[1] = y;
        tile[2] = w;
        tile[3] = h;
        ClipStack.fillTiled(image, tile);
    }
}
