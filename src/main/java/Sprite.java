public class Sprite extends PointerHandler {

    public int index;

    protected int explode;

    protected boolean alt;

    protected int delay;

    public Sprite(int frame) {
        actionValue = frame;
    }

    public Sprite(int index, int frame, byte magic) {
        actionValue = frame;
        setIndex(index);
    }

    public Sprite(int index, int frame) {
        setIndex(index);
        actionValue = frame;
        size = 20;
    }

    public final Sprite animate() {
        alt = true;
        return this;
    }

    private Sprite setIndex(int index) {
        this.index = index;
        explode = index;
        return this;
    }

    public final Sprite setFrames(int on, int off) {
        index = on;
        explode = off;
        return this;
    }

    public void refresh() {
        bounds[2] = Renderer.getSpriteWidth(index);
        bounds[3] = Renderer.getSpriteHeight(index);
    }

    public void tick() {
        delay += 20;
    }

    public void draw(int parentX, int parentY) {
        if (!visible) {
            return;
        }
        getBounds(buffer, parentX, parentY);
        boolean flip = focused;
        if (alt) {
            flip = (delay / 480) % 2 == 0;
        }
        SpriteRenderer.drawCentered(flip ? explode : index, buffer);
    }
}
