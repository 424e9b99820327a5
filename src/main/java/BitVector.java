/**
 * Packs a fixed number of bits into an int array, 32 per cell, and sets, clears, reads and prints
 * them by index.
 */
public final class BitVector
{
   public int[] bits;
   public int   length;
   public final void clearAll()
   {
      int cellIndex = 0;
      for(int count = ((this.length - 1) >> 5) + 1; cellIndex < count; cellIndex++)
      {
         this.bits[cellIndex] = 0;
      }
   }
   public final void setBit(int index)
   {
      // index >> 5 picks the cell and index & 31 picks the bit within it, so index 37 is bit 5 of
      // cell 1.
      this.bits[index >> 5] |= 1 << (index & 31);
   }
   public final void clearBit(int index)
   {
      this.bits[index >> 5] &= 0xFFFFFFFF ^ 1 << (index & 31);
   }
   public final int getBit(int index)
   {
      return this.bits[index >> 5] >> (index & 31) & 1;
   }
   public final boolean isBitSet(int index)
   {
      return (this.bits[index >> 5] >> (index & 31) & 1) != 0;
   }
   public final String toString()
   {
      char[] chars = new char[this.length];
      int index = this.length;
      while(index-- > 0)
      {
         // Adding the bit to 48 gives the character '0' or '1', and bit 0 ends up leftmost in the
         // string.
         chars[index] = (char)(48 + this.getBit(index));
      }
      return new String(chars);
   }
   
   public BitVector(int size)
   {
      // Rounds up to whole cells, so 33 bits need (32 >> 5) + 1 = 2 cells.
      this.bits = new int[(size - 1 >> 5) + 1];
      this.length = size;
   }
}
