public final class RingList {
   public static GameEntity sentinelLayer = new GameEntity(0);
   private static SceneNode freeRing = new SceneNode(sentinelLayer);

   public static SceneNode acquire() {
      SceneNode node;
      if (freeRing.parent != freeRing) {
         node = freeRing.parent;
         unlink(freeRing.parent);
      } else {
         node = new SceneNode((GameEntity)null);
      }

      return node;
   }

   public static void release(SceneNode node) {
      node.nextSibling = null;
      insertAfter(freeRing, node);
   }

   public static void insertAfter(SceneNode anchor, SceneNode node) {
      node.parent = anchor.parent;
      node.child = anchor;
      anchor.parent = node;
      node.parent.child = node;
   }

   public static void unlink(SceneNode node) {
      SceneNode before = node.child;
      SceneNode after = node.parent;
      before.parent = after;
      after.child = before;
      node.parent = node;
      node.child = node;
   }

   public static SceneNode nextNode(SceneNode current, SceneNode head) {
      SceneNode next;
      if ((next = current == null ? head.parent : current.parent) == head) {
         return null;
      } else {
         return next;
      }
   }
}
