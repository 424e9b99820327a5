/**
 * Container that keeps an anchor per child and places the children inside its own size.
 *
 * <p>An anchor is {@code {fx, fy, dx, dy}}: fx, fy are 16.16 fractions of the free space (as in
 * {@link Widget#layoutAt}), dx, dy a pixel offset. {@link #setSize} lays out the direct children.
 */
public final class SpriteGroup extends FocusContainer {

    /** One {@code int[4]} anchor per child, in child order. */
    private final ObjectList anchors = new ObjectList();
    private boolean visible = true;

    public void appendAt(Widget child, int fx, int fy) {
        appendAt(child, fx, fy, 0, 0);
    }

    public void appendAt(Widget child, int fx, int fy, int dx, int dy) {
        addChild(child);
        anchors.add(new int[] { fx, fy, dx, dy });
    }

    public void appendWithOffset(Widget child, int fx, int fy, int dx, int dy) {
        appendAt(child, fx, fy, dx, dy);
    }

    /** Callers pass the same fractions twice; the second pair is not used. */
    public void appendWithBounds(Widget child, int fx, int fy, int fx2, int fy2, int dx, int dy) {
        appendAt(child, fx, fy, dx, dy);
    }

    /** Adds a child placed at the top left, e.g. a background of the group's own size. */
    public void appendAtOrigin(Widget child) {
        appendAt(child, 0, 0);
    }

    /** Sets the size, then refreshes and places each direct child by its anchor. */
    public void setSize(int w, int h) {
        super.setSize(w, h);
        Widget child;
        for (int i = 0; (child = getChild(i)) != null; i++) {
            int[] anchor = (int[]) anchors.get(i);
            child.refresh();
            child.layoutAt(bounds, anchor[0], anchor[1], anchor[2], anchor[3]);
        }
    }

    /** Removes all children and their anchors. */
    public void clear() {
        reset();
        anchors.clear();
    }

    public void removeAll() {
        clear();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
