public class PointerHandler extends FocusableWidget {
    protected static final int[] buffer = new int[4];
    protected int actionValue;
    private int[] startPos;
    private boolean dragging;
    private int triggerKey;

    public final void addChild(Widget child) {
    }

    public PointerHandler() {
        startPos = new int[2];
        triggerKey = 5;
    }

    public int hitTest(int event, int keyCode) {
        if (!super.visible) {
            return 0;
        }
        if (actionValue != 0 && event == 48 && keyCode == triggerKey) {
            return actionValue;
        }
        return 0;
    }

    public int getValue(int key, int x, int y) {
        if (!super.visible) {
            return 0;
        }
        if (actionValue == 0) {
            return 0;
        }
        boolean inside = GridLayout.contains(((Widget) this).bounds, x, y, size);
        if (key == 64 && inside) {
            dragging = true;
            startPos[0] = x;
            startPos[1] = y;
        } else if (key == 65 && dragging) {
            dragging = false;
            return actionValue;
        } else if (key == 67 && MathUtil.squaredLength(
                startPos[0] - x,
                startPos[1] - y
        ) > 400) {
            // moved too far from the press point
            dragging = false;
        }
        return dragging ? 1 : 0;
    }
}
