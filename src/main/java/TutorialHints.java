/**
 * Runs the scripted hints for the early levels. Game code reports events through the note methods,
 * which only set static flags or counters. On each call, updateHints reads those flags for the
 * current level, clears the ones it acts on, and queues messages through queueHint. Only the head
 * of hintQueue is started; the step at the end of updateHints drops the head once Messages has no
 * entries, then starts the next. Each hint can carry marks (a node, a point or a rectangle), which
 * drawHintMarks paints while the hint is started, and removeMarksOf strips node marks. All of this
 * state is static, and reset returns the flags, queue and progress to their start.
 */
public final class TutorialHints {
    /**
     * Shared four-int buffer that the MainScreens and BoardState lookups fill (x, y, width,
     * height, or a grid x and y). Each caller reads it right after filling it, because the next
     * lookup overwrites it.
     */
    private static final int[] scratchArgs = new int[4];
    /**
     * Hint indices 0 and 1 are taken without this counter, so numbering starts at 2. Each
     * post-increment below hands out the current value and then bumps it.
     */
    private static int nextHint = 2;
    /**
     * Fixed at 1 instead of drawn from the counter. Index 0 has no named field and is used as a
     * literal for the first level-0 hint.
     */
    private static int hintBlockCost = 1;               // idx 1
    private static int hintRefund = nextHint++;  // idx 2
    private static int hintWallStart = nextHint++;   // idx 3
    private static int hintWallEnd = nextHint++;   // idx 4
    private static int hintAreaClosed = nextHint++;   // idx 5
    private static int hintWonLevel0 = nextHint++;
    private static int hintGoalsMet = nextHint++;
    private static int hintGoalsLost = nextHint++;
    private static int hintCore = nextHint++;
    private static int hintPhaseTwo = nextHint++;
    private static int hintTraps = nextHint++;
    private static int hintArmedCaptured = nextHint++;
    private static int hintKindTwoCaptured = nextHint++;
    private static int hintWonLevel1 = nextHint++;
    private static int hintReadGoals = nextHint++;
    private static int hintGoalPanel = nextHint++;
    private static int hintMeetGoals = nextHint++;
    private static int hintGoalsMetLevel3 = nextHint++;  // idx 18
    private static int hintGoalsLostLevel3 = nextHint++;
    private static int hintPhaseTwoLevel3 = nextHint++;
    private static int hintKeepCore = nextHint++;
    private static int hintPhaseTwoGoals = nextHint++;
    private static int hintWonLevel2 = nextHint++;
    private static int hintBackToPhaseOne = nextHint++;
    private static int hintCrush = nextHint++;
    private static int hintFireWhenMet = nextHint++;
    private static int hintCrushPacket = nextHint++;
    private static int hintPacketCrushed = nextHint++;
    private static int hintEnergy = nextHint++;
    private static int hintWonLevel3 = nextHint++;
    private static int hintActingPackets = nextHint++;
    private static int hintCaptureKindOne = nextHint++;
    private static int hintKindOneCaptured = nextHint++;
    private static int hintAreasHit = nextHint++;
    private static int hintTimedPacket = nextHint++;
    private static int hintWatchAreas = nextHint++;
    private static int hintFireAreas = nextHint++;
    private static int hintThenGoals = nextHint++;
    private static int hintAttackers = nextHint++;
    private static int hintAttackerIn = nextHint++;
    private static int hintWonLater = nextHint++;
    private static int hintCaptureKindThree = nextHint++;
    private static int hintKindThreeCaptured = nextHint++;
    private static int hintAreaHit = nextHint++;
    private static int hintTimedPacketLevel5 = nextHint++;
    private static int hintFireArea = nextHint++;
    private static int hintAttackerLevel5 = nextHint++;
    private static int hintWaitingPacket = nextHint++;
    private static int hintTrapIt = nextHint++;
    private static int hintAreaHitLevel6 = nextHint++;
    private static int hintFireAreaLevel6 = nextHint++;
    private static int hintMoveLevel6 = nextHint++;
    private static int hintAttackerLevel6 = nextHint++;
    private static int hintMoreAttackers = nextHint++;
    private static int hintLastLevel = nextHint++;
    private static int hintStartBuilding = nextHint++;
    /**
     * One past the last index handed out. The 55 counter-drawn hints take indices 2 to 56, so this
     * is 57, and with indices 0 and 1 that gives 57 slots.
     */
    private static int hintCount = nextHint;

    /**
     * One flag per hint index, set to 1 by queueHint when that hint is queued. Only reset and the
     * goals-lost paths set entries back to 0. This array must stay declared after hintCount,
     * because static initializers run in text order.
     */
    private static byte[] hintShown = new byte[hintCount];
    /**
     * Holds the hints waiting to show. The element at index 0 is the one that was started and is
     * on screen; later entries wait for the advance step in updateHints.
     */
    private static ObjectList hintQueue = new ObjectList();

    // Event hooks
    private static boolean areaClosed = false;
    /**
     * Each flag is raised by its note method and cleared by updateHints once the hint tied to it
     * is queued. Some are never cleared there and stay raised until reset.
     */
    private static boolean blockDropped = false;
    private static boolean blockRemoved = false;
    private static boolean armedCaptured = false;
    private static boolean kindOneCaptured = false;
    private static boolean kindThreeCaptured = false;
    private static boolean kindTwoCaptured = false;
    private static boolean coreFired = false;
    private static boolean goalsMet = false;
    private static boolean goalsLost = false;
    private static boolean areaEffectRun = false;
    private static boolean attackerSpawned = false;
    private static boolean sentinelCrushed = false;

