/** Widget that renders a single icon image; bounds are derived from the image dimensions. */
public final class ImageWidget extends Widget {

    private int icon;
    /**
     * Reused as the output buffer for getBounds, so draw allocates nothing per call.
     */
    private int[] scratch = new int[4];

    public ImageWidget(int icon) {
        super();
        this.icon = icon;
        // An icon of 0 or below means no image: refresh then leaves the bounds unchanged and draw
        // paints nothing.
        if (icon > 0) {
            Renderer.getSpriteWidth(icon);
            Renderer.getSpriteHeight(icon);
        }
    }

    public ImageWidget() {
        super();
    }

    public final void refresh() {
        if (icon > 0) {
            bounds[2] = Renderer.getSpriteWidth(icon);
            bounds[3] = Renderer.getSpriteHeight(icon);
        }
    }

    public final void draw(int parentX, int parentY) {
        if (icon > 0) {
            // The bounds, shifted by the parent offset, go into scratch, and the icon is drawn
            // centred in that rectangle.
            getBounds(scratch, parentX, parentY);
            SpriteRenderer.drawCentered(icon, scratch);
        }
    }
}
