public final class BoardState {
    private static int[][] directions = { { 1, 0 }, { 0, 1 }, { -1, 0 }, { 0, -1 } };
    
    private static SceneNode listHead;
    public static SceneNode auxHead;
    private static SceneNode[][] rowSentinels;
    public static SceneNode[][] occupancy;
    private static ObjectList floodQueue;
    private static byte[] cellFlagsPrimary;
    public static byte[] cellFlagsSecondary;
    public static byte[] cellLabels;
    private static int labelCounter;
    private static ObjectList pendingList;
    private static ObjectList changeList;
    private static int stageCounter;
    private static int occupiedCount;
    public static int currentPhase;
    public static int floorY;
    private static byte[] cellType;
    private static byte[] cellSubtype;
    public static IntStack pendingEffects;
    private static int[] limitsEleven;
    public static int[] limitsTen;
    public static int[] limitsNine;
    public static int[] limitsThirteen;
    public static int[] limitsEight;
    private static IntStack sortKeys;
    private static IntStack sortIndices;
    private static int maxLabelCount;
    private static ObjectList matchingList;
    private static int[] neighbourOffsets;
    private static IntStack fillStack;
    
    static {
        BoardState.rowSentinels = new SceneNode[8][14];
        BoardState.occupancy = new SceneNode[14][7];
        BoardState.floodQueue = new ObjectList();
        BoardState.cellFlagsPrimary = new byte[98];
        BoardState.cellFlagsSecondary = new byte[98];
        BoardState.cellLabels = new byte[98];
        BoardState.labelCounter = 2;
        BoardState.pendingList = new ObjectList();
        new ObjectList();
        new ObjectList();
        new IntStack();
        BoardState.changeList = new ObjectList();
        BoardState.cellType = new byte[60];
        BoardState.cellSubtype = new byte[60];
        BoardState.pendingEffects = new IntStack();
        BoardState.sortKeys = new IntStack();
        BoardState.sortIndices = new IntStack();
        BoardState.matchingList = new ObjectList();
        BoardState.neighbourOffsets = new int[] { 1, 0, 0, 1, -1, 0, 0, -1 };
        BoardState.fillStack = new IntStack();
    }
    
    public static void initBoard() {
        listHead = new SceneNode(RingList.nodeFactory);
        auxHead = new SceneNode(RingList.nodeFactory);
        floodQueue.clear();
        int n = 0;
        for (int i = 0; i < 7; ++i) {
            for (int j = 0; j < 14; ++j) {
                BoardState.cellFlagsPrimary[n] = Byte.MAX_VALUE;
                BoardState.cellFlagsSecondary[n] = Byte.MAX_VALUE;
                BoardState.cellLabels[n] = Byte.MAX_VALUE;
                BoardState.occupancy[j][i] = null;
                ++n;
            }
        }
        LevelManager.activeObjects.clear();
        LevelManager.placedCellList.clear();
        BoardState.limitsEleven = ResourceLoader.readIntTable(11);
        BoardState.limitsTen = ResourceLoader.readIntTable(10);
        BoardState.limitsNine = ResourceLoader.readIntTable(9);
        BoardState.limitsThirteen = ResourceLoader.readIntTable(13);
        BoardState.limitsEight = ResourceLoader.readIntTable(8);
        BoardState.currentPhase = 1;
        BoardState.listHead.depth = -1;
        BoardState.auxHead.depth = -1;
        for (int i = 0; i < 8; ++i) {
            for (int j = 0; j < 14; ++j) {
                BoardState.rowSentinels[i][j] = new SceneNode(RingList.nodeFactory);
                // sentinel depth packs the column in the high half and the row in the low half
                BoardState.rowSentinels[i][j].depth = (j << 16 | (i & 0xFFFF));
            }
        }
        SceneNode boardNode = RingList.acquire();
        new BoundsLayer().init(boardNode);
        RingList.insertAfter(BoardState.listHead, boardNode);
        int[] array = new int[4];
        GameEntity.applyArray(boardNode, array);
        boardNode.bounds[0] = array[0];
        boardNode.bounds[1] = array[1];
        BoardState.floorY = array[1];
        BoardState.stageCounter = 1;
        BoardState.occupiedCount = 0;
        TaskScheduler.restart();
    }
    
