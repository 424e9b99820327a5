/**
 * Size of the logical screen. The game is laid out landscape; on a portrait canvas each frame is
 * drawn into an offscreen image between beginFrame and endFrame, then drawn rotated a quarter turn.
 */
public final class Viewport {

    public static int width;
    public static int height;

    /** True when the canvas is portrait, so frames are drawn rotated. */
    public static boolean rotated;

    /** Offscreen handle while rotating, 0 when none is made yet. */
    private static int offscreen;

    /** Reads the canvas size: width is the longer side, height the shorter. */
    public static void refresh() {
        int w = Defaults.screen.getWidth();
        int h = Defaults.screen.getHeight();
        rotated = w < h;
        width = MathUtil.max(w, h);
        height = MathUtil.min(w, h);
        // the size may have changed: the next beginFrame makes a new image
        if (offscreen != 0) {
            Renderer.releaseOffscreen(offscreen);
            offscreen = 0;
        }
    }

    /** Starts a frame: when rotating, drawing goes to the offscreen image. */
    public static void beginFrame() {
        if (rotated) {
            if (offscreen == 0) {
                offscreen = Renderer.createOffscreenImage(width, height);
            }
            Renderer.setTarget(offscreen);
        }
    }

    /** Ends a frame: when rotating, the offscreen image goes to the screen turned by 90 degrees. */
    public static void endFrame() {
        if (rotated) {
            Renderer.setTarget(0);
            Renderer.drawSpriteRegion(offscreen, 0, 0, width, height, 5 /* TRANS_ROT90 */, 0, 0);
        }
    }
}
