/**
 * Draws a pointer-handling element as one of two frames: the normal frame, or focusFrame while
 * focused, or, after blink(), alternating by time. tick advances time by 20, refresh sizes the
 * bounds from the normal frame only, and draw picks a frame and centres it in the parent-shifted
 * bounds.
 */
public class Sprite extends PointerHandler {

    public int frame;

    protected int focusFrame;

    protected boolean blinking;

    protected int time;

    public Sprite(int action) {
        actionValue = action;
    }

    public Sprite(int frame, int action, byte unused) {
        actionValue = action;
        setFrame(frame);
    }

    public Sprite(int frame, int action) {
        setFrame(frame);
        actionValue = action;
        touchMargin = 20;
    }

    public final Sprite blink() {
        blinking = true;
        return this;
    }

    private Sprite setFrame(int frame) {
        this.frame = frame;
        focusFrame = frame;
        return this;
    }

    public final Sprite setFrames(int frame, int focusFrame) {
        this.frame = frame;
        this.focusFrame = focusFrame;
        return this;
    }

    public void refresh() {
        bounds[2] = Renderer.getSpriteWidth(frame);
        bounds[3] = Renderer.getSpriteHeight(frame);
    }

    public void tick() {
        time += 20;
    }

    public void draw(int parentX, int parentY) {
        if (!visible) {
            return;
        }
        getBounds(buffer, parentX, parentY);
        boolean highlighted = focused;
        if (blinking) {
            // With 20 added per tick, 480 spans 24 ticks: time 0 to 460 shows focusFrame, 480 to
            // 940 the normal frame, and so on.
            highlighted = (time / 480) % 2 == 0;
        }
        SpriteRenderer.drawCentered(highlighted ? focusFrame : frame, buffer);
    }
}
