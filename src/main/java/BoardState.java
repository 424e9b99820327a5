/**
 * Keeps the whole play field in static state. The field is a 14-column by 7-row grid in 16.16
 * fixed-point coordinates, with entities linked into ring lists hung off per-cell sentinels, plus
 * a separate packet ring and a ring for the board node. initBoard must run first: it builds the
 * sentinels, resets the grids and loads the tuning tables. refreshOccupancy rebuilds the derived
 * state: it fills occupancy from entities with flag 2, flood-fills from cell (1,0) to find cut-off
 * empty cells, labels each enclosed area, marks packets caught inside and derives each area's kind
 * and tier. destroyEntity removes a block, re-checks which neighbouring groups stay supported, and
 * calls refreshOccupancy again.
 */
public final class BoardState {
    /**
     * Unit steps per direction index: 0 is +x, 1 is +y, 2 is -x, 3 is -y. y grows toward the
     * bottom row 6, as the stack height and bottom-row anchoring below show.
     */
    private static int[][] directions = { { 1, 0 }, { 0, 1 }, { -1, 0 }, { 0, -1 } };
    
    /**
     * Head of the ring holding the board node created in initBoard; nextEntity visits this ring
     * last, after every cell sentinel.
     */
    private static SceneNode boardHead;
    /**
     * Head of the separate packet ring. nextEntity never reaches it, so packets are walked with
     * RingList.nextNode from this head.
     */
    public static SceneNode packetHead;
    /**
     * Indexed [row][col]. Row 0 holds nodes above the board (see createAboveBoard) and rows 1 to 7
     * hold board rows 0 to 6, so board row r lives at index r + 1.
     */
    private static SceneNode[][] rowSentinels;
    /**
     * Indexed [col][row], the reverse of rowSentinels. It is only rebuilt by refreshOccupancy and
     * cleared by initBoard, so it can lag behind moves made since.
     */
    public static SceneNode[][] occupancy;
    /**
     * Queue of {col, row} arrays used by destroyEntity while regrouping the blocks around a
     * removed one.
     */
    private static ObjectList floodQueue;
    /**
     * Row-major, cell = row * 14 + col. It holds 0 for empty, 127 for a solid cell, or a
     * MarkerTile's level.
     */
    private static byte[] wallGrid;
    /**
     * Copy of wallGrid in which the outside fill has written 127, so a 0 left here means an
     * enclosed empty cell.
     */
    public static byte[] outsideGrid;
    /**
     * Copy of outsideGrid in which each enclosed cell holds 63 plus its area index.
     */
    public static byte[] cellLabels;
    /**
     * Source of fresh group ids for destroyEntity; it starts at 2 and wraps back to 2 once past
     * 2^30, so the int never overflows.
     */
    private static int groupCounter;
    /**
     * Scratch list reused by updateEntities; it must be empty between calls, which updateEntities
     * ensures by clearing it on exit.
     */
    private static ObjectList updateList;
    /**
     * Alternating (packet node, Boolean enclosed) entries filled by refreshOccupancy.
     */
    private static ObjectList captureChanges;
    /**
     * Number of rows from the bottom up to the highest occupied cell, at least 1; a block in row 0
     * gives 7.
     */
    private static int stackHeight;
    private static int occupiedCount;
    public static int currentPhase;
    public static int floorY;
    /**
     * Indexed by area index. areaKinds holds the single priority shared by an area's captured
     * packets or -1, and areaTiers holds 1 to 3 by area size.
     */
    private static byte[] areaKinds;
    private static byte[] areaTiers;
    public static IntList incomingIcons;
    /**
     * Loaded from resource table 11; only entries 0 and 1 are read, as the cell counts for tier 2
     * and tier 3.
     */
    private static int[] tierThresholds;
    public static int[] crossHalfLengths;
    public static int[] blockDelays;
    public static int[] pulseColors;
    public static int[] blastRadii;
    /**
     * Parallel lists for updateEntities: the sort key -y and the entity's slot in updateList.
     */
    private static IntList sortKeys;
    private static IntList sortIndices;
    private static int areaCount;
    private static ObjectList coreList;
    /**
     * Same step order as directions, flattened into (dx, dy) pairs for floodFill.
     */
    private static int[] neighbourOffsets;
    /**
     * Flat FIFO of x, y values for floodFill; each queued cell takes two slots.
     */
    private static IntList fillQueue;
    
    static {
        BoardState.rowSentinels = new SceneNode[8][14];
        BoardState.occupancy = new SceneNode[14][7];
        BoardState.floodQueue = new ObjectList();
        BoardState.wallGrid = new byte[98];
        BoardState.outsideGrid = new byte[98];
        BoardState.cellLabels = new byte[98];
        BoardState.groupCounter = 2;
        BoardState.updateList = new ObjectList();
        new ObjectList();
        new ObjectList();
        new IntList();
        BoardState.captureChanges = new ObjectList();
        BoardState.areaKinds = new byte[60];
        BoardState.areaTiers = new byte[60];
        BoardState.incomingIcons = new IntList();
        BoardState.sortKeys = new IntList();
        BoardState.sortIndices = new IntList();
        BoardState.coreList = new ObjectList();
        BoardState.neighbourOffsets = new int[] { 1, 0, 0, 1, -1, 0, 0, -1 };
        BoardState.fillQueue = new IntList();
    }
    
