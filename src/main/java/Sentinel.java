/**
 * Sentinel archetype: a walking board entity whose definition is shared by
 * every node of its type. Holds movement speed, sprite data, timer bounds and
 * the command lists that run when the node is triggered.
 */
public final class Sentinel extends GameEntity
{
    /** Definition word 11. */
    public final int priority;
    /**
     * Horizontal step per update in 16.16 fixed point, derived from definition word 8 in the
     * constructor. start and moveSteps multiply it by a direction or scale, and walking never
     * moves a node further than this in one update.
     */
    private int speed;
    /** Width and height of the node's bounds, derived from definition word 7. */
    public final int fixedWidth;
    /** Sprite drawn over the node while its timer runs down. */
    private final int spriteBase;
    /** Selects the area effect of command type 1. */
    private int effectType;
    /** Command lists, one per entry of codeTable. */
    private int[][] actions;
    /** Start behaviour: 1 and 3 wait at the side, 2 falls in, anything else walks. */
    public final int mode;
    /**
     * Definition word 6 equal to 1. transform() spawns its puff only for an armed definition that
     * is not sticky.
     */
    public final boolean sticky;
    /** When false, a walking node turns at corners by itself. */
    private boolean autoReverse;
    /** Index into Tables.entityTypes used by transform(). */
    private int nextType;
    /** Index into Tables.entityTypes used by command type 4. */
    private int endType;
    /**
     * Definition word 2, returned by getZOrder. Command 17 and tickCooldown work on the node's own
     * countdown, not on this field.
     */
    private int zOrder;
    /** Number of animation frames. */
    private int frameCount;
    /**
     * Definition word 5 equal to 1. It decides isUpdatable and how render draws the timer. Blast
     * effects 1 and 3 only flag armed sentinels, and pulse command 16 only flags unarmed ones.
     */
    private boolean armed;
    /**
     * Lower bound of the random timer limit, in the same units as node.timer, which grows by 20
     * per update. The limit is used only when both bounds are positive.
     */
    private int minTicks;
    /**
     * Upper bound of the timer window. For example, 1000 and 2000 give a limit of 1000 plus a
     * random value bounded by 1000, so it is reached after roughly 50 to 100 updates.
     */
    private int maxTicks;

    /** Scratch movement vector used by probeObstacle. */
    private final int[] fallDelta = new int[2];

    /**
     * Weights handed to WeightedPicker.pickWeighted when a mode-2 node starts. The pick is stored in
     * node.priority and read by walkToColumn as the target column.
     */
    private static int[] columnWeights = {1, 2, 3, 4, 5, 5, 4, 4, 3, 2, 1, 1};

    /** Command codes; the position of a code is the slot index in actions. */
    private static int[] codeTable = {12, 7, 13, 5, 10, 3, 0, 15};

    /** Position of the node when it was last crushed on a tutorial level. */
    public static int lastX;
    /**
     * Pairs with lastX. Both are set only by destroy on the crush path.
     */
    public static int lastY;

    /** Reads the definition words starting at data[offset]. */
    public Sentinel(int[] data, int offset)
    {
        // Definition word 0 goes to the base entity. All other definition words are read relative
        // to the same offset.
        super(data[offset]);
        new Initializer();
        // One slot per command code. A slot with no list stays null, and runActions then reports
        // false.
        actions = new int[codeTable.length][];
        // Word 8 is shifted into 16.16 and divided by 6553600 (100 in 16.16), giving word 8 / 100,
        // then scaled by 20 / 1000. For example, word 8 = 50 gives 32768, then 32768 * 20 / 1000 =
        // 655 per update.
        speed = FixedPoint.div(data[offset + 8] << 16, 6553600) * 20 / 1000;
        // The multiply and divide bind tighter than the mask, so this is (65536 * word7 / 46) with
        // its low 8 bits cleared. For example, word 7 = 46 gives 65536 (one cell), and 23 gives
        // 32768. Word 7 must stay below 32768 to keep the product inside an int.
        fixedWidth = 65536 * (int) (1.0f * data[offset + 7]) / 46 & ~0xff;
        mode = data[offset + 12];
        autoReverse = data[offset + 13] == 1;
        priority = data[offset + 11];
        endType = data[offset + 15];
        nextType = data[offset + 16];
        effectType = data[offset + 4];
        spriteBase = data[offset + 1];
        sticky = data[offset + 6] == 1;
        minTicks = data[offset + 9];
        maxTicks = data[offset + 10];
        zOrder = data[offset + 2];
        armed = data[offset + 5] == 1;
        frameCount = data[offset + 3];
        // At least one frame is kept, so render's frame math always has a valid count.
        if (frameCount <= 0) frameCount = 1;

        // Word 17 names a table of command lists. Zero or a negative value leaves every slot
        // empty.
        int tableId = data[offset + 17];
        if (tableId > 0)
        {
            // Each of the n entries is a list whose group code picks its slot. When two entries
            // share a group, the later one overwrites the earlier.
            int n = Tables.getListLength(tableId);
            for (int j = 0; j < n; j++)
            {
                int list = Tables.getAt(tableId, j);
                int group = Tables.getType(list);
                // The slot is the position of the group in codeTable. For example, group 13 maps
                // to slot 2, the list onUpdate runs when a blast flags the node.
                int slot = indexOf(group, codeTable);
                int len = Tables.getListLength(list);
                actions[slot] = new int[len];
                for (int k = 0; k < len; k++)
                {
                    // Commands are copied by value. runActions later dispatches on Tables.getType
                    // of each copied command.
                    actions[slot][k] = Tables.getAt(list, k);
                }
            }
        }
    }

    /** Index of `v` in `arr` or -1. */
    private static int indexOf(int v, int[] arr)
    {
        // The first match wins. A value not in the array yields -1.
        for (int i = 0; i < arr.length; i++) if (arr[i] == v) return i;
        return -1;
    }

    /**
     * The radius effects in runActions look only at passable nodes and then treat their entity as
     * a Sentinel.
     */
    @Override public final boolean isPassable() { return true; }

    public final int getZOrder() { return zOrder; }

    /**
     * Only armed definitions report themselves as updatable.
     */
    @Override public final boolean isUpdatable() { return armed; }

    /**
     * Priority 2 applies while flag 131072 is set. That flag is set by a mode-2 start and cleared
     * by setState to any state other than 32, or once the node falls below the first row.
     */
    @Override public final int getPriority(SceneNode node)
    {
        if (node.hasFlag(131072)) return 2;
        return 1;
    }

