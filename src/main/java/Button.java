public final class Button extends FocusContainer {
    private int[] rect;
    private int layerId;
    public boolean enabled;
    private boolean filled;

    public Button(int layerId) {
        rect = new int[4];
        this.layerId = layerId;
        enabled = true;
    }

    public Button(int layerId, int width, int height) {
        rect = new int[4];
        this.layerId = layerId;
        ((Widget) this).bounds[2] = width;
        ((Widget) this).bounds[3] = height;
        enabled = true;
    }

    public final void setSize(int width, int height) {
        ((Widget) this).bounds[2] = width;
        ((Widget) this).bounds[3] = height;
    }

    public final void refresh() {
        ((Widget) this).bounds[2] = ((Widget) this).bounds[2];
        ((Widget) this).bounds[3] = ((Widget) this).bounds[3];
    }

    public final boolean isVisible() {
        return enabled;
    }

    public final void setVisible(boolean visible) {
        this.enabled = visible;
    }

    @Override
    public final void draw(int offsetX, int offsetY) {
        if (!enabled) {
            return;
        }
        getBounds(rect, offsetX, offsetY);
        Renderer.setArgbColor(layerId);
        if (filled) {
            ClipStack.drawRect(rect);
        } else {
            ClipStack.fillRect(rect);
        }
        super.draw(offsetX, offsetY);
    }

    public final Button setFilled() {
        filled = true;
        return this;
    }
}
