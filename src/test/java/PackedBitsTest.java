import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PackedBitsTest {
    @Test
    public void valuesInTheLastWordAreFoundWhenTheLengthIsAMultipleOf32() {
        for (int n : new int[] {31, 32, 64}) {
            byte[] data = new byte[n];
            for (int i = 0; i < n; i++) data[i] = (byte) i;   // n one-byte values
            PackedBits bits = new PackedBits(data);
            bits.seek(n - 2);
            assertEquals(n - 2, bits.readVarInt());
            assertEquals(n - 1, bits.readVarInt());
        }
    }
}
