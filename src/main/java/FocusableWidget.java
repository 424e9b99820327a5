/**
 * Abstract widget base that adds a visibility flag, true by default, a focus flag with final
 * accessors, and a touch margin exposed through a getter.
 */
public abstract class FocusableWidget extends Widget {
    public boolean visible = true;
    public boolean focused;
    public int touchMargin;

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public final boolean isFocused() {
        return focused;
    }

    public final void setFocused(boolean focused) {
        this.focused = focused;
    }

    public int getTouchMargin() {
        return touchMargin;
    }
}
