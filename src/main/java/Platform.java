import java.util.Random;
import javax.microedition.midlet.MIDlet;

/** Static access to the MIDlet, the clock, random numbers and system properties. */
public final class Platform {

    /** Set by requestQuit when the application is to quit: the game loop and painting stop. */
    public static volatile boolean quitRequested;

    /** Time of init in ms; event times are taken relative to it. */
    public static long startTime;

    private static MIDlet midlet;
    private static Random random = new Random();

    public static void init(MIDlet m, long freeMemory) {
        midlet = m;
        startTime = System.currentTimeMillis();
    }

    /** Requests quitting the application. */
    public static void requestQuit() {
        quitRequested = true;
    }

    /** Uniform random number from 0 to n - 1. */
    public static int nextRandom(int n) {
        return random.nextInt(n);
    }

    public static void arraycopy(Object src, int srcPos, Object dst, int dstPos, int length) {
        System.arraycopy(src, srcPos, dst, dstPos, length);
    }

    public static String getProperty(String key) {
        return System.getProperty(key);
    }

    /** Hands a URL to the platform (browser); failures are ignored. */
    public static void requestPlatform(String url) {
        try {
            midlet.platformRequest(url);
        } catch (Exception e) {
        }
    }

    public static long elapsedMillis() {
        return System.currentTimeMillis() - startTime;
    }

    /** Clears the per-item part of a TextLayout layout state: type, offset, width and height. */
    public static void resetItemState(int[] st) {
        st[0] = 0;
        st[1] = 0;
        st[2] = 0;
        st[3] = 0;
    }
}
