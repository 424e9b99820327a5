public interface Sizeable {
    int getWidth();

    int getHeight();

    void setPosition(int x, int y);
}
