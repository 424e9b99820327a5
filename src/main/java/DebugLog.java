public final class DebugLog {
   private static int[] logArea = new int[4];
   private static ObjectList logBuffer = new ObjectList();

   public static void reset() {
      logBuffer.clear();
      ClipStack.resetRect(logArea);
      int halfWidth = Viewport.width / 2;
      int viewHeight = Renderer.getClipHeight();
      int[] area = logArea;
      area[0] += SpriteRenderer.scale(area[2], halfWidth, 65536);
      area[1] += SpriteRenderer.scale(area[3], viewHeight, 0);
      area[2] = halfWidth;
      area[3] = viewHeight;
   }

   public static void log(String message) {
      logBuffer.add(":" + message);
      if (logBuffer.size > 22) {
         logBuffer.removeAt(0);
      }

   }
}
