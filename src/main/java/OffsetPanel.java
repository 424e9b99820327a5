/**
 * Widget that takes its size from a Sizeable and draws it at the widget's offset.
 */
public final class OffsetPanel extends Widget {

    private Sizeable target;

    public OffsetPanel(Sizeable target) {
        this.target = target;
    }

    /** Take width and height from the target. */
    public final void refresh() {
        // The size is copied only when refresh runs, so later changes to the target need another
        // call.
        bounds[2] = target.getWidth();
        bounds[3] = target.getHeight();
    }

    public final void setSize(int w, int h) {
        super.setSize(w, h);
    }

    /** Draw the target at the given position plus this widget's offset. */
    public final void draw(int x1, int y1) {
        // Has no drawing of its own; it draws the target at this widget's offset from the given
        // origin.
        target.draw(x1 + bounds[0], y1 + bounds[1]);
    }
}
