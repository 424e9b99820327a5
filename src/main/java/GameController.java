/**
 * Runs one play session from static state: key and touch input move a board cursor, set
 * cursorState, and then place a block, remove a block, activate a captured packet's area or fire
 * the core. tick() is the 20 ms step that handles key repeat, entity updates, scripted spawns and
 * the per-phase goal check. That goal check can hold phase 1, finish the level from phase 2, or
 * roll the board back to phase 1. spawnQueue is filled by queueSpawns and drained one entry per
 * cooldown in tick; cursorPos and cursorState are written by both input paths and by tick. The
 * static initializer allocates the arrays and lists that reset() and the handlers write into.
 */
public final class GameController {
    private static ObjectList scratch;    // reused result list for cell queries
    public static int[] cursorPos;        // selection cell; [x, y]
    public static int cursorState;        // selection cursor state
    private static int[] lastDelta;       // last key move delta; [dx, dy]
    private static int keyDownTick;     // tick at which the move key was pressed
    private static int lastRepeatTick;      // tick of the last repeated move
    private static Block pendingPiece;   // next instruction to place
    public static int tick;               // game ticks elapsed (20 msec tick)
    /**
     * Milliseconds gathered toward the next spawn-script step; tick adds 20 per active tick and
     * sets it back to 0 once it reaches spawnInterval.
     */
    private static int spawnTimer;
    /**
     * Recomputed on every active tick from the current phase, so the 0 set by reset() lasts only
     * until the next active tick.
     */
    private static int spawnInterval;
    public static boolean selecting;             // selection cursor visible
    private static IntList spawnQueue;        // entity type queue
    private static int spawnCooldown;          // timer for processing action spawns
    private static int pendingSpawns;      // spawns queued after the first phase
    public static int slotCount;         // number of goal slots in use
    public static int[] slotTypes;          // per-slot action types (max 3)
    public static int[] slotTargets;        // per-slot target counts
    public static int[] slotCounts;    // per-slot current counts
    /**
     * Public so other code can raise it; tick clears it on its next call.
     */
    public static boolean flagPending = false;
    private static boolean confirmMessagePending = false; // result message pending after confirmation
    private static boolean finished;      // true if endgame state reached
    public static boolean goalsMet;               // true while the phase goals are met
    private static int scriptIndex;       // position in the level's spawn script
    private static boolean dragging = false; // touch gesture mode on/off
    private static int[] touchCell;        // last touched cell; [x, y]

    /**
     * Restores per-level state and puts the cursor at cell (7, 4); tick, cursorState, lastDelta
     * and the slot arrays keep their values.
     */
    public static void reset() {
        GameController.pendingPiece = null;
        GameController.spawnTimer = 0;
        GameController.spawnInterval = 0;
        GameController.scratch.clear();
        GameController.spawnQueue.clear();
        GameController.spawnCooldown = 0;
        GameController.selecting = false;
        GameController.finished = false;
        GameController.goalsMet = false;
        GameController.scriptIndex = 0;
        GameController.pendingSpawns = 0;
        GameController.dragging = false;
        GameController.confirmMessagePending = false;
        GameController.cursorPos[0] = 7;
        GameController.cursorPos[1] = 4;
    }

    /**
     * Chooses the pause button's frames and position by orientation: rotation 1 uses frame 8 at
     * (65536, 65536), and any other rotation uses frames 6 and 7 at (65536, 0).
     */
    public static void draw(final SpriteGroup spriteGroup) {
        if (DisplayOrientation.detectRotation() == 1) {
            Stage.pauseButton.setFrames(8, 8);
            spriteGroup.appendAt(Stage.pauseButton, 65536, 65536);
        }
        else {
            Stage.pauseButton.setFrames(6, 7);
            spriteGroup.appendAt(Stage.pauseButton, 65536, 0);
        }
    }

    public static void refresh() {
        // Emptying the layer first keeps repeated refresh calls from appending a second pause
        // button.
        Stage.gameLayer.removeAll();
        draw(Stage.gameLayer);
        Stage.gameLayer.setSize(Viewport.width, Viewport.height);
    }

