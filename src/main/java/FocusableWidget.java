public abstract class FocusableWidget extends Widget {
    public boolean visible = true;
    public boolean focused;
    public int size;

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public final boolean isClickable() {
        return focused;
    }

    public final void setEnabled(boolean focused) {
        this.focused = focused;
    }

    public int getOrder() {
        return size;
    }
}
