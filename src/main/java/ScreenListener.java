import javax.microedition.lcdui.Graphics;

/**
 * Receiver of the canvas lifecycle and paint calls (the MIDlet, given to GameView.setScreenListener).
 */
public interface ScreenListener {
    void startApp();
    void pauseApp();
    void paint(Graphics g);
}
