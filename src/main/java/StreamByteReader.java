import java.io.IOException;
import java.io.InputStream;

/**
 * Reads single bytes from an {@link InputStream} and counts how many have been read.
 */
public final class StreamByteReader implements Updatable {
   InputStream inStream;
   int limit;
   int readCount;

   public final void update() {
      this.inStream = null;
   }

   public final int getValue() {
      return this.limit - this.readCount;
   }

   public final int readUnsigned() {
      try {
         int result = this.inStream.read();
         this.readCount++;
         return result;
      } catch (IOException e) {
         return 0;
      }
   }

   public final byte getKind() {
      return (byte)this.readUnsigned();
   }
}
