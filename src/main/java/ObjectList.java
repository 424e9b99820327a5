/**
 * A growable array list. add doubles capacity when full and returns the new index, get and
 * removeAt accept negative indexes counted from the end, and removals null the vacated slot.
 */
public final class ObjectList
{
   public Object[] elements;
   public int      size;
   public final void clear()
   {
      while(this.size > 0)
      {
         this.pop();
      }
   }
   public final int add(Object element)
   {
      // Capacity starts at 8 and doubles, so the ninth add copies into 16 slots.
      if(this.size == this.elements.length)
      {
         Object[] grown;
         Platform.arraycopy(this.elements, 0, grown = new Object[this.size << 1], 0, this.size);
         this.elements = grown;
      }
      this.elements[this.size++] = element;
      return this.size - 1;
   }
   public final Object get(int index)
   {
      // -1 reads the last element and -size the first.
      if(index < 0)
      {
         index += this.size;
      }
      return this.elements[index];
   }
   public final Object removeAt(int index)
   {
      if(index < 0)
      {
         index += this.size;
      }
      Object removed = this.elements[index];
      // Shifts the tail left by one, and the freed last slot is then nulled.
      Platform.arraycopy(this.elements, index + 1, this.elements, index, this.size - index - 1);
      this.elements[--this.size] = null;
      return removed;
   }
   public final int indexOf(Object target, int startIndex)
   {
      int index = startIndex;
      while(index < this.size)
      {
         // A null target matches null slots, and otherwise equals decides.
         if(target == null)
         {
            if(this.elements[index] == null)
            {
               return index;
            }
         }
         else if(target.equals(this.elements[index]))
         {
            return index;
         }
         index++;
      }
      return -1;
   }
   public final Object pop()
   {
      Object popped = this.elements[--this.size];
      this.elements[this.size] = null;
      return popped;
   }
   
   public ObjectList()
   {
      this.elements = new Object[8];
   }
}
