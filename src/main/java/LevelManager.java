/**
 * Loads the current level and describes level names and objectives.
 */
public class LevelManager {

    //========================================================================================
    // Static Variables
    //========================================================================================

    /**
     * The index of the current level, in {@code [0..55)}.
     */
    public static int currentLevel;
    public static int spawnScript;
    public static int spawnSide;
    public static int phaseOneInterval, phaseTwoInterval, startEnergy, energy, triggers, elapsed, scrollSpeed, blockCost;
    public static ObjectList activeObjects = new ObjectList();
    public static ObjectList targetCells = new ObjectList();

    public static boolean levelWon = true;
    public static boolean justLoaded;
    private static int[]       pieceWeights = new int[1];
    private static boolean[] flags = new boolean[2];

    //========================================================================================
    // Function: setCurrentLevel
    //========================================================================================

    /**
     * Sets the current level to the value defined by the input parameter.
     *
     * @param level Specifies the value for the current level. Must be a valid level value, [0..54].
     */
    public static void setCurrentLevel( int level )
    {
        // No range check is made here, so a value outside [0..54] is only caught later by
        // getLevelName and describeObjective, while loadLevel and countObjectives index the table
        // with it directly.
        currentLevel = level;
    }

    //========================================================================================
    // Function: loadLevel
    //========================================================================================
    public static void loadLevel() {
        LevelManager.class.equals(null);
        // Both objective flags are cleared on every load, so only describeObjective calls for
        // type-18 objectives made after this load can set them again.
        flags[0] = false;
        flags[1] = false;

        // Each level occupies 12 consecutive ints in Tables.levelParams; level 3, for example,
        // reads slots 36 through 47.
        final int parameterSize = 12;
        int descriptor = currentLevel * parameterSize;

        // Only the first behavior weight is copied, because pieceWeights has room for one entry;
        // pickNextPiece later draws from this array.
        Platform.arraycopy(Tables.behaviorWeights, 0, pieceWeights, 0, 1);
        justLoaded = true;
        phaseOneInterval = Tables.levelParams[descriptor + 7];
        phaseTwoInterval = Tables.levelParams[descriptor + 8];
        // Energy is kept as 16.16 fixed point: a table value of 50 becomes 50 << 16 = 3276800, and
        // startEnergy copies this value below.
        energy = Tables.levelParams[descriptor + 2] << 16;
        blockCost = Tables.levelParams[descriptor + 3];
        triggers = Tables.levelParams[descriptor + 10];
        spawnScript = Tables.levelParams[descriptor + 5];
        spawnSide = Tables.levelParams[descriptor + 6];
        // The speed is converted to fixed point and scaled by 20/1000 with integer truncation: a
        // value of 5 gives 327680 * 20 / 1000 = 6553. Table values above 1638 overflow int before
        // the division.
        scrollSpeed = (Tables.levelParams[descriptor + 4] << 16) * 20 / 1000;
        elapsed = 0;
        startEnergy = energy;

        // Slot 9 names the list of objects to place; a value of zero or less means the level
        // places none.
        int objectList = Tables.levelParams[descriptor + 9];

        if (objectList > 0) {
            int objectCount = Tables.table.getLength(objectList, 0);

            for (int i = 0; i < objectCount; ++i) {
                int object = Tables.table.getValueAt(objectList, 0, i);
                // Row 1 of each object entry holds its type, and row 6 holds its cell coordinates
                // (x at index 0, y at index 1).
                int objectType = Tables.table.getValueAt(object, 1, 0);
                int cellX = Tables.table.getValueAt(object, 6, 0);
                int cellY = Tables.table.getValueAt(object, 6, 1);
                SceneNode node = null;

                // Type 22 only marks a target cell and never gets a scene node, so node stays null
                // for it.
                if (objectType != 22) {
                    node = RingList.acquire();
                }
                switch (objectType) {
                case 20:
                    new Core().init(node);

                    break;

                case 21:
                case 26:
                    // Field 7 of the object selects which entry of Tables.behaviors initializes
                    // the node.
                    int blockIndex = Tables.table.getValue(object, 7);
                    Tables.behaviors[blockIndex].init(node);

                    // Flag 2 is set for both block types, but 16384 only for type 21;
                    // allTargetsFilled counts a target as filled when its occupant has either
                    // flag.
                    node.setFlag(2);

                    if (objectType == 21) {
                        node.setFlag(16384);
                    }
                    node.setFlag(16777216);

                    break;

                case 25:
                    int packetType = Tables.table.getValue(object, 2);
                    Sentinel packet = (Sentinel) Tables.entityTypes[packetType];
                    // The spawn point is the cell's top-left corner in 16.16 fixed point plus half
                    // a cell (32768), minus half the packet width. This centers the packet: for
                    // cellX 3 the corner is 196608, and the center is 229376.
                    packet.start( BoardState.createPacket( (cellX << 16) + 32768 - packet.fixedWidth / 2, (cellY << 16) + 32768 - packet.fixedWidth / 2 ), 0 );

                    break;

                case 22:
                    targetCells.add(new Point(cellX, cellY));

                    break;

                case 32:
                    // The bonus delay comes from field 9 of the object, with 99 passed as the
                    // fallback argument.
                    int delay = Tables.getOr(object, 9, 99);
                    new ScoreBonus().init( node, delay );
                    // Only score bonuses are added to activeObjects during loading.
                    activeObjects.add(node);

                    break;

                default:
                    break;
                }
                // Packets are positioned through createPacket and target cells are only recorded,
                // so neither is placed on the board grid. Every other type, unhandled ones
                // included, is placed at its cell converted to fixed point.
                if (!(objectType == 25 || objectType == 22)) {
                    BoardState.placeEntity( node, cellX << 16, cellY << 16 );
                }
            }
        }
        // The incoming icon queue is cleared and rebuilt only after all level objects exist.
        BoardState.incomingIcons.clear();
        BoardState.queueIncomingIcons();
    }