    /** Reset the per-node timer limit (minTicks..maxTicks window, -1 when unused). */
    private static final void resetTimer(SceneNode node)
    {
        // The definition is shared, so the per-node limit is kept in node.timerLimit rather than on
        // the definition.
        Sentinel definition = (Sentinel) node.entity;
        // A missing or non-positive bound gives -1, which onUpdate and render read as "no timer".
        if (definition.minTicks > 0 && definition.maxTicks > 0)
            node.timerLimit = definition.minTicks + Platform.nextRandom(
                    MathUtil.max(1, definition.maxTicks - definition.minTicks));
        else
            node.timerLimit = -1;
    }

    /** Place a node of this type on the board and pick its starting state. */
    public final void start(SceneNode node, int flags)
    {
        super.init(node);
        // All flags are replaced by flags. The walking sign therefore comes from whether the caller
        // set flag 1024.
        node.flags = flags;
        node.velocity[1] = node.velocity[0] = 0;

        // The horizontal offset carries the walking sign. For example, speed 655 facing left gives
        // -655.
        node.velocity[0] = speed * getDirectionSign(node);
        // node.timer is the timer counter compared against timerLimit.
        node.timer = 0;
        node.target = null;
        // Bounds are square, with width and height both fixedWidth.
        node.bounds[3] = node.bounds[2] = fixedWidth;
        // cellLabel is later used by command effect 2 as the label matched against
        // BoardState.cellLabels.
        node.cellLabel = -1;
        resetTimer(node);
        // Modes 1 and 3 wait at the side in states 80 and 96, which sideWalk runs. The low
        // bits hold 1 - sign, giving direction 0 when facing right and 2 when facing left.
        if (mode == 1 || mode == 3)
        {
            boolean dangle = mode == 3;
            // 0x60 is state 96 and 80 is state 0x50. Flag 65536 lets tickCooldown return a mode-3
            // node to 96 rather than 80.
            node.state = (dangle ? 0x60 : 80) | (1 - getDirectionSign(node));
            node.setFlag(32768);
            if (dangle) node.setFlag(65536);
        }
        else if (mode == 2)
        {
            // State 0x70 (112) is handled by walkToColumn, which walks the node to the picked column.
            node.state = 0x70 | (1 - getDirectionSign(node));
            node.priority = WeightedPicker.pickWeighted(columnWeights);
            node.setFlag(131072);
        }
        else
        {
            // State 0x20 (32) is the falling state, entered with the zero vertical offset set
            // above.
            node.state = 0x20;
        }
    }

    /** Set the high "state" nibble and the direction bits. */
    private static void setState(SceneNode node, int newState, int direction)
    {
        // The | binds looser than the &, so this is newState | (direction & 3). For example,
        // setState(node, 16, 5) stores 17, and direction sums such as state + 1 wrap into 0..3.
        node.state = newState | direction & 3;
        // Leaving the falling state drops the falling-in flag, which also ends priority 2.
        if (newState != 32) node.clearFlag(131072);
    }

