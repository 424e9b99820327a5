import java.io.IOException;
import java.io.InputStream;

/**
 * Reads single bytes from an {@link InputStream} and counts how many have been read.
 */
public final class StreamByteReader implements ByteSource {
   InputStream inStream;
   int limit;
   int readCount;

   public final void close() {
      this.inStream = null;
   }

   public final int remaining() {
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

   public final byte readByte() {
      return (byte)this.readUnsigned();
   }
}