    /**
     * Counts every attacker spawn since reset. Level six reads it to wait for the fourth spawn.
     */
    private static int spawnCount = 0;
    /**
     * Tick stamp that the delay checks measure against. The value -1 means unset, which the
     * level-0 block-drop delay uses to take its stamp only on the first tick it sees the drop.
     */
    private static int anchorTime = -1;
    /**
     * Progress marker for the current level's hint script. What each value means differs per
     * level, and each script writes 0 when it queues its opening hint.
     */
    private static int stageIndex;

    public static final void restart() {
        // Delegates to reset, so restarting a level and resetting behave the same.
        reset();
    }

    /**
     * Clears the on-screen message and the queue first, then every event flag, the spawn count,
     * the shown flags, the timer anchor and the stage. Afterwards each level's opening hint
     * qualifies again on the next update.
     */
    public static final void reset() {
        clearHints();
        anchorTime = -1;
        areaClosed = false;
        blockDropped = false;
        blockRemoved = false;
        armedCaptured = false;
        kindOneCaptured = false;
        kindThreeCaptured = false;
        kindTwoCaptured = false;
        coreFired = false;
        goalsMet = false;
        goalsLost = false;
        areaEffectRun = false;
        attackerSpawned = false;
        sentinelCrushed = false;
        spawnCount = 0;
        for (int i = 0; i < hintCount; i += 1) {
            hintShown[i] = 0;
        }
        // Restarts the priority counter that TutorialHint keeps for itself.
        TutorialHint.nextPriority = 1;
        stageIndex = 0;
    }

    public static final void noteAreaClosed() {
        areaClosed = true;
    }

    public static final void noteBlockDropped() {
        blockDropped = true;
    }

    public static final void noteBlockRemoved() {
        blockRemoved = true;
    }

    public static final void noteArmedCaptured() {
        armedCaptured = true;
    }

    public static final void noteKindOneCaptured() {
        kindOneCaptured = true;
    }

    public static final void noteKindThreeCaptured() {
        kindThreeCaptured = true;
    }

    public static final void noteKindTwoCaptured() {
        kindTwoCaptured = true;
    }

    public static final void noteCoreFired() {
        coreFired = true;
    }

    public static final void noteGoalsMet() {
        goalsMet = true;
    }

    public static final void noteGoalsLost() {
        // Losing the goals also withdraws a goalsMet report that has not been handled yet. Without
        // this, a met hint could follow the lost hint.
        goalsMet = false;
        goalsLost = true;
    }

    public static final void noteAreaEffect() {
        areaEffectRun = true;
    }

    public static final void noteAttackerSpawned() {
        attackerSpawned = true;
        // The counter rises on every spawn, while the flag above is cleared by level six each time
        // it is used.
        spawnCount++;
    }

    public static final void noteSentinelCrushed() {
        sentinelCrushed = true;
    }

    public static final void showBackToPhaseOne() {
        // Queued with stays false and with no marks.
        queueHint(hintBackToPhaseOne, false);
    }

    private static final void clearHints() {
        // Dismisses through Messages with (0, -1) and also empties the queue, so nothing waiting
        // will start afterwards.
        Messages.instance.dismiss(0, -1);
        hintQueue.clear();
    }

    private static final void wipeOutHint() {
        // Dismisses only the displayed message and leaves the queue alone. On the next
        // updateHints, Messages has no entries, so the advance step drops the head and starts the
        // next queued hint.
        Messages.instance.dismiss(0, 0);
    }

    public static boolean isTutorialLevel() {
        int level = LevelManager.getCurrentLevel();
        // Levels 0 through 7 use the scripts in updateHints; level 8 and above return false.
        if (level < 8) {
            return true;
        }
        return false;
    }

    public static boolean isTutorialChapter(int chapter) {
        if (chapter < 2) {
            return true;
        }
        return false;
    }

    public static boolean showsGoals() {
        int level = LevelManager.getCurrentLevel();
        // Level 7 hides goals during phase 1. Otherwise goals show from level 2 on, so levels 0
        // and 1 never show them.
        if (level == 7 && BoardState.currentPhase == 1) {
            return false;
        }
        if (level >= 2) {
            return true;
        }
        return false;
    }

    public static void noteLevelEnded(boolean won) {
        // Any hints still queued or showing are dropped before the end-of-level message.
        clearHints();
        int hint;
        if (won) {
            switch (LevelManager.getCurrentLevel()) {
                case 0: hint = hintWonLevel0; break;
                case 1: hint = hintWonLevel1; break;
                case 2: hint = hintWonLevel2; break;
                case 3: hint = hintWonLevel3; break;
                // Every won level from 4 on shares one message.
                default: hint = hintWonLater; break;
            }
        } else {
            // A loss uses a negative index. queueHint turns it into string id 156, and because it
            // is negative no hintShown entry is touched.
            hint = -6;
        }
        queueHint(hint, false);
    }

    /**
     * Builds the hint text from string id hint + 162, filling in three values. GameScreen.keyInput
     * chooses between ids 139/141/143 and 140/142/144. The new hint is started only if it is the
     * sole entry, meaning the queue was empty; otherwise it waits for the advance step in
     * updateHints. The hint is returned so the caller can add marks after queuing. That still
     * works for an already started hint, because drawHintMarks reads the marks list on every draw.
     */
    private static TutorialHint queueHint(int hint, boolean stays) {
        ResourceLoader.getString(hint + 162);
        String text;
        if (GameScreen.keyInput) {
            text = MessageFormatter.formatMessage(hint + 162,
                            new String[] {
                                    ResourceLoader.getString(139),
                                    ResourceLoader.getString(141),
                                    ResourceLoader.getString(143)
                            });
        } else {
            text = MessageFormatter.formatMessage(hint + 162,
                            new String[] {
                                    ResourceLoader.getString(140),
                                    ResourceLoader.getString(142),
                                    ResourceLoader.getString(144)
                            });
        }
        TutorialHint queued = new TutorialHint();
        queued.text = text;
        queued.stays = stays;
        hintQueue.add(queued);
        if (hintQueue.size == 1) {
            queued.start();
        }

        // Negative indices, such as the loss message, have no slot in hintShown.
        if (hint >= 0) {
            hintShown[hint] = 1;
        }

        return queued;
    }