    public static void updateEntities() {
        BoardState.sortKeys.clear();
        BoardState.sortIndices.clear();
        SceneNode sceneNode = null;
        int n = 0;
        while ((sceneNode = nextEntity(sceneNode)) != null) {
            BoardState.pendingList.add(sceneNode);
            sceneNode.clearFlag(512);
            BoardState.sortKeys.push(-sceneNode.bounds[1]);
            BoardState.sortIndices.push(n++);
        }
        QuickSort.sortRange(BoardState.sortKeys.data[1], BoardState.sortIndices.data[1], 0, BoardState.sortKeys.size() - 1);
        for (int i = 0; i < BoardState.pendingList.size; ++i) {
            SceneNode sceneNode2;
            if ((sceneNode2 = (SceneNode)BoardState.pendingList.get(i)).hasFlag(16384)) {
                sceneNode2.setFlag(2);
            }
        }
        int j = BoardState.pendingList.size;
        while (--j >= 0) {
            SceneNode sceneNode3;
            if (!(sceneNode3 = (SceneNode)BoardState.pendingList.get(BoardState.sortIndices.get(j))).layer.isPassable()) {
                sceneNode3.layer.onUpdate(sceneNode3);
            }
        }
        BoardState.pendingList.clear();
        SceneNode sceneNode4 = null;
        while ((sceneNode4 = RingList.nextNode(sceneNode4, BoardState.auxHead)) != null) {
            BoardState.pendingList.add(sceneNode4);
        }
        int n2 = BoardState.pendingList.size;
        while (--n2 >= 0) {
            SceneNode sceneNode5;
            (sceneNode5 = (SceneNode)BoardState.pendingList.get(n2)).layer.onUpdate(sceneNode5);
        }
        BoardState.pendingList.clear();
    }
    
    public static ObjectList findHandlerEntities() {
        BoardState.matchingList.clear();
        SceneNode sceneNode = null;
        while ((sceneNode = nextEntity(sceneNode)) != null) {
            if (sceneNode.layer instanceof AnimatedBanner) {
                BoardState.matchingList.add(sceneNode);
            }
        }
        return BoardState.matchingList;
    }
    
    public static SceneNode createEntityAtIndex(final int n) {
        SceneNode sceneNode;
        (sceneNode = RingList.acquire()).bounds[0] = n;
        sceneNode.bounds[1] = 0xFFFF0000;
        RingList.insertAfter(BoardState.rowSentinels[0][n >> 16], sceneNode);
        return sceneNode;
    }
    
    public static SceneNode createEntity(final int n, final int n2) {
        SceneNode sceneNode;
        (sceneNode = RingList.acquire()).bounds[0] = n;
        sceneNode.bounds[1] = n2;
        RingList.insertAfter(BoardState.auxHead, sceneNode);
        return sceneNode;
    }
    
    public static void moveByDirection(final SceneNode sceneNode, final int n, final int n2) {
        final int n3 = BoardState.directions[n][0] * n2;
        final int n4 = BoardState.directions[n][1] * n2;
        final int[] bounds = sceneNode.bounds;
        final int n5 = 0;
        bounds[n5] += n3;
        final int[] bounds2 = sceneNode.bounds;
        final int n6 = 1;
        bounds2[n6] += n4;
    }
    
    public static void moveY(final SceneNode sceneNode, final int n) {
        relocateEntity(sceneNode, sceneNode.bounds[0], sceneNode.bounds[1] + n);
    }
    
    public static void translate(final SceneNode sceneNode, final int n, final int n2) {
        final int[] bounds = sceneNode.bounds;
        final int n3 = 0;
        bounds[n3] += n;
        final int[] bounds2 = sceneNode.bounds;
        final int n4 = 1;
        bounds2[n4] += n2;
    }
    
    public static void placeEntity(final SceneNode sceneNode, final int n, final int n2) {
        RingList.unlink(sceneNode);
        final int clamp = MathUtil.clamp(n >> 16, 0, 13);
        final int clamp2 = MathUtil.clamp(n2 >> 16, 0, 6);
        RingList.insertAfter(BoardState.rowSentinels[clamp2 + 1][clamp], sceneNode);
        sceneNode.setFlag(256);
        sceneNode.bounds[0] = n;
        sceneNode.bounds[1] = n2;
    }
    