    /**
     * Resets the board for a new level. Every grid cell starts at 127, so getLabelAt reports no
     * area until refreshOccupancy runs. The head sentinels get state -1, which is how nextEntity
     * and nextOnGrid recognise the end of a walk.
     */
    public static void initBoard() {
        boardHead = new SceneNode(RingList.sentinelLayer);
        packetHead = new SceneNode(RingList.sentinelLayer);
        floodQueue.clear();
        int cell = 0;
        for (int i = 0; i < 7; ++i) {
            for (int j = 0; j < 14; ++j) {
                BoardState.wallGrid[cell] = Byte.MAX_VALUE;
                BoardState.outsideGrid[cell] = Byte.MAX_VALUE;
                BoardState.cellLabels[cell] = Byte.MAX_VALUE;
                BoardState.occupancy[j][i] = null;
                ++cell;
            }
        }
        LevelManager.activeObjects.clear();
        LevelManager.targetCells.clear();
        // The tuning tables are reloaded on every init.
        BoardState.tierThresholds = ResourceLoader.readIntTable(11);
        BoardState.crossHalfLengths = ResourceLoader.readIntTable(10);
        BoardState.blockDelays = ResourceLoader.readIntTable(9);
        BoardState.pulseColors = ResourceLoader.readIntTable(13);
        BoardState.blastRadii = ResourceLoader.readIntTable(8);
        BoardState.currentPhase = 1;
        BoardState.boardHead.state = -1;
        BoardState.packetHead.state = -1;
        for (int i = 0; i < 8; ++i) {
            for (int j = 0; j < 14; ++j) {
                BoardState.rowSentinels[i][j] = new SceneNode(RingList.sentinelLayer);
                // sentinel state packs the column in the high half and the row in the low half
                BoardState.rowSentinels[i][j].state = (j << 16 | (i & 0xFFFF));
            }
        }
        // The board's own node goes in the boardHead ring; its bounds take the position
        // GameEntity.getBounds reports, and that top edge becomes floorY.
        SceneNode boardNode = RingList.acquire();
        new BoundsLayer().init(boardNode);
        RingList.insertAfter(BoardState.boardHead, boardNode);
        int[] rect = new int[4];
        GameEntity.getBounds(boardNode, rect);
        boardNode.bounds[0] = rect[0];
        boardNode.bounds[1] = rect[1];
        BoardState.floorY = rect[1];
        // refreshOccupancy raises stackHeight from 1 and fires trigger 28 when it grows, so this
        // value sets the first comparison.
        BoardState.stackHeight = 1;
        BoardState.occupiedCount = 0;
        TutorialHints.restart();
    }
    
    /**
     * Runs one frame of updates: first every node reached by nextEntity, ordered by y through the
     * sort keys, then every packet. Both passes snapshot the nodes into updateList before calling
     * onUpdate, so updates that unlink, move or release nodes don't disturb the ring walks.
     */
    public static void updateEntities() {
        BoardState.sortKeys.clear();
        BoardState.sortIndices.clear();
        SceneNode node = null;
        int index = 0;
        while ((node = nextEntity(node)) != null) {
            BoardState.updateList.add(node);
            node.clearFlag(512);
            BoardState.sortKeys.push(-node.bounds[1]);
            BoardState.sortIndices.push(index++);
        }
        // Sorts the -y keys and carries sortIndices along, so sortIndices.get(j) names the
        // updateList slot for the j-th key.
        QuickSort.sortRange(BoardState.sortKeys.data[1], BoardState.sortIndices.data[1], 0, BoardState.sortKeys.size() - 1);
        // Entities with flag 16384 get flag 2 before any update runs, so every onUpdate this frame
        // already sees them as set.
        for (int i = 0; i < BoardState.updateList.size; ++i) {
            SceneNode updated;
            if ((updated = (SceneNode)BoardState.updateList.get(i)).hasFlag(16384)) {
                updated.setFlag(2);
            }
        }
        int j = BoardState.updateList.size;
        // Walked from the last sorted slot down; passable entities get no update in this pass.
        while (--j >= 0) {
            SceneNode updated;
            if (!(updated = (SceneNode)BoardState.updateList.get(BoardState.sortIndices.get(j))).entity.isPassable()) {
                updated.entity.onUpdate(updated);
            }
        }
        BoardState.updateList.clear();
        SceneNode packet = null;
        // The packet snapshot is taken after the grid pass, so packets created during grid updates
        // are also updated this frame.
        while ((packet = RingList.nextNode(packet, BoardState.packetHead)) != null) {
            BoardState.updateList.add(packet);
        }
        int i = BoardState.updateList.size;
        while (--i >= 0) {
            SceneNode listed;
            (listed = (SceneNode)BoardState.updateList.get(i)).entity.onUpdate(listed);
        }
        BoardState.updateList.clear();
    }
    
    /**
     * Returns the shared coreList, refilled on each call, so a caller must not keep it across
     * calls. It holds every Core node reachable by nextEntity; packets are excluded.
     */
    public static ObjectList findCores() {
        BoardState.coreList.clear();
        SceneNode sceneNode = null;
        while ((sceneNode = nextEntity(sceneNode)) != null) {
            if (sceneNode.entity instanceof Core) {
                BoardState.coreList.add(sceneNode);
            }
        }
        return BoardState.coreList;
    }
    
    /**
     * Creates a node one cell above the board: y 0xFFFF0000 is -1.0 in 16.16. It is linked into
     * sentinel row 0 at column x >> 16, which is not clamped, so x must lie within columns 0 to
     * 13.
     */
    public static SceneNode createAboveBoard(final int x) {
        SceneNode sceneNode;
        (sceneNode = RingList.acquire()).bounds[0] = x;
        sceneNode.bounds[1] = 0xFFFF0000;
        RingList.insertAfter(BoardState.rowSentinels[0][x >> 16], sceneNode);
        return sceneNode;
    }
    
    /**
     * Packets go in the packet ring rather than a cell ring, so their moves never need relinking.
     */
    public static SceneNode createPacket(final int x, final int y) {
        SceneNode sceneNode;
        (sceneNode = RingList.acquire()).bounds[0] = x;
        sceneNode.bounds[1] = y;
        RingList.insertAfter(BoardState.packetHead, sceneNode);
        return sceneNode;
    }
    
