public final class GameController {
    private static ObjectList scratch;    // reused result list for cell queries
    public static int[] cursorPos;        // selection cell; [x, y]
    public static int cursorState;        // selection cursor state
    private static int[] lastDelta;       // last key move delta; [dx, dy]
    private static int dragStartTick;     // tick at which the move key was pressed
    private static int lastDragTick;      // tick of the last repeated move
    private static GameBehavior pendingPiece;   // next instruction to place
    public static int tick;               // game ticks elapsed (20 msec tick)
    private static int actionTimer;
    private static int actionInterval;
    public static boolean selecting;             // selection cursor visible
    private static IntStack queue;        // entity type queue
    private static int cooldown;          // timer for processing action spawns
    private static int pendingSpawns;      // spawns queued after the first phase
    public static int placedCount;         // number of filled goal slots
    public static int[] slotIds;          // per-slot action types (max 3)
    public static int[] slotCosts;        // per-slot target counts
    public static int[] slotAvailable;    // per-slot current counts
    public static boolean flagPending = false;
    private static boolean showFailMsg = false; // result message pending after confirmation
    private static boolean finished;      // true if endgame state reached
    public static boolean running;               // true while the phase goals are met
    private static int scriptIndex;       // position in the level's spawn script
    private static boolean dragging = false; // touch gesture mode on/off
    private static int[] gridCell;        // last touched cell; [x, y]

    public static void reset() {
        GameController.pendingPiece = null;
        GameController.actionTimer = 0;
        GameController.actionInterval = 0;
        GameController.scratch.clear();
        GameController.queue.clear();
        GameController.cooldown = 0;
        GameController.selecting = false;
        GameController.finished = false;
        GameController.running = false;
        GameController.scriptIndex = 0;
        GameController.pendingSpawns = 0;
        GameController.dragging = false;
        GameController.showFailMsg = false;
        GameController.cursorPos[0] = 7;
        GameController.cursorPos[1] = 4;
    }

    public static void draw(final SpriteGroup spriteGroup) {
        if (DisplayOrientation.detectPlatform() == 1) {
            Stage.overlay.setFrames(8, 8);
            spriteGroup.appendAt(Stage.overlay, 65536, 65536);
        }
        else {
            Stage.overlay.setFrames(6, 7);
            spriteGroup.appendAt(Stage.overlay, 65536, 0);
        }
    }

    public static void refresh() {
        Stage.gameLayer.removeAll();
        draw(Stage.gameLayer);
        Stage.gameLayer.setSize(Viewport.width, Viewport.height);
    }

