/**
 * Loads the resource string for id and replaces each %0U, %1U and later placeholder with the
 * argument at that index, working up from index 0.
 */
public final class MessageFormatter {
   public static String formatMessage(int id, String[] args) {
      StringBuffer buffer = new StringBuffer(ResourceLoader.getString(id));
      int i = 0;

      while(true) {
         if (i < args.length) {
            StringUtil.replaceAllOccurrences(
               buffer, new StringBuffer().append("%").append(i).append("U").toString(), args[i]
            );
            i++;
            continue;
         }

         return buffer.toString();
      }
   }
}
