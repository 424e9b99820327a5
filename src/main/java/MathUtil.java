/**
 * Provides stateless static integer helpers for sign, absolute value, floor modulo, minimum and
 * maximum, clamping and integer square root, all computed with plain int comparisons and
 * arithmetic.
 */
public final class MathUtil {
    static {
        int[] dirs = {0, 1, 0, -1};
    }

    public static final int abs(int value) {
        if (value < 0) {
            return -value;
        }

        return value;
    }

    public static final int signum(int value) {
        if (value == 0) {
            return 0;
        }
        
        if (value < 0) {
            return -1;
        }

        return 1;
    }

    /**
     * A negative remainder is shifted up by the divisor so the result lands in [0, divisor) for a
     * positive divisor, e.g. -7 and 3: -7 % 3 = -1, so 2 is returned.
     */
    public static final int floorMod(int value, int divisor) {
        int r;
        if ((r = value % divisor) < 0)
            return r + divisor;
        return r;
    }

    public static final int min(int a, int b) {
        if (a < b)
            return a;
        
        return b;
    }

    public static final int max(int a, int b) {
        if (a > b)
            return a;

        return b;
    }

    /**
     * The lower bound is fixed at zero and checked first, so a negative value gives 0 even when
     * limit is negative.
     */
    public static final int clampToLimit(int value, int limit) {
        if (value < 0) {
            return 0;
        }

        if (value > limit) {
            return limit;
        }

        return value;
    }

    public static final int clamp(int value, int lo, int hi) {
        if (value < lo)
            return lo;
        if (value > hi)
            return hi;
        return value;
    }
    
    // integer square root by Newton iteration; large inputs use long arithmetic to avoid overflow
    public static int isqrt(int value) {
        if (value <= 0) {
            return 0;
        }

        int prev;
        // Starts at (value + 1) / 2, e.g. value 10: guess 5, then (25 + 10) / 10 = 3, then (9 +
        // 10) / 6 = 3, which repeats, so 3 is returned.
        int guess = value + 1 >> 1;
        // Below this bound the first guess squared plus value still fits in an int (46339² + 92678
        // does, 46340² + 92679 does not), and later guesses only shrink.
        if (value < 92679) {
            do {
                prev = guess;
                // The loop also stops when the guess rises by one, since integer Newton steps can
                // swing between r and r + 1; prev then holds the floor root.
                guess = (guess * guess + value) / (prev << 1);
            } while (prev != guess && prev + 1 != guess);

            return prev;
        } else {
            do {
                prev = guess;
                guess = (int) (((long) guess * prev + value) / (prev << 1));
            } while (prev != guess && prev + 1 != guess);

            return prev;
        }
    }
    
    /**
     * Uses int arithmetic, e.g. (3, 4) gives 25, whose isqrt is 5.
     */
    public static int squaredLength(int x, int y) {
        return x * x + y * y;
    }
}