    /** Per-tick update: neighbour list, crush check, state machine and timer. */
    public final void onUpdate(SceneNode node)
    {
        // Flag 524288 is set on this node by another sentinel's blast effect. It is cleared before
        // slot 2 runs so the slot fires once per flagging.
        if (node.hasFlag(524288))
        {
            node.clearFlag(524288);
            runActions(node, 2, null);
        }

        // Flag 1048576 comes from another node's pulse command 16. The transform is deferred to
        // this node's own update.
        if (node.hasFlag(1048576))
        {
            node.clearFlag(1048576);
            transform(node);
        }

        // rebuild the neighbour list on alternating ticks
        boolean rebuild = (GameController.tick & 1) == 0;

        // The first update always builds the neighbour list.
        if (node.linked == null)
        {
            node.linked = new ObjectList();
            rebuild = true;
        } else
        {
            // Rebuild happens when the tick parity matches the parity of originY. Nodes whose
            // originY parities differ therefore rebuild on different ticks.
            boolean evenGroup = (node.group & 1) == 0;
            rebuild = rebuild ? evenGroup : !evenGroup;
        }
        if (rebuild)
        {
            // The list holds every node BoardState.nextOnGrid yields for this node. Later steps,
            // interact and areaEffectAt read only this list.
            node.linked.clear();
            SceneNode m = null;
            while ((m = BoardState.nextOnGrid(node, m)) != null)
                node.linked.add(m);
        }

        // The state is the high nibble of node.state. States 48 and 112 skip the landing and crush
        // checks below.
        int state = node.state & 0xF0;
        if (state != 48 && state != 112)
        {
            // The landing flag is recomputed each update. In state 32 it makes the node move at
            // GameState.scrollSpeed instead of accelerating.
            if (node.hasFlag(2097152)) node.clearFlag(2097152);
            node.getBounds(scratchA);
            int x = scratchA[0], y = scratchA[1], w = scratchA[2], h = scratchA[3];
            boolean crushed = false;
            int cellX = x >> 16;
            // Only columns 0 to 13 are checked. A node outside them is never crushed here.
            if (cellX >= 0 && cellX < 14)
            {
                int centerX = node.getCenterX();
                // The footprint half-width is w * 15 / 32, slightly under half. For example, w =
                // 65536 gives 30720.
                int halfWidth = w * 15 >> 5;
                int n = node.linked.size;
                // standing on a solid node or on the floor
                boolean standing = false;
                for (int i = 0; i < n; i++)
                {
                    SceneNode m = (SceneNode) node.linked.get(i);
                    if (!m.hasFlag(2)) continue;
                    m.getBounds(scratchB);
                    // The node stands on solid m when the footprints overlap horizontally and the
                    // node's top is above m's top while its bottom reaches m's top.
                    if (centerX + halfWidth > scratchB[0] && centerX - halfWidth < scratchB[0] + scratchB[2]
                            && y < scratchB[1] && y + h >= scratchB[1])
                    {
                        standing = true;
                        break;
                    }
                }
                // Reaching within one unit of the floor also counts as standing.
                if (!standing) standing = y + h >= BoardState.floorY - 1;

                if (standing) node.setFlag(262144);
                else if (node.hasFlag(262144)) node.clearFlag(262144);

                int midX = x + (w >> 1);
                int midY = y + (h >> 1);
                // The fraction is the position inside the cell. For example, midX = 0x28000 gives
                // cell 2 with fraction 32768.
                int fracX = midX - (midX >> 16 << 16);
                int fracY = midY - (midY >> 16 << 16);
                // centred inside a cell that holds a solid node
                if (fracX > 16384 && fracX < 49152 && fracY > 16384 && fracY < 49152)
                {
                    int midCellX = midX >> 16;
                    int midCellY = midY >> 16;
                    SceneNode cell;
                    // The bounds test is strict, so column 0, row 0 and rows from 7 never count.
                    if (midCellX > 0 && midCellX < 14 && midCellY > 0 && midCellY < 7
                            && (cell = BoardState.occupancy[midCellX][midCellY]) != null && cell.hasFlag(2))
                        crushed = true;
                }
                if (!crushed)
                {
                    for (int i = 0; i < n; i++)
                    {
                        SceneNode m = (SceneNode) node.linked.get(i);
                        // Only non-solid Block neighbours can carry or crush the node here.
                        if (m.entity instanceof Block && !m.hasFlag(2))
                        {
                            m.getBounds(scratchB);
                            int bx = scratchB[0], by = scratchB[1], bw = scratchB[2], bh = scratchB[3];
                            // A falling node overlapping a block's top is snapped to sit on it and
                            // marked as landed. The first such block wins.
                            if (!standing && x + w > bx && x < bx + bw && y < by && y + h >= by)
                            {
                                // land on top of the block
                                node.setBounds(x, by - h, w, h);
                                node.setFlag(2097152);
                                break;
                            }
                            // A standing node with a block overlapping it horizontally whose
                            // bottom is below the node's top is crushed.
                            if (standing && x + w > bx && x < bx + bw && by + bh > y)
                            {
                                crushed = true;
                                break;
                            }
                        }
                    }
                }
            }
            if (crushed)
            {
                // The crush path spawns particles and runs slot 1. Returning skips the state
                // machine, timer and edge checks.
                destroy(node, true, true);
                return;
            }
        }

        switch (state)
        {
            case 16:
                {
                    // Flag 32768 makes render draw the side markers. It is cleared once the node
                    // walks.
                    if (node.hasFlag(32768)) node.clearFlag(32768);
                    // Flag 8192 sends the node into the pause state 128 facing 0.
                    if (node.hasFlag(8192))
                    {
                        node.clearFlag(8192);
                        setState(node, 128, 0);
                        break;
                    }
                    int localDir = node.state & 3;
                    // sideDir is a quarter turn from the walking direction towards the facing
                    // sign. axis picks the width (0) or height (1) slot of the bounds arrays. For
                    // example, localDir 0 with sign 1 gives sideDir 1 and axis 1.
                    int sideDir = localDir + getDirectionSign(node) & 3;
                    int axis = sideDir & 1;
                    node.getBounds(scratchA);
                    // best starts at speed, so the final move is never longer than one step.
                    int best = speed;
                    int behavior = 0;
                    int backDist = 0;
                    boolean blocked = false;
                    SceneNode behaviorNode = null;
                    int count = node.linked.size;
                    int localCellX = node.bounds[0] >> 16;
                    // With no neighbours or off the board, control skips to the full-speed move at
                    // the end of this case.
                    if (count != 0 && localCellX >= 0 && localCellX < 14)
                    {
                        for (int i = 0; i < count; i++)
                        {
                            SceneNode m = (SceneNode) node.linked.get(i);
                            if (canHandle(m))
                            {
                                m.getBounds(scratchB);
                                // sideDist measures m on the side axis. aheadDist
                                // measures it ahead along localDir. sideMargin is the
                                // combined size of both nodes on the side axis.
                                int sideDist = Routes.cost(sideDir, m, 0, node, 2);
                                int sideMargin = scratchB[axis + 2] + scratchA[axis + 2];
                                int aheadDist = Routes.cost(localDir, node, 2, m, 0);

                                // A neighbour flush on the side axis and not ahead of the node
                                // blocks the walk.
                                if (sideDist == 0)
                                {
                                    if (aheadDist <= 0)
                                    {
                                        blocked = true;
                                        // The smallest positive direct distance below best makes
                                        // the node interact with that neighbour (behaviour 4).
                                        int d = Routes.cost(localDir, node, 1, m, 1);
                                        if (d > 0 && best > d)
                                        {
                                            best = d;
                                            behavior = 4;
                                            behaviorNode = m;
                                        }
                                        // The neighbour with the largest back distance is
                                        // remembered as target for a possible turn.
                                        int d2 = Routes.cost(localDir ^ 2, m, 0, node, 2);
                                        if (backDist < d2)
                                        {
                                            backDist = d2;
                                            node.target = m;
                                        }
                                    }
                                }
                                else if (sideDist > 0 && sideDist < sideMargin
                                        && aheadDist >= 0 && best > aheadDist)
                                {
                                    // A neighbour partly beside the node and closer ahead than
                                    // best shortens the move and selects the opposite turn
                                    // (behaviour 2).
                                    best = aheadDist;
                                    behavior = 2;
                                    node.target = m;
                                }
                            }
                        }
                        if (!blocked)
                        {
                            // Without a blocking neighbour the node starts falling: direction 2
                            // gives horizontal scale -1, direction 0 gives 1, and the vertical
                            // directions give 0.
                            int dir = localDir == 2 ? -1 : localDir == 0 ? 1 : 0;
                            moveSteps(node, dir, false);
                            break;
                        }
                        // A back distance shorter than best replaces the pending choice with
                        // behaviour 1.
                        if (best > backDist)
                        {
                            best = backDist;
                            behavior = 1;
                        }
                        int sign = getDirectionSign(node);
                        switch (behavior)
                        {
                            case 1:
                                // setState keeps only the low two bits, so depth + sign turns one
                                // quarter towards the sign and depth - sign turns the other way.
                                setState(node, 16, node.state + sign);
                                break;
                            case 2:
                                setState(node, 16, node.state - sign);
                                break;
                            case 4:
                                // interact may run slot 4 or slot 7, which can change the node's
                                // state before the move below.
                                interact(node, behaviorNode);
                                break;
                            default:
                                break;
                        }
                        boolean down = localDir == 3;
                        // Flag 4194304 is consumed here each time, so a push acts only once.
                        boolean pushed = node.hasFlag(4194304);
                        if (pushed) node.clearFlag(4194304);
                        if (down && pushed)
                        {
                            // nudge back inside the cell before stopping
                            int margin = FixedPoint.div(1, 10), nudge = FixedPoint.div(1, 20);
                            int centerCell = node.getCenterX() >> 16;
                            // This is the distance from the left edge of the centre's cell to the
                            // node's left edge. Within a tenth of either edge the node is shifted
                            // back by a twentieth before it falls.
                            int offsetInCell = node.bounds[0] - (centerCell << 16);
                            if (offsetInCell < margin)
                            {
                                BoardState.translate(node, nudge, 0);
                            }
                            else if (offsetInCell + node.bounds[2] > 65536 - margin)
                            {
                                BoardState.translate(node, -nudge, 0);
                            }
                            // After the nudge the node drops straight down, with horizontal scale
                            // 0.
                            moveSteps(node, 0, false);
                        }
                        else
                        {
                            // The move length is best, which the loop above has reduced below
                            // speed.
                            BoardState.moveByDirection(node, localDir, best);
                        }
                        node.getBounds(scratchA);
                        // Automatic corner turning happens only when autoReverse is false and the
                        // node is still walking after the move.
                        if (autoReverse || (node.state & 0xF0) != 16) break;
                        int newDir = node.state & 3;
                        int newSide = newDir + getDirectionSign(node) & 3;
                        if (newDir != 1 && newSide != 3) break;
                        // The horizontal scale is the sign when now facing 1 and its negation
                        // otherwise. For example, sign -1 with newDir 0 gives newSide 3, scale 1
                        // and a flip.
                        moveSteps(node, getDirectionSign(node) * (newDir == 1 ? 1 : -1), newSide == 3);
                        break;
                    }
                    // Reached only when the neighbour scan was skipped: the node moves a full
                    // step.
                    BoardState.moveByDirection(node, localDir, best);
                    break;
                }
            case 32:
                {
                    // On a landed block the node moves at the scroll speed. Otherwise gravity adds
                    // 1024 (1/64 cell) per update.
                    if (node.hasFlag(2097152))
                    { node.velocity[1] = LevelManager.scrollSpeed; } else
                    { node.velocity[1] += 1024; }
                    // Only the vertical offset is probed. probeObstacle reads delta[0] only for the
                    // floor case.
                    fallDelta[0] = 0;
                    fallDelta[1] = node.velocity[1];
                    int hit = probeObstacle(fallDelta, node);
                    if (hit != 0)
                    {
                        // Landing (2) resumes walking in the facing direction, 0 or 2. A side stop
                        // (1) walks in direction 3.
                        int newDir = hit == 2 ? 1 - getDirectionSign(node) : 3;
                        setState(node, 16, newDir);
                    }
                    else
                    {
                        BoardState.translate(node, fallDelta[0], fallDelta[1]);
                    }
                    // Below the first row the falling-in flag is cleared.
                    if (node.bounds[1] > 65536)
                    {
                        node.clearFlag(131072);
                    }
                    break;
                }
            case 80:
            case 96:
                // State 96 passes dangling = true, which skips sideWalk's support check.
                sideWalk(node, state == 96);
                break;
            case 112:
                walkToColumn(node);
                break;
            case 128:
                tickCooldown(node);
                break;
            default:
                break;
        }
        // Flag 256 lasts at most until the end of the node's next update.
        node.clearFlag(256);

        // the timer
        node.timer += 20;
        // Once the limit is reached, slot 5 runs every update until one of its commands resets the
        // timer; transform and command 4 reset node.timer to 0. A limit of -1 never fires.
        if (node.timerLimit != -1 && node.timer >= node.timerLimit)
        {
            runActions(node, 5, null);
        }
        int nextDir = getDirectionSign(node);
        int topX = node.bounds[0] >> 16;
        // The node is outside the board and still heading outward: cell 14 or beyond facing right,
        // or a negative cell facing left.
        if ((topX >= 14 && nextDir > 0) || (topX < 0 && nextDir < 0))
        {
            // Slot 3 gets a chance to turn the node. The node is removed only if the facing sign
            // is unchanged afterwards.
            runActions(node, 3, null);
            if (nextDir == getDirectionSign(node))
            {
                BoardState.removeEntity(node);
            }
        }
    }

