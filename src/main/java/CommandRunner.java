/**
 * Base of the game: a stack of states with their hooks, the resource groups each state wants, and
 * the input pump. Stack changes are queued and applied in order by update, so callers may issue
 * several at once, and may issue them while painting.
 *
 * <p>On a new top the hooks run as onPush, then the wanted groups load (one resource per update,
 * with the loading screen drawn meanwhile), then onEnter; after that the state gets input and one
 * onUpdate per update.
 */
public abstract class CommandRunner {

    /* Queued stack operations */
    private static final int PUSH = 0;
    private static final int REPLACE = 1;
    private static final int DROP = 2;

    private static int[] stack = new int[16];
    private static int depth;

    /** Queued operations as (operation, value) pairs. */
    private static int[] ops = new int[32];
    private static int opCount;

    /** Ms since the top became top, +20 per update. */
    private static int elapsed;

    /** Groups asked by the top state and groups now held, one bit per group. */
    private int wantedGroups;
    private int heldGroups;

    /** Work for the top state, each entry unload << 24 | kind << 16 | id; planPos is the next one. */
    private int[] plan = new int[0];
    private int planPos;

    /** False from onPush until onEnter has run (resources are loading). */
    private boolean entered = true;

    /* -- State stack ------------------------------------------------ */

    private static void queue(int op, int value) {
        ops[opCount++] = op;
        ops[opCount++] = value;
    }

    /** Push state s. */
    public static void pushState(int s) {
        queue(PUSH, s);
    }

    /** Replace the top with state s. */
    public static void replaceTop(int s) {
        queue(REPLACE, s);
    }

    /** Pop the top. */
    public static void popState() {
        queue(DROP, 0);
    }

    /** Pop the top and hand v to the uncovered state's onPush (10 left/OK, 11 right, 0 single box). */
    public static void popStateWith(int v) {
        queue(DROP, v);
    }

    public static int top() {
        return peekAt(0);
    }

    /** State d below the top (0 = top), -1 below the bottom. */
    public static int peekAt(int d) {
        return d < depth ? stack[depth - 1 - d] : -1;
    }

    public static int getElapsed() {
        return elapsed;
    }

    /* -- Driven by GameMidlet and EventQueue ------------------------ */

    public void start() {
        pushState(0);
    }

    /** Runs one step and returns the ms until the next call. */
    public int update(long now) {
        if (entered && depth > 0) {
            pumpInput();
        }
        for (;;) {
            if (!entered) {
                if (loadNext()) {
                    Renderer.markDirty();
                    return 0;
                }
                entered = true;
                onEnter(top());
            }
            // hooks may have queued more operations
            if (opCount == 0) {
                break;
            }
            applyOps();
        }
        onUpdate(top());
        elapsed += 20;
        Renderer.markDirty();
        return 20;
    }

    /** Paints the frame, or the loading screen while the top's resources load. */
    public void draw() {
        if (!entered) {
            drawLoadingScreen(planPos, plan.length);
        } else {
            renderFrame();
        }
    }

    /** Hands the text posted through EventQueue.sendText to onText. */
    public boolean dispatchText() {
        return onText(EventQueue.getTextEvent(), EventQueue.getTextBuf());
    }

    public void shutdown() {
    }

    private void pumpInput() {
        while (EventQueue.popResizeEvent() != 0) {
            onResize();
        }
        int type;
        while ((type = EventQueue.popFirst()) != 0) {
            switch (type & 0xF0) {
            case 0x10: // 18 hidden, 19 shown
                onLifecycle(top(), type);
                break;
            case 0x30: // keys: 48 press, 49 release, 50 repeat
                onKey(top(), type, EventQueue.getKeyAction());
                break;
            case 0x40: // pointer: 64 press, 65 release, 67 drag
                onPointer(top(), type, EventQueue.getCursorX(), EventQueue.getCursorY());
                break;
            case 0x50: // 81 canvas size changed
                onResize();
                break;
            }
        }
    }

    /** Applies the queued operations, then starts the resulting top: onPush and its resource plan. */
    private void applyOps() {
        int value = 0;
        // onExit may queue more; they are appended and applied here too
        for (int i = 0; i < opCount; i += 2) {
            if (ops[i] != PUSH) {
                onExit(stack[--depth]);
            }
            if (ops[i] == DROP) {
                value = ops[i + 1];
            } else {
                stack[depth++] = ops[i + 1];
                value = 0;
            }
        }
        opCount = 0;
        elapsed = 0;
        onPush(top(), value);
        entered = false;
        // count with no plan, then fill it
        plan = null;
        plan = new int[collect()];
        collect();
        planPos = 0;
        heldGroups = wantedGroups;
    }

    /* -- Resource groups -------------------------------------------- */

    /** Empties the set of wanted groups. */
    protected final void clearWantedGroups() {
        wantedGroups = 0;
    }

    /** Adds group g to the wanted set. */
    protected final void wantGroup(int g) {
        wantedGroups |= 1 << g;
    }

    /**
     * Counts the unloads of loaded resources in groups no longer wanted, then the loads of missing
     * resources in wanted groups; stores them in plan when it is set.
     */
    private int collect() {
        int n = 0;
        for (int unload = 1; unload >= 0; unload--) {
            int groups = unload == 1 ? heldGroups & ~wantedGroups : wantedGroups;
            for (int g = 0; g < 32; g++) {
                if ((groups & 1 << g) == 0) {
                    continue;
                }
                for (int kind = 0; kind < 6; kind++) {
                    if (!ResourceLoader.isValidKind(kind)) {
                        continue;
                    }
                    for (int id = ResourceLoader.nextIndex(g, kind, 0); id != 0; id = ResourceLoader.nextIndex(g, kind, id)) {
                        if (ResourceLoader.isLoaded(kind, id) == (unload == 1)) {
                            if (plan != null) {
                                plan[n] = unload << 24 | kind << 16 | id;
                            }
                            n++;
                        }
                    }
                }
            }
        }
        return n;
    }

    /** Does the next planned load or unload; false when none is left. Each entry is tried once. */
    private boolean loadNext() {
        while (planPos < plan.length) {
            int e = plan[planPos++];
            int kind = e >> 16 & 0xFF;
            int id = e & 0xFFFF;
            boolean unload = e >> 24 != 0;
            // one string chunk loads many ids, so later entries may be done already
            if (ResourceLoader.isLoaded(kind, id) == unload) {
                if (unload) {
                    ResourceLoader.unload(kind, id);
                } else {
                    ResourceLoader.load(kind, id);
                }
                return true;
            }
        }
        return false;
    }

    /* -- Hooks for the game ----------------------------------------- */

    /** State s became top; v is the value given to popStateWith, else 0. */
    public int onPush(int s, int v) {
        return 0;
    }

    /** State s is top and its resources are loaded. */
    public void onEnter(int s) {
    }

    /** State s is removed from the stack. */
    public void onExit(int s) {
    }

    /** Lifecycle event (18 hidden, 19 shown) in state s. */
    public void onLifecycle(int s, int event) {
    }

    /** The canvas size changed. */
    public void onResize() {
    }

    /** Key event ev with its action code in state s. */
    public void onKey(int s, int ev, int action) {
    }

    /** Pointer event ev at x, y in state s. */
    public void onPointer(int s, int ev, int x, int y) {
    }

    /** Per-update step of state s. */
    public void onUpdate(int s) {
    }

    public void renderFrame() {
    }

    /** Text event posted through EventQueue; true when handled. */
    public boolean onText(int event, String text) {
        return false;
    }

    /** Paints the loading screen with done of total resources handled. */
    public abstract void drawLoadingScreen(int done, int total);
}