    /**
     * Sets cursorState for the cursor cell: 2 when checkArea finds an area to activate, 5 on a
     * core, 1 or 3 on a flag-2 block, and 0 or 4 on an empty cell. Any other entity leaves the
     * previous state in place. A null node makes it look the entity up itself.
     */
    public static final void updateCursorState(SceneNode node) {
        SceneNode target = node;
        if (node == null) {
            target = findEntityAt(GameController.cursorPos[0], GameController.cursorPos[1]);
        }
        if (!checkArea(false, GameController.cursorPos[0], GameController.cursorPos[1])) {
            if (target == null) {
                // Empty cell: 0 when energy covers one block, otherwise 4. Energy is held shifted
                // left 16 bits, so a blockCost of 3 needs energy of at least 196608.
                GameController.cursorState = ((LevelManager.energy >= LevelManager.blockCost << 16) ? 1 : 0) != 0x0 ? 0 : 4;
                return;
            }
            if (target.entity instanceof Core) {
                GameController.cursorState = 5;
                return;
            }
            // Flag 16384 gives state 3 rather than 1, and neither input handler destroys a block
            // carrying that flag.
            if (target.hasFlag(2) && target.entity instanceof Block) {
                if (!target.hasFlag(16384)) {
                    GameController.cursorState = 1;
                    return;
                }
                GameController.cursorState = 3;
            }
        }
        else {
            GameController.cursorState = 2;
        }
    }

    public static void onKey(final int event, final int direction) {
        GameScreen.keyInput = true;
        // Event 48 moves one step and starts repeat timing from the current tick; event 49 only
        // zeroes the delta, which stops the repeat in tick().
        if (event == 48) {
            GameController.cursorPos[0] += KeyCodes.horizontalDirection(direction);
            GameController.cursorPos[1] += KeyCodes.verticalDirection(direction);
            GameController.lastDelta[0] = KeyCodes.horizontalDirection(direction);
            GameController.lastDelta[1] = KeyCodes.verticalDirection(direction);
            GameController.keyDownTick = GameController.tick;
            GameController.lastRepeatTick = GameController.tick;
        }
        if (event == 49) {
            GameController.lastDelta[0] = 0;
            GameController.lastDelta[1] = 0;
        }
        // Clamping before the lookup keeps findEntityAt from searching a cell off the board.
        clampCursor();
        final SceneNode entityAt = findEntityAt(GameController.cursorPos[0], GameController.cursorPos[1]);
        // Any direction other than 5 only refreshes the cursor state; direction 5 with event 48
        // acts on the cell.
        if (direction != 5) {
            updateCursorState(entityAt);
            GameController.selecting = true;
        }
        else if (direction == 5 && event == 48) {
            // Activating a matching area takes priority. Only when checkArea activates nothing
            // does the cell's content decide: empty places the pending piece, a removable block is
            // destroyed, and a core fires.
            if (!checkArea(true, GameController.cursorPos[0], GameController.cursorPos[1])) {
                if (entityAt != null) {
                    if (!entityAt.hasFlag(2) || !(entityAt.entity instanceof Block)) {
                        if (entityAt.entity instanceof Core) {
                            confirmPlacement();
                        }
                    }
                    else if (!entityAt.hasFlag(16384)) {
                        BoardState.destroyEntity(entityAt, true);
                    }
                }
                else {
                    placeInstruction();
                }
            }
            // The cursor is hidden and reset here, but the last line sets selecting again, so it
            // is true after every key event.
            GameController.selecting = false;
            GameController.cursorState = 0;
        }
        clampCursor();
        GameController.selecting = true;
    }

    private static void clampCursor() {
        // x stays within columns 1 to 12, and y is limited by clampToLimit against 6.
        GameController.cursorPos[0] = MathUtil.clamp(GameController.cursorPos[0], 1, 12);
        GameController.cursorPos[1] = MathUtil.clampToLimit(GameController.cursorPos[1], 6);
    }

