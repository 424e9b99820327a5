public final class TaskScheduler {
    private static final int[] scratchArgs = new int[4];
    private static int slotCursor = 2;
    private static int slotHome = 1;               // idx 1
    private static int slotAttack = slotCursor++;  // idx 2
    private static int slotScout = slotCursor++;   // idx 3
    private static int slotRally = slotCursor++;   // idx 4
    private static int slotBuild = slotCursor++;   // idx 5
    private static int slotFarm = slotCursor++;
    private static int slotDefend = slotCursor++;
    private static int slotRaid = slotCursor++;
    private static int slotSiege = slotCursor++;
    private static int slotTrade = slotCursor++;
    private static int slotReinforce = slotCursor++;
    private static int slotSpy = slotCursor++;
    private static int slotHarvest = slotCursor++;
    private static int slotUpgrade = slotCursor++;
    private static int slotRepair = slotCursor++;
    private static int slotCollect = slotCursor++;
    private static int slotSupply = slotCursor++;
    private static int slotGather = slotCursor++;  // idx 18
    private static int slotMarch = slotCursor++;
    private static int slotFlank = slotCursor++;
    private static int slotVault = slotCursor++;
    private static int slotWatch = slotCursor++;
    private static int slotGuard = slotCursor++;
    private static int slotCamp = slotCursor++;
    private static int slotDepot = slotCursor++;
    private static int slotAlpha = slotCursor++;
    private static int slotBeta = slotCursor++;
    private static int slotGamma = slotCursor++;
    private static int slotDelta = slotCursor++;
    private static int slotEcho = slotCursor++;
    private static int slotFoxtrot = slotCursor++;
    private static int slotGolf = slotCursor++;
    private static int slotHotel = slotCursor++;
    private static int slotIndia = slotCursor++;
    private static int slotJuliet = slotCursor++;
    private static int slotKilo = slotCursor++;
    private static int slotLima = slotCursor++;
    private static int slotMike = slotCursor++;
    private static int slotNovember = slotCursor++;
    private static int slotOscar = slotCursor++;
    private static int slotPapa = slotCursor++;
    private static int slotQuebec = slotCursor++;
    private static int slotRomeo = slotCursor++;
    private static int slotSierra = slotCursor++;
    private static int slotTango = slotCursor++;
    private static int slotUniform = slotCursor++;
    private static int slotVictor = slotCursor++;
    private static int slotWhiskey = slotCursor++;
    private static int slotXray = slotCursor++;
    private static int slotYankee = slotCursor++;
    private static int slotZulu = slotCursor++;
    private static int slotAmber = slotCursor++;
    private static int slotBronze = slotCursor++;
    private static int slotCopper = slotCursor++;
    private static int slotDiamond = slotCursor++;
    private static int slotEmerald = slotCursor++;
    private static int slotCount = slotCursor;

    private static byte[] slotDone = new byte[slotCount];
    private static ObjectList taskList = new ObjectList();

    // Event hooks
    private static boolean clickQueued = false;
    private static boolean swipeQueued = false;
    private static boolean dragQueued = false;
    private static boolean holdQueued = false;
    private static boolean pinchQueued = false;
    private static boolean flickQueued = false;
    private static boolean zoomQueued = false;
    private static boolean releaseQueued = false;
    private static boolean scrollQueued = false;
    private static boolean cancelQueued = false;
    private static boolean waitQueued = false;
    private static boolean spawnReady = false;
    private static boolean confirmReady = false;

    private static int eventCount = 0;
    private static int anchorTick = -1;
    private static int stageIndex;

    public static final void restart() {
        reset();
    }

    public static final void reset() {
        releaseInput();
        anchorTick = -1;
        clickQueued = false;
        swipeQueued = false;
        dragQueued = false;
        holdQueued = false;
        pinchQueued = false;
        flickQueued = false;
        zoomQueued = false;
        releaseQueued = false;
        scrollQueued = false;
        cancelQueued = false;
        waitQueued = false;
        spawnReady = false;
        confirmReady = false;
        eventCount = 0;
        for (int i = 0; i < slotCount; i += 1) {
            slotDone[i] = 0;
        }
        TextRequest.nextId = 1;
        stageIndex = 0;
    }

    public static final void queueClick() {
        clickQueued = true;
    }

    public static final void queueSwipe() {
        swipeQueued = true;
    }

    public static final void queueDrag() {
        dragQueued = true;
    }

    public static final void queueHold() {
        holdQueued = true;
    }

    public static final void queuePinch() {
        pinchQueued = true;
    }

    public static final void queueFlick() {
        flickQueued = true;
    }

    public static final void queueZoom() {
        zoomQueued = true;
    }

    public static final void queueRelease() {
        releaseQueued = true;
    }

    public static final void queueScroll() {
        scrollQueued = true;
    }

    public static final void queueCancel() {
        scrollQueued = false;
        cancelQueued = true;
    }

    public static final void queueWait() {
        waitQueued = true;
    }

    public static final void markSpawnReady() {
        spawnReady = true;
        eventCount++;
    }

    public static final void markConfirmReady() {
        confirmReady = true;
    }

    public static final void queueRetreat() {
        createTask(slotCamp, false);
    }

    private static final void releaseInput() {
        Messages.instance.dismiss(0, -1);
        taskList.clear();
    }

    private static final void releaseInputHeld() {
        Messages.instance.dismiss(0, 0);
    }

    public static boolean isLowHealth() {
        int stage = LevelManager.getCurrentLevel();
        if (stage < 8) {
            return true;
        }
        return false;
    }

    public static boolean isEarlyStage(int stage) {
        if (stage < 2) {
            return true;
        }
        return false;
    }

    public static boolean isAdvanced() {
        int stage = LevelManager.getCurrentLevel();
        if (stage == 7 && BoardState.currentPhase == 1) {
            return false;
        }
        if (stage >= 2) {
            return true;
        }
        return false;
    }

    public static void queueStageAction(boolean levelBased) {
        releaseInput();
        int target;
        if (levelBased) {
            switch (LevelManager.getCurrentLevel()) {
                case 0: target = slotFarm; break;
                case 1: target = slotUpgrade; break;
                case 2: target = slotGuard; break;
                case 3: target = slotEcho; break;
                default: target = slotPapa; break;
            }
        } else {
            target = -6;
        }
        createTask(target, false);
    }

    private static TextRequest createTask(int msgId, boolean fastMode) {
        int variant = msgId;
        ResourceLoader.getString(variant + 162);
        String text;
        if (GameScreen.keyInput) {
            text = MessageFormatter.formatMessage(variant + 162,
                            new String[] {
                                    ResourceLoader.getString(139),
                                    ResourceLoader.getString(141),
                                    ResourceLoader.getString(143)
                            });
        } else {
            text = MessageFormatter.formatMessage(variant + 162,
                            new String[] {
                                    ResourceLoader.getString(140),
                                    ResourceLoader.getString(142),
                                    ResourceLoader.getString(144)
                            });
        }
        TextRequest request = new TextRequest();
        request.text = text;
        TextRequest task = request;
        task.fastMode = fastMode;
        taskList.add(task);
        if (taskList.size == 1) {
            task.start();
        }

        if (msgId >= 0) {
            slotDone[variant] = 1;
        }

        return task;
    }

    public static final void updateStages() {
        int currentLevel = LevelManager.getCurrentLevel();
        int elapsed = LevelManager.elapsed;
        switch (currentLevel) {
            case 0: {
                int now = elapsed;
                if (elapsed >= 750) {
                    if (slotDone[0] == 0) {
                        int gx = BoardRenderer.gridToScreenX(6) + 13;
                        int gy = BoardRenderer.gridToScreenY(4) + 13;
                        createTask(0, true).buffer.add(Step.ofPoint(gx, gy));
                        stageIndex = 0;
                    }

                    if (swipeQueued && slotDone[slotHome] == 0) {
                        anchorTick = anchorTick == -1 ? LevelManager.elapsed : anchorTick;
                        if (LevelManager.elapsed - anchorTick > 750) {
                            releaseInput();
                            swipeQueued = false;
                            MainScreens.getScratchB(scratchArgs);
                            createTask(slotHome, true).buffer.add(Step.ofSpan(scratchArgs[0],
                                            scratchArgs[1], scratchArgs[2], scratchArgs[3]));
                            stageIndex = 1;
                        }
                    }

                    if (dragQueued && slotDone[slotAttack] == 0 && slotDone[slotHome] == 1) {
                        releaseInput();
                        dragQueued = false;
                        MainScreens.getScratchB(scratchArgs);
                        createTask(slotAttack, false).buffer.add(Step.ofSpan(scratchArgs[0],
                                        scratchArgs[1], scratchArgs[2], scratchArgs[3]));
                        stageIndex = 2;
                    }

                    if (slotDone[slotAttack] == 1 && TaskScheduler.taskList.size != 0) {
                        anchorTick = now;
                    }
                    int sinceAnchor = now - anchorTick;
                    if (slotDone[slotAttack] == 1 && slotDone[slotScout] == 0 && sinceAnchor > 1500) {
                        int gx = BoardRenderer.gridToScreenX(5) + 13;
                        int gy = BoardRenderer.gridToScreenY(4) + 13;
                        createTask(slotScout, false).buffer.add(Step.ofPoint(gx, gy));
                        gx = BoardRenderer.gridToScreenX(8) + 13;
                        gy = BoardRenderer.gridToScreenY(4) + 13;
                        createTask(slotRally, true).buffer.add(Step.ofPoint(gx, gy));
                        stageIndex = 3;
                    }

                    if (slotDone[slotBuild] == 0 && clickQueued) {
                        releaseInput();
                        clickQueued = false;
                        TextRequest req = createTask(slotBuild, false);
                        BoardState.findLabelPosition(scratchArgs, 0);
                        int gx = BoardRenderer.gridToScreenX(scratchArgs[0]) + 13;
                        int gy = BoardRenderer.gridToScreenY(scratchArgs[1]) + 13;
                        req.buffer.add(Step.ofPoint(gx, gy));
                    }

                    if (slotDone[slotBuild] == 1 && TaskScheduler.taskList.size == 0) {
                        if (stageIndex == 1) {
                            MainScreens.getScratchB(scratchArgs);
                            createTask(slotHome, true).buffer.add(Step.ofSpan(scratchArgs[0],
                                            scratchArgs[1], scratchArgs[2], scratchArgs[3]));
                        } else if (stageIndex == 2) {
                            int gx = BoardRenderer.gridToScreenX(5) + 13;
                            int gy = BoardRenderer.gridToScreenY(4) + 13;
                            createTask(slotScout, false).buffer.add(Step.ofPoint(gx, gy));
                            gx = BoardRenderer.gridToScreenX(8) + 13;
                            gy = BoardRenderer.gridToScreenY(4) + 13;
                            createTask(slotRally, true).buffer.add(Step.ofPoint(gx, gy));
                            stageIndex = 3;
                        } else if (stageIndex == 3) {
                            int gx = BoardRenderer.gridToScreenX(8) + 13;
                            int gy = BoardRenderer.gridToScreenY(4) + 13;
                            createTask(slotRally, true).buffer.add(Step.ofPoint(gx, gy));
                        }
                    }

                    if (slotDone[slotDefend] == 0 && scrollQueued) {
                        scrollQueued = false;
                        releaseInput();
                        TextRequest req = createTask(slotDefend, true);
                        SceneNode node = (SceneNode) BoardState.findCores().get(0);
                        req.buffer.add(Step.ofNode(node));
                        stageIndex = 4;
                    }

                    if (cancelQueued) {
                        cancelQueued = false;
                        releaseInput();
                        TextRequest req = createTask(slotRaid, false);
                        SceneNode node = (SceneNode) BoardState.findCores().get(0);
                        req.buffer.add(Step.ofNode(node));
                        slotDone[slotDefend] = 0;
                        stageIndex = 3;
                    }
                }
                break;
            }
            case 1:
                if (elapsed >= 750) {
                    if (slotDone[slotSiege] == 0) {
                        TextRequest req = createTask(slotSiege, true);
                        SceneNode node = (SceneNode) BoardState.findCores().get(0);
                        req.buffer.add(Step.ofNode(node));
                        stageIndex = 0;
                    }

                    int total = 0;
                    int count = BoardState.getAreaCount();
                    for (int k = 0; k < count; ++k) {
                        total += BoardState.countCapturedInArea(k);
                    }

                    boolean firstNeeded = slotDone[slotReinforce] == 0 && releaseQueued;
                    boolean secondNeeded = slotDone[slotReinforce] == 1
                                    && TaskScheduler.taskList.size == 0 && total < 3;
                    if (total >= 3 && TaskScheduler.taskList.size > 0
                                    && ((TextRequest) TaskScheduler.taskList.get(0)).fastMode) {
                        TaskScheduler.taskList.clear();
                        releaseInputHeld();
                    }

                    if (firstNeeded || secondNeeded) {
                        releaseInput();
                        releaseQueued = false;
                        if (slotDone[slotTrade] == 0) {
                            TextRequest req = createTask(slotTrade, false);
                            MainScreens.getScratchD(scratchArgs);
                            req.buffer.add(Step.ofSpan(scratchArgs[0], scratchArgs[1],
                                            scratchArgs[2], scratchArgs[3]));
                        }
                        TextRequest req = createTask(slotReinforce, true);
                        int gx = BoardRenderer.gridToScreenX(4) + 13;
                        int gy = BoardRenderer.gridToScreenY(3) + 13;
                        req.buffer.add(Step.ofPoint(gx, gy));
                        gx = BoardRenderer.gridToScreenX(8) + 13;
                        gy = BoardRenderer.gridToScreenY(5) + 13;
                        req.buffer.add(Step.ofPoint(gx, gy));
                        stageIndex = 1;
                    }

                    if (slotDone[slotHarvest] == 0 && zoomQueued) {
                        releaseInput();
                        TextRequest req = createTask(slotHarvest, false);
                        SceneNode node;
                        if ((node = findTaskOfType(2)) != null) {
                            BoardState.findLabelPosition(scratchArgs, node.cellLabel - 63);
                            int gx = BoardRenderer.gridToScreenX(scratchArgs[0]) + 13;
                            int gy = BoardRenderer.gridToScreenY(scratchArgs[1]) + 13;
                            req.buffer.add(Step.ofPoint(gx, gy));
                        }
                    }

                    if (slotDone[slotSpy] == 0 && holdQueued) {
                        releaseInput();
                        TextRequest req = createTask(slotSpy, false);
                        SceneNode node = null;
                        SceneNode found = null;
                        while (true) {
                            if ((node = RingList.nextNode(node, BoardState.packetHead)) == null) {
                                found = null;
                                break;
                            }
                            if (((Action) node.entity).isUpdatable() && node.cellLabel != -1) {
                                found = node;
                                break;
                            }
                        }
                        SceneNode target = found;
                        if (found != null) {
                            req.buffer.add(Step.ofNode(target));
                        }
                    }
                    break;
                }
                break;
            case 2: {
                int now = elapsed;
                if (elapsed >= 750) {
                    if (slotDone[slotAlpha] == 0) {
                        createTask(slotDepot, false);
                        TextRequest req = createTask(slotAlpha, true);
                        SceneNode node = (SceneNode) BoardState.findCores().get(0);
                        req.buffer.add(Step.ofNode(node));
                        stageIndex = 0;
                    }

                    if (releaseQueued) {
                        releaseInputHeld();
                        releaseQueued = false;
                        anchorTick = now;
                        stageIndex = 1;
                    }

                    if (stageIndex == 1) {
                        int sinceAnchor = now - anchorTick;
                        if (slotDone[slotBeta] == 0 && sinceAnchor > 1000) {
                            createTask(slotBeta, true);
                            stageIndex = 2;
                        }
                    }

                    if (slotDone[slotGamma] == 0 && stageIndex == 2 && confirmReady) {
                        releaseInput();
                        TextRequest req = createTask(slotGamma, false);
                        int gx = BoardRenderer.toScreenX(Action.lastX) + 13;
                        int gy = BoardRenderer.toScreenY(Action.lastY) + 13;
                        req.buffer.add(Step.ofPoint(gx, gy));
                        TextRequest delta = createTask(slotDelta, false);
                        MainScreens.getScratchB(scratchArgs);
                        delta.buffer.add(Step.ofSpan(scratchArgs[0], scratchArgs[1],
                                        scratchArgs[2], scratchArgs[3]));
                        stageIndex = 3;
                    }

                    if (stageIndex == 3 && TaskScheduler.taskList.size == 0) {
                        anchorTick = now;
                        stageIndex = 4;
                    }
                }
                break;
            }
            case 3:
                updateStageThree(elapsed);
                break;
            case 4:
                updateStageFour(elapsed);
                break;
            case 5:
                updateStageFive(elapsed);
                break;
            case 6:
                updateStageSix(elapsed);
                break;
            case 7:
                if (elapsed >= 750) {
                    if (slotDone[slotDiamond] == 0) {
                        TextRequest req = createTask(slotDiamond, false);
                        req = createTask(slotEmerald, true);
                        int gx = BoardRenderer.gridToScreenX(2) + 13;
                        int gy = BoardRenderer.gridToScreenY(4) + 13;
                        req.buffer.add(Step.ofPoint(gx, gy));
                    }

                    if (dragQueued) {
                        releaseInput();
                    }
                }
                break;
        }

        // Advance to the next queued message once the current one has stopped playing
        int count = TaskScheduler.taskList.size;
        if (!Messages.instance.hasEntries() && count > 0) {
            TaskScheduler.taskList.removeAt(0);
            if (TaskScheduler.taskList.size > 0) {
                ((TextRequest) TaskScheduler.taskList.get(0)).start();
            }
        }
    }

    public static final void drawTaskOverlay() {
        int count = taskList.size;
        for (int i = 0; i < count; ++i) {
            TextRequest req;
            if (!(req = (TextRequest) taskList.get(i)).started) {
                continue;
            }

            TextRequest task = req;
            int size;
            if (req.started && (size = task.buffer.size) > 0) {
                for (int k = 0; k < size; ++k) {
                    Step step;
                    switch ((step = (Step) task.buffer.get(k)).kind) {
                        case 1:
                        case 2: {
                            int tx = (step.kind == 2)
                                            ? step.x1
                                            : (BoardRenderer.toScreenX(step.node.bounds[0]) + 13);
                            int ty = (step.kind == 2)
                                            ? step.y1
                                            : (BoardRenderer.toScreenY(step.node.bounds[1]) - 6);
                            int bottom = Messages.instance.getMaxHeight();
                            int top = MainScreens.headerHeight + 1 + bottom + 1;
                            Renderer.setColor(14417920);
                            Renderer.drawVLine(tx, top, ty - top);
                            Renderer.drawRect(tx - 3, ty - 3, 6, 6);
                            break;
                        }
                        case 3:
                            Renderer.setColor(
                                            ColorUtil.blendColors(230686720, 16777215,
                                                            MathUtil.abs((int) ((float) Math.sin(
                                                                            LevelManager.elapsed * 0.002F) * 256.0F))));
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

    private static final void updateStageThree(int elapsed) {
        if (elapsed < 750) {
            return;
        }

        if (slotDone[slotRepair] == 0) {
            createTask(slotRepair, false);
            TextRequest collect = createTask(slotCollect, false);
            MainScreens.getScratchC(scratchArgs);
            collect.buffer.add(Step.ofSpan(scratchArgs[0], scratchArgs[1],
                            scratchArgs[2], scratchArgs[3]));
            TextRequest supply = createTask(slotSupply, true);
            SceneNode node = (SceneNode) BoardState.findCores().get(0);
            supply.buffer.add(Step.ofNode(node));
            supply.buffer.add(Step.ofSpan(scratchArgs[0], scratchArgs[1],
                            scratchArgs[2], scratchArgs[3]));
            stageIndex = 0;
        }

        if (scrollQueued && slotDone[slotGather] == 0) {
            scrollQueued = false;
            releaseInput();
            TextRequest req = createTask(slotGather, true);
            SceneNode node = (SceneNode) BoardState.findCores().get(0);
            req.buffer.add(Step.ofNode(node));
            stageIndex = 1;
        }

        if (releaseQueued && slotDone[slotFlank] == 0) {
            releaseQueued = false;
            releaseInput();
            createTask(slotFlank, false);
            TextRequest req = createTask(slotVault, false);
            SceneNode node = (SceneNode) BoardState.findCores().get(0);
            req.buffer.add(Step.ofNode(node));
            TextRequest watch = createTask(slotWatch, true);
            MainScreens.getScratchC(scratchArgs);
            watch.buffer.add(Step.ofSpan(scratchArgs[0], scratchArgs[1],
                            scratchArgs[2], scratchArgs[3]));
            stageIndex = 2;
        }

        if (cancelQueued) {
            cancelQueued = false;
            releaseInput();
            TextRequest march = createTask(slotMarch, false);
            SceneNode node = (SceneNode) BoardState.findCores().get(0);
            march.buffer.add(Step.ofNode(node));
            slotDone[slotGather] = 0;
            TextRequest supply = createTask(slotSupply, true);
            supply.buffer.add(Step.ofNode(node));
            supply.buffer.add(Step.ofSpan(scratchArgs[0], scratchArgs[1],
                            scratchArgs[2], scratchArgs[3]));
            stageIndex = 0;
        }
    }

    private static final void updateStageFour(int now) {
        if (now < 750) {
            return;
        }

        if (slotDone[slotFoxtrot] == 0) {
            createTask(slotFoxtrot, false);
            createTask(slotGolf, true);
            stageIndex = 0;
        }

        if (slotDone[slotHotel] == 0 && pinchQueued) {
            releaseInput();
            TextRequest req = createTask(slotHotel, true);
            SceneNode node;
            if ((node = findTaskOfType(1)) != null) {
                BoardState.findLabelPosition(scratchArgs, node.cellLabel - 63);
                int gx = BoardRenderer.gridToScreenX(scratchArgs[0]) + 13;
                int gy = BoardRenderer.gridToScreenY(scratchArgs[1]) + 13;
                req.buffer.add(Step.ofPoint(gx, gy));
            }
            stageIndex = 1;
        }

        if (slotDone[slotIndia] == 0 && waitQueued && stageIndex == 1) {
            releaseInput();
            addTargetsToTask(createTask(slotIndia, false));
            TextRequest req = createTask(slotJuliet, false);
            SceneNode node;
            if ((node = findIdleTarget()) != null) {
                req.buffer.add(Step.ofNode(node));
            }
            stageIndex = 2;
        }

        if (stageIndex == 2 && TaskScheduler.taskList.size == 0) {
            addTargetsToTask(createTask(slotKilo, false));
            stageIndex = 3;
        }

        if (stageIndex == 3 && TaskScheduler.taskList.size == 0) {
            addTargetsToTask(createTask(slotLima, false));
            stageIndex = 4;
        }

        if (stageIndex == 4 && TaskScheduler.taskList.size == 0) {
            createTask(slotMike, true);
            stageIndex = 5;
        }

        if (scrollQueued && stageIndex == 5) {
            releaseInput();
            scrollQueued = false;
            TextRequest req = createTask(slotAlpha, true);
            SceneNode node = (SceneNode) BoardState.findCores().get(0);
            req.buffer.add(Step.ofNode(node));
            stageIndex = 6;
        }

        if (releaseQueued) {
            releaseQueued = false;
            releaseInputHeld();
            stageIndex = 7;
            anchorTick = now;
        }

        int sinceAnchor = now - anchorTick;
        if (TaskScheduler.taskList.size == 0 && slotDone[slotOscar] == 0
                        && spawnReady && stageIndex == 8) {
            releaseInput();
            TextRequest oscar = createTask(slotOscar, false);
            SceneNode target;
            if ((target = findHiddenTarget()) != null) {
                oscar.buffer.add(Step.ofNode(target));
            }
            stageIndex = 9;
        }

        if (stageIndex == 7 && sinceAnchor > 500) {
            createTask(slotNovember, false);
            stageIndex = 8;
        }
    }

    private static final void updateStageFive(int now) {
        if (now < 750) {
            return;
        }

        if (slotDone[slotQuebec] == 0) {
            createTask(slotQuebec, true);
            stageIndex = 0;
        }

        if (slotDone[slotRomeo] == 0 & flickQueued) {
            releaseInput();
            TextRequest req = createTask(slotRomeo, true);
            SceneNode node;
            if ((node = findTaskOfType(3)) != null) {
                BoardState.findLabelPosition(scratchArgs, node.cellLabel - 63);
                int gx = BoardRenderer.gridToScreenX(scratchArgs[0]) + 13;
                int gy = BoardRenderer.gridToScreenY(scratchArgs[1]) + 13;
                req.buffer.add(Step.ofPoint(gx, gy));
            }
            stageIndex = 1;
        }

        if (BoardState.currentPhase == 1) {
            if (slotDone[slotSierra] == 0 && waitQueued) {
                releaseInput();
                TextRequest sierra = createTask(slotSierra, false);
                SceneNode node;
                if ((node = findTaskOfType(3)) != null) {
                    BoardState.findLabelPosition(scratchArgs, node.cellLabel - 63);
                    int gx = BoardRenderer.gridToScreenX(scratchArgs[0]) + 13;
                    int gy = BoardRenderer.gridToScreenY(scratchArgs[1]) + 13;
                    sierra.buffer.add(Step.ofPoint(gx, gy));
                }
                TextRequest req = createTask(slotTango, false);
                SceneNode node2;
                if ((node2 = findIdleTarget()) != null) {
                    req.buffer.add(Step.ofNode(node2));
                }
                stageIndex = 2;
            }

            if (stageIndex == 2 && slotDone[slotUniform] == 0 && TaskScheduler.taskList.size == 0) {
                TextRequest req = createTask(slotUniform, false);
                SceneNode node;
                if ((node = findTaskOfType(3)) != null) {
                    BoardState.findLabelPosition(scratchArgs, node.cellLabel - 63);
                    int gx = BoardRenderer.gridToScreenX(scratchArgs[0]) + 13;
                    int gy = BoardRenderer.gridToScreenY(scratchArgs[1]) + 13;
                    req.buffer.add(Step.ofPoint(gx, gy));
                }
                stageIndex = 3;
            }
        }

        if (releaseQueued) {
            releaseInputHeld();
            releaseQueued = false;
            stageIndex = 4;
            anchorTick = now;
        }

        int sinceAnchor = now - anchorTick;
        if (stageIndex == 4 && sinceAnchor > 1000 && slotDone[slotVictor] == 0 && spawnReady) {
            releaseInput();
            TextRequest req = createTask(slotVictor, false);
            SceneNode node;
            if ((node = findHiddenTarget()) != null) {
                req.buffer.add(Step.ofNode(node));
            }
            stageIndex = 6;
        }
    }

    private static final void updateStageSix(int now) {
        if (now < 750) {
            return;
        }

        if (slotDone[slotWhiskey] == 0) {
            TextRequest req = createTask(slotWhiskey, false);
            SceneNode node = null;
            SceneNode target = null;
            while ((node = RingList.nextNode(node, BoardState.packetHead)) != null) {
                if (((Action) node.entity).mode == 1) {
                    target = node;
                    break;
                }
            }

            if (target != null) {
                req.buffer.add(Step.ofNode(target));
            }

            createTask(slotXray, true);
            stageIndex = 0;
        }

        if (slotDone[slotYankee] == 0 && waitQueued) {
            releaseInput();
            SceneNode node;
            TextRequest req = createTask(slotYankee, false);
            int gx = 0;
            int gy = 0;
            if ((node = findTaskOfType(1)) != null) {
                BoardState.findLabelPosition(scratchArgs, node.cellLabel - 63);
                gx = BoardRenderer.gridToScreenX(scratchArgs[0]) + 13;
                gy = BoardRenderer.gridToScreenY(scratchArgs[1]) + 13;
                req.buffer.add(Step.ofPoint(gx, gy));
            }
            req = createTask(slotZulu, false);
            if (node != null) {
                req.buffer.add(Step.ofPoint(gx, gy));
            }
            req = createTask(slotAmber, false);
            if (node != null) {
                req.buffer.add(Step.ofPoint(gx, gy));
            }
            stageIndex = 1;
        }

        if (releaseQueued) {
            releaseInputHeld();
            releaseQueued = false;
            stageIndex = 2;
            anchorTick = now;
        }

        int sinceAnchor = now - anchorTick;
        if (stageIndex == 2 && sinceAnchor > 1000 && slotDone[slotBronze] == 0 && spawnReady) {
            spawnReady = false;
            TextRequest req = createTask(slotBronze, false);
            SceneNode node;
            if ((node = findHiddenTarget()) != null) {
                req.buffer.add(Step.ofNode(node));
            }
            stageIndex = 3;
        }

        if (stageIndex == 3 && eventCount > 3 && slotDone[slotCopper] == 0 && spawnReady) {
            spawnReady = false;
            createTask(slotCopper, false);
            stageIndex = 4;
        }
    }

    private static final SceneNode findTaskOfType(int kind) {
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

    private static final SceneNode findIdleTarget() {
        SceneNode node;
        for (SceneNode cur = null; (node = RingList.nextNode(cur, BoardState.packetHead)) != null; cur = node) {
            if (!((Action) node.entity).isUpdatable() && node.timerLimit != -1) {
                return node;
            }
        }

        return null;
    }

    private static final SceneNode findHiddenTarget() {
        SceneNode node;
        for (SceneNode cur = null; (node = RingList.nextNode(cur, BoardState.packetHead)) != null; cur = node) {
            if (((Action) node.entity).isUpdatable() && node.cellLabel == -1) {
                return node;
            }
        }

        return null;
    }

    private static final void addTargetsToTask(TextRequest request) {
        int count = BoardState.getAreaCount();
        for (int i = 0; i < count; ++i) {
            BoardState.findLabelPosition(scratchArgs, i);
            int gx = BoardRenderer.gridToScreenX(scratchArgs[0]) + 13;
            int gy = BoardRenderer.gridToScreenY(scratchArgs[1]) + 13;
            request.buffer.add(Step.ofPoint(gx, gy));
        }
    }

    public static final void removeTaskFor(SceneNode node) {
        int count = TaskScheduler.taskList.size;
        for (int i = 0; i < count; ++i) {
            TextRequest req = (TextRequest) TaskScheduler.taskList.get(i);
            int size = req.buffer.size;
            Step match = null;

            for (int k = 0; k < size; ++k) {
                Step step = (Step) req.buffer.get(k);
                if (step.kind == 1 && step.node == node) {
                    match = step;
                    break;
                }
            }

            if (match != null) {
                ObjectList buffer = req.buffer;
                Step found = match;
                ObjectList list = buffer;
                int index;
                if ((index = buffer.indexOf(found, 0)) >= 0) {
                    list.removeAt(index);
                }
            }
        }
    }
}
