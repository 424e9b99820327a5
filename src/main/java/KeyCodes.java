public final class KeyCodes
{
   public static int horizontalDirection(int keyCode)
   {
      if(keyCode == 3)
      {
         return -1;
      }
      if(keyCode == 4)
      {
         return 1;
      }
      return 0;
   }
   public static int verticalDirection(int keyCode)
   {
      if(keyCode == 1)
      {
         return -1;
      }
      if(keyCode == 2)
      {
         return 1;
      }
      return 0;
   }
   public static boolean isDigitKey(int keyCode)
   {
      return keyCode == 48 || keyCode == 50;
   }
}
