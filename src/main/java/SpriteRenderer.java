/**
 * Positions sprites and text inside a {x, y, width, height} rectangle using alignment fractions on
 * a 65536 scale: alignOffset returns (space - size) * fraction >> 16, so 0 aligns to the start,
 * 0x8000 centres and 0x10000 aligns to the end. Example: space 100, size 20, fraction 0x8000 gives
 * 40. Text is always centred horizontally.
 */
public final class SpriteRenderer {
    public static int alignOffset(int space, int size, int fraction) {
        return (space - size) * fraction >> 16;
    }

    public static void drawCentered(int imageId, int[] bounds) {
        drawAligned(imageId, bounds, 0x8000, 0x8000);
    }

    public static void drawAligned(int imageId, int[] bounds, int alignX, int alignY) {
        Renderer.drawSprite(imageId, bounds[0] + alignOffset(bounds[2], Renderer.getSpriteWidth(imageId), alignX), bounds[1] + alignOffset(bounds[3], Renderer.getSpriteHeight(imageId), alignY));
    }

    public static void drawTextCentered(int font, String text, int[] bounds) {
        drawTextOffset(font, text, bounds, 0x8000, 0, 0);
    }

    public static void drawTextOffset(int font, String text, int[] bounds, int alignY, int dx, int dy) {
        Renderer.drawText(font, text, dx + (bounds[0] + alignOffset(bounds[2], Renderer.textWidth(font, text), 0x8000)), dy + (bounds[1] + alignOffset(bounds[3], Renderer.getFontHeight(font), alignY)));
    }
}
