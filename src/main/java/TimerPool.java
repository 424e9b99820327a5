/**
 * Pools Entity objects in a growing slot array, reusing any slot whose entityId is negative. Each
 * entity can optionally be linked into one of eleven sentinel-headed circular lists numbered from
 * 1. expire walks a list and frees entries whose timer has run out, and clearList frees a whole
 * list. release returns an entity to the pool by unlinking it, marking it free and resetting it.
 */
public final class TimerPool {
   private static Entity[] slots = new Entity[16];
   private static int slotCount = 0;
   private static final Entity[] listHeads = new Entity[11];

   public static Entity allocate(int kind, int list) {
      int slot;
      Entity entity = null;
      // The first free slot wins, and a reused entity gets its slot number back as its id.
      for(slot = 0; slot != slotCount; ++slot) {
         entity = slots[slot];
         if (entity.entityId < 0) {
            entity.entityId = slot;
            break;
         }
      }

      if (slot == slotCount) {
         ++slotCount;
         // A full array is replaced by one twice as long (for example, 16 slots become 32) before
         // the new entity takes the appended slot.
         if (slot >= slots.length) {
            int insertAt = slots.length;
            int used = slots.length;
            int growBy = slots.length;
            Entity[] grown = slots;
            if (growBy >= 0) {
               if (grown.length < used + growBy) {
                  Entity[] larger = new Entity[used + growBy];
                  Platform.arraycopy(grown, 0, larger, 0, used);
                  grown = larger;
               }
            } else {
               insertAt -= growBy;
            }

            Platform.arraycopy(grown, insertAt, grown, insertAt + growBy, used - insertAt);
            slots = grown;
         }

         entity = new Entity(slot);
         slots[slot] = entity;
      }

      entity.kind = kind;
      entity.reset();
      // A list of 0 or below leaves the entity unlinked. Otherwise the entity is inserted right
      // after the list's head, and the head is created on first use.
      if (list > 0) {
         if (listHeads[list - 1] == null) {
            listHeads[list - 1] = new Entity();
         }

         Entity head = listHeads[list - 1];
         entity.next = head.next;
         entity.prev = head;
         head.next = entity;
         entity.next.prev = entity;
      }

      return entity;
   }

   private static void release(int id) {
      Entity entity;
      if ((entity = slots[id]).prev != null) {
         Entity before = entity.prev;
         Entity after = entity.next;
         before.next = after;
         after.prev = before;
         entity.next = null;
         entity.prev = null;
      }

      entity.entityId = -1;
      entity.kind = 0;
      entity.reset();
   }

   public static final void clearList(int list) {
      Entity head = getHead(list);
      Entity current = head.next;

      // The next link is read before release, because release clears it.
      while(current != head) {
         int id = current.entityId;
         current = current.next;
         release(id);
      }

   }

   private static Entity getHead(int list) {
      if (listHeads[list - 1] == null) {
         listHeads[list - 1] = new Entity();
      }

      return listHeads[list - 1];
   }

   public static final void expire(int now, int list) {
      Entity following;
      for(Entity entry = nextEntry(null, list); entry != null; entry = following) {
         following = nextEntry(entry, list);
         // Frees entries whose positive timer has strictly elapsed, or whose timer is -1. For
         // example, startTime 1000 with timer 500 expires at now 1501 but not at 1500. The
         // successor is fetched first because release unlinks the entry.
         if (entry.timer > 0 && now - entry.startTime > entry.timer || entry.timer == -1) {
            release(entry.entityId);
         }
      }

   }

   public static Entity nextEntry(Entity entry, int list) {
      Entity head = getHead(list);
      Entity next;
      if ((next = entry == null ? head.next : entry.next) == head) {
         return null;
      } else {
         return next;
      }
   }

   public static int countEntries(int list) {
      int count = 0;

      Entity entry;
      for(entry = null; (entry = nextEntry(entry, list)) != null; ++count) {
      }

      return count;
   }
}
