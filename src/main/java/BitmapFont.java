public final class BitmapFont implements GameFont {
    public int imageId;
    public int cellHeight;
    public int offsetX;
    public int rightPad;
    public int offsetY;
    public int bottomPad;
    public int fontHeight;
    public int charSpacing;
    public int tabWidth;
    public IntHashTable glyphs;
    public int[] glyphMetrics = new int[3];

    public final int getHeight() {
        return fontHeight;
    }

    public final int stringWidth(String text) {
        int length;
        if ((length = text.length()) == 0) {
            return 0;
        }
        int width = 0;
        for (int i = 0; i < length; i++) {
            char ch = text.charAt(i);
            if (glyphs.lookup(ch + 1, glyphMetrics)) {
                width += glyphMetrics[0] + charSpacing;
            }
        }
        return width;
    }

    public final int substringWidth(String text, int offset, int length) {
        if (length <= 0) {
            return 0;
        }
        int width = 0;
        for (int i = 0; i < length; i++) {
            char ch = text.charAt(offset + i);
            if (glyphs.lookup(ch + 1, glyphMetrics)) {
                width += glyphMetrics[0] + charSpacing;
            }
        }
        return width;
    }

    public final void drawString(String text, int x, int y) {
        drawSubstring(text, 0, text.length(), x, y);
    }

    public final void drawSubstring(String text, int offset, int length, int x, int y) {
        int cursorX = x - offsetX;
        int cursorY = y - offsetY;
        int clipX = Renderer.getClipX();
        int end = offset + length;
        // skip glyphs left of the clip area
        for (; offset < end; offset++) {
            char ch = text.charAt(offset);
            if (glyphs.lookup(ch + 1, glyphMetrics)) {
                int glyphWidth = glyphMetrics[0];
                if (cursorX + glyphWidth >= clipX) {
                    break;
                }
                cursorX += glyphWidth + charSpacing;
            }
        }
        int clipEnd = clipX + Renderer.getClipWidth();
        while (offset < end && cursorX < clipEnd) {
            char ch = text.charAt(offset);
            if (glyphs.lookup(ch + 1, glyphMetrics)) {
                int advance = glyphMetrics[0];
                if (ClipStack.tryClip(
                        cursorX, cursorY, advance, cellHeight
                )) {
                    int sheetX = glyphMetrics[1];
                    int sheetY = glyphMetrics[2];
                    Renderer.drawSprite(imageId, cursorX - sheetX, cursorY - sheetY);
                    ClipStack.popClip();
                }
                cursorX += advance + charSpacing;
            }
            offset++;
        }
    }
}
