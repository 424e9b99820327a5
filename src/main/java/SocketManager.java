import java.util.Vector;

/**
 * Keeps the open sockets of {@link NetSocket}. A handle is its slot index plus one; a closed
 * slot holds null.
 */
public final class SocketManager {

   /** Per slot: Object[] { StreamConnection, NetSocket.Reader, OutputStream }, or null. */
   static Vector sockets = new Vector();

   public static void init() {
      sockets = new Vector();
   }

   /** Closes every socket still open. */
   public static void stop() {
      for(int i = 0; i < sockets.size(); ++i) {
         NetSocket.close(i + 1);
      }
   }
}