    /**
     * Runs the current level's script, then advances the queue. Levels 3 to 6 are in their own
     * methods. Every script waits until 750 ticks of elapsed level time have passed, so no hint
     * appears right at the start. Conditions are checked in order within one call, so a flag
     * consumed by an earlier check is already gone for the later ones.
     */
    public static final void updateHints() {
        int currentLevel = LevelManager.getCurrentLevel();
        int elapsed = LevelManager.elapsed;
        switch (currentLevel) {
            case 0: {
                int now = elapsed;
                if (elapsed >= 750) {
                    // The opening hint of level 0 points 13 pixels into grid cell (6, 4) and stays
                    // up.
                    if (hintShown[0] == 0) {
                        int gx = BoardRenderer.gridToScreenX(6) + 13;
                        int gy = BoardRenderer.gridToScreenY(4) + 13;
                        queueHint(0, true).marks.add(Step.ofPoint(gx, gy));
                        stageIndex = 0;
                    }

                    if (blockDropped && hintShown[hintBlockCost] == 0) {
                        // The first tick that sees a dropped block stamps anchorTime, and the cost
                        // hint follows more than 750 ticks later. For example, a drop seen at 2000
                        // shows the hint once elapsed reaches 2751. Meanwhile blockDropped stays
                        // raised so that later ticks keep measuring.
                        anchorTime = anchorTime == -1 ? LevelManager.elapsed : anchorTime;
                        if (LevelManager.elapsed - anchorTime > 750) {
                            clearHints();
                            blockDropped = false;
                            MainScreens.getEnergyRect(scratchArgs);
                            queueHint(hintBlockCost, true).marks.add(Step.ofSpan(scratchArgs[0],
                                            scratchArgs[1], scratchArgs[2], scratchArgs[3]));
                            stageIndex = 1;
                        }
                    }

                    // The refund hint needs the block-cost hint to have been shown before.
                    if (blockRemoved && hintShown[hintRefund] == 0 && hintShown[hintBlockCost] == 1) {
                        clearHints();
                        blockRemoved = false;
                        MainScreens.getEnergyRect(scratchArgs);
                        queueHint(hintRefund, false).marks.add(Step.ofSpan(scratchArgs[0],
                                        scratchArgs[1], scratchArgs[2], scratchArgs[3]));
                        stageIndex = 2;
                    }

                    // While the refund hint or anything else is still queued, the anchor follows
                    // the current time. As a result, sinceAnchor counts from the moment the queue
                    // emptied.
                    if (hintShown[hintRefund] == 1 && TutorialHints.hintQueue.size != 0) {
                        anchorTime = now;
                    }
                    int sinceAnchor = now - anchorTime;
                    // The two wall hints come 1500 ticks after the queue empties. If it empties at
                    // 4000, they are queued at 4001 or later. The start point (5, 4) shows first,
                    // and the end point (8, 4) stays.
                    if (hintShown[hintRefund] == 1 && hintShown[hintWallStart] == 0 && sinceAnchor > 1500) {
                        int gx = BoardRenderer.gridToScreenX(5) + 13;
                        int gy = BoardRenderer.gridToScreenY(4) + 13;
                        queueHint(hintWallStart, false).marks.add(Step.ofPoint(gx, gy));
                        gx = BoardRenderer.gridToScreenX(8) + 13;
                        gy = BoardRenderer.gridToScreenY(4) + 13;
                        queueHint(hintWallEnd, true).marks.add(Step.ofPoint(gx, gy));
                        stageIndex = 3;
                    }

                    // Closing an area interrupts any stage. The hint points at the label of area
                    // 0.
                    if (hintShown[hintAreaClosed] == 0 && areaClosed) {
                        clearHints();
                        areaClosed = false;
                        TutorialHint req = queueHint(hintAreaClosed, false);
                        BoardState.findLabelPosition(scratchArgs, 0);
                        int gx = BoardRenderer.gridToScreenX(scratchArgs[0]) + 13;
                        int gy = BoardRenderer.gridToScreenY(scratchArgs[1]) + 13;
                        req.marks.add(Step.ofPoint(gx, gy));
                    }

                    // When the queue drains after the area-closed hint, the stage that was
                    // interrupted is restored. Stage 1 brings back the cost hint, stage 2 the pair
                    // of wall hints (and moves on to 3), and stage 3 only the wall-end hint. This
                    // check runs on every call while the queue is empty and the stage is 1 to 3.
                    if (hintShown[hintAreaClosed] == 1 && TutorialHints.hintQueue.size == 0) {
                        if (stageIndex == 1) {
                            MainScreens.getEnergyRect(scratchArgs);
                            queueHint(hintBlockCost, true).marks.add(Step.ofSpan(scratchArgs[0],
                                            scratchArgs[1], scratchArgs[2], scratchArgs[3]));
                        } else if (stageIndex == 2) {
                            int gx = BoardRenderer.gridToScreenX(5) + 13;
                            int gy = BoardRenderer.gridToScreenY(4) + 13;
                            queueHint(hintWallStart, false).marks.add(Step.ofPoint(gx, gy));
                            gx = BoardRenderer.gridToScreenX(8) + 13;
                            gy = BoardRenderer.gridToScreenY(4) + 13;
                            queueHint(hintWallEnd, true).marks.add(Step.ofPoint(gx, gy));
                            stageIndex = 3;
                        } else if (stageIndex == 3) {
                            int gx = BoardRenderer.gridToScreenX(8) + 13;
                            int gy = BoardRenderer.gridToScreenY(4) + 13;
                            queueHint(hintWallEnd, true).marks.add(Step.ofPoint(gx, gy));
                        }
                    }

                    if (hintShown[hintGoalsMet] == 0 && goalsMet) {
                        goalsMet = false;
                        clearHints();
                        TutorialHint req = queueHint(hintGoalsMet, true);
                        // Relies on findCores returning at least one entry. Its first entry is
                        // marked.
                        SceneNode node = (SceneNode) BoardState.findCores().get(0);
                        req.marks.add(Step.ofNode(node));
                        stageIndex = 4;
                    }

                    if (goalsLost) {
                        goalsLost = false;
                        clearHints();
                        TutorialHint req = queueHint(hintGoalsLost, false);
                        SceneNode node = (SceneNode) BoardState.findCores().get(0);
                        req.marks.add(Step.ofNode(node));
                        // Clearing the met flag lets the goals-met hint appear again the next time
                        // the goals are met, and the stage falls back to 3.
                        hintShown[hintGoalsMet] = 0;
                        stageIndex = 3;
                    }
                }
                break;
            }
            case 1:
                if (elapsed >= 750) {
                    if (hintShown[hintCore] == 0) {
                        TutorialHint req = queueHint(hintCore, true);
                        SceneNode node = (SceneNode) BoardState.findCores().get(0);
                        req.marks.add(Step.ofNode(node));
                        stageIndex = 0;
                    }

                    // Adds up the captured counts of all areas, so three or more captured across
                    // the board counts as enough.
                    int total = 0;
                    int count = BoardState.getAreaCount();
                    for (int k = 0; k < count; ++k) {
                        total += BoardState.countCapturedInArea(k);
                    }

                    // The traps hint first appears once the core fires. After that, each time the
                    // queue empties while fewer than three are captured, it is queued again.
                    boolean firstNeeded = hintShown[hintTraps] == 0 && coreFired;
                    boolean secondNeeded = hintShown[hintTraps] == 1
                                    && TutorialHints.hintQueue.size == 0 && total < 3;
                    // Once three are captured, a staying hint at the head would block the queue.
                    // The queue is emptied and the display wiped to remove it.
                    if (total >= 3 && TutorialHints.hintQueue.size > 0
                                    && ((TutorialHint) TutorialHints.hintQueue.get(0)).stays) {
                        TutorialHints.hintQueue.clear();
                        wipeOutHint();
                    }

                    if (firstNeeded || secondNeeded) {
                        clearHints();
                        coreFired = false;
                        // The phase-two hint, which marks the incoming rectangle, comes only the
                        // first time. Repeats queue just the traps hint, which marks cells (4, 3)
                        // and (8, 5).
                        if (hintShown[hintPhaseTwo] == 0) {
                            TutorialHint req = queueHint(hintPhaseTwo, false);
                            MainScreens.getIncomingRect(scratchArgs);
                            req.marks.add(Step.ofSpan(scratchArgs[0], scratchArgs[1],
                                            scratchArgs[2], scratchArgs[3]));
                        }
                        TutorialHint req = queueHint(hintTraps, true);
                        int gx = BoardRenderer.gridToScreenX(4) + 13;
                        int gy = BoardRenderer.gridToScreenY(3) + 13;
                        req.marks.add(Step.ofPoint(gx, gy));
                        gx = BoardRenderer.gridToScreenX(8) + 13;
                        gy = BoardRenderer.gridToScreenY(5) + 13;
                        req.marks.add(Step.ofPoint(gx, gy));
                        stageIndex = 1;
                    }

                    // kindTwoCaptured is not cleared here; hintShown alone keeps this hint from
                    // repeating.
                    if (hintShown[hintKindTwoCaptured] == 0 && kindTwoCaptured) {
                        clearHints();
                        TutorialHint req = queueHint(hintKindTwoCaptured, false);
                        SceneNode node;
                        if ((node = findCapturedOfType(2)) != null) {
                            // A packet's cellLabel minus 63 gives the area index that
                            // findLabelPosition and getAreaKind take.
                            BoardState.findLabelPosition(scratchArgs, node.cellLabel - 63);
                            int gx = BoardRenderer.gridToScreenX(scratchArgs[0]) + 13;
                            int gy = BoardRenderer.gridToScreenY(scratchArgs[1]) + 13;
                            req.marks.add(Step.ofPoint(gx, gy));
                        }
                    }

                    if (hintShown[hintArmedCaptured] == 0 && armedCaptured) {
                        clearHints();
                        TutorialHint req = queueHint(hintArmedCaptured, false);
                        SceneNode node = null;
                        SceneNode found = null;
                        // Walks the packet ring from its head, starting the iteration with null,
                        // and stops at the first packet that is updatable and has a cellLabel
                        // other than -1. If none matches, the hint gets no mark.
                        while (true) {
                            if ((node = RingList.nextNode(node, BoardState.packetHead)) == null) {
                                found = null;
                                break;
                            }
                            if (((Sentinel) node.entity).isUpdatable() && node.cellLabel != -1) {
                                found = node;
                                break;
                            }
                        }
                        if (found != null) {
                            req.marks.add(Step.ofNode(found));
                        }
                    }
                    break;
                }
                break;
            case 2: {
                int now = elapsed;
                if (elapsed >= 750) {
                    // The opening pair of level 2: the crush hint, then the fire-when-met hint,
                    // which stays on the core. hintFireWhenMet is tested because it is the second
                    // of the two to be queued.
                    if (hintShown[hintFireWhenMet] == 0) {
                        queueHint(hintCrush, false);
                        TutorialHint req = queueHint(hintFireWhenMet, true);
                        SceneNode node = (SceneNode) BoardState.findCores().get(0);
                        req.marks.add(Step.ofNode(node));
                        stageIndex = 0;
                    }

                    // Firing the core wipes the displayed hint, so the advance step removes the
                    // staying head. It also stamps the time for the 1000-tick delay before the
                    // crush-packet hint.
                    if (coreFired) {
                        wipeOutHint();
                        coreFired = false;
                        anchorTime = now;
                        stageIndex = 1;
                    }

                    if (stageIndex == 1) {
                        int sinceAnchor = now - anchorTime;
                        if (hintShown[hintCrushPacket] == 0 && sinceAnchor > 1000) {
                            queueHint(hintCrushPacket, true);
                            stageIndex = 2;
                        }
                    }

                    // Acts only after the crush-packet hint, at stage 2. The mark uses the last
                    // position recorded by Sentinel, converted with toScreenX and toScreenY
                    // instead of the grid converters. The energy hint follows it.
                    if (hintShown[hintPacketCrushed] == 0 && stageIndex == 2 && sentinelCrushed) {
                        clearHints();
                        TutorialHint req = queueHint(hintPacketCrushed, false);
                        int gx = BoardRenderer.toScreenX(Sentinel.lastX) + 13;
                        int gy = BoardRenderer.toScreenY(Sentinel.lastY) + 13;
                        req.marks.add(Step.ofPoint(gx, gy));
                        TutorialHint delta = queueHint(hintEnergy, false);
                        MainScreens.getEnergyRect(scratchArgs);
                        delta.marks.add(Step.ofSpan(scratchArgs[0], scratchArgs[1],
                                        scratchArgs[2], scratchArgs[3]));
                        stageIndex = 3;
                    }

                    // Once both hints have finished, the time is stamped and the stage moves to 4.
                    if (stageIndex == 3 && TutorialHints.hintQueue.size == 0) {
                        anchorTime = now;
                        stageIndex = 4;
                    }
                }
                break;
            }
            case 3:
                updateLevelThree(elapsed);
                break;
            case 4:
                updateLevelFour(elapsed);
                break;
            case 5:
                updateLevelFive(elapsed);
                break;
            case 6:
                updateLevelSix(elapsed);
                break;
            case 7:
                if (elapsed >= 750) {
                    // Queues the intro and the staying build hint, which points 13 pixels into
                    // cell (2, 4).
                    if (hintShown[hintLastLevel] == 0) {
                        TutorialHint req = queueHint(hintLastLevel, false);
                        req = queueHint(hintStartBuilding, true);
                        int gx = BoardRenderer.gridToScreenX(2) + 13;
                        int gy = BoardRenderer.gridToScreenY(4) + 13;
                        req.marks.add(Step.ofPoint(gx, gy));
                    }

                    // blockRemoved is only cleared by reset, so once it is set, hints are cleared
                    // on every later call in this level.
                    if (blockRemoved) {
                        clearHints();
                    }
                }
                break;
        }

        // Advance to the next queued message once the current one has stopped playing
        int count = TutorialHints.hintQueue.size;
        // When Messages reports no entries, the head has finished or been wiped. It is removed and
        // the next hint, if any, is started; this is the only place that starts hints after the
        // first.
        if (!Messages.instance.hasEntries() && count > 0) {
            TutorialHints.hintQueue.removeAt(0);
            if (TutorialHints.hintQueue.size > 0) {
                ((TutorialHint) TutorialHints.hintQueue.get(0)).start();
            }
        }
    }

