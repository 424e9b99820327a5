/**
 * In-place quicksort utilities operating over integer arrays with optional payload.
 */
public final class QuickSort
{
   /**
    * Sorts keys[lo..hi] inclusive in ascending order, moving values in step when it is non-null.
    * It recurses on the lower part and loops on the upper part.
    */
   public static final void sortRange(int[] keys, int[] values, int lo, int hi)
   {
      int currentLo = lo;
      int currentHi = hi;
      while(currentLo < currentHi)
      {
         int left  = currentLo + 1;
         int right = currentHi;
         // The first key is the pivot. For {3, 1, 4, 2}, 4 and 2 swap to give {3, 1, 2, 4}, then
         // the pivot moves to index 2, giving {2, 1, 3, 4}.
         int pivot = keys[currentLo];
         while(true)
         {
            if(left <= currentHi && keys[left] <= pivot)
            {
               left++;
               continue;
            }
            // left stops at the first key above the pivot, and right stops at the last key not
            // above it.
            while(right > currentLo && (keys[right] > pivot))
            {
               right--;
            }
            if(left >= right)
            {
               break;
            }
            int t = keys[left];
            keys[left] = keys[right];
            keys[right] = t;
            if(values != null)
            {
               int ti = values[left];
               values[left] = values[right];
               values[right] = ti;
            }
         }
         keys[currentLo] = keys[right];
         keys[right] = pivot;
         if(values != null)
         {
            int tv = values[currentLo];
            values[currentLo] = values[right];
            values[right] = tv;
         }
         QuickSort.sortRange(keys, values, currentLo, right - 1);
         currentLo = right + 1;
      }
   }
}
