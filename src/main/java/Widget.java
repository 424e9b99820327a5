/**
 * Base class for screen elements with a bounding rectangle and a tree of children.
 *
 * <p>Subclasses override {@link #refresh}, {@link #tick}, and {@link #draw} to fit the element's
 * needs.
 */
public class Widget {

    public final int[] bounds;
    public ObjectList children;

    public Widget() {
        bounds = new int[4];
    }

    /** Returns the number of children, or zero if none have been added. */
    public final int childCount() {
        return children == null ? 0 : children.size;
    }

    /** Returns the child at {@code index}, or null out of range. */
    public final Widget getChild(int index) {
        if (children == null || index < 0 || index >= children.size) {
            return null;
        }
        return (Widget) children.get(index);
    }

    public void addChild(Widget child) {
        if (children == null) {
            children = new ObjectList();
        }
        children.add(child);
    }

    /** Removes all children. */
    public void clearChildren() {
        if (children != null) {
            children.clear();
        }
    }

    /**
     * Positions this widget inside {@code parent} (a {@code {x, y, width, height}} array) from
     * the parent's size and its own size. Use {@link #layoutAt} to also offset the result.
     */
    public final void layout(int[] parent, int xScale, int yScale) {
        layoutAt(parent, xScale, yScale, 0, 0);
    }

    public final void layoutAt(int[] parent, int xScale, int yScale, int xOffset, int yOffset) {
        bounds[0] = SpriteRenderer.alignOffset(parent[2], bounds[2], xScale) + xOffset;
        bounds[1] = SpriteRenderer.alignOffset(parent[3], bounds[3], yScale) + yOffset;
    }

    /**
     * Recomputes size-dependent state. The default implementation walks the children.
     */
    public void refresh() {
        Widget child;
        for (int i = 0; (child = getChild(i)) != null; i++) {
            child.refresh();
        }
    }

    public void setSize(int w, int h) {
        bounds[2] = w;
        bounds[3] = h;
    }

    /** Writes {@code [x, y, w, h]} into {@code out}, with the position shifted by {@code dx, dy}. */
    public final void getBounds(int[] out, int dx, int dy) {
        out[0] = bounds[0] + dx;
        out[1] = bounds[1] + dy;
        out[2] = bounds[2];
        out[3] = bounds[3];
    }

    /** Returns the extra margin around the bounds that still counts as a touch; 0 by default. */
    public int getTouchMargin() {
        return 0;
    }

    /** Handles a key event and returns its result; 0 by default. */
    public int handleKey(int event, int action) {
        return 0;
    }

    /** Handles a pointer event at {@code x, y} and returns its result; 0 by default. */
    public int handlePointer(int event, int x, int y) {
        return 0;
    }

    public final boolean contains(int mx, int my) {
        int dx = mx - bounds[0];
        int dy = my - bounds[1];
        return dx >= 0 && dy >= 0 && dx < bounds[2] && dy < bounds[3];
    }

    public void tick() {
        if (isVisible()) {
            Widget child;
            for (int i = 0; (child = getChild(i)) != null; i++) {
                child.tick();
            }
        }
    }

    public void draw(int parentX, int parentY) {
        if (isVisible()) {
            Widget child;
            for (int i = 0; (child = getChild(i)) != null; i++) {
                child.draw(bounds[0] + parentX, bounds[1] + parentY);
            }
        }
    }

    public boolean isFocused() {
        return false;
    }

    public void setFocused(boolean focused) {
    }

    /**
     * Returns true if this widget has the focus.
     *
     * @param out receives this widget's {@code {x, y, w, h}} when it has the focus
     */
    public boolean getFocusBounds(int[] out) {
        if (isFocused()) {
            getBounds(out, 0, 0);
            return true;
        }
        return false;
    }

    public boolean isVisible() {
        return true;
    }

    public void setVisible(boolean visible) {
    }
}
