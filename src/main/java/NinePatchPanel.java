/**
 * Panel that draws sprite 20 as a grid stretched over its bounds, then draws its children on top,
 * unless hidden.
 */
public final class NinePatchPanel extends FocusContainer {
    private int[] rect;
    private int panelImage;
    private boolean visible;

    public NinePatchPanel() {
        rect = new int[4];
        panelImage = 20;
        // The default size is three sprite tiles in each direction.
        bounds[2] = Renderer.getSpriteWidth(20) * 3;
        bounds[3] = Renderer.getSpriteHeight(20) * 3;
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
    public final void draw(int x, int y) {
        // Hiding also skips the children, since super.draw is never reached.
        if (!visible) {
            return;
        }
        getBounds(rect, x, y);
        GridRenderer.drawGrid(rect, panelImage);
        super.draw(x, y);
    }
}