    /** +1 (right) or -1 (left) walk sign chosen by flag 1024. */
    private static int getDirectionSign(SceneNode node)
    {
        // Flag 1024 set means facing left.
        if (!node.hasFlag(1024)) return 1;
        return -1;
    }

    /** Start falling with a horizontal speed of `scale` steps. */
    public final void moveSteps(SceneNode node, int scale, boolean flip)
    {
        // The horizontal speed is scale steps, for example -1 * 655. The vertical speed restarts
        // at 0 before gravity builds it up.
        node.velocity[0] = scale * speed;
        node.velocity[1] = 0;
        // Direction 0 is stored because falling ignores the direction bits.
        setState(node, 32, 0);
        if (flip)
        {
            node.toggleMirror();
        }
    }

    /**
     * Move by `delta` while falling; returns 2 when landed, 1 when stopped
     * against a side, 0 when the path is clear.
     */
    private static int probeObstacle(int[] delta, SceneNode node)
    {
        // Side snapping depends on facing. Left-facing nodes check a block's right edge and
        // right-facing nodes check its left edge.
        final boolean leftFacing = node.hasFlag(1024);

        node.getBounds(scratchA);
        // x0 and y0 are the candidate position after applying the offset. oldX keeps the old x for
        // the floor case.
        int x0 = scratchA[0] + delta[0];
        int y0 = scratchA[1] + delta[1];
        int width = scratchA[2];
        int height = scratchA[3];
        int oldX = scratchA[0];
        int step = leftFacing ? -1 : 1;
        // cell offsets checked in order: below, in front, diagonally below in front
        int[] offsets = {0, 1, step, 0, step, 1};
        // The probe starts from the cell under the candidate's horizontal centre in its top row.
        int tileX = x0 + (width >> 1) >> 16;
        int tileY = y0 >> 16;
        // The first occupied in-bounds cell that meets its condition ends the probe. Later offsets
        // are not checked.
        for (int i = 0; i < 3; i++)
        {
            int subX = tileX + offsets[i << 1];
            int subY = tileY + offsets[(i << 1) + 1];
            SceneNode block;
            if (BoardState.isInBounds(subX, subY) && (block = BoardState.occupancy[subX][subY]) != null)
            {
                block.getBounds(scratchB);
                int blockLeftEdge = scratchB[0];
                int blockYTop = scratchB[1];
                int blockWidth = scratchB[2];
                int blockHeight = scratchB[3];
                // For a left-facing node the snap only happens when this vertical overlap holds.
                boolean verticalOverlap = y0 + height >= blockYTop && y0 < blockYTop + blockHeight;
                if (leftFacing && x0 < blockLeftEdge + blockWidth)
                {
                    if (verticalOverlap)
                    {
                        if (i == 0)
                        {
                            // A block below: the node is placed on its top and landing is
                            // reported.
                            node.setBounds(x0, blockYTop - height, width, height);
                            return 2;
                        }
                        if (i == 1)
                        {
                            // A block in front: the node is placed against its right edge at the
                            // candidate height.
                            node.setBounds(blockLeftEdge + blockWidth, y0, width, height);
                            return 1;
                        }
                        // A diagonal block: the node is placed both beside and on top of it.
                        node.setBounds(blockLeftEdge + blockWidth, blockYTop - height, width, height);
                        return 1;
                    }
                }
                else if (!leftFacing && x0 + width > blockLeftEdge)
                {
                    if (i == 0)
                    {
                        node.setBounds(x0, blockYTop - height, width, height);
                        return 2;
                    }
                    if (i == 1)
                    {
                        node.setBounds(blockLeftEdge - width, y0, width, height);
                        return 1;
                    }
                    node.setBounds(blockLeftEdge - width, blockYTop - height, width, height);
                    return 1;
                }
            }
        }
        int bottom = y0 + height;
        // Past the floor, t is the overshoot divided by the vertical speed. For example, overshoot
        // 512 at speed 2048 gives t = 0.25 (16384), and x moves by delta[0] * t from its old
        // position.
        if (bottom >= BoardState.floorY)
        {
            int overshoot = bottom - BoardState.floorY;
            int t = overshoot > 0 ?
                    FixedPoint.div(overshoot, delta[1] < 0 ? -delta[1] : delta[1]) : 0;
            node.setBounds(oldX + FixedPoint.mul(delta[0], t), BoardState.floorY - height, width, height);
            return 2;
        }
        // 0 tells the caller to apply the offset itself.
        return 0;
    }

