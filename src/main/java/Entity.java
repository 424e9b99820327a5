/**
 * Mutable record of a game object: id, kind, position and velocity vectors, timers, sixteen
 * integer attributes and links to neighbours. The no-argument constructor builds a detached node
 * with id -1 whose prev and next point to itself, then clears it through reset. The id constructor
 * leaves the links null and does not call reset. reset zeroes the timers, phase, vectors and
 * attributes and drops userData, but keeps id, kind, count, lifetime, spawnIndex, group and links.
 */
public final class Entity {
    public int entityId;
    public int kind;
    public final float[] position;
    public final float[] velocity;
    private float[] prevPosition;
    private float[] prevVelocity;
    public final int[] attributes;
    public Object userData;
    public int startTime;
    public int timer;
    public int count;
    public int lifetime;
    public int spawnIndex;
    public int group;
    public int phase;
    public Entity prev;
    public Entity next;

    public Entity() {
        position = new float[3];
        velocity = new float[3];
        prevPosition = new float[3];
        prevVelocity = new float[3];
        attributes = new int[16];
        entityId = -1;
        next = this;
        prev = this;
        reset();
    }

    public Entity(int entityId) {
        position = new float[3];
        velocity = new float[3];
        prevPosition = new float[3];
        prevVelocity = new float[3];
        attributes = new int[16];
        this.entityId = entityId;
    }

    public final String toString() {
        return new StringBuffer()
                .append("[Entity ")
                .append(entityId)
                .append(", ")
                .append(kind)
                .append("]")
                .toString();
    }

    public final void reset() {
        timer = 0;
        startTime = 0;
        phase = 0;
        userData = null;
        ArrayUtils.zeroFloats(position);
        ArrayUtils.zeroFloats(velocity);
        ArrayUtils.zeroFloats(prevPosition);
        ArrayUtils.zeroFloats(prevVelocity);
        ArrayUtils.fill(attributes, 0);
    }
}
