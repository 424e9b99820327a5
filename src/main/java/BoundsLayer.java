/**
 * Scene entity that gives its node flag 2 and fixed bounds, draws and updates nothing, and reports
 * itself interactive.
 */
public final class BoundsLayer extends GameEntity {
    public BoundsLayer() {
        super(0);
    }

    public final void init(SceneNode node) {
        super.init(node);
        node.setFlag(2);
        node.setBounds(0, 458752, 917504, 65536);
    }

    public final void render(SceneNode node) {}

    public final void onUpdate(SceneNode node) {}

    public final boolean isInteractive() {
        return true;
    }
}
