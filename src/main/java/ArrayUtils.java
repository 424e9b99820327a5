/**
 * Fills, clears and sums int and float arrays in place, either whole or over a half-open range
 * from start up to but not including end.
 */
public final class ArrayUtils
{
   public static void fill(int[] arr, int value)
   {
      int idx = arr.length;
      while(--idx >= 0)
      {
         arr[idx] = value;
      }
   }
   public static void fillRange(int[] arr, int start, int end, int value)
   {
      int i = start;
      while(i < end)
      {
         arr[i++] = value;
      }
   }
   public static void zeroFloats(float[] arr)
   {
      int idx = arr.length;
      while(--idx >= 0)
      {
         arr[idx] = 0.0F;
      }
   }
   public static int sumRange(int[] arr, int start, int end)
   {
      // The int total wraps on overflow, and an empty range (start >= end) returns 0.
      int total = 0;
      int i = start;
      while(i < end)
      {
         total += arr[i++];
      }
      return total;
   }
}