    /**
     * Moves along directions[direction] without relinking the node to a new cell ring; use
     * relocateEntity or moveY when the cell can change. Example: direction 2 with distance 0x8000
     * subtracts half a cell from x.
     */
    public static void moveByDirection(final SceneNode sceneNode, final int direction, final int distance) {
        final int dx = BoardState.directions[direction][0] * distance;
        final int dy = BoardState.directions[direction][1] * distance;
        sceneNode.bounds[0] += dx;
        sceneNode.bounds[1] += dy;
    }
    
    /**
     * Unlike translate and moveByDirection, this goes through relocateEntity, so the cell ring
     * follows the new y.
     */
    public static void moveY(final SceneNode sceneNode, final int dy) {
        relocateEntity(sceneNode, sceneNode.bounds[0], sceneNode.bounds[1] + dy);
    }
    
    /**
     * Shifts bounds only; the node stays in its current cell ring.
     */
    public static void translate(final SceneNode sceneNode, final int dx, final int dy) {
        sceneNode.bounds[0] += dx;
        sceneNode.bounds[1] += dy;
    }
    
    /**
     * Always relinks and sets flag 256, even if the cell is unchanged. The cell is clamped, so an
     * x of -0x10000 links into column 0 while bounds keep -1.0.
     */
    public static void placeEntity(final SceneNode sceneNode, final int x, final int y) {
        RingList.unlink(sceneNode);
        final int col = MathUtil.clamp(x >> 16, 0, 13);
        final int row = MathUtil.clamp(y >> 16, 0, 6);
        RingList.insertAfter(BoardState.rowSentinels[row + 1][col], sceneNode);
        sceneNode.setFlag(256);
        sceneNode.bounds[0] = x;
        sceneNode.bounds[1] = y;
    }
    
    /**
     * Like placeEntity, but skips the relink when the cell is unchanged. Example: moving x from
     * 0x00030000 to 0x0003C000 stays in column 3, so only bounds change; moving to 0x00040000
     * relinks into column 4 and sets flag 256.
     */
    public static void relocateEntity(final SceneNode sceneNode, final int x, final int y) {
        // only relink when the integer cell (upper 16 bits) changes
        if (((sceneNode.bounds[0] ^ x | (sceneNode.bounds[1] ^ y)) & 0xFFFF0000) != 0x0) {
            RingList.unlink(sceneNode);
            final int col = MathUtil.clamp(x >> 16, 0, 13);
            final int row = MathUtil.clamp(y >> 16, 0, 6);
            RingList.insertAfter(BoardState.rowSentinels[row + 1][col], sceneNode);
            sceneNode.setFlag(256);
        }
        sceneNode.bounds[0] = x;
        sceneNode.bounds[1] = y;
    }
    
    /**
     * Unlinks and releases the node at once. It touches no occupancy, packets or cursor, so
     * occupancy keeps pointing at the node until the next refreshOccupancy.
     */
    public static void removeEntity(final SceneNode sceneNode) {
        if (TutorialHints.isTutorialLevel()) {
            TutorialHints.removeMarksOf(sceneNode);
        }
        RingList.unlink(sceneNode);
        RingList.release(sceneNode);
    }
    
    /**
     * Walks every node outside the packet ring: pass null to start and the previous result to
     * continue. On reaching a cell sentinel it reads that sentinel's column and row and moves to
     * the previous column, wrapping from column 0 to column 13 of the row above. The order runs
     * from sentinel row 7 column 13 to row 0 column 0, then the boardHead ring, whose head returns
     * null.
     */
    public static SceneNode nextEntity(final SceneNode sceneNode) {
        int col;
        int row;
        if (sceneNode == null) {
            col = 0;
            // Column 0 with row 8 makes the first decrement wrap straight to row 7, column 13.
            row = 8;
        }
        else {
            final SceneNode parent;
            if ((parent = sceneNode.next).entity != RingList.sentinelLayer) {
                return parent;
            }
            // Only the two head sentinels carry a negative state, so this marks the end of the
            // boardHead ring.
            if (parent.state < 0) {
                return null;
            }
            col = (parent.state >> 16);
            // The (short) cast recovers the row from the low 16 bits.
            row = (short)parent.state;
        }
        SceneNode next;
        do {
            if (--col < 0) {
                col = 13;
                if (--row < 0) {
                    final SceneNode boardEntity;
                    if ((boardEntity = BoardState.boardHead.next).entity != RingList.sentinelLayer) {
                        return boardEntity;
                    }
                    return null;
                }
            }
        } while ((next = BoardState.rowSentinels[row][col].next).entity == RingList.sentinelLayer);
        return next;
    }
    
    /**
     * Like nextEntity, but limited to a window around sceneNode's cell before falling through to
     * the boardHead ring. The window is sentinel rows centerRow+2 down to centerRow-3 and columns
     * min(centerCol+2, 13) down to centerCol-3, cut at 0. Example: a centre at column 5, row 3
     * scans sentinel rows 5 to 0 and columns 7 to 2.
     */
    public static SceneNode nextOnGrid(final SceneNode sceneNode, final SceneNode previous) {
        final int centerCol = sceneNode.bounds[0] >> 16;
        final int centerRow = sceneNode.bounds[1] >> 16;
        int col;
        int row;
        if (previous == null) {
            col = 0;
            // As in nextEntity, col 0 forces an immediate wrap, so the first row scanned is one
            // below this value.
            row = MathUtil.min(centerRow + 3, 8);
        }
        else {
            final SceneNode parent;
            if ((parent = previous.next).entity != RingList.sentinelLayer) {
                return parent;
            }
            if (parent.state < 0) {
                return null;
            }
            col = (parent.state >> 16);
            row = (short)parent.state;
        }
        SceneNode next;
        do {
            if (--col < 0 || col < centerCol - 3) {
                col = MathUtil.min(centerCol + 2, 13);
                if (--row < 0 || row < centerRow - 3) {
                    final SceneNode boardEntity;
                    if ((boardEntity = BoardState.boardHead.next).entity != RingList.sentinelLayer) {
                        return boardEntity;
                    }
                    return null;
                }
            }
        } while ((next = BoardState.rowSentinels[row][col].next).entity == RingList.sentinelLayer);
        return next;
    }
    
