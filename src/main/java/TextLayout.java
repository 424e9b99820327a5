public final class TextLayout implements Settings {
    public int textColor;
    public int clipHeight;
    public int offsetX;
    public int maxWidth;
    public int offsetY;
    public int lineCount;
    public int lineHeight;
    public int charSpacing;
    public int tabWidth;
    public IntHashTable glyphs;
    public int[] glyphMetrics = new int[3];

    public final int count() {
        return lineHeight;
    }

    public final int getInt(String text) {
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

    public final int getIntOr(String text, int offset, int length) {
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

    public final void putInt(String text, int x, int y) {
        putRange(text, 0, text.length(), x, y);
    }

    public final void putRange(String text, int offset, int length, int x, int y) {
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
                        cursorX, cursorY, advance, clipHeight
                )) {
                    int dx = glyphMetrics[1];
                    int dy = glyphMetrics[2];
                    Renderer.drawSprite(textColor, cursorX - dx, cursorY - dy);
                    ClipStack.popClip();
                }
                cursorX += advance + charSpacing;
            }
            offset++;
        }
    }
}
