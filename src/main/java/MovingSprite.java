public final class MovingSprite extends FocusContainer {
    private int[] bounds2;
    private int speed;
    private boolean enabled;

    public MovingSprite() {
        bounds2 = new int[4];
        speed = 20;
        bounds[2] = Renderer.getSpriteWidth(20) * 3;
        bounds[3] = Renderer.getSpriteHeight(20) * 3;
        enabled = true;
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
        return enabled;
    }

    public final void setVisible(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public final void draw(int x, int y) {
        if (!enabled) {
            return;
        }
        getBounds(bounds2, x, y);
        GridRenderer.drawGrid(bounds2, speed);
        super.draw(x, y);
    }
}