    /** Walk towards the target column stored in node.priority, then drop. */
    private void walkToColumn(SceneNode node)
    {
        int direction = node.state & 3;
        // The target is the centre of column node.priority. For example, priority 3 gives 3 *
        // 65536 + 32768 = 229376.
        int threshold = (node.priority << 16) + 32768;
        int centerX = node.getCenterX();
        int sign = 1;
        if (direction == 2)
        {
            // For direction 2, x is measured from the right edge of the 14-column board (917504 =
            // 14 << 16), so one comparison serves both sides.
            centerX = 917504 - centerX;
            sign = -1;
        }
        boolean pushed = node.hasFlag(4194304);
        if (pushed)
        {
            node.clearFlag(4194304);
        }
        // Before the target column, and not pushed, the node keeps side-walking. Otherwise it
        // falls with one step of horizontal speed towards the board.
        if (centerX < threshold && !pushed)
        {
            sideWalk(node, false);
            return;
        }
        moveSteps(node, sign, false);
    }

    /** Side-walking step; when blocked, turns towards the board and interacts with what is in the way. */
    private void sideWalk(SceneNode node, boolean dangling)
    {
        int lDir = node.state & 3;
        // fd is the distance Routes.minCost reports along lDir for a step of speed. Less than
        // speed means the way is short.
        int fd = Routes.minCost(node, lDir, this.speed);

        boolean supported;
        int tx = node.bounds[0] >> 16, ty = node.bounds[1] >> 16;
        // Support below the top-left cell is checked only in state 80 and only when that cell is
        // on the board.
        if (BoardState.isInBounds(tx, ty + 1) && !dangling)
        {
            supported = BoardState.getEntityAt(tx, ty + 1) != null;
        }
        else
        {
            supported = false;
        }
        // With room for a full step, or support below, the node interacts with any blocker, may
        // start walking, and steps back a twentieth of a cell. Otherwise it advances by fd.
        if (fd >= this.speed || supported)
        {
            SceneNode blocker = null;
            int count = node.linked.size;
            for (int i = 0; i < count; i++)
            {
                SceneNode m = (SceneNode) node.linked.get(i);
                // Passable nodes and ScoreBonus nodes are ignored as blockers.
                if (!m.entity.isPassable() && !(m.entity instanceof ScoreBonus))
                {
                    m.getBounds(scratchB);
                    int walkDir = node.state & 3;
                    int sideDir = walkDir + getDirectionSign(node) & 3;
                    int axis = sideDir & 1;
                    int limit = ((Sentinel) node.entity).speed;
                    int sideDist = Routes.cost(sideDir, m, 0, node, 2);
                    int aheadDist = Routes.cost(walkDir, node, 2, m, 0);
                    int sideMargin = scratchB[axis + 2] + scratchA[axis + 2];
                    // The test matches walking behaviour 2, but with the limit fixed at speed. The
                    // first match becomes the interaction target.
                    if (sideDist > 0 && sideDist < sideMargin && aheadDist >= 0 && limit > aheadDist)
                    {
                        blocker = m;
                        break;
                    }
                }
            }
            // target is overwritten here even when no blocker is found.
            node.target = blocker;
            if (node.target != null)
            {
                interact(node, node.target);
            }
            // Unless state is exactly 64, a state-80 node switches to walking in its facing
            // direction.
            if (node.state != 64 && !dangling)
            {
                setState(node, 16, 1 - getDirectionSign(node));
            }
            // The back step goes in the horizontal direction opposite to lDir.
            BoardState.moveByDirection(node, lDir == 2 ? 0 : 2,
                FixedPoint.div(1, 20));
            return;
        }
        BoardState.moveByDirection(node, lDir, fd);
    }

