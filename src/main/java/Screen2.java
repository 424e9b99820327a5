import javax.microedition.lcdui.Canvas;

public interface Screen2 {
    void setScreenListener(ScreenListener listener);
    Canvas getCanvas();
    void refresh();
    int getWidth();
    int getHeight();
}