    /**
     * Paints the marks of every started hint in the queue. Kind 1 reads a node's bounds, kind 2 a
     * stored point, and kind 3 a stored rectangle. Hints that are not started are skipped.
     */
    public static final void drawHintMarks() {
        int count = hintQueue.size;
        for (int i = 0; i < count; ++i) {
            TutorialHint req;
            if (!(req = (TutorialHint) hintQueue.get(i)).started) {
                continue;
            }

            int size;
            if (req.started && (size = req.marks.size) > 0) {
                for (int k = 0; k < size; ++k) {
                    Step step;
                    switch ((step = (Step) req.marks.get(k)).kind) {
                        case 1:
                        case 2: {
                            // A node mark aims 13 pixels right of the node's bounds[0] and 6
                            // pixels above its bounds[1], converted to screen space. A point mark
                            // uses x1 and y1 as stored.
                            int tx = (step.kind == 2)
                                            ? step.x1
                                            : (BoardRenderer.toScreenX(step.node.bounds[0]) + 13);
                            int ty = (step.kind == 2)
                                            ? step.y1
                                            : (BoardRenderer.toScreenY(step.node.bounds[1]) - 6);
                            int bottom = Messages.instance.getMaxHeight();
                            // The pointer line starts just below the header and the tallest
                            // message. For example, a header of 20 and a message height of 40 give
                            // a top of 62. The line runs from there down to the target, and a 6 by
                            // 6 square is drawn around the target.
                            int top = MainScreens.headerHeight + 1 + bottom + 1;
                            Renderer.setColor(14417920);
                            Renderer.drawVLine(tx, top, ty - top);
                            Renderer.drawRect(tx - 3, ty - 3, 6, 6);
                            break;
                        }
                        case 3:
                            // The colour blends two fixed values by |sin(elapsed × 0.002) × 256|,
                            // which ranges from 0 to 256 and so makes the colour pulse. At elapsed
                            // 785 the argument is about 1.57, so the factor is about 256.
                            Renderer.setColor(
                                            ColorUtil.blendColors(230686720, 16777215,
                                                            MathUtil.abs((int) ((float) Math.sin(
                                                                            LevelManager.elapsed * 0.002F) * 256.0F))));
                            // Draws the four corners of a rectangle as 8-pixel brackets, 2 pixels
                            // thick. Here x2 and y2 act as width and height, added to x1 and y1.
                            Renderer.fillRect(step.x1, step.y1, 8, 2);
                            Renderer.fillRect(step.x1, step.y1, 2, 8);
                            Renderer.fillRect(step.x1, step.y1 + step.y2 - 8, 2, 8);
                            Renderer.fillRect(step.x1, step.y1 + step.y2 - 2, 8, 2);
                            Renderer.fillRect(step.x1 + step.x2 - 8, step.y1, 8, 2);
                            Renderer.fillRect(step.x1 + step.x2 - 2, step.y1, 2, 8);
                            Renderer.fillRect(step.x1 + step.x2 - 8, step.y1 + step.y2 - 2, 8, 2);
                            Renderer.fillRect(step.x1 + step.x2 - 2, step.y1 + step.y2 - 8, 2, 8);
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Level 3 script. It first explains the goals panel, then reacts to goals being met, the core
     * firing and goals being lost; each reaction clears the queue before queuing its own hints.
     */
    private static final void updateLevelThree(int elapsed) {
        if (elapsed < 750) {
            return;
        }

        if (hintShown[hintReadGoals] == 0) {
            queueHint(hintReadGoals, false);
            TutorialHint collect = queueHint(hintGoalPanel, false);
            MainScreens.getGoalsRect(scratchArgs);
            collect.marks.add(Step.ofSpan(scratchArgs[0], scratchArgs[1],
                            scratchArgs[2], scratchArgs[3]));
            // This staying hint marks both the core and the goals rectangle that scratchArgs holds
            // from the getGoalsRect call above.
            TutorialHint supply = queueHint(hintMeetGoals, true);
            SceneNode node = (SceneNode) BoardState.findCores().get(0);
            supply.marks.add(Step.ofNode(node));
            supply.marks.add(Step.ofSpan(scratchArgs[0], scratchArgs[1],
                            scratchArgs[2], scratchArgs[3]));
            stageIndex = 0;
        }

        if (goalsMet && hintShown[hintGoalsMetLevel3] == 0) {
            goalsMet = false;
            clearHints();
            TutorialHint req = queueHint(hintGoalsMetLevel3, true);
            SceneNode node = (SceneNode) BoardState.findCores().get(0);
            req.marks.add(Step.ofNode(node));
            stageIndex = 1;
        }

        // The phase-two hints come only on the first firing. They end with a staying hint on the
        // goals rectangle.
        if (coreFired && hintShown[hintPhaseTwoLevel3] == 0) {
            coreFired = false;
            clearHints();
            queueHint(hintPhaseTwoLevel3, false);
            TutorialHint req = queueHint(hintKeepCore, false);
            SceneNode node = (SceneNode) BoardState.findCores().get(0);
            req.marks.add(Step.ofNode(node));
            TutorialHint watch = queueHint(hintPhaseTwoGoals, true);
            MainScreens.getGoalsRect(scratchArgs);
            watch.marks.add(Step.ofSpan(scratchArgs[0], scratchArgs[1],
                            scratchArgs[2], scratchArgs[3]));
            stageIndex = 2;
        }

        if (goalsLost) {
            goalsLost = false;
            clearHints();
            TutorialHint march = queueHint(hintGoalsLostLevel3, false);
            SceneNode node = (SceneNode) BoardState.findCores().get(0);
            march.marks.add(Step.ofNode(node));
            // The met flag is cleared so that the met hint can appear again, and the script goes
            // back to its staying meet-goals hint at stage 0.
            hintShown[hintGoalsMetLevel3] = 0;
            TutorialHint supply = queueHint(hintMeetGoals, true);
            supply.marks.add(Step.ofNode(node));
            supply.marks.add(Step.ofSpan(scratchArgs[0], scratchArgs[1],
                            scratchArgs[2], scratchArgs[3]));
            stageIndex = 0;
        }
    }

    /**
     * Level 4 script, a chain of stages 0 to 9. Several steps wait for the queue to empty, so each
     * one follows only after the one before has finished showing.
     */
    private static final void updateLevelFour(int now) {
        if (now < 750) {
            return;
        }

        if (hintShown[hintActingPackets] == 0) {
            queueHint(hintActingPackets, false);
            queueHint(hintCaptureKindOne, true);
            stageIndex = 0;
        }

        if (hintShown[hintKindOneCaptured] == 0 && kindOneCaptured) {
            clearHints();
            TutorialHint req = queueHint(hintKindOneCaptured, true);
            SceneNode node;
            if ((node = findCapturedOfType(1)) != null) {
                BoardState.findLabelPosition(scratchArgs, node.cellLabel - 63);
                int gx = BoardRenderer.gridToScreenX(scratchArgs[0]) + 13;
                int gy = BoardRenderer.gridToScreenY(scratchArgs[1]) + 13;
                req.marks.add(Step.ofPoint(gx, gy));
            }
            stageIndex = 1;
        }

        // Needs an area effect after the kind-one capture hint (stage 1). Every area label is
        // marked, and then the first timed, non-updatable packet.
        if (hintShown[hintAreasHit] == 0 && areaEffectRun && stageIndex == 1) {
            clearHints();
            markAllAreas(queueHint(hintAreasHit, false));
            TutorialHint req = queueHint(hintTimedPacket, false);
            SceneNode node;
            if ((node = findTimedUnarmed()) != null) {
                req.marks.add(Step.ofNode(node));
            }
            stageIndex = 2;
        }

        // Stages 2, 3 and 4 each wait for an empty queue, so these three hints show one after
        // another, never together.
        if (stageIndex == 2 && TutorialHints.hintQueue.size == 0) {
            markAllAreas(queueHint(hintWatchAreas, false));
            stageIndex = 3;
        }

        if (stageIndex == 3 && TutorialHints.hintQueue.size == 0) {
            markAllAreas(queueHint(hintFireAreas, false));
            stageIndex = 4;
        }

        if (stageIndex == 4 && TutorialHints.hintQueue.size == 0) {
            queueHint(hintThenGoals, true);
            stageIndex = 5;
        }

        // hintShown is not checked here, so this hint appears whenever goals are met at stage 5.
        if (goalsMet && stageIndex == 5) {
            clearHints();
            goalsMet = false;
            TutorialHint req = queueHint(hintFireWhenMet, true);
            SceneNode node = (SceneNode) BoardState.findCores().get(0);
            req.marks.add(Step.ofNode(node));
            stageIndex = 6;
        }

        // Any firing, at any stage, sets stage 7 and stamps the time.
        if (coreFired) {
            coreFired = false;
            wipeOutHint();
            stageIndex = 7;
            anchorTime = now;
        }

        int sinceAnchor = now - anchorTime;
        // Checked before the stage-7 step below, so stage 7 cannot move on to 9 in one call. The
        // attacker hint also has to wait until the attackers hint has left the queue.
        if (TutorialHints.hintQueue.size == 0 && hintShown[hintAttackerIn] == 0
                        && attackerSpawned && stageIndex == 8) {
            clearHints();
            TutorialHint oscar = queueHint(hintAttackerIn, false);
            SceneNode target;
            if ((target = findFreeArmed()) != null) {
                oscar.marks.add(Step.ofNode(target));
            }
            stageIndex = 9;
        }

        // The attackers hint follows more than 500 ticks after the core fired.
        if (stageIndex == 7 && sinceAnchor > 500) {
            queueHint(hintAttackers, false);
            stageIndex = 8;
        }
    }

    /**
     * Level 5 script. The area-effect hints only run in phase 1, and the attacker hint waits 1000
     * ticks after the core fires.
     */
    private static final void updateLevelFive(int now) {
        if (now < 750) {
            return;
        }

        if (hintShown[hintCaptureKindThree] == 0) {
            queueHint(hintCaptureKindThree, true);
            stageIndex = 0;
        }

        // Each area-related mark points at the label of the highest-tier area of kind 3 that holds
        // a captured packet, found by findCapturedOfType.
        if (hintShown[hintKindThreeCaptured] == 0 & kindThreeCaptured) {
            clearHints();
            TutorialHint req = queueHint(hintKindThreeCaptured, true);
            SceneNode node;
            if ((node = findCapturedOfType(3)) != null) {
                BoardState.findLabelPosition(scratchArgs, node.cellLabel - 63);
                int gx = BoardRenderer.gridToScreenX(scratchArgs[0]) + 13;
                int gy = BoardRenderer.gridToScreenY(scratchArgs[1]) + 13;
                req.marks.add(Step.ofPoint(gx, gy));
            }
            stageIndex = 1;
        }

        if (BoardState.currentPhase == 1) {
            if (hintShown[hintAreaHit] == 0 && areaEffectRun) {
                clearHints();
                TutorialHint sierra = queueHint(hintAreaHit, false);
                SceneNode node;
                if ((node = findCapturedOfType(3)) != null) {
                    BoardState.findLabelPosition(scratchArgs, node.cellLabel - 63);
                    int gx = BoardRenderer.gridToScreenX(scratchArgs[0]) + 13;
                    int gy = BoardRenderer.gridToScreenY(scratchArgs[1]) + 13;
                    sierra.marks.add(Step.ofPoint(gx, gy));
                }
                TutorialHint req = queueHint(hintTimedPacketLevel5, false);
                SceneNode timed;
                if ((timed = findTimedUnarmed()) != null) {
                    req.marks.add(Step.ofNode(timed));
                }
                stageIndex = 2;
            }

            // The fire-area hint follows once the area-hit hints have finished, at stage 2.
            if (stageIndex == 2 && hintShown[hintFireArea] == 0 && TutorialHints.hintQueue.size == 0) {
                TutorialHint req = queueHint(hintFireArea, false);
                SceneNode node;
                if ((node = findCapturedOfType(3)) != null) {
                    BoardState.findLabelPosition(scratchArgs, node.cellLabel - 63);
                    int gx = BoardRenderer.gridToScreenX(scratchArgs[0]) + 13;
                    int gy = BoardRenderer.gridToScreenY(scratchArgs[1]) + 13;
                    req.marks.add(Step.ofPoint(gx, gy));
                }
                stageIndex = 3;
            }
        }

        if (coreFired) {
            wipeOutHint();
            coreFired = false;
            stageIndex = 4;
            anchorTime = now;
        }

        int sinceAnchor = now - anchorTime;
        // The attacker hint needs stage 4, more than 1000 ticks since the firing, and an attacker
        // spawned. It then jumps the stage to 6.
        if (stageIndex == 4 && sinceAnchor > 1000 && hintShown[hintAttackerLevel5] == 0 && attackerSpawned) {
            clearHints();
            TutorialHint req = queueHint(hintAttackerLevel5, false);
            SceneNode node;
            if ((node = findFreeArmed()) != null) {
                req.marks.add(Step.ofNode(node));
            }
            stageIndex = 6;
        }
    }

    /**
     * Level 6 script: it points at a waiting packet, explains area effects on kind-one areas, and
     * then warns about attackers twice.
     */
    private static final void updateLevelSix(int now) {
        if (now < 750) {
            return;
        }

        if (hintShown[hintWaitingPacket] == 0) {
            TutorialHint req = queueHint(hintWaitingPacket, false);
            SceneNode node = null;
            SceneNode target = null;
            // Walks the packet ring and takes the first packet whose Sentinel mode is 1. If none
            // has it, the hint carries no mark.
            while ((node = RingList.nextNode(node, BoardState.packetHead)) != null) {
                if (((Sentinel) node.entity).mode == 1) {
                    target = node;
                    break;
                }
            }

            if (target != null) {
                req.marks.add(Step.ofNode(target));
            }

            queueHint(hintTrapIt, true);
            stageIndex = 0;
        }

        if (hintShown[hintAreaHitLevel6] == 0 && areaEffectRun) {
            clearHints();
            SceneNode node;
            TutorialHint req = queueHint(hintAreaHitLevel6, false);
            // The three hints share one point. The zero defaults are never drawn, because the
            // marks are only added when a node was found.
            int gx = 0;
            int gy = 0;
            if ((node = findCapturedOfType(1)) != null) {
                BoardState.findLabelPosition(scratchArgs, node.cellLabel - 63);
                gx = BoardRenderer.gridToScreenX(scratchArgs[0]) + 13;
                gy = BoardRenderer.gridToScreenY(scratchArgs[1]) + 13;
                req.marks.add(Step.ofPoint(gx, gy));
            }
            req = queueHint(hintFireAreaLevel6, false);
            if (node != null) {
                req.marks.add(Step.ofPoint(gx, gy));
            }
            req = queueHint(hintMoveLevel6, false);
            if (node != null) {
                req.marks.add(Step.ofPoint(gx, gy));
            }
            stageIndex = 1;
        }

        if (coreFired) {
            wipeOutHint();
            coreFired = false;
            stageIndex = 2;
            anchorTime = now;
        }

        int sinceAnchor = now - anchorTime;
        if (stageIndex == 2 && sinceAnchor > 1000 && hintShown[hintAttackerLevel6] == 0 && attackerSpawned) {
            // Clears the spawn flag, so the next check needs a fresh spawn after this hint.
            attackerSpawned = false;
            TutorialHint req = queueHint(hintAttackerLevel6, false);
            SceneNode node;
            if ((node = findFreeArmed()) != null) {
                req.marks.add(Step.ofNode(node));
            }
            stageIndex = 3;
        }

        // Needs at least four spawns in total (spawnCount above 3) and a new spawn since stage 3
        // was reached.
        if (stageIndex == 3 && spawnCount > 3 && hintShown[hintMoreAttackers] == 0 && attackerSpawned) {
            attackerSpawned = false;
            queueHint(hintMoreAttackers, false);
            stageIndex = 4;
        }
    }

    /**
     * Returns the packet whose area has the highest tier among the packets with an area label of
     * the given kind. The strict comparison keeps the first of equal tiers: tiers 2, 5, 5 return
     * the first packet with tier 5. bestScore starts at -1, so tier 0 qualifies. Returns null when
     * nothing matches.
     */
    private static final SceneNode findCapturedOfType(int kind) {
        SceneNode cur = null;
        SceneNode best = null;
        int bestScore = -1;
        while ((cur = RingList.nextNode(cur, BoardState.packetHead)) != null) {
            int cell;
            int score;
            if (cur.cellLabel == -1
                            || BoardState.getAreaKind(cell = cur.cellLabel - 63) != kind
                            || (score = BoardState.getAreaTier(cell)) <= bestScore) {
                continue;
            }
            bestScore = score;
            best = cur;
        }

        return best;
    }

    /**
     * Returns the first packet in ring order that is not updatable and has a timerLimit other than
     * -1, or null if there is none.
     */
    private static final SceneNode findTimedUnarmed() {
        SceneNode node;
        for (SceneNode cur = null; (node = RingList.nextNode(cur, BoardState.packetHead)) != null; cur = node) {
            if (!((Sentinel) node.entity).isUpdatable() && node.timerLimit != -1) {
                return node;
            }
        }

        return null;
    }

    /**
     * Returns the first packet in ring order that is updatable and has a cellLabel of -1, or null
     * if there is none.
     */
    private static final SceneNode findFreeArmed() {
        SceneNode node;
        for (SceneNode cur = null; (node = RingList.nextNode(cur, BoardState.packetHead)) != null; cur = node) {
            if (((Sentinel) node.entity).isUpdatable() && node.cellLabel == -1) {
                return node;
            }
        }

        return null;
    }

    /**
     * Adds one point mark per area, each 13 pixels into the grid cell of that area's label.
     */
    private static final void markAllAreas(TutorialHint hint) {
        int count = BoardState.getAreaCount();
        for (int i = 0; i < count; ++i) {
            BoardState.findLabelPosition(scratchArgs, i);
            int gx = BoardRenderer.gridToScreenX(scratchArgs[0]) + 13;
            int gy = BoardRenderer.gridToScreenY(scratchArgs[1]) + 13;
            hint.marks.add(Step.ofPoint(gx, gy));
        }
    }

    /**
     * For each queued hint, removes the first kind-1 mark that refers to this node; a second mark
     * for the same node in the same hint would remain. After the call, drawHintMarks no longer
     * reads this node's bounds through that mark.
     */
    public static final void removeMarksOf(SceneNode node) {
        int count = TutorialHints.hintQueue.size;
        for (int i = 0; i < count; ++i) {
            TutorialHint req = (TutorialHint) TutorialHints.hintQueue.get(i);
            int size = req.marks.size;
            Step match = null;

            for (int k = 0; k < size; ++k) {
                Step step = (Step) req.marks.get(k);
                if (step.kind == 1 && step.node == node) {
                    match = step;
                    break;
                }
            }

            if (match != null) {
                ObjectList marks = req.marks;
                int index;
                // The match is looked up again by indexOf, since the loop above keeps only the
                // object and not its position.
                if ((index = marks.indexOf(match, 0)) >= 0) {
                    marks.removeAt(index);
                }
            }
        }
    }
}
