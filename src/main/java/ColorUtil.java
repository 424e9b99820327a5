/**
 * Colour helpers over packed RGB ints: a two-colour blend weighted out of 256, and a multi-stop
 * gradient lookup built on it.
 */
public final class ColorUtil {
   private static int[] palette = new int[]{16711680, 65280, 255, 16711680};

   public static int lookupColor(int index, int range) {
      return ClipStack.sampleGradient(palette, index, range);
   }

   /**
    * Red and blue are scaled together in one multiply and green in another, so no channel spills
    * into its neighbour. For example, t = 64 gives three quarters c1 and one quarter c2.
    */
   public static int blendColors(int c1, int c2, int t) {
      int inverse = 256 - t;
      return ((c1 & 0xff00ff) * inverse + (c2 & 0xff00ff) * t & ~0xff00ff
            | (c1 & 0xff00) * inverse + (c2 & 0xff00) * t & 0xff0000) >> 8;
   }

   /**
    * With four colours, limit 100 and position 50, scaled is 384, so the result is colour 1
    * blended halfway toward colour 2. Positions at or past limit return the last colour.
    */
   public static int sampleGradient(int[] colors, int position, int limit) {
      int count = colors.length;
      if (position >= limit) {
         return colors[count - 1];
      } else {
         int scaled;
         int index = (scaled = (position * (count - 1) << 8) / limit) >> 8;
         return blendColors(colors[index], colors[index + 1], scaled & 255);
      }
   }
}
