public final class TextWidget extends Widget {

    private int icon;

    private String text;

    private boolean visible = true;

    public TextWidget(int icon, String text) {
        super();
        this.icon = icon;
        this.text = text;
    }

    public final void refresh() {
        bounds[2] = Renderer.textWidth(icon, text);
        bounds[3] = Renderer.getFontHeight(icon);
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
        SpriteRenderer.drawTextOffset(icon, text, bounds, 0x8000, parentX, parentY);
    }
}