    /**
     * In query mode (activate false) it returns true as soon as any captured passable packet
     * exists and the cell has a label whose area kind isn't -1; the packet's own label isn't
     * compared. In activate mode it runs slot 6 on every captured packet whose label matches the
     * cell and reports whether one did. Cells where outsideFlag gives 127 always yield false.
     */
    private static final boolean checkArea(final boolean activate, final int x, final int y) {
        boolean found = false;
        Sentinel action = null;
        if (BoardRenderer.outsideFlag(x, y) != 127) {
            SceneNode sceneNode = null;
            while ((sceneNode = RingList.nextNode(sceneNode, BoardState.packetHead)) != null) {
                final int alpha = sceneNode.cellLabel;
                boolean captured = false;
                // A packet counts as captured only when it has a cell label other than -1 and flag
                // 4.
                if (alpha != -1) {
                    final boolean hasFlag = sceneNode.hasFlag(4);
                    captured = false;
                    if (hasFlag) {
                        captured = true;
                    }
                }
                if (sceneNode.entity.isPassable() && captured) {
                    final int label = BoardState.getLabelAt(x, y);
                    if (label != -1) {
                        // An area kind of -1 ends the whole scan with false, even after earlier
                        // packets were activated in this call.
                        if (BoardState.getAreaKind(label) == -1) {
                            return false;
                        }
                        if (activate) {
                            action = (Sentinel)sceneNode.entity;
                            // A packet's cellLabel is the area label plus 63, so cellLabel 65
                            // matches area label 2.
                            if (sceneNode.cellLabel - 63 == label) {
                                action.runSlot(sceneNode, 6);
                                found = true;
                            }
                        }
                        else {
                            return true;
                        }
                    }
                }
            }
        }
        return found;
    }

    /**
     * Linear scan that returns the first entity whose 16.16 fixed-point position truncates to the
     * cell; for example, bounds[0] of 7.5 × 65536 gives column 7. Returns null when no entity is
     * there.
     */
    private static final SceneNode findEntityAt(final int x, final int y) {
        SceneNode sceneNode = null;
        while ((sceneNode = BoardState.nextEntity(sceneNode)) != null) {
            if (sceneNode.bounds[0] >> 16 == x && sceneNode.bounds[1] >> 16 == y) {
                return sceneNode;
            }
        }
        return null;
    }

