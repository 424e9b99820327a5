/*
 * Maps key codes to small action numbers and draws text in a platform font with an optional
 * outline. The constructor decodes one style word: the face, style and size bits go to
 * Font.getFont, and a pattern field picks a list of x/y offsets. Each draw first stamps the text
 * in the shadow color at every offset, then draws it once at the requested point on
 * Renderer.graphics.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class OutlinedFont implements GameFont {
    private int textColor;
    private int shadowColor;
    private Font font;
    private int[] shadowOffsets;

    public OutlinedFont() {}

    /**
     * Key codes -6, -7, -8 and 0 map straight to 10 through 13. Any other code goes through the
     * canvas game action, so UP gives 1 and FIRE gives 5, and a code with no mapped action gives
     * 0.
     */
    public static final int mapKeyCode(Canvas canvas, int keyCode) {
        if (keyCode == -6) {
            return 10;
        } else if (keyCode == -7) {
            return 11;
        } else if (keyCode == -8) {
            return 12;
        } else if (keyCode == 0) {
            return 13;
        } else {
            switch (canvas.getGameAction(keyCode)) {
                case Canvas.UP:
                    return 1;
                case Canvas.LEFT:
                    return 3;
                case Canvas.RIGHT:
                    return 4;
                case Canvas.DOWN:
                    return 2;
                case Canvas.FIRE:
                    return 5;
                case Canvas.GAME_A:
                    return 6;
                case Canvas.GAME_B:
                    return 7;
                case Canvas.GAME_C:
                    return 8;
                case Canvas.GAME_D:
                    return 9;
                default:
                    return 0;
            }
        }
    }

    public OutlinedFont(int style, int textColor, int shadowColor) {
        this.textColor = textColor;
        // The masks 96, 7 and 24 line up with the MIDP Font face, style and size constants, so the
        // bits pass through unshifted.
        font = Font.getFont(style & 96, style & 7, style & 24);
        // A shadow color of -1 leaves shadowOffsets null, and drawing then skips the outline; a
        // pattern value outside the listed cases also leaves it null.
        if (shadowColor != -1) {
            this.shadowColor = shadowColor;
            // outline pattern as x/y offset pairs
            switch (style & 3840) {
                case 256:
                    shadowOffsets = new int[]{1, 1};
                    break;
                case 512:
                    shadowOffsets = new int[]{-1, 0, 1, 0, 0, -1, 0, 1};
                    break;
                case 768:
                    shadowOffsets = new int[]{-1, -1, 1, -1, -1, 1, 1, 1};
                    break;
                case 1024:
                    shadowOffsets = new int[]{-1, -1, 0, -1, 1, -1, 1, 0, 1, 1, 0, 1, -1, 1, -1, 0};
                    break;
                case 1280:
                    shadowOffsets = new int[]{-2, -2, 0, -2, 2, -2, 2, 0, 2, 2, 0, 2, -2, 2, -2, 0};
                    break;
                case 1536:
                    shadowOffsets = new int[]{-1, -1, 0, -2, 1, -1, 2, 0, 1, 1, 0, 2, -1, 1, -2, 0};
                    break;
            }
        }
    }

    public final int getHeight() {
        return font.getHeight();
    }

    public final int stringWidth(String text) {
        return font.stringWidth(text);
    }

    public final int substringWidth(String text, int offset, int length) {
        return font.charsWidth(text.toCharArray(), offset, length);
    }

    public final void drawString(String text, int x, int y) {
        Graphics graphics;
        (graphics = Renderer.graphics).setFont(font);
        if (shadowOffsets != null) {
            graphics.setColor(shadowColor);
            int index = 0;
            while (index < shadowOffsets.length) {
                // Each pass consumes one x and one y offset, so an eight-element list draws four
                // shadow copies.
                graphics.drawString(text, x + shadowOffsets[index++], y + shadowOffsets[index++], 0);
            }
        }
        // A text color of -1 keeps the current color, which after an outline is the shadow color.
        if (textColor != -1) {
            graphics.setColor(textColor);
        }
        graphics.drawString(text, x, y, 0);
    }

    public final void drawSubstring(String text, int offset, int length, int x, int y) {
        Graphics graphics;
        (graphics = Renderer.graphics).setFont(font);
        char[] chars = text.toCharArray();
        if (shadowOffsets != null) {
            graphics.setColor(shadowColor);
            int index = 0;
            while (index < shadowOffsets.length) {
                graphics.drawChars(chars, offset, length, x + shadowOffsets[index++], y + shadowOffsets[index++], 0);
            }
        }
        if (textColor != -1) {
            graphics.setColor(textColor);
        }
        graphics.drawChars(chars, offset, length, x, y, 0);
    }
}