    //========================================================================================
    // Function: getLevelName
    //========================================================================================

    /**
     * Returns String with level name.
     *
     * @param level index of level, must be valid level value [0..54]
     * @return Level name.
     */
    public static String getLevelName( int level )
    {
        // An out-of-range index returns a readable message instead of throwing.
        if (level >= 55 || level < 0) {
            return "No such level (" + level + ")";
        }
        final int parameterSize = 12;
        int descriptor = level * parameterSize;

        // Slot 11 of the level descriptor holds the string id of the level name.
        return ResourceLoader.getString( Tables.levelParams[ descriptor + 11 ] );
    }

    //========================================================================================
    // Function: countObjectives
    //========================================================================================

    /**
     * Returns objective count for given level.
     *
     * @param level index of level, must be valid level value [0..54]
     * @return Number of objectives of phase 1 or with mode 2.
     */
    public static int countObjectives(int level) {
        final int parameterSize = 12;
        int descriptor = level * parameterSize;
        // Slot 1 of the descriptor names the level's objective list; there is no bounds check on
        // level in this method.
        int objectiveList = Tables.levelParams[descriptor + 1];
        int objectiveCount = 0;

        for (int i = 0; i < Tables.getListLength(objectiveList); ++i) {
            int objective = Tables.getAt(objectiveList, i);
            int objectivePhase = Tables.table.getValue(objective, 3);
            int objectiveMode = Tables.table.getValue(objective, 5);

            // An objective is counted if it belongs to phase 1 or has mode 2. In a list with
            // phases 1, 2 and 1 and no mode-2 entries, the result is 2.
            if ((objectivePhase == 1) || (objectiveMode == 2)) {
                objectiveCount++;
            }
        }

        return objectiveCount;
    }

    //========================================================================================
    // Function: getObjectiveText
    //========================================================================================

    /**
     * Returns the text of the objective at given index.
     *
     * @param level index of level, must be valid level value [0..54]
     * @param objective Index of needed objective
     * @return Objective text.
     */
    public static String getObjectiveText(int level, int objective) {
        return describeObjective( level, objective, true );
    }