    public static void relocateEntity(final SceneNode sceneNode, final int n, final int n2) {
        // only relink when the integer cell (upper 16 bits) changes
        if (((sceneNode.bounds[0] ^ n | (sceneNode.bounds[1] ^ n2)) & 0xFFFF0000) != 0x0) {
            RingList.unlink(sceneNode);
            final int clamp = MathUtil.clamp(n >> 16, 0, 13);
            final int clamp2 = MathUtil.clamp(n2 >> 16, 0, 6);
            RingList.insertAfter(BoardState.rowSentinels[clamp2 + 1][clamp], sceneNode);
            sceneNode.setFlag(256);
        }
        sceneNode.bounds[0] = n;
        sceneNode.bounds[1] = n2;
    }
    
    public static void removeEntity(final SceneNode sceneNode) {
        if (TaskScheduler.isTutorialLevel()) {
            TaskScheduler.removeMarksOf(sceneNode);
        }
        RingList.unlink(sceneNode);
        RingList.release(sceneNode);
    }
    
    public static SceneNode nextEntity(final SceneNode sceneNode) {
        int n;
        int n2;
        if (sceneNode == null) {
            n = 0;
            n2 = 8;
        }
        else {
            final SceneNode parent;
            if ((parent = sceneNode.parent).layer != RingList.nodeFactory) {
                return parent;
            }
            if (parent.depth < 0) {
                return null;
            }
            n = (parent.depth >> 16);
            n2 = (short)parent.depth;
        }
        SceneNode sceneNode2;
        do {
            if (--n < 0) {
                n = 13;
                if (--n2 < 0) {
                    final SceneNode parent2;
                    if ((parent2 = BoardState.listHead.parent).layer != RingList.nodeFactory) {
                        return parent2;
                    }
                    return null;
                }
            }
        } while ((sceneNode2 = BoardState.rowSentinels[n2][n].parent).layer == RingList.nodeFactory);
        return sceneNode2;
    }
    
    public static SceneNode nextOnGrid(final SceneNode sceneNode, final SceneNode sceneNode2) {
        final int n = sceneNode.bounds[0] >> 16;
        final int n2 = sceneNode.bounds[1] >> 16;
        int n3;
        int n4;
        if (sceneNode2 == null) {
            n3 = 0;
            n4 = MathUtil.min(n2 + 3, 8);
        }
        else {
            final SceneNode parent;
            if ((parent = sceneNode2.parent).layer != RingList.nodeFactory) {
                return parent;
            }
            if (parent.depth < 0) {
                return null;
            }
            n3 = (parent.depth >> 16);
            n4 = (short)parent.depth;
        }
        SceneNode sceneNode3;
        do {
            if (--n3 < 0 || n3 < n - 3) {
                n3 = MathUtil.min(n + 2, 13);
                if (--n4 < 0 || n4 < n2 - 3) {
                    final SceneNode parent2;
                    if ((parent2 = BoardState.listHead.parent).layer != RingList.nodeFactory) {
                        return parent2;
                    }
                    return null;
                }
            }
        } while ((sceneNode3 = BoardState.rowSentinels[n4][n3].parent).layer == RingList.nodeFactory);
        return sceneNode3;
    }
    
