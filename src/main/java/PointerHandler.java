/**
 * Widget that turns a trigger key or a tap into its actionValue, but only while it is visible and
 * actionValue is nonzero. Key event 48 with the trigger action, 5 by default, returns the value.
 * On the pointer, event 64 inside the bounds widened by touchMargin starts a press. Event 65
 * during a press returns the value. Event 67 cancels the press once MathUtil.squaredLength of the
 * move from the start exceeds 400. Otherwise it returns 1 while pressed and 0 when not.
 */
public class PointerHandler extends FocusableWidget {
    protected static final int[] buffer = new int[4];
    protected int actionValue;
    private int[] startPos;
    private boolean pressed;
    private int triggerAction;

    public final void addChild(Widget child) {
    }

    public PointerHandler() {
        startPos = new int[2];
        triggerAction = 5;
    }

    public int handleKey(int event, int action) {
        if (!super.visible) {
            return 0;
        }
        if (actionValue != 0 && event == 48 && action == triggerAction) {
            return actionValue;
        }
        return 0;
    }

    public int handlePointer(int event, int x, int y) {
        if (!super.visible) {
            return 0;
        }
        if (actionValue == 0) {
            return 0;
        }
        boolean inside = GridLayout.contains(bounds, x, y, touchMargin);
        if (event == 64 && inside) {
            pressed = true;
            startPos[0] = x;
            startPos[1] = y;
        } else if (event == 65 && pressed) {
            pressed = false;
            return actionValue;
        } else if (event == 67 && MathUtil.squaredLength(
                startPos[0] - x,
                startPos[1] - y
        ) > 400) {
            // moved too far from the press point
            pressed = false;
        }
        return pressed ? 1 : 0;
    }
}
