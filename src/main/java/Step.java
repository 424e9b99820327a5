/**
 * One step: a {@link SceneNode}, a single point, or a span between two points.
 */
public final class Step {

    public static final int KIND_NODE = 1;
    public static final int KIND_POINT = 2;
    public static final int KIND_SPAN = 3;

    /**
     * Kind 0 matches none of the constants and remains only on a Step built directly with the
     * package-private constructor.
     */
    public int kind = 0;
    public int x1 = 0;
    public int y1 = 0;
    public int x2 = 0;
    public int y2 = 0;
    public SceneNode node = null;

    Step() {
    }

    /**
     * A point sets only x1 and y1; x2, y2 and node keep their zero and null defaults.
     */
    public static Step ofPoint(int x, int y) {
        Step s = new Step();
        s.kind = KIND_POINT;
        s.x1 = x;
        s.y1 = y;
        return s;
    }

    public static Step ofSpan(int x1, int y1, int x2, int y2) {
        Step s = new Step();
        s.kind = KIND_SPAN;
        s.x1 = x1;
        s.y1 = y1;
        s.x2 = x2;
        s.y2 = y2;
        return s;
    }

    /**
     * A node step leaves every coordinate at zero; only kind and node are set.
     */
    public static Step ofNode(SceneNode node) {
        Step s = new Step();
        s.kind = KIND_NODE;
        s.node = node;
        return s;
    }
}
