import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * Polled TCP client over MIDP socket connections. Handles are ints above 0; reads never block,
 * they take only what the stream has available.
 */
public final class NetSocket {

   /** Connects to "host:port"; returns a handle, or 0 on failure. */
   public static int open(String hostPort) {
      StreamConnection conn = null;
      try {
         conn = (StreamConnection)Connector.open("socket://" + hostPort);
         Object[] slot = new Object[] { conn, conn.openInputStream(), conn.openOutputStream() };
         SocketManager.sockets.addElement(slot);
         return SocketManager.sockets.size();
      } catch (Exception e) {
         if(conn != null) {
            try {
               conn.close();
            } catch (IOException e2) {
            }
         }
         return 0;
      }
   }

   /** Sends buffer[position..limit) and advances position; a failed send closes the socket. */
   public static void write2(int handle, ByteStream b) {
      Object[] slot = slot(handle);
      if(slot == null) {
         return;
      }
      try {
         OutputStream out = (OutputStream)slot[2];
         out.write(b.buffer, b.position, b.limit - b.position);
         out.flush();
         b.position = b.limit;
      } catch (IOException e) {
         close2(handle);
      }
   }

   /**
    * Appends the bytes available now at position (room up to limit) and advances position.
    * Returns the count, 0 if none, -1 if the socket is closed or failed.
    */
   public static int read2(int handle, ByteStream b) {
      Object[] slot = slot(handle);
      if(slot == null) {
         return -1;
      }
      try {
         InputStream in = (InputStream)slot[1];
         int count = in.available();
         if(count > b.limit - b.position) {
            count = b.limit - b.position;
         }
         if(count <= 0) {
            return 0;
         }
         count = in.read(b.buffer, b.position, count);
         if(count < 0) {
            close2(handle);
            return -1;
         }
         b.position += count;
         return count;
      } catch (IOException e) {
         close2(handle);
         return -1;
      }
   }

   public static void close2(int handle) {
      Object[] slot = slot(handle);
      if(slot == null) {
         return;
      }
      SocketManager.sockets.setElementAt(null, handle - 1);
      try {
         ((InputStream)slot[1]).close();
      } catch (IOException e) {
      }
      try {
         ((OutputStream)slot[2]).close();
      } catch (IOException e) {
      }
      try {
         ((StreamConnection)slot[0]).close();
      } catch (IOException e) {
      }
   }

   private static Object[] slot(int handle) {
      if(handle <= 0 || handle > SocketManager.sockets.size()) {
         return null;
      }
      return (Object[])SocketManager.sockets.elementAt(handle - 1);
   }
}
