/**
 * Manages circular doubly linked SceneNode rings headed by sentinel nodes, plus a free ring of
 * released nodes that acquire reuses before allocating a new one.
 */
public final class RingList {
   public static GameEntity sentinelLayer = new GameEntity(0);
   private static SceneNode freeRing = new SceneNode(sentinelLayer);

   public static SceneNode acquire() {
      SceneNode node;
      if (freeRing.next != freeRing) {
         node = freeRing.next;
         unlink(freeRing.next);
      } else {
         node = new SceneNode((GameEntity)null);
      }

      return node;
   }

   public static void release(SceneNode node) {
      node.target = null;
      insertAfter(freeRing, node);
   }

   /**
    * Four links are rewired; anchor must already be in a ring, and a lone node counts because it
    * links to itself.
    */
   public static void insertAfter(SceneNode anchor, SceneNode node) {
      node.next = anchor.next;
      node.prev = anchor;
      anchor.next = node;
      node.next.prev = node;
   }

   public static void unlink(SceneNode node) {
      SceneNode before = node.prev;
      SceneNode after = node.next;
      before.next = after;
      after.prev = before;
      // An unlinked node points at itself, so it forms a valid one-node ring.
      node.next = node;
      node.prev = node;
   }

   /**
    * Passing null starts after head, and reaching head again returns null.
    */
   public static SceneNode nextNode(SceneNode current, SceneNode head) {
      SceneNode next;
      if ((next = current == null ? head.next : current.next) == head) {
         return null;
      } else {
         return next;
      }
   }
}
