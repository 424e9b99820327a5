import javax.microedition.lcdui.Canvas;

public interface Screen2 {
    void setCommandListener(ScreenListener cmdListener);
    Canvas getCanvas();
    void refresh();
    int getWidth();
    int getHeight();
}