    /** Draw the animated sprite, side markers and timer overlay. */
    public final void render(SceneNode node)
    {
        int frame;

        node.getBounds(scratchA);
        // The rectangle is converted to screen space before any drawing offsets are applied.
        BoardRenderer.scaleRect(scratchA);

        int state = node.state & 0xF0;
        int direction = getDirectionSign(node) != -1 ? 1 : 0;
        // centerX and centerY are the screen centre of the node. Sprites are drawn
        // centred on it.
        int centerX = scratchA[0] + (scratchA[2] >> 1), centerY = scratchA[1] + (scratchA[3] >> 1), width = Renderer.getSpriteWidth(typeCode), height = Renderer.getSpriteHeight(typeCode);
        Sentinel definition = (Sentinel) node.entity;
        int frames = definition.frameCount;
        if (frames > 1)
        {
            // The frames ping-pong over 2 * frames - 1 phases, advancing every 64 time units. For example,
            // frames = 3 gives phases 0..4 drawing frames 0, 1, 2, 2, 1.
            int phaseCount = (frames + (frames - 1));
            // ping-pong through the animation frames
            int phase = MathUtil.abs((LevelManager.elapsed >> 6) % (phaseCount));

            frame = phase >= frames ? (frames - 1 - (phase - frames)) : phase;
        } else
        {
            frame = 0;
        }

        // Right-facing nodes pass transform 2 to drawSpriteRegion and left-facing ones pass 0.
        Renderer.drawSpriteRegion(typeCode + frame, 0, 0, width, height, direction != 0 ? 2 : 0,
                centerX - (width >> 1), centerY - (height >> 1));

        if (state == 112)
        {
            // In state 112 sprite 217 is drawn under the node's centre.
            Renderer.drawSprite(217, centerX - 18, centerY + (scratchA[3] * 6 >> 3));
        } else if (node.hasFlag(32768))
        {
            int iconY = centerY - 18;
            // The two side markers use the same region with opposite transforms: one 16 pixels
            // left of the node, the other 6 pixels right of it.
            Renderer.drawSpriteRegion(216, 0, 0, 10, 36, 2, scratchA[0] - 10 - 6, iconY);
            Renderer.drawSpriteRegion(216, 0, 0, 10, 36, 0, scratchA[0] + scratchA[2] + 6, iconY);
        }

        if (node.timerLimit != -1)
        {
            // remaining is the time left, the limit minus the elapsed counter.
            int limit = node.timerLimit, remaining = limit - node.timer;
            if (definition.armed)
            {
                if (remaining < 1200)
                {
                    // An armed node shows a countdown sprite in its last 1200 units. For example,
                    // remaining 650 gives 11 - 6 = 5, so sprite 223. remaining 1150 gives 218, and remaining of 0
                    // or less clamp to 229.
                    int sprite = MathUtil.clamp(11 - remaining / 100, 0, 11) + 218;
                    Renderer.drawSprite(sprite, centerX - 10, centerY - 10);
                }
            }
            else
            {
                if (remaining < limit)
                {
                    // An unarmed node gets its spriteBase frame drawn below a clip line that moves
                    // up as time runs out. For example, height 40 with a quarter remaining gives
                    // clipY 10, so the lower 30 rows are drawn.
                    int clipY = FixedPoint.mul(height << 16, FixedPoint.div(remaining, limit)) >> 16;
                    if (clipY < height)
                    {
                        Renderer.drawSpriteRegion(spriteBase + frame, 0, clipY, width, height - clipY,
                                direction != 0 ? 2 : 0,
                                centerX - (width >> 1), centerY - (height >> 1) + clipY);
                    }
                }
            }
        }
    }

    /** Run the command list of the given slot. */
    public final boolean runSlot(SceneNode node, int slot)
    {
        // The slot index goes straight to runActions. An empty slot gives false.
        return runActions(node, slot, null);
    }

    /** Swap this node's definition to the nextType entry of Tables.entityTypes. */
    private static void transform(SceneNode node)
    {
        // The old definition is read first, so its nextType, armed and sticky decide the result.
        Sentinel definition = (Sentinel) node.entity;
        node.entity = Tables.entityTypes[definition.nextType];
        resetTimer(node);
        // Resetting index restarts the timer against the new limit.
        node.timer = 0;
        if (definition.armed && !definition.sticky)
        {
            int cx = node.getCenterX(), cy = node.getCenterY();
            ParticleSystem.spawnBurst(BoardRenderer.toScreenX(cx), BoardRenderer.toScreenY(cy));
        }
    }

