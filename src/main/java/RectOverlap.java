/**
 * Computes the overlap state code between two axis-aligned rectangles along one axis.
 */
public final class RectOverlap
{
   /**
    * Returns 0 if disjoint, 1 if touching on that axis, 2 if overlapping.
    * Axis index: 0 => X, 1 => Y.
    */
   public static int overlapState(int[] rectA, int[] rectB, int axisIndex)
   {
      int overlap;
      if((overlap = rectA[axisIndex] + rectA[axisIndex + 2] - rectB[axisIndex]) < 0)
      {
         // disjoint on the axis
         return 0;
      }
      else if(overlap == 0)
      {
         // touches
         return 1;
      }
      else if((overlap = rectB[axisIndex] + rectB[axisIndex + 2] - rectA[axisIndex]) < 0)
      {
         // disjoint
         return 0;
      }
      else if(overlap == 0)
      {
         // touches
         return 1;
      }
      else
      {
         // overlaps
         return 2;
      }
   }
}
