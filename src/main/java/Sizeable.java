/**
 * Something with a width and a height that can be drawn at a point.
 */
public interface Sizeable {
    int getWidth();

    int getHeight();

    void draw(int x, int y);
}
