/**
 * Keeps the last 22 log messages, each prefixed with a colon, for a log area sized to half the
 * viewport width and the full clip height.
 */
public final class DebugLog {
   private static int[] logArea = new int[4];
   private static ObjectList logBuffer = new ObjectList();

   public static void reset() {
      logBuffer.clear();
      ClipStack.resetRect(logArea);
      int halfWidth = Viewport.width / 2;
      int viewHeight = Renderer.getClipHeight();
      int[] state = logArea;
      state[0] += SpriteRenderer.alignOffset(state[2], halfWidth, 65536);
      state[1] += SpriteRenderer.alignOffset(state[3], viewHeight, 0);
      state[2] = halfWidth;
      state[3] = viewHeight;
   }

   /**
    * Adding a 23rd message drops the oldest one.
    */
   public static void log(String message) {
      logBuffer.add(":" + message);
      if (logBuffer.size > 22) {
         logBuffer.removeAt(0);
      }

   }
}
