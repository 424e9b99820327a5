/**
 * Maps action codes to -1, 0 or +1 steps on each axis, and tests an event code for 48 or 50.
 */
public final class KeyCodes
{
   public static int horizontalDirection(int action)
   {
      if(action == 3)
      {
         return -1;
      }
      if(action == 4)
      {
         return 1;
      }
      return 0;
   }
   public static int verticalDirection(int action)
   {
      if(action == 1)
      {
         return -1;
      }
      if(action == 2)
      {
         return 1;
      }
      return 0;
   }
   public static boolean isPressOrRepeat(int event)
   {
      return event == 48 || event == 50;
   }
}
