/**
 * Draws a string in one font, with refresh sizing the bounds to the text's width and the font's
 * height. setVisible and isVisible override Widget's always-visible defaults with a stored flag,
 * and draw paints nothing while it is false.
 */
public final class TextWidget extends Widget {

    private int font;

    private String text;

    private boolean visible = true;

    public TextWidget(int font, String text) {
        super();
        this.font = font;
        this.text = text;
    }

    public final void refresh() {
        bounds[2] = Renderer.textWidth(font, text);
        bounds[3] = Renderer.getFontHeight(font);
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final boolean isVisible() {
        return visible;
    }

    public final void draw(int parentX, int parentY) {
        if (!visible) {
            return;
        }
        SpriteRenderer.drawTextOffset(font, text, bounds, 0x8000, parentX, parentY);
    }
}
