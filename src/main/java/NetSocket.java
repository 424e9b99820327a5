import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * Polled TCP client over MIDP socket connections. Handles are ints above 0. Each socket is read on
 * a thread of its own, so read never blocks and still sees the end of the stream.
 */
public final class NetSocket {

   /** Connects to "host:port"; returns a handle, or 0 on failure. */
   public static int open(String hostPort) {
      StreamConnection conn = null;
      try {
         conn = (StreamConnection)Connector.open("socket://" + hostPort);
         Object[] slot = new Object[] { conn, new Reader(conn.openInputStream()), conn.openOutputStream() };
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
   public static void write(int handle, ByteStream source) {
      Object[] slot = slot(handle);
      if(slot == null) {
         return;
      }
      try {
         OutputStream out = (OutputStream)slot[2];
         out.write(source.buffer, source.position, source.limit - source.position);
         out.flush();
         source.position = source.limit;
      } catch (IOException e) {
         close(handle);
      }
   }

   /**
    * Appends the bytes that have arrived at position (room up to limit) and advances position.
    * Returns the count, 0 if none, -1 if the socket is closed or failed.
    */
   public static int read(int handle, ByteStream target) {
      Object[] slot = slot(handle);
      if(slot == null) {
         return -1;
      }
      int count = ((Reader)slot[1]).take(target);
      if(count < 0) {
         close(handle);
      }
      return count;
   }

   public static void close(int handle) {
      Object[] slot = slot(handle);
      if(slot == null) {
         return;
      }
      SocketManager.sockets.setElementAt(null, handle - 1);
      try {
         ((Reader)slot[1]).in.close();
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

   /** Reads one socket into a buffer on its own thread until the stream ends or fails. */
   private static final class Reader implements Runnable {
      final InputStream in;
      private byte[] data = new byte[1024];
      private int count;
      private boolean ended;

      Reader(InputStream in) {
         this.in = in;
         new Thread(this).start();
      }

      public void run() {
         byte[] chunk = new byte[512];
         try {
            int n;
            while((n = in.read(chunk, 0, chunk.length)) >= 0) {
               put(chunk, n);
            }
         } catch (IOException e) {
         }
         synchronized(this) {
            ended = true;
         }
      }

      private synchronized void put(byte[] chunk, int n) {
         if(count + n > data.length) {
            byte[] grown = new byte[(count + n) * 2];
            System.arraycopy(data, 0, grown, 0, count);
            data = grown;
         }
         System.arraycopy(chunk, 0, data, count, n);
         count += n;
      }

      /** Moves what has arrived into target (room up to limit); 0 if nothing yet, -1 once the stream has ended. */
      synchronized int take(ByteStream target) {
         if(count == 0) {
            return ended ? -1 : 0;
         }
         int n = MathUtil.min(count, target.limit - target.position);
         System.arraycopy(data, 0, target.buffer, target.position, n);
         System.arraycopy(data, n, data, 0, count - n);
         count -= n;
         target.position += n;
         return n;
      }
   }
}
