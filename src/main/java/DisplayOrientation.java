public final class DisplayOrientation
{
   private static final int[] offsets = new int[] { 16384 << 1, 16384 << 1 };
   private static int mode = 2;
   public static void applyOrientation(int[] vertices, int orientation)
   {
      int platform = detectPlatform();
      switch(orientation)
      {
         case 2:
         {
            vertices[0] = 1 << 16;
            vertices[1] = 1 << 16;
            break;
         }
         case 1:
         {
            vertices[0] = 0;
            vertices[1] = 1 << 16;
            break;
         }
         default:
         {
            vertices[0] = 0;
            vertices[1] = 0;
            break;
         }
      }
      switch(platform)
      {
         case 2:
         {
            // Rotate a quarter turn about the centre point
            vertices[0] -= offsets[0];
            vertices[1] -= offsets[1];
            int previousY = vertices[1];
            vertices[1] = -vertices[0];
            vertices[0] = previousY;
            VectorOps.add(vertices, offsets);
            break;
         }
         case 3:
         {
            int previousY = vertices[1];
            vertices[1] = vertices[0];
            vertices[0] = previousY;
            break;
         }
      }
   }
   public static int detectPlatform()
   {
      String platformId;
      if((platformId = (String)Platform.getProperty("sys.platform")) != null)
      {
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
