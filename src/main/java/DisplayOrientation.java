/**
 * Sets a point to a screen corner, using 0 and 1 << 16 on each axis, then turns it a quarter about
 * the midpoint when detectRotation returns 2. The result depends on the screen's aspect and on
 * mode, which starts at 2 and which resetMode sets to 1.
 */
public final class DisplayOrientation
{
   private static final int[] centre = new int[] { 16384 << 1, 16384 << 1 };
   private static int mode = 2;
   public static void applyOrientation(int[] point, int corner)
   {
      int rotation = detectRotation();
      switch(corner)
      {
         case 2:
         {
            point[0] = 1 << 16;
            point[1] = 1 << 16;
            break;
         }
         case 1:
         {
            point[0] = 0;
            point[1] = 1 << 16;
            break;
         }
         default:
         {
            point[0] = 0;
            point[1] = 0;
            break;
         }
      }
      switch(rotation)
      {
         case 2:
         {
            // Rotate a quarter turn about the centre point
            point[0] -= centre[0];
            point[1] -= centre[1];
            // Corner 2 at (65536, 65536) becomes (32768, 32768), then (32768, -32768) after the
            // swap, then (65536, 0) once the centre is added back.
            int previousY = point[1];
            point[1] = -point[0];
            point[0] = previousY;
            VectorOps.add(point, centre);
            break;
         }
         case 3:
         {
            int previousY = point[1];
            point[1] = point[0];
            point[0] = previousY;
            break;
         }
      }
   }
   public static int detectRotation()
   {
      String platformId;
      if((platformId = Platform.getProperty("sys.platform")) != null)
      {
         // For the two listed platform id prefixes, mode alone decides. Otherwise the result is 2
         // for a wider-than-tall screen with mode 2 or a taller-than-wide screen with mode 1. An
         // unset property gives 1.
         if((!platformId.startsWith("NokiaN95") && !platformId.startsWith("NokiaN96")) ? (Renderer.getWidth() > Renderer.getHeight() && mode == 2) || (Renderer.getWidth() < Renderer.getHeight() && mode == 1) : mode == 1)
         {
            return 2;
         }
      }
      return 1;
   }
   public static void resetMode()
   {
      mode = 1;
   }
}
