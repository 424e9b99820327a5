/**
 * Fills or outlines a rectangle of a single ARGB color over the component's bounds, then calls the
 * container's own draw; while hidden, draw returns before either happens.
 */
public final class ColorBox extends FocusContainer {
    /**
     * Scratch bounds reused on every draw, so no array is allocated per frame.
     */
    private int[] rect;
    private int color;
    public boolean visible;
    private boolean outlined;

    public ColorBox(int color) {
        rect = new int[4];
        this.color = color;
        visible = true;
    }

    public ColorBox(int color, int width, int height) {
        rect = new int[4];
        this.color = color;
        bounds[2] = width;
        bounds[3] = height;
        visible = true;
    }

    public final void setSize(int width, int height) {
        bounds[2] = width;
        bounds[3] = height;
    }

    public final void refresh() {
        bounds[2] = bounds[2];
        bounds[3] = bounds[3];
    }

    public final boolean isVisible() {
        return visible;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public final void draw(int offsetX, int offsetY) {
        if (!visible) {
            return;
        }
        getBounds(rect, offsetX, offsetY);
        Renderer.setArgbColor(color);
        if (outlined) {
            ClipStack.drawRect(rect);
        } else {
            ClipStack.fillRect(rect);
        }
        // The container's draw runs after the box is painted, so whatever it draws lands on top.
        super.draw(offsetX, offsetY);
    }

    /**
     * Returns this so it can follow the constructor in one expression; nothing turns outlining
     * back off.
     */
    public final ColorBox setOutlined() {
        outlined = true;
        return this;
    }
}
