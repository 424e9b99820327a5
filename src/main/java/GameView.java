/*
 * Declares a view contract: a Canvas, its size, refresh and a screen listener.
 */
import javax.microedition.lcdui.Canvas;

public interface GameView {
    void setScreenListener(ScreenListener listener);
    Canvas getCanvas();
    void refresh();
    int getWidth();
    int getHeight();
}