    public static void refreshOccupancy() {
        int n;
        for (int i = 0; i < 14; ++i) {
            for (n = 0; n < 7; ++n) {
                BoardState.occupancy[i][n] = null;
            }
        }
        final int stageCounter = BoardState.stageCounter;
        BoardState.stageCounter = 1;
        BoardState.occupiedCount = 0;
        SceneNode sceneNode = null;
        while ((sceneNode = nextEntity(sceneNode)) != null) {
            if (sceneNode.hasFlag(2)) {
                final int n2 = sceneNode.bounds[0] >> 16;
                final int n3 = sceneNode.bounds[1] >> 16;
                if (isInBounds(n2, n3)) {
                    BoardState.occupancy[n2][n3] = sceneNode;
                    BoardState.stageCounter = MathUtil.max(BoardState.stageCounter, 6 - n3 + 1);
                    ++BoardState.occupiedCount;
                }
            }
        }
        if (stageCounter < BoardState.stageCounter) {
            triggerEffects(28);
        }
        final int maxLabelCount = BoardState.maxLabelCount;
        int n4 = 0;
        for (int n5 = 0; n5 < 7; ++n5) {
            for (n = 0; n < 14; ++n) {
                final SceneNode sceneNode2 = BoardState.occupancy[n][n5];
                BoardState.cellFlagsPrimary[n4] = (byte)((sceneNode2 != null && (sceneNode2.hasFlag(2) || sceneNode2.hasFlag(16384))) ? 127 : 0);
                if (BoardState.cellFlagsPrimary[n4] != 0 && sceneNode2.layer instanceof MarkerTile) {
                    BoardState.cellFlagsPrimary[n4] = (byte)((MarkerTile)sceneNode2.layer).level;
                    if (BoardState.cellFlagsPrimary[n4] == 0) {
                        BoardState.cellFlagsPrimary[n4] = Byte.MAX_VALUE;
                    }
                }
                ++n4;
            }
        }
        Platform.arraycopy(BoardState.cellFlagsPrimary, 0, BoardState.cellFlagsSecondary, 0, BoardState.cellFlagsPrimary.length);
        floodFillLabel(BoardState.cellFlagsPrimary, 127, 1, 0, true);
        floodFillLabel(BoardState.cellFlagsSecondary, 127, 1, 0, false);
        Platform.arraycopy(BoardState.cellFlagsSecondary, 0, BoardState.cellLabels, 0, BoardState.cellFlagsSecondary.length);
        BoardState.maxLabelCount = 0;
        int n6 = 0;
        for (int n7 = 0; n7 < 7; ++n7) {
            for (n = 0; n < 14; ++n) {
                if (BoardState.cellLabels[n6] == 0) {
                    // enclosed regions are labelled starting at 63
                    floodFillLabel(BoardState.cellLabels, BoardState.maxLabelCount + 63, n, n7, false);
                    ++BoardState.maxLabelCount;
                }
                ++n6;
            }
        }
        if (BoardState.maxLabelCount > maxLabelCount && TaskScheduler.isTutorialLevel()) {
            TaskScheduler.noteAreaClosed();
        }
        BoardState.changeList.clear();
        SceneNode sceneNode3 = null;
        while ((sceneNode3 = RingList.nextNode(sceneNode3, BoardState.auxHead)) != null) {
            sceneNode3.clearFlag(4120);
            if (sceneNode3.layer.isPassable()) {
                boolean b = false;
                final int n8 = sceneNode3.bounds[0] >> 16;
                final int n9 = sceneNode3.bounds[1] >> 16;
                if (isInBounds(n8, n9) && sceneNode3.layer instanceof Action && BoardState.cellFlagsSecondary[n9 * 14 + n8] == 0) {
                    b = true;
                }
                BoardState.changeList.add(sceneNode3);
                BoardState.changeList.add(new Boolean(b));
                if (b) {
                    sceneNode3.setFlag(4096);
                    sceneNode3.alpha = Action.getTerrainType(sceneNode3);
                    if (TaskScheduler.isTutorialLevel()) {
                        final Action action = (Action)sceneNode3.layer;
                        if (action.isUpdatable()) {
                            TaskScheduler.noteArmedCaptured();
                        }
                        else {
                            switch (action.priority) {
                                case 1: {
                                    TaskScheduler.noteKindOneCaptured();
                                    break;
                                }
                                case 2: {
                                    TaskScheduler.noteKindTwoCaptured();
                                    break;
                                }
                                case 3: {
                                    TaskScheduler.noteKindThreeCaptured();
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        // the list holds (node, captured) pairs
        for (int i = 0; i < BoardState.changeList.size; i += 2) {
            final SceneNode sceneNode4 = (SceneNode)BoardState.changeList.get(i);
            final boolean b2 = (Boolean)BoardState.changeList.get(i + 1);
            if (((sceneNode4.flags ^ 0x4) & 0x4) == 0x0 ^ b2) {
                sceneNode4.flags &= 0xFFFFFFFB;
                if (b2) {
                    sceneNode4.flags |= 0x4;
                }
                final Action action2 = (Action)sceneNode4.layer;
                sceneNode4.zOrder = action2.getZOrder();
                if (b2) {
                    DebugLog.log("packet captured");
                    action2.useAbility(sceneNode4, 0);
                }
                else {
                    DebugLog.log("packet released");
                }
            }
        }
        for (int j = 0; j < BoardState.maxLabelCount; ++j) {
            BoardState.cellType[j] = (byte)computeCellType(j);
            BoardState.cellSubtype[j] = ((BoardState.cellType[j] > 0 && BoardState.cellType[j] < 4) ? ((byte)countLabelOccurrences(j)) : 1);
        }
    }
    
    private static final int countLabelOccurrences(final int n) {
        final int n2 = BoardState.limitsEleven[0];
        final int n3 = BoardState.limitsEleven[1];
        int n4 = 0;
        int n5 = 1;
        for (int n6 = BoardState.cellLabels.length, i = 0; i < n6; ++i) {
            if (BoardState.cellLabels[i] - 63 == n) {
                ++n4;
            }
            if (n5 == 1 && n4 == n2) {
                n5 = 2;
            }
            else if (n5 == 2 && n4 == n3) {
                n5 = 3;
                break;
            }
        }
        return n5;
    }
    
    public static int getMaxLabelCount() {
        return BoardState.maxLabelCount;
    }
    
    public static int getLabelAt(final int n, final int n2) {
        if (!isInBounds(n, n2)) {
            return -1;
        }
        byte b;
        if ((b = BoardState.cellLabels[n2 * 14 + n]) >= 63 && b < 127) {
            return b - 63;
        }
        return -1;
    }
    
    public static void findLabelPosition(final int[] array, final int n) {
        int n2 = 0;
        for (int i = 0; i < 7; ++i) {
            for (int j = 0; j < 14; ++j) {
                if (BoardState.cellLabels[n2] == n + 63) {
                    array[0] = j;
                    array[1] = i;
                    return;
                }
                ++n2;
            }
        }
    }
    
    public static int countActionsOfType(final int n) {
        int n2 = 0;
        SceneNode sceneNode = null;
        while ((sceneNode = RingList.nextNode(sceneNode, BoardState.auxHead)) != null) {
            if (sceneNode.layer.isPassable() && sceneNode.hasFlag(4096) && ((Action)sceneNode.layer).priority == n) {
                ++n2;
            }
        }
        return n2;
    }
    
    public static void triggerEffects(final int n) {
        for (int i = 0, first = Tables.getFirst(LevelManager.bonus); i < first; ++i) {
            int at;
            if ((at = Tables.getAt(LevelManager.bonus, i)) > 0 && Tables.getCount(at) == n) {
                for (int j = 0, first2 = Tables.getFirst(at); j < first2; ++j) {
                    GameController.scanSlot(Tables.getAt(at, j));
                }
            }
        }
    }
    
    public static void applySpecialEffects() {
        for (int i = 0, first = Tables.getFirst(LevelManager.bonus); i < first; ++i) {
            int at;
            if ((at = Tables.getAt(LevelManager.bonus, i)) > 0 && Tables.getCount(at) == 23) {
                for (int j = 0, first2 = Tables.getFirst(at); j < first2; ++j) {
                    final int at2;
                    if (Tables.getCount(at2 = Tables.getAt(at, j)) == 8) {
                        final int lookup;
                        if ((lookup = Tables.table.getValue(at2, 2)) == 35) {
                            continue;
                        }
                        final GameEntity gameEntity = (GameEntity)(Action)Tables.cells[lookup];
                        for (int orDefault = Tables.getOr(at2, 8, 1), k = 0; k < orDefault; ++k) {
                            switch (gameEntity.typeCode) {
                                case 156:
                                case 162: {
                                    BoardState.pendingEffects.push(1);
                                    break;
                                }
                                case 168: {
                                    BoardState.pendingEffects.push(0);
                                    break;
                                }
                                case 174: {
                                    BoardState.pendingEffects.push(2);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    public static boolean isInBounds(final int n, final int n2) {
        if (n < 0 || n >= 14 || n2 < 0 || n2 >= 7) {
            return false;
        }
        return true;
    }
    
    public static void selectEntity(final SceneNode sceneNode, final boolean b) {
        if (b) {
            LevelManager.startScrollX += LevelManager.startPower << 16;
        }
        if (TaskScheduler.isTutorialLevel()) {
            TaskScheduler.noteBlockRemoved();
        }
        if (sceneNode.hasFlag(2)) {
            final SceneNode sceneNode2 = sceneNode;
            sceneNode2.getBounds(GameEntity.scratchA);
            final int n = GameEntity.scratchA[0];
            final int n2 = GameEntity.scratchA[1];
            final int n3 = GameEntity.scratchA[2];
            final int n4 = GameEntity.scratchA[3];
            SceneNode sceneNode3 = null;
            while ((sceneNode3 = RingList.nextNode(sceneNode3, BoardState.auxHead)) != null) {
                if (sceneNode3.layer.isPassable()) {
                    final Action action = (Action)sceneNode3.layer;
                    sceneNode3.getBounds(GameEntity.scratchB);
                    final int n5 = GameEntity.scratchB[0];
                    final int n6 = GameEntity.scratchB[1];
                    final int n7 = GameEntity.scratchB[2];
                    final int n8 = GameEntity.scratchB[3];
                    if (((n5 < n && n5 + n7 >= n) || (n5 <= n + n3 && n5 + n7 > n + n3)) & n6 + n8 > n2 && n6 < n2 + n4) {
                        action.moveSteps(sceneNode3, 0, false);
                    }
                }
            }
            EffectManager.setupEffects(sceneNode2);
            refreshOccupancy();
            BoardState.floodQueue.clear();
            final int n9 = sceneNode2.bounds[0] >> 16;
            final int n10 = sceneNode2.bounds[1] >> 16;
            if (n9 > 0 && BoardState.occupancy[n9 - 1][n10] != null) {
                BoardState.floodQueue.add(new int[] { n9 - 1, n10 });
            }
            if (n10 > 0 && BoardState.occupancy[n9][n10 - 1] != null) {
                BoardState.floodQueue.add(new int[] { n9, n10 - 1 });
            }
            if (n9 < 13 && BoardState.occupancy[n9 + 1][n10] != null) {
                BoardState.floodQueue.add(new int[] { n9 + 1, n10 });
            }
            if (n10 < 6 && BoardState.occupancy[n9][n10 + 1] != null) {
                BoardState.floodQueue.add(new int[] { n9, n10 + 1 });
            }
            // give each neighbouring cell its own group id
            for (int n11 = 0; n11 < BoardState.floodQueue.size; ++n11) {
                final int intValue = ((int[])BoardState.floodQueue.get(n11))[0];
                final int intValue2 = ((int[])BoardState.floodQueue.get(n11))[1];
                BoardState.occupancy[intValue][intValue2].frameIndex = ++BoardState.labelCounter;
                if (BoardState.labelCounter > 1073741824) {
                    BoardState.labelCounter = 2;
                }
            }
            final IntStack intStack = new IntStack();
            while (BoardState.floodQueue.size > 0) {
                final int[] array = (int[])BoardState.floodQueue.pop();
                final int[][] array6;
                for (int length = (array6 = new int[][] { { -1, 0 }, { 1, 0 }, { 0, -1 }, { 0, 1 } }).length, n15 = 0; n15 < length; ++n15) {
                    final int n16 = array[0] + array6[n15][0];
                    final int n17 = array[1] + array6[n15][1];
                    SceneNode sceneNode4 = null;
                    if (isInBounds(n16, n17)) {
                        sceneNode4 = BoardState.occupancy[n16][n17];
                    }
                    if (((n16 != n9 || n17 != n10) && n16 >= 0 && n16 < 14 && n17 >= 0 && n17 < 7 && sceneNode4 != null && sceneNode4.frameIndex != BoardState.occupancy[array[0]][array[1]].frameIndex)) {
                        BoardState.floodQueue.add(new int[] { n16, n17 });
                        sceneNode4.frameIndex = BoardState.occupancy[array[0]][array[1]].frameIndex;
                        sceneNode4.clearFlag(2);
                    }
                }
                final SceneNode sceneNode5;
                (sceneNode5 = BoardState.occupancy[array[0]][array[1]]).clearFlag(2);
                // groups touching the bottom row or an anchoring tile stay supported
                if (array[1] == 6 || sceneNode5.hasFlag(16384) || sceneNode5.layer instanceof ScoreBonus || sceneNode5.layer instanceof AnimatedBanner) {
                    intStack.push(sceneNode5.frameIndex);
                }
            }
            if (intStack.size() > 0) {
                for (int n18 = 0; n18 < 14; ++n18) {
                    for (int n19 = 0; n19 < 7; ++n19) {
                        final SceneNode sceneNode6;
                        if ((sceneNode6 = BoardState.occupancy[n18][n19]) != null) {
                            for (int size = intStack.size(), n20 = 0; n20 < size; ++n20) {
                                if (sceneNode6.frameIndex == intStack.get(n20)) {
                                    sceneNode6.setFlag(2);
                                }
                            }
                        }
                    }
                }
            }
            SceneNode sceneNode7 = null;
            while ((sceneNode7 = RingList.nextNode(sceneNode7, BoardState.auxHead)) != null) {
                if (sceneNode7.layer.isPassable() && sceneNode7.nextSibling == sceneNode2) {
                    Action.clearTarget(sceneNode7);
                }
            }
            if (TaskScheduler.isTutorialLevel()) {
                TaskScheduler.removeMarksOf(sceneNode2);
            }
            RingList.unlink(sceneNode2);
            RingList.release(sceneNode2);
            refreshOccupancy();
            if (!GameScreen.pointerInput) {
                boolean selecting = false;
                if (GameController.cursorState == 2) {
                    selecting = (getLabelAt(GameController.cursorPos[0], GameController.cursorPos[1]) == -1);
                }
                else if (GameController.cursorState == 1 || GameController.cursorState == 3) {
                    selecting = (BoardState.occupancy[GameController.cursorPos[0]][GameController.cursorPos[1]] == null);
                }
                if (selecting) {
                    GameController.cursorState = 0;
                    GameController.selecting = false;
                }
            }
            else {
                GameController.updateStatus(null);
            }
        }
        else {
            final SceneNode sceneNode8 = sceneNode;
            SceneNode sceneNode9 = null;
            while ((sceneNode9 = RingList.nextNode(sceneNode9, BoardState.auxHead)) != null) {
                if (sceneNode9.layer.isPassable() && sceneNode9.nextSibling == sceneNode8) {
                    Action.clearTarget(sceneNode9);
                }
            }
            if (TaskScheduler.isTutorialLevel()) {
                TaskScheduler.removeMarksOf(sceneNode8);
            }
            RingList.unlink(sceneNode8);
            RingList.release(sceneNode8);
            refreshOccupancy();
            if (!GameScreen.pointerInput) {
                boolean selecting2 = false;
                if (GameController.cursorState == 2) {
                    selecting2 = (getLabelAt(GameController.cursorPos[0], GameController.cursorPos[1]) == -1);
                }
                else if (GameController.cursorState == 1 || GameController.cursorState == 3) {
                    selecting2 = (BoardState.occupancy[GameController.cursorPos[0]][GameController.cursorPos[1]] == null);
                }
                if (selecting2) {
                    GameController.cursorState = 0;
                    GameController.selecting = false;
                }
            }
            else {
                GameController.updateStatus(null);
            }
        }
    }
    
    public static void activateLabel(final int n) {
        if (n != 0) {
            SceneNode sceneNode = null;
            while ((sceneNode = nextEntity(sceneNode)) != null) {
                if (sceneNode.frameIndex == n) {
                    sceneNode.setFlag(2);
                    relocateEntity(sceneNode, FixedPoint.round(sceneNode.bounds[0]) << 16, FixedPoint.round(sceneNode.bounds[1]) << 16);
                    sceneNode.offsets[1] = 0;
                }
            }
        }
    }
    
    public static ObjectList collectEntitiesInCell(final int n, final int n2, final ObjectList list) {
        SceneNode sceneNode = null;
        final int[] array = new int[4];
        while ((sceneNode = nextEntity(sceneNode)) != null) {
            GameEntity.applyArray(sceneNode, array);
            final int n3 = array[0];
            final int n4 = array[1];
            final int n5 = array[2];
            final int n6 = array[3];
            if (((n3 >> 16 == n && n4 >> 16 == n2) || (n3 + n5 - 1 >> 16 == n && n4 + n6 - 1 >> 16 == n2)) && !sceneNode.layer.isPassable()) {
                list.add(sceneNode);
            }
        }
        return list;
    }
    
    public static ObjectList collectEntitiesInColumn(final int n, final ObjectList list) {
        SceneNode sceneNode = null;
        final int[] array = new int[4];
        while ((sceneNode = nextEntity(sceneNode)) != null) {
            GameEntity.applyArray(sceneNode, array);
            final int n2 = array[0];
            final int n3 = array[1];
            final int n4 = array[2];
            final int n5 = array[3];
            if ((n2 + n4 - 1 >> 16 >= n && n2 >> 16 <= n + 1 - 1) && (n3 + n5 - 1 >> 16 >= 0 && n3 >> 16 <= 0 + 2 - 1) && !sceneNode.layer.isPassable()) {
                list.add(sceneNode);
            }
        }
        return list;
    }
    
    public static SceneNode getEntityAt(final int n, final int n2) {
        SceneNode sceneNode = null;
        if (isInBounds(n, n2)) {
            sceneNode = BoardState.occupancy[n][n2];
        }
        return sceneNode;
    }
    
    private static int floodFillLabel(final byte[] array, final int n, int n2, int index, final boolean b) {
        final int n3 = array.length / 14;
        BoardState.fillStack.clear();
        BoardState.fillStack.push(n2);
        BoardState.fillStack.push(index);
        int n4 = 0;
        while (BoardState.fillStack.size() > 0) {
            final int pop = BoardState.fillStack.pop();
            final int pop2 = BoardState.fillStack.pop();
            if (array[pop2 * 14 + pop] != n) {
                ++n4;
                // opposite-side bit index for each direction
                final int[] array2 = { 4, 6, 0, 2 };
                for (int n5 = 0; n5 < 8; n5 += 2) {
                    final int n9 = pop + BoardState.neighbourOffsets[n5];
                    final int n10 = pop2 + BoardState.neighbourOffsets[n5 + 1];
                    final int n6 = array2[n5 >> 1];
                    if (n9 >= 0 && n9 < 14 && n10 >= 0 && n10 < n3) {
                        int n7 = 0;
                        int n8 = 0;
                        if (b) {
                            if ((array[pop2 * 14 + pop] & 1 << (n5 >> 1)) == 0x0 && array[pop2 * 14 + pop] != 0) {
                                n7 = 0;
                            }
                            else {
                                n7 = 1;
                            }
                            if ((array[n10 * 14 + n9] & 1 << (n6 >> 1)) == 0x0 && array[n10 * 14 + n9] != 0) {
                                n8 = 0;
                            }
                            else {
                                n8 = 1;
                            }
                        }
                        if ((n7 | ((array[pop2 * 14 + pop] == 0) ? 1 : 0)) != 0 && (n8 | ((array[n10 * 14 + n9] == 0) ? 1 : 0)) != 0 && array[n10 * 14 + n9] != n) {
                            BoardState.fillStack.push(n9);
                            BoardState.fillStack.push(n10);
                        }
                    }
                }
                array[pop2 * 14 + pop] = (byte)n;
            }
        }
        return n4;
    }
    
    public static int getStageCounter() {
        return BoardState.stageCounter;
    }
    
    public static int getCellType(final int n) {
        return BoardState.cellType[n];
    }
    
    public static int getCellSubtype(final int n) {
        return BoardState.cellSubtype[n];
    }
    
    private static int computeCellType(final int n) {
        if (countEntitiesWithLabel(n) <= 0) {
            return -1;
        }
        int n2 = 1;
        int type = -1;
        SceneNode sceneNode = null;
        while ((sceneNode = RingList.nextNode(sceneNode, BoardState.auxHead)) != null) {
            if (sceneNode.layer.isPassable() && sceneNode.hasFlag(4) && sceneNode.alpha != -1 && sceneNode.alpha - 63 == n) {
                final Action action = (Action)sceneNode.layer;
                if (n2 != 0) {
                    n2 = 0;
                    type = action.priority;
                }
                else {
                    if (action.priority != type) {
                        return -1;
                    }
                    continue;
                }
            }
        }
        return type;
    }
    
    public static int countEntitiesWithLabel(final int n) {
        int n2 = 0;
        SceneNode sceneNode = null;
        while ((sceneNode = RingList.nextNode(sceneNode, BoardState.auxHead)) != null) {
            if (sceneNode.layer.isPassable() && sceneNode.hasFlag(4) && sceneNode.alpha != -1 && sceneNode.alpha - 63 == n) {
                ++n2;
            }
        }
        return n2;
    }
}