    /**
     * Event 64 starts a drag and sets the state, 67 updates visibility while moving, and 65 ends
     * the drag and acts on the cell. Cells are 26 pixels from the board origin. Integer division
     * truncates toward zero, so points up to 25 pixels left of or above the origin also map to
     * cell 0.
     */
    public static void onTouch(final int event, final int px, final int py) {
        GameScreen.keyInput = false;
        GameController.touchCell[0] = (px - BoardRenderer.originX) / 26;
        GameController.touchCell[1] = (py - BoardRenderer.originY) / 26;
        // Outside a drag the cursor follows every touch; during a drag it stays on the cell picked
        // when the drag began.
        if (!GameController.dragging) {
            GameController.cursorPos[0] = GameController.touchCell[0];
            GameController.cursorPos[1] = GameController.touchCell[1];
        }
        if (event == 67) {
            boolean visible = true;
            // For an actionable state the cursor holds its cell and is hidden once the touch
            // centre is 52 pixels (two cells) or more away on either axis; for example, a touch
            // two columns right gives dx 52 and hides it. In states 0 and 4 it follows the touch
            // instead.
            if (GameController.cursorState != 0 && GameController.cursorState != 4) {
                final int touchX = GameController.touchCell[0] * 26 + BoardRenderer.originX + 13;
                final int touchY = GameController.touchCell[1] * 26 + BoardRenderer.originY + 13;
                final int cursorX = GameController.cursorPos[0] * 26 + BoardRenderer.originX + 13;
                final int cursorY = GameController.cursorPos[1] * 26 + BoardRenderer.originY + 13;
                final int dx = MathUtil.abs(touchX - cursorX);
                visible = true;
                if (dx >= 52 || MathUtil.abs(touchY - cursorY) >= 52) {
                    visible = false;
                }
            }
            else {
                GameController.cursorPos[0] = GameController.touchCell[0];
                GameController.cursorPos[1] = GameController.touchCell[1];
            }
            GameController.selecting = visible;
        }
        clampCursor();
        final SceneNode entityAt = findEntityAt(GameController.cursorPos[0], GameController.cursorPos[1]);
        // Mirrors updateCursorState, with two differences: checkArea gets the unclamped touch
        // cell, and a block with flag 16384 gets the affordability state 0 or 4 rather than 3.
        if (event == 64) {
            if (!checkArea(false, GameController.touchCell[0], GameController.touchCell[1])) {
                if (entityAt != null) {
                    if (entityAt.entity instanceof Core) {
                        GameController.cursorState = 5;
                    }
                    else if (entityAt.hasFlag(2) && entityAt.entity instanceof Block) {
                        if (!entityAt.hasFlag(16384)) {
                            GameController.cursorState = 1;
                        }
                        else {
                            GameController.cursorState = ((LevelManager.energy >= LevelManager.blockCost << 16) ? 1 : 0) != 0x0 ? 0 : 4;
                        }
                    }
                }
                else {
                    GameController.cursorState = ((LevelManager.energy >= LevelManager.blockCost << 16) ? 1 : 0) != 0x0 ? 0 : 4;
                }
            }
            else {
                GameController.cursorState = 2;
            }
            GameController.dragging = true;
            GameController.selecting = true;
        }
        else if (event == 65) {
            final int touchX = GameController.touchCell[0] * 26 + BoardRenderer.originX + 13;
            final int touchY = GameController.touchCell[1] * 26 + BoardRenderer.originY + 13;
            final int cursorX = GameController.cursorPos[0] * 26 + BoardRenderer.originX + 13;
            final int cursorY = GameController.cursorPos[1] * 26 + BoardRenderer.originY + 13;
            final int dx = MathUtil.abs(touchX - cursorX);
            boolean near = false;
            if (dx < 52) {
                if (MathUtil.abs(touchY - cursorY) < 52) {
                    near = true;
                }
            }
            if (near) {
                boolean areaActivated = false;
                if (GameController.cursorState == 2) {
                    areaActivated = checkArea(true, GameController.cursorPos[0], GameController.cursorPos[1]);
                }
                if (!areaActivated) {
                    if (entityAt != null) {
                        if (!entityAt.hasFlag(2) || !(entityAt.entity instanceof Block) || GameController.cursorState != 1) {
                            if (entityAt.entity instanceof Core) {
                                if (GameController.cursorState == 5) {
                                    confirmPlacement();
                                }
                            }
                        }
                        else if (!entityAt.hasFlag(16384)) {
                            BoardState.destroyEntity(entityAt, true);
                        }
                    }
                    else {
                        placeInstruction();
                    }
                }
            }
            // Every release ends the drag and hides the cursor, whether or not anything was done.
            GameController.dragging = false;
            GameController.selecting = false;
            GameController.cursorState = 0;
        }
    }

    /**
     * Places the pending piece as a new block in the cursor column only if a piece is pending,
     * nothing is at the column top, nothing is in the cursor cell and energy covers blockCost.
     */
    private static void placeInstruction() {
        // The scratch list is cleared once, before both queries are handed it.
        GameController.scratch.clear();
        final boolean columnFree = BoardState.collectEntitiesAtColumnTop(GameController.cursorPos[0], GameController.scratch).size == 0;
        final boolean cellFree = BoardState.collectEntitiesInCell(GameController.cursorPos[0], GameController.cursorPos[1], GameController.scratch).size == 0;
        final boolean affordable = LevelManager.energy >= LevelManager.blockCost << 16;
        if (GameController.pendingPiece != null && cellFree && columnFree && affordable) {
            // The cost is taken in the same 16-bit-shifted units used in the affordability test.
            LevelManager.energy -= LevelManager.blockCost << 16;
            final SceneNode block = BoardState.createAboveBoard(GameController.cursorPos[0] << 16);
            block.velocity[1] = 3840;
            DebugLog.log(new StringBuffer().append("instruction 0x").append(StringUtil.zeroString(2)).append(" added").toString());
            // Clearing pendingPiece allows only one placement until tick() picks the next piece at
            // its end.
            GameController.pendingPiece.init(block);
            GameController.pendingPiece = null;
            if (TutorialHints.isTutorialLevel()) {
                TutorialHints.noteBlockDropped();
            }
        }
    }

