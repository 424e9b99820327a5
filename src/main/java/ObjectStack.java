/**
 * Simple growable stack of objects.
 * Note: stores objects in an Object[] with doubling growth.
 */
public final class ObjectStack
{
   /**
    * Slot 0 holds an int[1] with the count, and slot 1 holds the item array, which is replaced on
    * growth.
    */
   private Object[] storage;
   private final Object[] items()
   {
      return (Object[])this.storage[1];
   }
   public final int size()
   {
      return ((int[])this.storage[0])[0];
   }
   /**
    * Only resets the count, so old items stay in the array until pushes overwrite them.
    */
   public final void clear()
   {
      ((int[])this.storage[0])[0] = 0;
   }
   public final Object get(int index)
   {
      if(index < 0)
      {
         index += this.size();
      }
      return this.items()[index];
   }
   public final int push(Object object)
   {
      // Doubles the array when full, from 8 to 16 on the ninth push. Returns the slot index used.
      if(this.size() == this.items().length)
      {
         Object[] grown;
         Platform.arraycopy(this.items(), 0, grown = new Object[this.size() << 1], 0, this.size());
         this.storage[1] = grown; // (re)assign array with new instance
      }
      int index;
      this.items()[index = this.size()] = object;
      ((int[])this.storage[0])[0]++;
      return index;
   }
   
   public ObjectStack()
   {
      this.storage = new Object[] { new int[1], new Object[8] };
   }
}