    /**
     * Rebuilds all derived grid state from the entity rings. Each step reads the one before:
     * occupancy and stackHeight first, then wallGrid from occupancy, then the outside fill, area
     * labels, packet capture, and finally area kinds and tiers.
     */
    public static void refreshOccupancy() {
        int inner;
        for (int i = 0; i < 14; ++i) {
            for (inner = 0; inner < 7; ++inner) {
                BoardState.occupancy[i][inner] = null;
            }
        }
        final int oldHeight = BoardState.stackHeight;
        BoardState.stackHeight = 1;
        BoardState.occupiedCount = 0;
        SceneNode node = null;
        while ((node = nextEntity(node)) != null) {
            // Only entities with flag 2 count as occupying a cell; a later entity in the same cell
            // overwrites an earlier one.
            if (node.hasFlag(2)) {
                final int col = node.bounds[0] >> 16;
                final int row = node.bounds[1] >> 16;
                if (isInBounds(col, row)) {
                    BoardState.occupancy[col][row] = node;
                    // Example: a block in row 4 gives 6 - 4 + 1 = 3.
                    BoardState.stackHeight = MathUtil.max(BoardState.stackHeight, 6 - row + 1);
                    ++BoardState.occupiedCount;
                }
            }
        }
        // Trigger event 28 fires only when the stack grew since the last rebuild, never when it
        // shrinks.
        if (oldHeight < BoardState.stackHeight) {
            runTriggers(28);
        }
        final int oldAreaCount = BoardState.areaCount;
        int cell = 0;
        for (int row = 0; row < 7; ++row) {
            for (inner = 0; inner < 14; ++inner) {
                final SceneNode occupant = BoardState.occupancy[inner][row];
                // MarkerTile cells hold their level instead of 127, and level 0 is turned back
                // into 127 so the cell stays nonzero.
                BoardState.wallGrid[cell] = (byte)((occupant != null && (occupant.hasFlag(2) || occupant.hasFlag(16384))) ? 127 : 0);
                if (BoardState.wallGrid[cell] != 0 && occupant.entity instanceof MarkerTile) {
                    BoardState.wallGrid[cell] = (byte)((MarkerTile)occupant.entity).level;
                    if (BoardState.wallGrid[cell] == 0) {
                        BoardState.wallGrid[cell] = Byte.MAX_VALUE;
                    }
                }
                ++cell;
            }
        }
        Platform.arraycopy(BoardState.wallGrid, 0, BoardState.outsideGrid, 0, BoardState.wallGrid.length);
        floodFill(BoardState.wallGrid, 127, 1, 0, true);
        // A plain fill from cell (1,0) moves only between cells holding 0. Every empty cell
        // connected to (1,0) becomes 127, and any 0 left afterwards is cut off from it. If (1,0)
        // itself is occupied, nothing spreads and every empty cell counts as enclosed.
        floodFill(BoardState.outsideGrid, 127, 1, 0, false);
        Platform.arraycopy(BoardState.outsideGrid, 0, BoardState.cellLabels, 0, BoardState.outsideGrid.length);
        BoardState.areaCount = 0;
        int labelCell = 0;
        for (int row = 0; row < 7; ++row) {
            for (inner = 0; inner < 14; ++inner) {
                // Each remaining 0 starts a new area, numbered in reading order. Example: pockets
                // whose first cells are (3,2) and (9,4) get 63 and 64, which getLabelAt reports as
                // 0 and 1.
                if (BoardState.cellLabels[labelCell] == 0) {
                    // enclosed regions are labelled starting at 63
                    floodFill(BoardState.cellLabels, BoardState.areaCount + 63, inner, row, false);
                    ++BoardState.areaCount;
                }
                ++labelCell;
            }
        }
        // The tutorial hint fires only when the number of areas grew.
        if (BoardState.areaCount > oldAreaCount && TutorialHints.isTutorialLevel()) {
            TutorialHints.noteAreaClosed();
        }
        BoardState.captureChanges.clear();
        SceneNode packet = null;
        while ((packet = RingList.nextNode(packet, BoardState.packetHead)) != null) {
            // Clears 4096 (with 8 and 16) on every packet, so flag 4096 reflects only this
            // rebuild.
            packet.clearFlag(4120);
            if (packet.entity.isPassable()) {
                boolean enclosed = false;
                final int col = packet.bounds[0] >> 16;
                final int row = packet.bounds[1] >> 16;
                // A packet counts as enclosed only if it is a Sentinel inside the grid on a cell
                // the outside fill left at 0. Passable packets that are not enclosed are still
                // recorded with false, so the next loop can release them.
                if (isInBounds(col, row) && packet.entity instanceof Sentinel && BoardState.outsideGrid[row * 14 + col] == 0) {
                    enclosed = true;
                }
                BoardState.captureChanges.add(packet);
                BoardState.captureChanges.add(new Boolean(enclosed));
                if (enclosed) {
                    packet.setFlag(4096);
                    // The stored cellLabel is the raw grid byte, which is why readers subtract 63.
                    packet.cellLabel = Sentinel.getCellLabel(packet);
                    if (TutorialHints.isTutorialLevel()) {
                        final Sentinel action = (Sentinel)packet.entity;
                        if (action.isUpdatable()) {
                            TutorialHints.noteArmedCaptured();
                        }
                        else {
                            switch (action.priority) {
                                case 1: {
                                    TutorialHints.noteKindOneCaptured();
                                    break;
                                }
                                case 2: {
                                    TutorialHints.noteKindTwoCaptured();
                                    break;
                                }
                                case 3: {
                                    TutorialHints.noteKindThreeCaptured();
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        // the list holds (node, captured) pairs
        for (int i = 0; i < BoardState.captureChanges.size; i += 2) {
            final SceneNode changed = (SceneNode)BoardState.captureChanges.get(i);
            final boolean captured = (Boolean)BoardState.captureChanges.get(i + 1);
            // Java binds == before ^, so this reads (flag 4 is set) ^ captured: true only when the
            // stored capture bit differs from this rebuild's result. Example: flag 4 clear and
            // captured true gives false ^ true, a capture; flag 4 set and captured true gives no
            // change.
            if (((changed.flags ^ 0x4) & 0x4) == 0x0 ^ captured) {
                changed.flags &= 0xFFFFFFFB;
                if (captured) {
                    changed.flags |= 0x4;
                }
                final Sentinel action = (Sentinel)changed.entity;
                // countdown is reset on both capture and release; slot 0 runs only on capture.
                changed.countdown = action.getZOrder();
                if (captured) {
                    DebugLog.log("packet captured");
                    action.runSlot(changed, 0);
                }
                else {
                    DebugLog.log("packet released");
                }
            }
        }
        // Kinds are recomputed for the current areaCount only, so slots above it keep values from
        // earlier rebuilds. Tier is computed only for kinds 1 to 3; any other kind gets tier 1.
        for (int j = 0; j < BoardState.areaCount; ++j) {
            BoardState.areaKinds[j] = (byte)computeAreaKind(j);
            BoardState.areaTiers[j] = ((BoardState.areaKinds[j] > 0 && BoardState.areaKinds[j] < 4) ? ((byte)computeAreaTier(j)) : 1);
        }
    }
    
    /**
     * Counts the cells labelled with this area. It returns 2 once the count reaches
     * tierThresholds[0], or 3 once it then reaches tierThresholds[1], stopping early at 3;
     * otherwise it returns 1. The equality tests work because the count rises one at a time.
     * Example: if the table held 4 and 8, an area of 6 cells gives tier 2 and one of 9 cells gives
     * tier 3.
     */
    private static final int computeAreaTier(final int label) {
        final int tier2Size = BoardState.tierThresholds[0];
        final int tier3Size = BoardState.tierThresholds[1];
        int cells = 0;
        int tier = 1;
        for (int length = BoardState.cellLabels.length, i = 0; i < length; ++i) {
            if (BoardState.cellLabels[i] - 63 == label) {
                ++cells;
            }
            if (tier == 1 && cells == tier2Size) {
                tier = 2;
            }
            else if (tier == 2 && cells == tier3Size) {
                tier = 3;
                break;
            }
        }
        return tier;
    }
    
    public static int getAreaCount() {
        return BoardState.areaCount;
    }
    
    /**
     * Maps a cell to its area index. It returns -1 outside the grid or when the cell value lies
     * outside 63 to 126, such as the 127 written by the outside fill.
     */
    public static int getLabelAt(final int x, final int y) {
        if (!isInBounds(x, y)) {
            return -1;
        }
        byte label;
        if ((label = BoardState.cellLabels[y * 14 + x]) >= 63 && label < 127) {
            return label - 63;
        }
        return -1;
    }
    
    /**
     * Writes the column and row of the first cell in reading order that carries the label; if none
     * does, out is left unchanged.
     */
    public static void findLabelPosition(final int[] out, final int label) {
        int cell = 0;
        for (int i = 0; i < 7; ++i) {
            for (int j = 0; j < 14; ++j) {
                if (BoardState.cellLabels[cell] == label + 63) {
                    out[0] = j;
                    out[1] = i;
                    return;
                }
                ++cell;
            }
        }
    }
    
    /**
     * Counts by flag 4096, meaning packets found enclosed in the last refreshOccupancy, not by the
     * persistent capture flag 4.
     */
    public static int countCapturedOfKind(final int kind) {
        int count = 0;
        SceneNode sceneNode = null;
        while ((sceneNode = RingList.nextNode(sceneNode, BoardState.packetHead)) != null) {
            if (sceneNode.entity.isPassable() && sceneNode.hasFlag(4096) && ((Sentinel)sceneNode.entity).priority == kind) {
                ++count;
            }
        }
        return count;
    }
    
    /**
     * Scans LevelManager.triggers. Each positive entry whose type equals event has every one of
     * its commands passed in order to GameController.queueSpawns; zero or negative entries are
     * skipped.
     */
    public static void runTriggers(final int event) {
        for (int i = 0, triggerCount = Tables.getListLength(LevelManager.triggers); i < triggerCount; ++i) {
            int trigger;
            if ((trigger = Tables.getAt(LevelManager.triggers, i)) > 0 && Tables.getType(trigger) == event) {
                for (int j = 0, commandCount = Tables.getListLength(trigger); j < commandCount; ++j) {
                    GameController.queueSpawns(Tables.getAt(trigger, j));
                }
            }
        }
    }
    
    /**
     * Appends icon codes for the spawns listed by type-23 triggers. Each type-8 command adds as
     * many icons as its field 8 (default 1), mapped from the entity type's typeCode to 0, 1 or 2.
     * Type 35 is skipped, and other typeCodes add nothing. The list is not cleared here, so
     * repeated calls append again.
     */
    public static void queueIncomingIcons() {
        for (int i = 0, triggerCount = Tables.getListLength(LevelManager.triggers); i < triggerCount; ++i) {
            int trigger;
            if ((trigger = Tables.getAt(LevelManager.triggers, i)) > 0 && Tables.getType(trigger) == 23) {
                for (int j = 0, commandCount = Tables.getListLength(trigger); j < commandCount; ++j) {
                    final int command;
                    if (Tables.getType(command = Tables.getAt(trigger, j)) == 8) {
                        final int packetType;
                        if ((packetType = Tables.table.getValue(command, 2)) == 35) {
                            continue;
                        }
                        final GameEntity definition = (Sentinel)Tables.entityTypes[packetType];
                        for (int count = Tables.getOr(command, 8, 1), k = 0; k < count; ++k) {
                            switch (definition.typeCode) {
                                case 156:
                                case 162: {
                                    BoardState.incomingIcons.push(1);
                                    break;
                                }
                                case 168: {
                                    BoardState.incomingIcons.push(0);
                                    break;
                                }
                                case 174: {
                                    BoardState.incomingIcons.push(2);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Bounds are in whole cells, not 16.16: columns 0 to 13 and rows 0 to 6.
     */
    public static boolean isInBounds(final int x, final int y) {
        if (x < 0 || x >= 14 || y < 0 || y >= 7) {
            return false;
        }
        return true;
    }
    
    /**
     * Removes a block from the board; a refund adds blockCost to energy, shifted into 16.16. For a
     * block with flag 2, it also nudges packets touching the block's sides and recomputes support
     * for the neighbouring blocks. Only groups that reach an anchor keep flag 2; the rest drop out
     * of occupancy at the final refreshOccupancy. In both branches, followers targeting the block
     * are cleared, the node is released and the cursor is checked against the new grid.
     */
    public static void destroyEntity(final SceneNode block, final boolean refund) {
        if (refund) {
            LevelManager.energy += LevelManager.blockCost << 16;
        }
        if (TutorialHints.isTutorialLevel()) {
            TutorialHints.noteBlockRemoved();
        }
        if (block.hasFlag(2)) {
            block.getBounds(GameEntity.scratchA);
            final int left = GameEntity.scratchA[0];
            final int top = GameEntity.scratchA[1];
            final int width = GameEntity.scratchA[2];
            final int height = GameEntity.scratchA[3];
            SceneNode packet = null;
            while ((packet = RingList.nextNode(packet, BoardState.packetHead)) != null) {
                if (packet.entity.isPassable()) {
                    final Sentinel action = (Sentinel)packet.entity;
                    packet.getBounds(GameEntity.scratchB);
                    final int packetLeft = GameEntity.scratchB[0];
                    final int packetTop = GameEntity.scratchB[1];
                    final int packetWidth = GameEntity.scratchB[2];
                    final int packetHeight = GameEntity.scratchB[3];
                    // A packet counts as touching when it straddles the block's left or right edge
                    // and overlaps it vertically.
                    if (((packetLeft < left && packetLeft + packetWidth >= left) || (packetLeft <= left + width && packetLeft + packetWidth > left + width)) & packetTop + packetHeight > top && packetTop < top + height) {
                        action.moveSteps(packet, 0, false);
                    }
                }
            }
            EffectManager.setupEffects(block);
            // This rebuild runs while the block is still linked, so occupancy holds its neighbours
            // with current flags; the block's own cell is skipped in the flood below.
            refreshOccupancy();
            BoardState.floodQueue.clear();
            final int col = block.bounds[0] >> 16;
            final int row = block.bounds[1] >> 16;
            // Seeds are the up to four occupied neighbours of the removed cell.
            if (col > 0 && BoardState.occupancy[col - 1][row] != null) {
                BoardState.floodQueue.add(new int[] { col - 1, row });
            }
            if (row > 0 && BoardState.occupancy[col][row - 1] != null) {
                BoardState.floodQueue.add(new int[] { col, row - 1 });
            }
            if (col < 13 && BoardState.occupancy[col + 1][row] != null) {
                BoardState.floodQueue.add(new int[] { col + 1, row });
            }
            if (row < 6 && BoardState.occupancy[col][row + 1] != null) {
                BoardState.floodQueue.add(new int[] { col, row + 1 });
            }
            // give each neighbouring cell its own group id
            for (int i = 0; i < BoardState.floodQueue.size; ++i) {
                final int cellX = ((int[])BoardState.floodQueue.get(i))[0];
                final int cellY = ((int[])BoardState.floodQueue.get(i))[1];
                BoardState.occupancy[cellX][cellY].label = ++BoardState.groupCounter;
                if (BoardState.groupCounter > 1073741824) {
                    BoardState.groupCounter = 2;
                }
            }
            final IntList anchoredGroups = new IntList();
            // Floods across occupied cells, skipping the removed block's cell. Each reached
            // neighbour whose label differs takes the current cell's label, loses flag 2 and is
            // queued. Every visited cell loses flag 2 until the anchor pass restores it.
            while (BoardState.floodQueue.size > 0) {
                final int[] cell = (int[])BoardState.floodQueue.pop();
                final int[][] steps;
                for (int length = (steps = new int[][] { { -1, 0 }, { 1, 0 }, { 0, -1 }, { 0, 1 } }).length, d = 0; d < length; ++d) {
                    final int nx = cell[0] + steps[d][0];
                    final int ny = cell[1] + steps[d][1];
                    SceneNode neighbour = null;
                    if (isInBounds(nx, ny)) {
                        neighbour = BoardState.occupancy[nx][ny];
                    }
                    if (((nx != col || ny != row) && nx >= 0 && nx < 14 && ny >= 0 && ny < 7 && neighbour != null && neighbour.label != BoardState.occupancy[cell[0]][cell[1]].label)) {
                        BoardState.floodQueue.add(new int[] { nx, ny });
                        neighbour.label = BoardState.occupancy[cell[0]][cell[1]].label;
                        neighbour.clearFlag(2);
                    }
                }
                final SceneNode current;
                (current = BoardState.occupancy[cell[0]][cell[1]]).clearFlag(2);
                // groups touching the bottom row or an anchoring tile stay supported
                if (cell[1] == 6 || current.hasFlag(16384) || current.entity instanceof ScoreBonus || current.entity instanceof Core) {
                    anchoredGroups.push(current.label);
                }
            }
            // Restores flag 2 on every occupant whose label matches an anchored group. Example: a
            // block hanging only from the removed one keeps its cleared flag 2 and disappears from
            // occupancy at the next refreshOccupancy.
            if (anchoredGroups.size() > 0) {
                for (int x = 0; x < 14; ++x) {
                    for (int y = 0; y < 7; ++y) {
                        final SceneNode occupant;
                        if ((occupant = BoardState.occupancy[x][y]) != null) {
                            for (int size = anchoredGroups.size(), k = 0; k < size; ++k) {
                                if (occupant.label == anchoredGroups.get(k)) {
                                    occupant.setFlag(2);
                                }
                            }
                        }
                    }
                }
            }
            // Packets aiming at this block get their target cleared before the node is released.
            SceneNode follower = null;
            while ((follower = RingList.nextNode(follower, BoardState.packetHead)) != null) {
                if (follower.entity.isPassable() && follower.target == block) {
                    Sentinel.clearTarget(follower);
                }
            }
            if (TutorialHints.isTutorialLevel()) {
                TutorialHints.removeMarksOf(block);
            }
            RingList.unlink(block);
            RingList.release(block);
            // This second rebuild runs after the block is gone and now leaves out the blocks whose
            // flag 2 stayed cleared.
            refreshOccupancy();
            // When GameScreen.keyInput is false, the cursor is dropped if what it points at
            // vanished. In state 2 that means its cell is no longer inside an area; in states 1
            // and 3 it means the cell is empty. Otherwise GameController.updateCursorState handles
            // it.
            if (!GameScreen.keyInput) {
                boolean cursorLost = false;
                if (GameController.cursorState == 2) {
                    cursorLost = (getLabelAt(GameController.cursorPos[0], GameController.cursorPos[1]) == -1);
                }
                else if (GameController.cursorState == 1 || GameController.cursorState == 3) {
                    cursorLost = (BoardState.occupancy[GameController.cursorPos[0]][GameController.cursorPos[1]] == null);
                }
                if (cursorLost) {
                    GameController.cursorState = 0;
                    GameController.selecting = false;
                }
            }
            else {
                GameController.updateCursorState(null);
            }
        }
        else {
            // Without flag 2 the block takes no part in support, so only targets, tutorial marks,
            // the node itself and the cursor are handled.
            SceneNode follower = null;
            while ((follower = RingList.nextNode(follower, BoardState.packetHead)) != null) {
                if (follower.entity.isPassable() && follower.target == block) {
                    Sentinel.clearTarget(follower);
                }
            }
            if (TutorialHints.isTutorialLevel()) {
                TutorialHints.removeMarksOf(block);
            }
            RingList.unlink(block);
            RingList.release(block);
            refreshOccupancy();
            if (!GameScreen.keyInput) {
                boolean cursorLost = false;
                if (GameController.cursorState == 2) {
                    cursorLost = (getLabelAt(GameController.cursorPos[0], GameController.cursorPos[1]) == -1);
                }
                else if (GameController.cursorState == 1 || GameController.cursorState == 3) {
                    cursorLost = (BoardState.occupancy[GameController.cursorPos[0]][GameController.cursorPos[1]] == null);
                }
                if (cursorLost) {
                    GameController.cursorState = 0;
                    GameController.selecting = false;
                }
            }
            else {
                GameController.updateCursorState(null);
            }
        }
    }
    
    /**
     * Makes every entity reached by nextEntity with this label resting again. It sets flag 2,
     * snaps the position with FixedPoint.round shifted back into 16.16 and zeroes vertical
     * velocity, and relocateEntity relinks the node if snapping changed its cell. Group 0 is
     * ignored, and occupancy is not rebuilt here.
     */
    public static void settleGroup(final int group) {
        if (group != 0) {
            SceneNode sceneNode = null;
            while ((sceneNode = nextEntity(sceneNode)) != null) {
                if (sceneNode.label == group) {
                    sceneNode.setFlag(2);
                    relocateEntity(sceneNode, FixedPoint.round(sceneNode.bounds[0]) << 16, FixedPoint.round(sceneNode.bounds[1]) << 16);
                    sceneNode.velocity[1] = 0;
                }
            }
        }
    }
    
    /**
     * Appends every non-passable entity whose top-left or bottom-right corner lies in the cell;
     * earlier list contents remain. Example: left 0x20000 with width 0x20000 has corners in
     * columns 2 and 3, since 0x3FFFF >> 16 is 3.
     */
    public static ObjectList collectEntitiesInCell(final int col, final int row, final ObjectList list) {
        SceneNode sceneNode = null;
        final int[] rect = new int[4];
        while ((sceneNode = nextEntity(sceneNode)) != null) {
            GameEntity.getBounds(sceneNode, rect);
            final int left = rect[0];
            final int top = rect[1];
            final int width = rect[2];
            final int height = rect[3];
            if (((left >> 16 == col && top >> 16 == row) || (left + width - 1 >> 16 == col && top + height - 1 >> 16 == row)) && !sceneNode.entity.isPassable()) {
                list.add(sceneNode);
            }
        }
        return list;
    }
    
    /**
     * Appends every non-passable entity whose bounds overlap column col in row 0 or 1. Example:
     * left 0x28000 with width 0x10000 spans columns 2 and 3, so it matches col 2 or 3.
     */
    public static ObjectList collectEntitiesAtColumnTop(final int col, final ObjectList list) {
        SceneNode sceneNode = null;
        final int[] rect = new int[4];
        while ((sceneNode = nextEntity(sceneNode)) != null) {
            GameEntity.getBounds(sceneNode, rect);
            final int left = rect[0];
            final int top = rect[1];
            final int width = rect[2];
            final int height = rect[3];
            if ((left + width - 1 >> 16 >= col && left >> 16 <= col + 1 - 1) && (top + height - 1 >> 16 >= 0 && top >> 16 <= 0 + 2 - 1) && !sceneNode.entity.isPassable()) {
                list.add(sceneNode);
            }
        }
        return list;
    }
    
    /**
     * Returns null outside the grid or for an empty cell, reading occupancy as of the last
     * refreshOccupancy.
     */
    public static SceneNode getEntityAt(final int x, final int y) {
        SceneNode sceneNode = null;
        if (isInBounds(x, y)) {
            sceneNode = BoardState.occupancy[x][y];
        }
        return sceneNode;
    }
    
    /**
     * Breadth-first fill that writes value into every cell it reaches and returns how many it
     * wrote; rows comes from the grid length, 7 here. A step is allowed when the current cell is
     * 0, or, with useWalls, has its side bit set. The neighbour must be 0 or, with useWalls, have
     * the bit for the facing side. Cells already equal to value are never queued, and the start
     * cell is written even if nonzero.
     */
    private static int floodFill(final byte[] grid, final int value, int startX, int startY, final boolean useWalls) {
        final int rows = grid.length / 14;
        BoardState.fillQueue.clear();
        BoardState.fillQueue.push(startX);
        BoardState.fillQueue.push(startY);
        int filled = 0;
        while (BoardState.fillQueue.size() > 0) {
            final int x = BoardState.fillQueue.removeFirst();
            final int y = BoardState.fillQueue.removeFirst();
            // A cell can be queued more than once before it is written; this check turns later
            // copies into no-ops, so filled counts each cell once.
            if (grid[y * 14 + x] != value) {
                ++filled;
                // opposite-side bit index for each direction
                final int[] oppositeSide = { 4, 6, 0, 2 };
                // d steps over the (dx, dy) pairs, so d >> 1 is the direction index 0 to 3, which
                // selects the side bit.
                for (int d = 0; d < 8; d += 2) {
                    final int nx = x + BoardState.neighbourOffsets[d];
                    final int ny = y + BoardState.neighbourOffsets[d + 1];
                    final int opposite = oppositeSide[d >> 1];
                    if (nx >= 0 && nx < 14 && ny >= 0 && ny < rows) {
                        int canLeave = 0;
                        int canEnter = 0;
                        if (useWalls) {
                            if ((grid[y * 14 + x] & 1 << (d >> 1)) == 0x0 && grid[y * 14 + x] != 0) {
                                canLeave = 0;
                            }
                            else {
                                canLeave = 1;
                            }
                            if ((grid[ny * 14 + nx] & 1 << (opposite >> 1)) == 0x0 && grid[ny * 14 + nx] != 0) {
                                canEnter = 0;
                            }
                            else {
                                canEnter = 1;
                            }
                        }
                        if ((canLeave | ((grid[y * 14 + x] == 0) ? 1 : 0)) != 0 && (canEnter | ((grid[ny * 14 + nx] == 0) ? 1 : 0)) != 0 && grid[ny * 14 + nx] != value) {
                            BoardState.fillQueue.push(nx);
                            BoardState.fillQueue.push(ny);
                        }
                    }
                }
                grid[y * 14 + x] = (byte)value;
            }
        }
        return filled;
    }
    
    public static int getStackHeight() {
        return BoardState.stackHeight;
    }
    
    /**
     * label is the area index (cell value minus 63) and is meaningful only below areaCount.
     */
    public static int getAreaKind(final int label) {
        return BoardState.areaKinds[label];
    }
    
    public static int getAreaTier(final int label) {
        return BoardState.areaTiers[label];
    }
    
    /**
     * Returns -1 when the area holds no captured packet, meaning one with flag 4 and a matching
     * cellLabel. Otherwise it returns the first such packet's priority, or -1 if any other
     * captured packet differs. Example: captured priorities 2 and 2 give 2; 2 and 3 give -1.
     */
    private static int computeAreaKind(final int label) {
        if (countCapturedInArea(label) <= 0) {
            return -1;
        }
        int first = 1;
        int kind = -1;
        SceneNode sceneNode = null;
        while ((sceneNode = RingList.nextNode(sceneNode, BoardState.packetHead)) != null) {
            if (sceneNode.entity.isPassable() && sceneNode.hasFlag(4) && sceneNode.cellLabel != -1 && sceneNode.cellLabel - 63 == label) {
                final Sentinel action = (Sentinel)sceneNode.entity;
                if (first != 0) {
                    first = 0;
                    kind = action.priority;
                }
                else {
                    if (action.priority != kind) {
                        return -1;
                    }
                    continue;
                }
            }
        }
        return kind;
    }
    
    /**
     * Counts packets with the persistent capture flag 4 whose stored cell label matches; unlike
     * countCapturedOfKind, it ignores flag 4096.
     */
    public static int countCapturedInArea(final int label) {
        int count = 0;
        SceneNode sceneNode = null;
        while ((sceneNode = RingList.nextNode(sceneNode, BoardState.packetHead)) != null) {
            if (sceneNode.entity.isPassable() && sceneNode.hasFlag(4) && sceneNode.cellLabel != -1 && sceneNode.cellLabel - 63 == label) {
                ++count;
            }
        }
        return count;
    }
}
