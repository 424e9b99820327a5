/**
 * A Block variant built with type id level plus 87 that keeps its level and draws one sprite at
 * its scaled bounds: 114 under flag 8388608, else 115 under flag 16384, else 113.
 */
public final class MarkerTile extends Block
{
   public int level;

   public MarkerTile(final int level) {
      super(level + 87);
      this.level = level;
   }

   @Override
   public final void render(final SceneNode sceneNode) {
      sceneNode.getBounds(GameEntity.scratchA);
      BoardRenderer.scaleRect(GameEntity.scratchA);
      final int sprite = sceneNode.hasFlag(8388608) ? 114 : (sceneNode.hasFlag(16384) ? 115 : 113);
      Renderer.drawSprite(sprite, GameEntity.scratchA[0], GameEntity.scratchA[1]);
   }

   public final String toString() {
      return super.toString();
   }
}