    public static String describeObjective( int level, int objective, boolean registerSlot ) {
        if (level >= 55 || level < 0) {
            return "No such level (" + level + ")";
        }

        final int parameterSize = 12;
        final int objectiveListPositionInDescriptor = 1;
        int descriptor = level * parameterSize;
        int objectiveList = Tables.levelParams[descriptor + objectiveListPositionInDescriptor];

        // Indices at or past the counted objectives produce a summary line for the remaining
        // phase-2 objectives rather than a single objective.
        if (objective >= countObjectives(level)) {
            boolean conditionalObjective = false;

            for (int i = 0; i < Tables.getListLength(objectiveList); ++i) {
                int currentObjective = Tables.getAt(objectiveList, i);
                int objectivePhase = Tables.table.getValue(currentObjective, 3);
                int objectiveMode = Tables.table.getValue(currentObjective, 5);

                // Entries are scanned in list order, so a phase-2 type-18 objective returns string
                // 47 only if no phase-2, non-mode-2 objective appears before it.
                if (Tables.getType(currentObjective) == 18 && objectivePhase == 2) {
                    return ResourceLoader.getString(47);
                }
                if ((objectivePhase == 2) && (objectiveMode != 2)) {
                    conditionalObjective = true;
                    break;
                }
            }

            // String 44 is used when a phase-2 objective without mode 2 exists; otherwise string
            // 45 is used.
            return (conditionalObjective ? ResourceLoader.getString(44) :
                ResourceLoader.getString(45));
        } else {
            // The index addresses the raw list position, not a position among the objectives
            // counted by countObjectives.
            int currentObjective = Tables.getAt(objectiveList, objective);
            int objectiveType = Tables.getType(currentObjective);
            String objectiveText = "Unknown objetive.";

            String[] paramArray = new String[1];

            paramArray[0] = new String("");

            switch (objectiveType) {
            case 24:
                int item = Tables.table.getValue(currentObjective, 4);
                int count = Tables.table.getValue(currentObjective, 8);
                String categoryItem = ResourceLoader.getString(82);
                boolean categoryAlternative = false;

                // A phase-2 collect objective uses the alternative wording (string 83) and is
                // never registered as a slot.
                if (Tables.table.getValue(currentObjective, 3) == 2) {
                    categoryAlternative = true;
                    categoryItem = ResourceLoader.getString(83);
                }
                // Item names start at string id 132, so item 3 is described by string 135.
                objectiveText = categoryItem + " " + count + " " + ResourceLoader.getString(item + 132);

                // Plurals are formed by appending "s" whenever the count exceeds one.
                if (count > 1) {
                    objectiveText = objectiveText + "s";
                }
                // Each call with registerSlot true appends one more slot and increments slotCount,
                // so repeated calls to getObjectiveText register the same goal again. The false
                // variant leaves GameController untouched.
                if ((categoryAlternative == false) && (registerSlot == true)) {
                    GameController.slotTypes[GameController.slotCount] = item;
                    GameController.slotTargets[GameController.slotCount] = count;
                    GameController.slotCounts[GameController.slotCount] = 0;
                    GameController.slotCount++;
                }
                break;

            case 35:
                item = Tables.table.getValue(currentObjective, 4);
                count = Tables.table.getValue(currentObjective, 8);

                categoryItem = ResourceLoader.getString(82);

                if (Tables.table.getValue(currentObjective, 3) == 2) {
                    categoryItem = ResourceLoader.getString(83);
                }
                // Area objectives share the collect wording but add " area" and never register a
                // slot.
                objectiveText = categoryItem + " " + count + " " + ResourceLoader.getString(item + 132) + " area";

                if (count > 1) {
                    objectiveText = objectiveText + "s";
                }
                break;

            case 30:
                count = Tables.table.getValue(currentObjective, 9);

                objectiveText = "";
                // The count is turned into a string and passed as the single parameter of message
                // 81; the next two cases use messages 79 and 80 the same way.
                objectiveText += count;
                paramArray[0] = objectiveText;

                objectiveText = MessageFormatter.formatMessage(81, paramArray);
                break;

            case 31:
                count = Tables.table.getValue(currentObjective, 9);

                objectiveText = "";
                objectiveText += count;
                paramArray[0] = objectiveText;

                objectiveText = MessageFormatter.formatMessage(79, paramArray);
                break;

            case 36:
                count = Tables.table.getValue(currentObjective, 9);

                objectiveText = "";
                objectiveText += count;
                paramArray[0] = objectiveText;

                objectiveText = MessageFormatter.formatMessage(80, paramArray);
                break;

            case 18: {
                // A phase-2 objective maps to flag index 1 and any other phase to index 0. That
                // flag is set, and the text gets the matching "2" or "1" suffix.
                int alternative = Tables.table.getValue(currentObjective, 3) == 2 ? 1 : 0;
                flags[alternative] = true;
                objectiveText = ResourceLoader.getString(84) + (alternative != 0 ? "2" : "1");
                break;
            }

            case 19:
                objectiveText = ResourceLoader.getString(38);
                break;

            default:
                break;
            }

            return objectiveText;
        }
    }

    public static int getCurrentLevel() {
        return currentLevel;
    }

    public static Block pickNextPiece() {
        // The index drawn from the one-entry pieceWeights array selects the block behavior
        // returned.
        int index = WeightedPicker.pickWeighted(pieceWeights);
        return Tables.behaviors[index];
    }

    /**
     * With no target cells, both counts are zero, so the method returns true.
     */
    public static final boolean allTargetsFilled() {
        int targetCount = targetCells.size;

        int filled = 0;

        for (int i = 0; i < targetCount; ++i) {
            Point point = (Point) targetCells.get(i);
            // Occupancy is indexed by x first, then y, matching the Point stored for each type-22
            // object.
            SceneNode node = BoardState.occupancy[point.x][point.y];

            // An empty cell, or one holding a node with neither flag, leaves the target unfilled.
            if (!(node == null) && (node.hasFlag(2) || node.hasFlag(16384))) {
                ++filled;
            }
        }
        if (filled == targetCount) {
            return true;
        }
        return false;
    }
}