    public static void tick() {
        // Command tops 8, 9 and 10 suspend spawning, goal checks and message ticking; finish()
        // puts 8 on top, so a finished level stays inactive.
        boolean active = true;
        if (CommandRunner.top() == 8) {
            active = false;
        }
        if (CommandRunner.top() == 9) {
            active = false;
        }
        if (CommandRunner.top() == 10) {
            active = false;
        }
        // elapsed is 0 only before the first tick's increment, so this message shows once at level
        // start.
        if (LevelManager.elapsed == 0) {
            showMessage(ResourceLoader.getString(151), 20);
        }
        if (GameScreen.keyInput) {
            // Holding a key repeats the move after more than 12 ticks, then on every third tick.
            // For a key pressed at tick 100, steps come at ticks 113, 116, 119 and so on.
            if (GameController.tick > GameController.keyDownTick + 12 && GameController.tick > GameController.lastRepeatTick + 2) {
                GameController.cursorPos[0] += GameController.lastDelta[0];
                GameController.cursorPos[1] += GameController.lastDelta[1];
                GameController.lastRepeatTick = GameController.tick;
            }
            updateCursorState(null);
            clampCursor();
        }
        else {
            // Touch input cancels any held-key repeat.
            GameController.lastDelta[0] = 0;
            GameController.lastDelta[1] = 0;
        }
        BoardState.updateEntities();
        TutorialHints.updateHints();
        if (GameController.flagPending) {
            GameController.flagPending = false;
        }
        if (active) {
            GameController.spawnInterval = ((BoardState.currentPhase == 1) ? LevelManager.phaseOneInterval : LevelManager.phaseTwoInterval);
            GameController.spawnTimer += 20;
            if (GameController.spawnTimer >= GameController.spawnInterval) {
                GameController.spawnTimer = 0;
                int activeCount = 0;
                SceneNode sceneNode = null;
                while ((sceneNode = RingList.nextNode(sceneNode, BoardState.packetHead)) != null) {
                    if (sceneNode.entity.isPassable()) {
                        final Sentinel action = (Sentinel)sceneNode.entity;
                        if (!action.isUpdatable()) {
                            ++activeCount;
                        }
                    }
                }
                // In phase 1 the script advances only while fewer than 18 packets report
                // isUpdatable false. In other phases the index still advances but nothing is
                // queued, because queueSpawns is called only in phase 1.
                if (activeCount < 18 || BoardState.currentPhase != 1) {
                    final int scriptLength = Tables.getListLength(LevelManager.spawnScript);
                    // A stored index past the script end is wrapped first; with length 5, index 7
                    // becomes 2.
                    if (GameController.scriptIndex >= scriptLength) {
                        GameController.scriptIndex %= scriptLength;
                    }
                    final int slot = Tables.getAt(LevelManager.spawnScript, GameController.scriptIndex);
                    if (BoardState.currentPhase == 1) {
                        queueSpawns(slot);
                    }
                    GameController.scriptIndex = (GameController.scriptIndex + 1) % scriptLength;
                }
            }
        }
        // The cooldown falls 20 per tick and is floored at 0.
        if (GameController.spawnCooldown > 0 && (GameController.spawnCooldown -= 20) < 0) {
            GameController.spawnCooldown = 0;
        }
        // Releases at most one queued packet per call. Resetting the cooldown to the phase
        // interval then spaces the remaining queue entries one interval apart.
        if (GameController.spawnQueue.size() > 0 && GameController.spawnCooldown == 0 && active) {
            GameController.spawnCooldown = ((BoardState.currentPhase != 1) ? LevelManager.phaseTwoInterval : LevelManager.phaseOneInterval);
            final int packetType = GameController.spawnQueue.removeFirst();
            final int row = Platform.nextRandom(BoardState.getStackHeight());
            int side = 0;
            // spawnSide 0 or 1 fixes the entry side; any other value picks one at random per
            // packet.
            switch (LevelManager.spawnSide) {
                case 0: {
                    side = 0;
                    break;
                }
                case 1: {
                    side = 1;
                    break;
                }
                default: {
                    side = Platform.nextRandom(2);
                    break;
                }
            }
            final Sentinel packet = (Sentinel)Tables.entityTypes[packetType];
            final int kind = packet.mode;
            int lane;
            // Mode 2 packets always enter on lane 0; others use 6 minus the random row.
            if (kind == 2) {
                lane = 0;
            }
            else {
                lane = 6 - row;
            }
            // Side 0 starts in column -1 and side 1 in column 14, in 16.16 fixed point; adding
            // half a cell and subtracting half the packet width centres it. For side 1 with
            // fixedWidth 32768, x = 917504 + 32768 - 16384 = 933888.
            packet.start(BoardState.createPacket((((side == 0) ? -1 : 14) << 16) + 32768 - packet.fixedWidth / 2, (lane << 16) + 32768 - packet.fixedWidth / 2), side << 10);
            // Each updatable packet released takes one entry from the incoming icons, if any are
            // left.
            if (packet.isUpdatable()) {
                if (BoardState.incomingIcons.size() > 0) {
                    BoardState.incomingIcons.removeFirst();
                }
                if (TutorialHints.isTutorialLevel()) {
                    TutorialHints.noteAttackerSpawned();
                }
            }
        }
        // A fresh piece is chosen every tick, even when the previous one wasn't placed.
        GameController.pendingPiece = LevelManager.pickNextPiece();
        LevelManager.elapsed += 20;
        ++GameController.tick;
        if (active) {
            // evaluate the level's goals that belong to the current phase
            GameController.slotCount = 0;
            int metGoals = 0;
            // Each level has 12 entries in levelParams: offset 1 is its goal list and offset 2 its
            // starting energy.
            final int levelBase = LevelManager.getCurrentLevel() * 12;
            final int goalCount = Tables.getListLength(Tables.levelParams[levelBase + 1]);
            int goalsInPhase = 0;
            int triggered = 0;
            for (int i = 0; i < goalCount; ++i) {
                final int goal = Tables.getAt(Tables.levelParams[levelBase + 1], i);
                final int goalType = Tables.getType(goal);
                // Field 3 is the goal's phase, so only goals of the current phase are counted.
                // Goals of a type not handled below still count toward goalsInPhase and can never
                // be met. With no goals in the phase, 0 >= 0 counts as all met.
                if (Tables.table.getValue(goal, 3) == BoardState.currentPhase) {
                    ++goalsInPhase;
                    // A met goal with mode 2 sets triggered, which sends the board back to phase 1
                    // when not every goal is met.
                    final int goalMode = Tables.table.getValue(goal, 5);
                    switch (goalType) {
                        case 18: {
                            if (LevelManager.allTargetsFilled()) {
                                ++metGoals;
                                break;
                            }
                            break;
                        }
                        case 19: {
                            final int actionType = Tables.table.getValue(goal, 4);
                            // Met only once nothing is queued and no passable packet with this
                            // priority is left, apart from sticky ones.
                            if (GameController.spawnQueue.size() == 0) {
                                boolean allGone = true;
                                SceneNode node = null;
                                while ((node = RingList.nextNode(node, BoardState.packetHead)) != null) {
                                    if (node.entity.isPassable()) {
                                        final Sentinel action = (Sentinel)node.entity;
                                        if (action.priority == actionType && !action.sticky) {
                                            allGone = false;
                                            break;
                                        }
                                    }
                                }
                                if (allGone) {
                                    ++metGoals;
                                    if (goalMode == 2) {
                                        triggered = 1;
                                    }
                                }
                            }
                            break;
                        }
                        case 24: {
                            final int actionType = Tables.table.getValue(goal, 4);
                            final int target = Tables.table.getValue(goal, 8);
                            // Each type-24 goal fills the next slot, so at most three fit in the
                            // slot arrays per phase.
                            GameController.slotTypes[GameController.slotCount] = actionType;
                            GameController.slotTargets[GameController.slotCount] = target;
                            final int captured = BoardState.countCapturedOfKind(actionType);
                            GameController.slotCounts[GameController.slotCount] = captured;
                            if (captured >= target) {
                                ++metGoals;
                                if (goalMode == 2) {
                                    triggered = 1;
                                }
                            }
                            ++GameController.slotCount;
                            break;
                        }
                        case 35: {
                            final int cellType = Tables.table.getValue(goal, 4);
                            final int target = Tables.table.getValue(goal, 8);
                            int labelCount = 0;
                            // Cell type 0 counts areas holding at least one captured packet; any
                            // other type counts areas of that kind.
                            if (cellType == 0) {
                                for (int label = 0; label < BoardState.getAreaCount(); ++label) {
                                    if (BoardState.countCapturedInArea(label) > 0) {
                                        ++labelCount;
                                    }
                                }
                            }
                            else {
                                for (int label = 0; label < BoardState.getAreaCount(); ++label) {
                                    if (BoardState.getAreaKind(label) == cellType) {
                                        ++labelCount;
                                    }
                                }
                            }
                            if (labelCount >= target) {
                                ++metGoals;
                                if (goalMode == 2) {
                                    triggered = 1;
                                }
                                break;
                            }
                            break;
                        }
                        case 36: {
                            if (Tables.table.getValue(goal, 9) <= 0) {
                                ++metGoals;
                                if (goalMode == 2) {
                                    triggered = 1;
                                }
                                break;
                            }
                            break;
                        }
                        case 30: {
                            final int seconds = Tables.table.getValue(goal, 9);
                            // elapsed is in milliseconds, so a 60-second goal is met after 60000
                            // ms, which is 3000 ticks.
                            if (LevelManager.elapsed / 1000 >= seconds) {
                                ++metGoals;
                                if (goalMode == 2) {
                                    triggered = 1;
                                }
                            }
                            break;
                        }
                        case 31: {
                            final int power = Tables.table.getValue(goal, 9);
                            if (LevelManager.energy >= power << 16) {
                                ++metGoals;
                                if (goalMode == 2) {
                                    triggered = 1;
                                }
                            }
                            break;
                        }
                    }
                }
            }
            // All goals met holds goalsMet in phase 1, with the message shown only on the change,
            // or wins the level in phase 2.
            if (metGoals >= goalsInPhase) {
                if (BoardState.currentPhase == 1) {
                    final boolean wasMet = GameController.goalsMet;
                    GameController.goalsMet = true;
                    if (TutorialHints.isTutorialLevel()) {
                        TutorialHints.noteGoalsMet();
                    }
                    if (GameController.goalsMet && !wasMet) {
                        showMessage(ResourceLoader.getString(152), 10);
                    }
                }
                else {
                    finish(true);
                }
            }
            else if (triggered != 0) {
                SceneNode node = null;
                GameController.goalsMet = false;
                if (TutorialHints.isTutorialLevel()) {
                    TutorialHints.noteGoalsLost();
                }
                // Rolling back to phase 1 recharges energy from startEnergy less blockCost for
                // each block lacking both flags 16384 and 16777216, floored at 0. For example,
                // startEnergy of 10 units, cost 2 and 3 such blocks leave 4 units.
                BoardState.currentPhase = 1;
                LevelManager.energy = Tables.levelParams[levelBase + 2] << 16;
                int unprotected = 0;
                while ((node = BoardState.nextEntity(node)) != null) {
                    if (node.entity instanceof Block && !node.hasFlag(16384) && !node.hasFlag(16777216)) {
                        ++unprotected;
                    }
                }
                final int cost = LevelManager.blockCost * unprotected << 16;
                LevelManager.energy = MathUtil.max(LevelManager.startEnergy - cost, 0);
                BoardState.queueIncomingIcons();
                if (TutorialHints.isTutorialLevel()) {
                    TutorialHints.reset();
                    TutorialHints.showBackToPhaseOne();
                }
                else {
                    String message;
                    if (LevelManager.targetCells.size > 0) {
                        message = ResourceLoader.getString(161);
                    }
                    else {
                        message = ResourceLoader.getString(160);
                    }
                    showMessage(message, 10);
                }
            }
            else if (BoardState.currentPhase == 1) {
                // Losing the phase-1 goals is announced only when they were met on the previous
                // check.
                final boolean wasMet = GameController.goalsMet;
                GameController.goalsMet = false;
                if (wasMet && !GameController.goalsMet) {
                    if (!TutorialHints.isTutorialLevel()) {
                        String message;
                        if (LevelManager.targetCells.size > 0) {
                            message = ResourceLoader.getString(154);
                        }
                        else {
                            message = ResourceLoader.getString(153);
                        }
                        showMessage(message, 1);
                    }
                    else {
                        TutorialHints.noteGoalsLost();
                    }
                }
            }
            Messages.instance.tick();
        }
        // Set by confirmPlacement and shown a tick later. By then the goal check has run for phase
        // 2, so slotCount reflects that phase's goals when the text is chosen.
        if (GameController.confirmMessagePending) {
            GameController.confirmMessagePending = false;
            int messageId;
            if (GameController.slotCount <= 0) {
                if (LevelManager.targetCells.size > 0) {
                    messageId = 159;
                } else {
                    messageId = 158;
                }
            }
            else {
                messageId = 157;
            }
            showMessage(ResourceLoader.getString(messageId), 11);
        }
    }