    /**
     * Run every command of actions[slot]; `other` is the node being
     * interacted with, if any. Returns false when the slot is empty.
     */
    private boolean runActions(SceneNode node, int slot, SceneNode other)
    {
        int[] actionList = actions[slot];
        // A null slot returns false. A present but empty list still returns true.
        if (actionList == null) return false;
        for (int k = 0; k < actionList.length; k++)
        {
            int action = actionList[k];
            // The command type comes from Tables.getType. Types not handled here go to
            // GameController.queueSpawns.
            switch (Tables.getType(action))
            {
                case 1:
                {
                    // node.entity is reread here, so a transform earlier in the same list changes
                    // which effect runs, while the list itself stays this definition's.
                    switch (((Sentinel) node.entity).effectType)
                    {
                        case 1:
                        {
                            // circular blast: arms every armed sentinel within the radius
                            int pcx = node.getCenterX(), pcy = node.getCenterY();
                            // The area tier minus one indexes the per-tier tables.
                            int cellRel = BoardRenderer.areaTierAt(pcx >> 16, pcy >> 16) - 1;
                            // The radius is the table value divided by 100, in cells. For example,
                            // 150 gives 1.5 cells (98304). Distances are compared squared to avoid
                            // a root.
                            int radius = FixedPoint.div(BoardState.blastRadii[cellRel] << 16, 6553600);
                            int radiusSq = FixedPoint.mul(radius, radius);
                            int ringColorFrom = MainScreens.ringColors[0] - 16777216, ringColorTo = MainScreens.ringColors[1] - 16777216;
                            int ox = BoardRenderer.toScreenX(pcx), oy = BoardRenderer.toScreenY(pcy);
                            ParticleSystem.spawnRing(ox, oy, ringColorFrom, ringColorTo);
                            int color1 = MainScreens.burstColors[0];
                            int color2 = MainScreens.burstColors[1];
                            // The square's half-size is radius * 26 >> 16. For example, 1.5 cells gives 39.
                            GameScreen.effects.spawnSquare(ox, oy, radius * 26 >> 16, color1, color2);
                            SceneNode ent = null;
                            while ((ent = RingList.nextNode(ent, BoardState.packetHead)) != null)
                            {
                                // Flagged sentinels run slot 2 on their own next update. The flag
                                // check keeps a sentinel from being flagged twice.
                                if (ent.entity.isPassable() && ent != node && !ent.hasFlag(524288) && ((Sentinel) ent.entity).armed)
                                {
                                    int dx = ent.getCenterX() - pcx, dy = ent.getCenterY() - pcy;
                                    if (FixedPoint.mul(dx, dx) + FixedPoint.mul(dy, dy) < radiusSq)
                                    {
                                        ent.setFlag(524288);
                                    }
                                }
                            }
                            break;
                        }
                        case 2:
                        {
                            // arms the solid blocks around every cell labelled like this node
                            byte label = node.cellLabel;
                            // The cell is taken from the top-left corner, not the centre.
                            int cellRel = BoardRenderer.areaTierAt(node.bounds[0] >> 16, node.bounds[1] >> 16) - 1;
                            // The per-cell delay becomes the timer limit of every block this
                            // effect flags.
                            int delay = BoardState.blockDelays[cellRel];
                            int length = BoardState.cellLabels.length;
                            for (int idx = 0; idx < length; idx++)
                            {
                                if (BoardState.cellLabels[idx] == label)
                                {
                                    // cellLabels is row-major with 14 columns. For example, index
                                    // 31 is row 2, column 3.
                                    int row = idx / 14;
                                    int col = idx - row * 14;
                                    // Each matching cell and its eight neighbours are visited. The
                                    // same block can be hit more than once.
                                    for (int r = row - 1; r <= row + 1; r++)
                                    {
                                        for (int c = col - 1; c <= col + 1; c++)
                                        {
                                            SceneNode dest;
                                            if (BoardState.isInBounds(c, r) && (dest = BoardState.occupancy[c][r]) != null)
                                            {
                                                boolean isBlock = dest.entity instanceof Block;
                                                if (dest.hasFlag(2) && isBlock)
                                                {
                                                    // Flag 8388608 is set and the block's timer is
                                                    // restarted with the delay as its limit.
                                                    // areaEffectAt and command 17 skip blocks carrying
                                                    // this flag.
                                                    dest.setFlag(8388608);
                                                    dest.timer = 0;
                                                    dest.timerLimit = delay;
                                                    MarkerTile tile = (MarkerTile) dest.entity;
                                                    int level = tile.level;
                                                    tile.level = 17;
                                                    tile.level = level;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                        }
                        case 3:
                        {
                            // cross-shaped blast: a horizontal and a vertical bar through the node
                            int pcx = node.getCenterX(), pcy = node.getCenterY();
                            int cellRel = BoardRenderer.areaTierAt(pcx >> 16, pcy >> 16) - 1;
                            // The table holds two entries per cell: the horizontal and vertical
                            // half-lengths, each divided by 100 as in effect 1.
                            int rx = FixedPoint.div(BoardState.crossHalfLengths[cellRel << 1] << 16, 6553600);
                            int ry = FixedPoint.div(BoardState.crossHalfLengths[(cellRel << 1) + 1] << 16, 6553600);
                            // The bar thickness is 34/46 of a cell (2228224 / 3014656), about
                            // 48448.
                            int barThickness = FixedPoint.div(2228224, 3014656);
                            int cx = BoardRenderer.toScreenX(pcx), cy = BoardRenderer.toScreenY(pcy);
                            // The drawn bars are twice the half-lengths, converted with the same
                            // factor of 26.
                            GameScreen.effects.spawnCross(cx, cy, rx * 26 >> 16 << 1,
                                    ry * 26 >> 16 << 1, barThickness * 26 >> 16);
                            SceneNode ent = null;
                            while ((ent = RingList.nextNode(ent, BoardState.packetHead)) != null)
                            {
                                if (ent.entity.isPassable() && ent != node && !ent.hasFlag(524288) && ((Sentinel) ent.entity).armed)
                                {
                                    ent.getBounds(scratchA);
                                    int left = scratchA[0];
                                    int top = scratchA[1];
                                    int width = scratchA[2];
                                    int height = scratchA[3];
                                    // The horizontal bar spans pcx ± rx by pcy ± half the
                                    // thickness, and the vertical bar is the transpose. Any
                                    // overlap with either bar flags the sentinel.
                                    boolean horizontalBar = left + width > pcx - rx && left < pcx + rx
                                            && top + height > pcy - (barThickness >> 1) && top < pcy + (barThickness >> 1);
                                    boolean verticalBar = left + width > pcx - (barThickness >> 1) && left < pcx + (barThickness >> 1)
                                            && top + height > pcy - ry && top < pcy + ry;
                                    if (horizontalBar || verticalBar) ent.setFlag(524288);
                                }
                            }
                            break;
                        }
                        default:
                            break;
                    }

                    // This runs for every type-1 command, whatever effectType is.
                    GameController.flagPending = true;
                    if (TutorialHints.isTutorialLevel())
                    {
                        TutorialHints.noteAreaEffect();
                    }
                    break;
                }
                case 2:
                    transform(node);
                    break;
                case 4:
                {
                    Sentinel definition = (Sentinel) node.entity;
                    // Unlike command 2, this swaps to endType, resets the timer and spawns no
                    // puff.
                    node.entity = Tables.entityTypes[definition.endType];
                    resetTimer(node);
                    node.timer = 0;
                    break;
                }
                case 6:
                    // After the toggle the node walks in its facing direction, 0 when the sign is
                    // 1 and 2 when it is -1.
                    node.toggleMirror();
                    setState(node, 16, 1 - getDirectionSign(node));
                    break;
                case 9:
                    areaEffectAt(node, null);
                    break;
                case 11:
                    // The area is centred on the cell of the first core rather than on
                    // this node.
                    areaEffectAt(node, (SceneNode) BoardState.findCores().get(0));
                    break;
                case 14:
                    destroy(node, true, false);
                    break;
                case 16:
                {
                    // circular pulse: flags every unarmed sentinel within the radius for transform
                    int radius = FixedPoint.div(19660800, 6553600);
                    int radiusSq = FixedPoint.mul(radius, radius);
                    int pcx = node.getCenterX();
                    int pcy = node.getCenterY();
                    int ox = BoardRenderer.toScreenX(pcx), oy = BoardRenderer.toScreenY(pcy);
                    int color1 = BoardState.pulseColors[0];
                    int color2 = BoardState.pulseColors[1];
                    GameScreen.effects.spawnSquare(ox, oy, radius * 26 >> 16, color1, color2);
                    SceneNode ent = null;
                    while ((ent = RingList.nextNode(ent, BoardState.packetHead)) != null)
                    {
                        // Only unarmed sentinels not already flagged are marked. They transform on
                        // their own next update.
                        if (ent.entity.isPassable() && ent != node && !ent.hasFlag(1048576) && !((Sentinel) ent.entity).armed)
                        {
                            int dx = ent.getCenterX() - pcx, dy = ent.getCenterY() - pcy;
                            if (FixedPoint.mul(dx, dx) + FixedPoint.mul(dy, dy) < radiusSq)
                            {
                                ent.setFlag(1048576);
                            }
                        }
                    }
                    break;
                }
                case 17:
                {
                    // other is only supplied by interact through slot 7, so in any other slot this
                    // command does nothing.
                    if (other != null)
                    {
                        int pri = priority;
                        if (!other.hasFlag(8388608))
                        {
                            int nextlevel = (other.priority >> 16) - ((other.priority - pri) >> 16);
                            if (nextlevel > 0)
                            {
                                other.state = 0x80000000 | nextlevel;
                            }
                            other.priority -= pri;
                            if (other.priority <= 0)
                            {
                                BoardState.destroyEntity(other, false);
                            }
                        }
                        // The node pauses in state 128, and node.countdown holds the pause length.
                        // tickCooldown subtracts 20 per update, so 600 lasts 30 updates.
                        setState(node, 128, node.state & 3);
                        node.countdown = 600;
                    }
                    break;
                }
                default:
                    GameController.queueSpawns(action);
                    break;
            }
        }
        // true means the list existed, not that any command had an effect.
        return true;
    }

    /** React to the node in the way: a core runs slot 4 once, a block runs slot 7. */
    private boolean interact(SceneNode node, SceneNode other)
    {
        // With no target nothing runs and false is returned.
        if (other == null) return false;
        Sentinel definition = (Sentinel) node.entity;
        int state = node.state & 0xF0;
        if (other.entity instanceof Core)
        {
            // Flag 2048 lets slot 4 run only once per node for cores.
            if (!node.hasFlag(2048))
            {
                definition.runActions(node, 4, null);
                node.setFlag(2048);
            }
        }
        else if (state != 48 && other.entity instanceof Block)
        {
            // Blocks trigger slot 7 with the block passed as other, unless the node is in state
            // 48.
            return runActions(node, 7, other);
        }
        // The core path returns false even when slot 4 ran.
        return false;
    }

    /** Count down the pause set by command 17, then resume. */
    private static void tickCooldown(SceneNode node)
    {
        // The countdown is set by command 17. The node stays paused while it is positive.
        node.countdown -= 20;
        if (node.countdown > 0) return;

        // Side-waiting nodes (flag 32768) go back to state 96 if flag 65536 is set, else to 80,
        // facing the board. Others fall straight down with zero speed.
        if (node.hasFlag(32768))
        {
            setState(node, node.hasFlag(65536) ? 96 : 80, 1 - getDirectionSign(node));
        }
        else
        {
            setState(node, 32, 0);
            node.velocity[1] = node.velocity[0] = 0;
        }
    }

    /** Drops the interaction target. */
    public static void clearTarget(SceneNode node)
    {
        // The target is the node last picked by the walk, sideWalk or the back-distance scan.
        node.target = null;
    }

    /** Label of the cell under the node's top-left corner, or -1 when off the board. */
    public static final byte getCellLabel(SceneNode node)
    {
        // The cell comes from the top-left corner. For example, cell (3, 2) reads label index 2 *
        // 14 + 3 = 31.
        int cx = node.bounds[0] >> 16;
        int cy = node.bounds[1] >> 16;

        if (BoardState.isInBounds(cx, cy))
            return BoardState.cellLabels[cy * 14 + cx];
        return -1;
    }

    /**
     * Clear the 3x3 cells around `center` (or around the node when null),
     * then destroy the node.
     */
    private static void areaEffectAt(SceneNode node, SceneNode center)
    {
        int x, y;
        // Without center the area is centred on the node's centre cell. With center it uses center's
        // top-left cell.
        if (center == null)
        {
            x = node.getCenterX() >> 16;
            y = node.getCenterY() >> 16;
        }
        else
        {
            x = center.bounds[0] >> 16;
            y = center.bounds[1] >> 16;
        }
        // Screen coordinates are taken before destroy removes the node. The particles below still
        // use them.
        int screenX = BoardRenderer.toScreenX(node.getCenterX()),
                screenY = BoardRenderer.toScreenY(node.getCenterY());

        ObjectList cores = BoardState.findCores();
        int coreCount = cores.size;

        for (int ky = -1; ky <= 1; ky++) {
            for (int kx = -1; kx <= 1; kx++) {
                int cx = x + kx;
                int cy = y + ky;
                if (!BoardState.isInBounds(cx, cy)) continue;

                boolean hasCore = false;
                // A cell holding a core calls GameController.finish(false) only while
                // Core.blasted is false, then sets it. That cell is then left
                // uncleared.
                for (int ii = 0; ii < coreCount; ii++) {
                    SceneNode t = (SceneNode) cores.get(ii);
                    int ncx = t.bounds[0] >> 16, ncy = t.bounds[1] >> 16;
                    if (cx == ncx && cy == ncy) {
                        if (!Core.blasted) GameController.finish(false);
                        Core.blasted = true;
                        hasCore = true;
                    }
                }
                if (!hasCore) {
                    SceneNode occupant = BoardState.occupancy[cx][cy];
                    // Only Block occupants without flag 8388608 are cleared, so blocks
                    // flagged by effect 2 survive.
                    if (occupant != null && occupant.entity instanceof Block && !occupant.hasFlag(8388608)) {
                        BoardState.destroyEntity(occupant, false);
                    }
                }
            }
        }

        // neighbouring non-solid nodes within one cell are removed too
        int nodeCount = node.linked.size;
        // The neighbour list comes from the last rebuild in onUpdate. Only non-solid nodes whose
        // top-left cell is within one cell of the centre are removed.
        for (int ii = 0; ii < nodeCount; ii++)
        {
            SceneNode t = (SceneNode) node.linked.get(ii);
            if (t.hasFlag(2))
            {
                continue;
            }
            int ncx = t.bounds[0] >> 16, ncy = t.bounds[1] >> 16;
            int dx = ncx - x, dy = ncy - y;
            if (dx < -1 || dx > 1 || dy < -1 || dy > 1) continue;
            BoardState.destroyEntity(t, false);
        }

        ((Sentinel) node.entity).destroy(node, false, false);
        int colorFrom = MainScreens.particleColors[0] - 16777216,
                colorTo = MainScreens.particleColors[1] - 16777216;
        // The larger burst of 140 particles replaces the 70 that destroy would spawn, since
        // destroy is called here with withParticles false.
        ParticleSystem.spawnParticles(screenX, screenY, 140, colorFrom, colorTo);
    }

    /** Remove the node; `crushed` runs slot 1 first, `withParticles` spawns particles. */
    private void destroy(SceneNode node, boolean withParticles, boolean crushed)
    {
        DebugLog.log("sentinel destroyed");

        // Only the crush path in onUpdate passes crushed. It runs slot 1 before removal so those
        // commands still see the node on the board.
        if (crushed)
        {
            // On a tutorial level the crush is noted for the hints and the node's top-left position is
            // kept in lastX and lastY.
            if (TutorialHints.isTutorialLevel())
            {
                TutorialHints.noteSentinelCrushed();
                lastX = node.bounds[0];
                lastY = node.bounds[1];
            }
            runActions(node, 1, null);
        }
        EffectManager.spawnVanishEffect(node);
        if (withParticles)
        {
            int screenX = BoardRenderer.toScreenX(node.getCenterX()),
                screenY = BoardRenderer.toScreenY(node.getCenterY());
            int colorFrom = MainScreens.particleColors[0] - 16777216,
                colorTo = MainScreens.particleColors[1] - 16777216;
            ParticleSystem.spawnParticles(screenX, screenY, 70, colorFrom, colorTo);
        }
        // Removal comes last, after every slot command and effect has used the node.
        BoardState.removeEntity(node);
    }
}
