/**
 * Node of a circular doubly linked scene list that pairs a GameEntity with an integer rectangle,
 * bit flags, a two-element velocity and timers. The entity constructor allocates bounds and
 * velocity and links the node to itself; the no-argument one leaves them null, so the bounds
 * helpers need the other constructor. toggleMirror flips flag 0x400. getAnchorPoint returns a
 * coordinate on one axis: with x 10 and width 40, anchor 0 with factor 1 gives 30, and anchor 2
 * with factor 0 gives 50.
 */
public final class SceneNode {
    public SceneNode next;
    public SceneNode prev;
    public GameEntity entity;
    public int flags;
    public int state;
    public int[] velocity;
    public int countdown;
    public SceneNode target;
    public int timer;
    public int priority;
    public byte cellLabel;
    public int timerLimit;
    public int group;
    public ObjectList linked;
    public int[] bounds;
    public int label;

    public SceneNode() {
    }

    public SceneNode(GameEntity entity) {
        bounds = new int[4];
        velocity = new int[2];
        this.entity = entity;
        next = this;
        prev = this;
    }

    public final void setBounds(int x, int y, int w, int h) {
        bounds[0] = x;
        bounds[1] = y;
        bounds[2] = w;
        bounds[3] = h;
    }

    public final void getBounds(int[] rect) {
        Platform.arraycopy(bounds, 0, rect, 0, 4);
    }

    public final boolean hasFlag(int flag) {
        if ((flags & flag) != 0) {
            return true;
        }
        return false;
    }

    public final void setFlag(int flag) {
        flags |= flag;
    }

    public final void toggleMirror() {
        flags ^= 0x400;
    }

    public final void clearFlag(int flag) {
        flags &= ~flag;
    }

    public final int getCenterX() {
        return bounds[0] + bounds[2] / 2;
    }

    public final int getCenterY() {
        return bounds[1] + bounds[3] / 2;
    }

    // bit 0 of anchor selects the axis, bit 1 measures from the far edge
    public final int getAnchorPoint(int anchor, int factor) {
        if ((anchor & 2) != 0) {
            factor = 2 - factor;
        }
        int axis = anchor & 1;
        return bounds[axis] + bounds[axis + 2] * factor / 2;
    }
}