    public static final void updateStatus(SceneNode node) {
        SceneNode target = node;
        if (node == null) {
            target = findEntityAt(GameController.cursorPos[0], GameController.cursorPos[1]);
        }
        if (!hasBlockingEntity(false, GameController.cursorPos[0], GameController.cursorPos[1])) {
            if (target == null) {
                GameController.cursorState = ((LevelManager.startScrollX >= LevelManager.startPower << 16) ? 1 : 0) != 0x0 ? 0 : 4;
                return;
            }
            if (target.layer instanceof AnimatedBanner) {
                GameController.cursorState = 5;
                return;
            }
            if (target.hasFlag(2) && target.layer instanceof GameBehavior) {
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

    public static void onPointerEvent(final int event, final int key) {
        GameScreen.pointerInput = true;
        if (event == 48) {
            GameController.cursorPos[0] += KeyCodes.horizontalDirection(key);
            GameController.cursorPos[1] += KeyCodes.verticalDirection(key);
            GameController.lastDelta[0] = KeyCodes.horizontalDirection(key);
            GameController.lastDelta[1] = KeyCodes.verticalDirection(key);
            GameController.dragStartTick = GameController.tick;
            GameController.lastDragTick = GameController.tick;
        }
        if (event == 49) {
            GameController.lastDelta[0] = 0;
            GameController.lastDelta[1] = 0;
        }
        clampCursor();
        final SceneNode entityAt = findEntityAt(GameController.cursorPos[0], GameController.cursorPos[1]);
        if (key != 5) {
            updateStatus(entityAt);
            GameController.selecting = true;
        }
        else if (key == 5 && event == 48) {
            if (!hasBlockingEntity(true, GameController.cursorPos[0], GameController.cursorPos[1])) {
                if (entityAt != null) {
                    if (!entityAt.hasFlag(2) || !(entityAt.layer instanceof GameBehavior)) {
                        if (entityAt.layer instanceof AnimatedBanner) {
                            confirmPlacement();
                        }
                    }
                    else if (!entityAt.hasFlag(16384)) {
                        BoardState.selectEntity(entityAt, true);
                    }
                }
                else {
                    placeInstruction();
                }
            }
            GameController.selecting = false;
            GameController.cursorState = 0;
        }
        clampCursor();
        GameController.selecting = true;
    }

    private static void clampCursor() {
        GameController.cursorPos[0] = MathUtil.clamp(GameController.cursorPos[0], 1, 12);
        GameController.cursorPos[1] = MathUtil.clampToLimit(GameController.cursorPos[1], 6);
    }

    private static final boolean hasBlockingEntity(final boolean apply, final int x, final int y) {
        boolean found = false;
        Action action = null;
        if (BoardRenderer.cellFlag(x, y) != 127) {
            SceneNode sceneNode = null;
            while ((sceneNode = RingList.nextNode(sceneNode, BoardState.auxHead)) != null) {
                final int alpha = sceneNode.alpha;
                boolean active = false;
                if (alpha != -1) {
                    final boolean hasFlag = sceneNode.hasFlag(4);
                    active = false;
                    if (hasFlag) {
                        active = true;
                    }
                }
                if (sceneNode.layer.isPassable() && active) {
                    final int labelAt = BoardState.getLabelAt(x, y);
                    if (labelAt != -1) {
                        if (BoardState.getCellType(labelAt) == -1) {
                            return false;
                        }
                        if (apply) {
                            action = (Action)sceneNode.layer;
                            if (sceneNode.alpha - 63 == labelAt) {
                                action.useAbility(sceneNode, 6);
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

    private static final SceneNode findEntityAt(final int x, final int y) {
        SceneNode sceneNode = null;
        while ((sceneNode = BoardState.nextEntity(sceneNode)) != null) {
            if (sceneNode.bounds[0] >> 16 == x && sceneNode.bounds[1] >> 16 == y) {
                return sceneNode;
            }
        }
        return null;
    }

    public static void onTouch(final int event, final int px, final int py) {
        GameScreen.pointerInput = false;
        GameController.gridCell[0] = (px - BoardRenderer.originX) / 26;
        GameController.gridCell[1] = (py - BoardRenderer.originY) / 26;
        if (!GameController.dragging) {
            GameController.cursorPos[0] = GameController.gridCell[0];
            GameController.cursorPos[1] = GameController.gridCell[1];
        }
        if (event == 67) {
            boolean selecting = true;
            if (GameController.cursorState != 0 && GameController.cursorState != 4) {
                final int touchX = GameController.gridCell[0] * 26 + BoardRenderer.originX + 13;
                final int touchY = GameController.gridCell[1] * 26 + BoardRenderer.originY + 13;
                final int cursorX = GameController.cursorPos[0] * 26 + BoardRenderer.originX + 13;
                final int cursorY = GameController.cursorPos[1] * 26 + BoardRenderer.originY + 13;
                final int dx = MathUtil.abs(touchX - cursorX);
                selecting = true;
                if (dx >= 52 || MathUtil.abs(touchY - cursorY) >= 52) {
                    selecting = false;
                }
            }
            else {
                GameController.cursorPos[0] = GameController.gridCell[0];
                GameController.cursorPos[1] = GameController.gridCell[1];
            }
            GameController.selecting = selecting;
        }
        clampCursor();
        final SceneNode entityAt = findEntityAt(GameController.cursorPos[0], GameController.cursorPos[1]);
        if (event == 64) {
            if (!hasBlockingEntity(false, GameController.gridCell[0], GameController.gridCell[1])) {
                if (entityAt != null) {
                    if (entityAt.layer instanceof AnimatedBanner) {
                        GameController.cursorState = 5;
                    }
                    else if (entityAt.hasFlag(2) && entityAt.layer instanceof GameBehavior) {
                        if (!entityAt.hasFlag(16384)) {
                            GameController.cursorState = 1;
                        }
                        else {
                            GameController.cursorState = ((LevelManager.startScrollX >= LevelManager.startPower << 16) ? 1 : 0) != 0x0 ? 0 : 4;
                        }
                    }
                }
                else {
                    GameController.cursorState = ((LevelManager.startScrollX >= LevelManager.startPower << 16) ? 1 : 0) != 0x0 ? 0 : 4;
                }
            }
            else {
                GameController.cursorState = 2;
            }
            GameController.dragging = true;
            GameController.selecting = true;
        }
        else if (event == 65) {
            final int touchX = GameController.gridCell[0] * 26 + BoardRenderer.originX + 13;
            final int touchY = GameController.gridCell[1] * 26 + BoardRenderer.originY + 13;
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
                boolean likePressState = false;
                if (GameController.cursorState == 2) {
                    likePressState = hasBlockingEntity(true, GameController.cursorPos[0], GameController.cursorPos[1]);
                }
                if (!likePressState) {
                    if (entityAt != null) {
                        if (!entityAt.hasFlag(2) || !(entityAt.layer instanceof GameBehavior) || GameController.cursorState != 1) {
                            if (entityAt.layer instanceof AnimatedBanner) {
                                if (GameController.cursorState == 5) {
                                    confirmPlacement();
                                }
                            }
                        }
                        else if (!entityAt.hasFlag(16384)) {
                            BoardState.selectEntity(entityAt, true);
                        }
                    }
                    else {
                        placeInstruction();
                    }
                }
            }
            GameController.dragging = false;
            GameController.selecting = false;
            GameController.cursorState = 0;
        }
    }

    private static void placeInstruction() {
        GameController.scratch.clear();
        final boolean columnFree = BoardState.collectEntitiesInColumn(GameController.cursorPos[0], GameController.scratch).size == 0;
        final boolean cellFree = BoardState.collectEntitiesInCell(GameController.cursorPos[0], GameController.cursorPos[1], GameController.scratch).size == 0;
        final boolean affordable = LevelManager.startScrollX >= LevelManager.startPower << 16;
        if (GameController.pendingPiece != null && cellFree && columnFree && affordable) {
            LevelManager.startScrollX -= LevelManager.startPower << 16;
            final SceneNode entity = BoardState.createEntityAtIndex(GameController.cursorPos[0] << 16);
            final SceneNode sceneNode = entity;
            sceneNode.offsets[1] = 3840;
            DebugLog.log(new StringBuffer().append("instruction 0x").append(StringUtil.zeroString(2)).append(" added").toString());
            GameController.pendingPiece.init(sceneNode);
            GameController.pendingPiece = null;
            if (TaskScheduler.isTutorialLevel()) {
                TaskScheduler.noteBlockDropped();
            }
        }
    }

    public static void tick() {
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
        if (LevelManager.elapsed == 0) {
            showMessage(ResourceLoader.getString(151), 20);
        }
        if (GameScreen.pointerInput) {
            if (GameController.tick > GameController.dragStartTick + 12 && GameController.tick > GameController.lastDragTick + 2) {
                GameController.cursorPos[0] += GameController.lastDelta[0];
                GameController.cursorPos[1] += GameController.lastDelta[1];
                GameController.lastDragTick = GameController.tick;
            }
            updateStatus(null);
            clampCursor();
        }
        else {
            GameController.lastDelta[0] = 0;
            GameController.lastDelta[1] = 0;
        }
        BoardState.updateEntities();
        TaskScheduler.updateHints();
        if (GameController.flagPending) {
            GameController.flagPending = false;
        }
        if (active) {
            GameController.actionInterval = ((BoardState.currentPhase == 1) ? LevelManager.startX : LevelManager.startY);
            GameController.actionTimer += 20;
            if (GameController.actionTimer >= GameController.actionInterval) {
                GameController.actionTimer = 0;
                int activeCount = 0;
                SceneNode sceneNode = null;
                while ((sceneNode = RingList.nextNode(sceneNode, BoardState.auxHead)) != null) {
                    if (sceneNode.layer.isPassable()) {
                        final Action action = (Action)sceneNode.layer;
                        if (!action.isUpdatable()) {
                            ++activeCount;
                        }
                    }
                }
                if (activeCount < 18 || BoardState.currentPhase != 1) {
                    final int scriptLength = Tables.getFirst(LevelManager.timeLimit);
                    if (GameController.scriptIndex >= scriptLength) {
                        GameController.scriptIndex %= scriptLength;
                    }
                    final int slot = Tables.getAt(LevelManager.timeLimit, GameController.scriptIndex);
                    if (BoardState.currentPhase == 1) {
                        scanSlot(slot);
                    }
                    GameController.scriptIndex = (GameController.scriptIndex + 1) % scriptLength;
                }
            }
        }
        if (GameController.cooldown > 0 && (GameController.cooldown -= 20) < 0) {
            GameController.cooldown = 0;
        }
        if (GameController.queue.size() > 0 && GameController.cooldown == 0 && active) {
            GameController.cooldown = ((BoardState.currentPhase != 1) ? LevelManager.startY : LevelManager.startX);
            final int cellIndex = GameController.queue.pop();
            final int row = Platform.nextRandom(BoardState.getStageCounter());
            int side = 0;
            switch (LevelManager.moveLimit) {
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
            final Action action2;
            final Action action3 = action2 = (Action)Tables.cells[cellIndex];
            final int kind = action3.mode;
            int lane;
            if (kind == 2) {
                lane = 0;
            }
            else {
                lane = 6 - row;
            }
            action2.start(BoardState.createEntity((((side == 0) ? -1 : 14) << 16) + 32768 - action3.fixedWidth / 2, (lane << 16) + 32768 - action3.fixedWidth / 2), side << 10);
            if (action2.isUpdatable()) {
                if (BoardState.pendingEffects.size() > 0) {
                    BoardState.pendingEffects.pop();
                }
                if (TaskScheduler.isTutorialLevel()) {
                    TaskScheduler.noteAttackerSpawned();
                }
            }
        }
        GameController.pendingPiece = LevelManager.getCurrentBuilding();
        LevelManager.elapsed += 20;
        ++GameController.tick;
        if (active) {
            // evaluate the level's goals that belong to the current phase
            GameController.placedCount = 0;
            int metGoals = 0;
            final int levelBase = LevelManager.getCurrentLevel() * 12;
            final int goalCount = Tables.getFirst(Tables.heights[levelBase + 1]);
            int goalsInPhase = 0;
            int triggered = 0;
            for (int i = 0; i < goalCount; ++i) {
                final int goal = Tables.getAt(Tables.heights[levelBase + 1], i);
                final int goalType = Tables.getCount(goal);
                if (Tables.table.getValue(goal, 3) == BoardState.currentPhase) {
                    ++goalsInPhase;
                    final int goalMode = Tables.table.getValue(goal, 5);
                    switch (goalType) {
                        case 18: {
                            if (LevelManager.isComplete()) {
                                ++metGoals;
                                break;
                            }
                            break;
                        }
                        case 19: {
                            final int actionType = Tables.table.getValue(goal, 4);
                            if (GameController.queue.size() == 0) {
                                boolean allGone = true;
                                SceneNode node = null;
                                while ((node = RingList.nextNode(node, BoardState.auxHead)) != null) {
                                    if (node.layer.isPassable()) {
                                        final Action action = (Action)node.layer;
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
                            GameController.slotIds[GameController.placedCount] = actionType;
                            GameController.slotCosts[GameController.placedCount] = target;
                            final int countActionsOfType = BoardState.countActionsOfType(actionType);
                            GameController.slotAvailable[GameController.placedCount] = countActionsOfType;
                            if (countActionsOfType >= target) {
                                ++metGoals;
                                if (goalMode == 2) {
                                    triggered = 1;
                                }
                            }
                            ++GameController.placedCount;
                            break;
                        }
                        case 35: {
                            final int cellType = Tables.table.getValue(goal, 4);
                            final int target = Tables.table.getValue(goal, 8);
                            int labelCount = 0;
                            if (cellType == 0) {
                                for (int label = 0; label < BoardState.getMaxLabelCount(); ++label) {
                                    if (BoardState.countEntitiesWithLabel(label) > 0) {
                                        ++labelCount;
                                    }
                                }
                            }
                            else {
                                for (int label = 0; label < BoardState.getMaxLabelCount(); ++label) {
                                    if (BoardState.getCellType(label) == cellType) {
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
                            if (LevelManager.startScrollX >= power << 16) {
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
            if (metGoals >= goalsInPhase) {
                if (BoardState.currentPhase == 1) {
                    final boolean running = GameController.running;
                    GameController.running = true;
                    if (TaskScheduler.isTutorialLevel()) {
                        TaskScheduler.noteGoalsMet();
                    }
                    if (GameController.running && !running) {
                        showMessage(ResourceLoader.getString(152), 10);
                    }
                }
                else {
                    finish(true);
                }
            }
            else if (triggered != 0) {
                SceneNode node = null;
                GameController.running = false;
                if (TaskScheduler.isTutorialLevel()) {
                    TaskScheduler.noteGoalsLost();
                }
                BoardState.currentPhase = 1;
                LevelManager.startScrollX = Tables.heights[levelBase + 2] << 16;
                int unprotected = 0;
                while ((node = BoardState.nextEntity(node)) != null) {
                    if (node.layer instanceof GameBehavior && !node.hasFlag(16384) && !node.hasFlag(16777216)) {
                        ++unprotected;
                    }
                }
                final int cost = LevelManager.startPower * unprotected << 16;
                LevelManager.startScrollX = MathUtil.max(LevelManager.scrollX - cost, 0);
                BoardState.applySpecialEffects();
                if (TaskScheduler.isTutorialLevel()) {
                    TaskScheduler.reset();
                    TaskScheduler.showBackToPhaseOne();
                }
                else {
                    String message;
                    if (LevelManager.placedCellList.size > 0) {
                        message = ResourceLoader.getString(161);
                    }
                    else {
                        message = ResourceLoader.getString(160);
                    }
                    showMessage(message, 10);
                }
            }
            else if (BoardState.currentPhase == 1) {
                final boolean running2 = GameController.running;
                GameController.running = false;
                if (running2 && !GameController.running) {
                    if (!TaskScheduler.isTutorialLevel()) {
                        String message;
                        if (LevelManager.placedCellList.size > 0) {
                            message = ResourceLoader.getString(154);
                        }
                        else {
                            message = ResourceLoader.getString(153);
                        }
                        showMessage(message, 1);
                    }
                    else {
                        TaskScheduler.noteGoalsLost();
                    }
                }
            }
            Messages.instance.tick();
        }
        if (GameController.showFailMsg) {
            GameController.showFailMsg = false;
            int messageId;
            if (GameController.placedCount <= 0) {
                if (LevelManager.placedCellList.size > 0) {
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
        if (GameController.running && BoardState.currentPhase == 1) {
            BoardState.currentPhase = 2;
            BoardState.triggerEffects(23);
            GameController.running = false;
            GameScreen.gameMap.spawnDust(GameController.cursorPos[0] * 26 + BoardRenderer.originX + 13, GameController.cursorPos[1] * 26 + BoardRenderer.originY + 13);
            if (!TaskScheduler.isTutorialLevel()) {
                GameController.showFailMsg = true;
            }
            else {
                TaskScheduler.noteCoreFired();
            }
        }
    }

    public static void finish(final boolean enabled) {
        if (!GameController.finished) {
            LevelManager.enabled = enabled;
            if (enabled) {
                GameScreen.levelScores[LevelManager.getCurrentLevel()] = 2;
            }
            GameController.finished = true;
            CommandRunner.pushReplace(8);
            if (TaskScheduler.isTutorialLevel()) {
                TaskScheduler.noteLevelEnded(enabled);
            } else {
                final String s = enabled ?
                        ResourceLoader.getString(155) : ResourceLoader.getString(156);
                showMessage(s, 20);
            }
        }
    }

    public static void scanSlot(final int value) {
        switch (Tables.getCount(value)) {
            case 8: {
                final int entityType = Tables.table.getValue(value, 2);
                if (entityType == 35) {
                    break;
                }
                int stackN = Tables.getOr(value, 8, 1);
                if (BoardState.currentPhase > 1) {
                    GameController.pendingSpawns += stackN;
                }
                while (stackN-- > 0) {
                    GameController.queue.push(entityType);
                }
                break;
            }
        }
    }

    private static void showMessage(final String message, final int priority) {
        if (LevelManager.currentLevel < 8) {
            return;
        }
        if (Messages.instance.getMaxEnd(0) <= priority) {
            Messages.instance.dismiss(0, -1);
        }
        Messages.instance.show(priority, message, 30, 2000);
    }

    static {
        GameController.scratch = new ObjectList();
        GameController.cursorPos = new int[] { 0, 0 };
        GameController.lastDelta = new int[] { 0, 0 };
        GameController.queue = new IntStack();
        GameController.slotIds = new int[3];
        GameController.slotCosts = new int[3];
        GameController.slotAvailable = new int[3];
        GameController.gridCell = new int[2];
    }
}
