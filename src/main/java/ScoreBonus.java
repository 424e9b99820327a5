/**
 * Bonus entity whose node.state holds the remaining amount in 16.16 fixed point. While the node
 * has flag 16, each onUpdate moves 4096 of state into LevelManager.energy, so an amount of 3
 * drains in 48 updates; render then overlays sprite 117 and always labels the remaining whole
 * amount.
 */
public final class ScoreBonus extends GameEntity {
    public ScoreBonus() {
        super(116);
    }

    public final void init(SceneNode node, int amount) {
        super.init(node);
        node.state = amount << 16;
    }

    public final void onUpdate(SceneNode node) {
        if (node.hasFlag(16) && node.state > 0) {
            node.state -= 4096;
            LevelManager.energy += 4096;
        }
    }

    public final int getPriority(SceneNode node) {
        return 1;
    }

    public final void render(SceneNode node) {
        node.getBounds(scratchA);
        BoardRenderer.scaleRect(scratchA);
        Renderer.drawSprite(typeCode, scratchA[0], scratchA[1]);

        if (node.hasFlag(16) && node.state > 0) {
            Renderer.drawSprite(117, scratchA[0], scratchA[1]);
        }

        SpriteRenderer.drawTextCentered(5, Integer.toString(node.state >> 16), scratchA);
    }

    public final boolean canHandle(SceneNode node) {
        return true;
    }
}
