public final class SpriteRenderer {
    public static int scale(int pos, int size, int factor) {
        return (pos - size) * factor >> 16;
    }

    public static void drawAt(int spriteType, int[] pos) {
        drawAtOffset(spriteType, pos, 0x8000, 0x8000);
    }

    public static void drawAtOffset(int spriteType, int[] pos, int fx, int fy) {
        Renderer.drawSprite(spriteType, 0 + (pos[0] + scale(pos[2], Renderer.getSpriteWidth(spriteType), fx)), 0 + (pos[1] + scale(pos[3], Renderer.getSpriteHeight(spriteType), fy)));
    }

    public static void drawText(int font, String text, int[] pos) {
        drawTextOffset(font, text, pos, 0x8000, 0, 0);
    }

    public static void drawTextOffset(int font, String text, int[] pos, int scaleY, int dx, int dy) {
        Renderer.drawText(font, text, dx + (pos[0] + scale(pos[2], Renderer.textWidth(font, text), 0x8000)), dy + (pos[1] + scale(pos[3], Renderer.getFontHeight(font), scaleY)));
    }
}
