/**
 * The core the packets attack (board object type 20). It is solid, so packets meet it in the
 * occupancy grid.
 */
public final class Core extends GameEntity {

    /** Set on the first blast at the core so the level is lost only once; reset per core. */
    public static boolean blasted;

    public Core() {
        super(105);
    }

    public final void init(SceneNode node) {
        super.init(node);
        node.setFlag(2);
        blasted = false;
    }

    public final void render(SceneNode node) {
        node.getBounds(scratchA);
        BoardRenderer.scaleRect(scratchA);
        Renderer.drawSprite(typeCode, scratchA[0], scratchA[1]);
    }
}
