/** {@link Sprite} subclass that, while cycling, steps through frames starting at a base frame. */
public final class BlinkingSprite extends Sprite {

    private int baseFrame;

    private boolean cycling;

    private int cycleTime;

    private int frameCount;

    public BlinkingSprite(int frame, int action) {
        // The action is shifted by 64 before reaching Sprite; that constructor also sets both the
        // normal and focus frames to frame.
        super(frame, action + 64);
        this.baseFrame = frame;
        this.frameCount = 4;
        cycleTime = 0;
    }

    public final void setCycling(boolean cycling) {
        this.cycling = cycling;
        if (!cycling) {
            frame = baseFrame;
        }
        cycleTime = 0;
    }

    public final void tick() {
        cycleTime += 20;
        if (cycling) {
            // Each tick adds 20, so the frame advances every five ticks: cycleTime 300 gives
            // baseFrame + 3, and 400 wraps back to baseFrame.
            frame = baseFrame + (cycleTime / 100) % frameCount;
        }
    }
}
