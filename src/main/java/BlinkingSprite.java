/** {@link Sprite} subclass that, while cycling, steps through frames starting at a base frame. */
public final class BlinkingSprite extends Sprite {

    private int frame;

    private boolean cap;

    private int cycleTime;

    private int frameCount;

    public BlinkingSprite(int frame, int action) {
        super(frame, action + 64);
        this.frame = frame;
        this.frameCount = 4;
        cycleTime = 0;
    }

    public final void setCycling(boolean b) {
        cap = b;
        if (!b) {
            index = frame;
        }
        cycleTime = 0;
    }

    public final void tick() {
        cycleTime += 20;
        if (cap) {
            index = frame + (cycleTime / 100) % frameCount;
        }
    }
}
