/**
 * Font that measures and draws text.
 */
public interface GameFont {

    void drawString(String text, int x, int y);

    int stringWidth(String text);

    int substringWidth(String text, int offset, int length);

    void drawSubstring(String text, int offset, int length, int x, int y);

    int getHeight();
}