    private static void confirmPlacement() {
        // Firing the core does nothing unless the phase-1 goals are met. It then moves to phase 2,
        // runs trigger 23 and puffs dust at the centre of the cursor cell.
        if (GameController.goalsMet && BoardState.currentPhase == 1) {
            BoardState.currentPhase = 2;
            BoardState.runTriggers(23);
            GameController.goalsMet = false;
            GameScreen.effects.spawnDust(GameController.cursorPos[0] * 26 + BoardRenderer.originX + 13, GameController.cursorPos[1] * 26 + BoardRenderer.originY + 13);
            if (!TutorialHints.isTutorialLevel()) {
                GameController.confirmMessagePending = true;
            }
            else {
                TutorialHints.noteCoreFired();
            }
        }
    }

    public static void finish(final boolean won) {
        // The finished flag makes repeated calls do nothing, so the result, score and message are
        // set once per level.
        if (!GameController.finished) {
            LevelManager.levelWon = won;
            if (won) {
                GameScreen.levelScores[LevelManager.getCurrentLevel()] = 2;
            }
            GameController.finished = true;
            CommandRunner.replaceTop(8);
            if (TutorialHints.isTutorialLevel()) {
                TutorialHints.noteLevelEnded(won);
            } else {
                final String s = won ?
                        ResourceLoader.getString(155) : ResourceLoader.getString(156);
                showMessage(s, 20);
            }
        }
    }

