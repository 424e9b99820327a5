/*
 * Hands lifecycle and paint calls to the ScreenListener given to setScreenListener, and turns key and
 * pointer input into coded triples posted through EventQueue. setScreenListener must run before
 * the canvas is shown, since showNotify, hideNotify and paint all use app.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Full-screen canvas that forwards lifecycle, input and painting.
 */
public final class GameCanvas extends Canvas implements GameView {

    /** Receiver of lifecycle events and paint calls. */
    private static ScreenListener app;

    /** Set the receiver and switch to full-screen mode. */
    public final void setScreenListener(ScreenListener listener) {
        app = listener;
        setFullScreenMode(true);
    }

    public final Canvas getCanvas() {
        return this;
    }

    /** Repaint and wait for the paint to finish. */
    public final void refresh() {
        repaint();
        // serviceRepaints blocks until the pending paint has run, so refresh returns only after
        // app.paint.
        serviceRepaints();
    }

    public final void hideNotify() {
        app.pauseApp();
    }

    public final void showNotify() {
        app.startApp();
    }

    /** Post event 48 with the key code and its mapped value. */
    public final void keyPressed(int keyCode) {
        EventQueue.sendTriple(48, keyCode, OutlinedFont.mapKeyCode(this, keyCode));
    }

    /** Post event 49 with the key code and its mapped value. */
    public final void keyReleased(int keyCode) {
        EventQueue.sendTriple(49, keyCode, OutlinedFont.mapKeyCode(this, keyCode));
    }

    public final void pointerPressed(int x, int y) {
        // Pointer events use codes 64, 65 and 67 with x and y, sent through the quiet variant.
        EventQueue.sendTripleQuiet(64, x, y);
    }

    public final void pointerReleased(int x, int y) {
        EventQueue.sendTripleQuiet(65, x, y);
    }

    public final void pointerDragged(int x, int y) {
        EventQueue.sendTripleQuiet(67, x, y);
    }

    public final void paint(Graphics g) {
        app.paint(g);
    }
}
