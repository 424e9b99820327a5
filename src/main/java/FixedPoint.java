/**
 * Helpers for 16.16 fixed point arithmetic. Values are {@code int} with 16 fractional
 * bits; use {@link #mul}/{@link #div} for widened multiplies and {@link #round} to collapse
 * to an integer.
 */
public final class FixedPoint {

    private FixedPoint(BitVector bits) {
        this.bits = bits;
    }

    public FixedPoint() {
    }

    public BitVector bits;

    /** 16.16 fixed point multiply with 64 bit intermediate precision. */
    public static final int mul(int a, int b) {
        long wide = (long) a * b;
        return (int) (wide >> 16);
    }

    public static final int div(int a, int b) {
        if (b == 0) {
            return a < 0 ? Integer.MIN_VALUE : Integer.MAX_VALUE;
        }
        if (a >= 0) {
            if (a >= 0x8000) {
                return (int) (((long) a << 16) / b);
            }
            return (a << 16) / b;
        } else {
            if (a <= -0x8000) {
                return (int) (((long) a << 16) / b);
            }
            return (a << 16) / b;
        }
    }

    public static int round(int x) {
        return (x + 0x8000 - (x < 0 ? 1 : 0)) >> 16;
    }

    /**
     * Marks the start offsets of the values in {@code data}: bit 0, and every bit that
     * follows a byte whose high bit is clear.
     */
    public static FixedPoint fromBytes(byte[] data) {
        BitVector bits = new BitVector(data.length);
        bits.setBit(0);
        for (int i = 0; i < data.length - 1; i++) {
            if ((data[i] & 0x80) == 0) {
                bits.setBit(i + 1);
            }
        }
        return new FixedPoint(bits);
    }

    /** Converts a float to 16.16 fixed point. */
    public static int toFixed(float f) {
        return (int) (f * 65536f);
    }
}