    public static void queueSpawns(final int command) {
        // Only type-8 commands queue spawns. Packet type 35 is skipped, and the count defaults to
        // 1 when field 8 is absent. After phase 1 the count is also added to pendingSpawns.
        switch (Tables.getType(command)) {
            case 8: {
                final int packetType = Tables.table.getValue(command, 2);
                if (packetType == 35) {
                    break;
                }
                int count = Tables.getOr(command, 8, 1);
                if (BoardState.currentPhase > 1) {
                    GameController.pendingSpawns += count;
                }
                while (count-- > 0) {
                    GameController.spawnQueue.push(packetType);
                }
                break;
            }
        }
    }

    private static void showMessage(final String message, final int priority) {
        // Messages are suppressed below level 8. A priority at or above the highest in channel 0
        // dismisses that channel before showing the new one.
        if (LevelManager.currentLevel < 8) {
            return;
        }
        if (Messages.instance.getMaxPriority(0) <= priority) {
            Messages.instance.dismiss(0, -1);
        }
        Messages.instance.show(priority, message, 30, 2000);
    }

    static {
        // These are allocated once per class load; reset() only clears or overwrites them.
        GameController.scratch = new ObjectList();
        GameController.cursorPos = new int[] { 0, 0 };
        GameController.lastDelta = new int[] { 0, 0 };
        GameController.spawnQueue = new IntList();
        GameController.slotTypes = new int[3];
        GameController.slotTargets = new int[3];
        GameController.slotCounts = new int[3];
        GameController.touchCell = new int[2];
    }
}
