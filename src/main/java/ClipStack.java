/**
 * Stack-based clipping helpers.
 */
public final class ClipStack
{
   /**
    * Holds eight saved clips as x, y, width, height, and clipDepth counts the ones in use. tryClip
    * also writes the slot just above its own push, so it needs one more free slot.
    */
   private static int[][] clipStack = new int[8][4];
   private static int     clipDepth;
   public static void applyClip(int[] clipRect)
   {
      Renderer.setClip(clipRect[0], clipRect[1], clipRect[2], clipRect[3]);
   }
   public static int[] pushClip()
   {
      // Post-increment claims the next slot. The returned array is that slot itself, so a later
      // push at the same depth overwrites it.
      int[] snapshot = ClipStack.clipStack[ClipStack.clipDepth++];
      snapshot[0]  = Renderer.getClipX();
      snapshot[1]  = Renderer.getClipY();
      snapshot[2]  = Renderer.getClipWidth();
      snapshot[3]  = Renderer.getClipHeight();
      return snapshot;
   }
   public static void popClip()
   {
      ClipStack.applyClip(ClipStack.clipStack[--ClipStack.clipDepth]);
   }
   public static boolean tryClip(int x, int y, int w, int h)
   {
      int[] oldClip = ClipStack.pushClip();
      // Takes the slot above the saved one as a work copy without raising clipDepth, so the saved
      // clip stays intact for popClip.
      int[] newClip = ClipStack.clipStack[ClipStack.clipDepth];
      Platform.arraycopy(oldClip, 0, newClip, 0, 4);
      int index = 0;
      // Intersects one axis per pass: index 0 handles x and width, and index 1 handles y and
      // height.
      while(index < 2)
      {
         int origin = index == 0 ? x : y;
         int size   = index == 0 ? w : h;
         // Cuts the far edge back to the request's far edge. With clip x 0, width 100 and request
         // x 20, width 50, overflow is 30 and the width becomes 70.
         int overflow = newClip[index] + newClip[index + 2] - (origin + size);
         if(overflow > 0)
         {
            newClip[index + 2] -= overflow;
         }
         // Moves the near edge in to the request's origin. Continuing the example, excess 20 gives
         // x 20 and width 50.
         int excess = origin - newClip[index];
         if(excess > 0)
         {
            newClip[index] += excess;
            newClip[index + 2] -= excess;
         }
         // An empty intersection undoes the push and leaves the renderer clip unchanged. Callers
         // may call popClip only after a true result.
         if(newClip[index + 2] <= 0)
         {
            ClipStack.clipDepth--;
            return false;
         }
         index++;
      }
      ClipStack.applyClip(newClip);
      return true;
   }
   public static void fillScreen()
   {
      Renderer.fillRect(0, 0, Renderer.getWidth(), Renderer.getHeight());
   }
   public static void fillTiled(int tileImg, int[] bounds)
   {
      int tileWidth  = Renderer.getSpriteWidth(tileImg);
      int tileHeight = Renderer.getSpriteHeight(tileImg);
      if(ClipStack.tryClip(bounds[0], bounds[1], bounds[2], bounds[3]))
      {
         // Tiles from the top-left corner, and the clip set above cuts off the last row and column
         // where they run past the bounds.
         for(int startY = bounds[1], endY = startY + bounds[3], startX = bounds[0], endX = startX + bounds[2], y = startY; y < endY; y += tileHeight)
         {
            for(int x = startX; x < endX; x += tileWidth)
            {
               Renderer.drawSprite(tileImg, x, y);
            }
         }
         ClipStack.popClip();
      }
   }
   public static void fillRect(int[] bounds)
   {
      Renderer.fillRect(bounds[0], bounds[1], bounds[2], bounds[3]);
   }
   public static void drawRect(int[] bounds)
   {
      Renderer.drawRect(bounds[0], bounds[1], bounds[2], bounds[3]);
   }
   public static void resetRect(int[] bounds)
   {
      bounds[0] = bounds[1] = 0;
      bounds[2] = Renderer.getWidth();
      bounds[3] = Renderer.getHeight();
   }
   public static int blendColors(int c1, int c2, int t)
   {
      return ColorUtil.blendColors(c1, c2, t);
   }
   public static int sampleGradient(int[] colors, int position, int limit)
   {
      return ColorUtil.sampleGradient(colors, position, limit);
   }
   /**
    * Finds the next line that fits maxWidth, writing its first index to lineRange[0] and its
    * exclusive end to lineRange[1]. It returns false when only break characters remain.
    */
   public static boolean wrapLine(int[] lineRange, int fontId, String text, int maxWidth)
   {
      int len = text.length();
      int start = lineRange[0];
      // Skip leading breaks
      while(lineRange[0] < len && ClipStack.isBreakChar(text.charAt(lineRange[0])))
      {
         lineRange[0]++;
      }
      if(lineRange[0] >= len)
      {
         return false;
      }
      // Records the last break character seen. The value 0 means none, since leading breaks were
      // already skipped.
      int lastBreak = 0;
      lineRange[1] = lineRange[0];
      while(lineRange[1] < len)
      {
         char c;
         if((c = text.charAt(lineRange[1])) == '\n')
         {
            break;
         }
         if(ClipStack.isBreakChar(c))
         {
            lastBreak = lineRange[1];
         }
         // Measures from the line start through the current character. Once that is wider than
         // maxWidth, the line ends before this character, or at the last break if there was one.
         int width = Renderer.measureText(fontId, text, lineRange[0], lineRange[1] - lineRange[0] + 1);
         if(width > maxWidth)
         {
            if(lastBreak > 0)
            {
               lineRange[1] = lastBreak;
            }
            break;
         }
         lineRange[1]++;
      }
      // Trim trailing breaks, back to the given start at most
      while(lineRange[1] > start && ClipStack.isBreakChar(text.charAt(lineRange[1] - 1)))
      {
         lineRange[1]--;
      }
      return true;
   }
   private static boolean isBreakChar(char c)
   {
      return c == ' ' || c == '\n' || c == '\u00ad';
   }
}
