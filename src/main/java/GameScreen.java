public final class GameScreen extends CommandRunner {
	public static GameScreen instance;
	private int[] clipRect;
	private long lastFrameTime;
	private HttpConnection httpRequest = null;
	private int[] topMessages;
	private int[] bottomMessages;
	private int topSlotIndex;
	private int bottomSlotIndex;
	private boolean codeRequested;
	private boolean responseReady;
	private boolean portrait;
	private boolean warningShown;
	private static TextLayout2 dialogBox;
	public static String statusText;
	public static boolean showFps;
	public static int[] levelScores;
	public static boolean[] unlocked;
	public static boolean[] completed;
	public static boolean locked;
	public static EffectManager gameMap;
	private static int currentLevel;
	private static String activationCode;
	public static int[] slotTypes;
	public static boolean pointerInput;

	public GameScreen() {
		this.clipRect = new int[4];
		this.httpRequest = null;
		this.topMessages = new int[6];
		this.bottomMessages = new int[6];
		this.codeRequested = false;
		this.portrait = true;
		this.warningShown = false;
		instance = this;
	}

	@Override
	public final int onPush(final int state, final int event) {
		if (state == 15) {
			return 0;
		}
		this.invalidate();
		super.invalidateRegion(1);
		super.invalidateRegion(9);
		super.invalidateRegion(8);
		super.invalidateRegion(2);
		super.invalidateRegion(3);
		super.invalidateRegion(6);
		DisplayOrientation.resetMode();
		switch (state) {
		case 17: {
			if (event == 10 && MessageBox.getCurrentScreen() == 3) {
				MessageBox.resetState();
				resetProgress();
			}
			if (event == 10 && MessageBox.getCurrentScreen() == 4) {
				MessageBox.resetState();
				executeCommands();
			}
			if (event == 10 && MessageBox.getCurrentScreen() == 7) {
				MessageBox.resetState();
				if (this.httpRequest == null) {
					this.httpRequest = new HttpConnection();
				}
				final String s = ResourceLoader.getString(41) + "get_code?api_key=API_KEY";
				this.httpRequest.open(ResourceLoader.getString(42), s + "&imei=" + activationCode);
				break;
			}
			break;
		}
		case 13:
		case 14: {
			super.invalidateRegion(4);
			break;
		}
		case 0: {
			super.invalidateRegion(5);
			if (Renderer.getWidth() < Renderer.getHeight()) {
				this.portrait = true;
			} else {
				this.portrait = false;
			}
			Viewport.refresh();
			Tables.table = new Table();
			final int[] intTable = ResourceLoader.readIntTable(17);
			Tables.cells = new GameEntity[36];
			for (int i = 0; i < Tables.cells.length; ++i) {
				Tables.cells[i] = new Action(intTable, i * 18);
			}
			final int[] intTable2 = ResourceLoader.readIntTable(15);
			Tables.bitmaps = new GameBehavior[1];
			for (int j = 0; j <= 0; ++j) {
				final int kind = intTable2[0];
				MarkerTile sprite = null;
				switch (kind) {
				case 0: {
					sprite = new MarkerTile(intTable2[2] & 0xF);
					break;
				}
				}
				Tables.bitmaps[0] = sprite;
			}
			Tables.widths = ResourceLoader.readIntTable(16);
			Tables.heights = ResourceLoader.readIntTable(18);
			MenuScreens.init();
			LevelSelect.init();
			ParticleSystem.init();
			resetProgress();
			resetProgress();
			final ByteStream buffer = new ByteStream();
			if (RecordStorage.loadFromStore(buffer) && "Defense_1.0.9_55_12".compareTo(buffer.readString()) == 0) {
				for (int k = 0; k < 55; ++k) {
					GameScreen.levelScores[k] = buffer.readInt();
				}
				for (int l = 0; l < 12; ++l) {
					GameScreen.unlocked[l] = buffer.readBoolean();
				}
				for (int m = 0; m < 12; ++m) {
					GameScreen.completed[m] = buffer.readBoolean();
				}
				GameScreen.currentLevel = buffer.readInt();
				GameScreen.activationCode = buffer.readString();
				ScreenController.currentChapter = ScreenController.lastCompletedChapter();
				LevelSelect.focusedChapter = ScreenController.lastCompletedChapter();
			}
			SfxController.start(GameScreen.currentLevel);
			GameScreen.statusText = "";
			break;
		}
		case 2: {
			if (GameScreen.activationCode.equals("")) {
				if (event == 10 && MessageBox.getCurrentScreen() == 13) {
					MessageBox.resetState();
					GameScreen.activationCode = readImei();
					CommandRunner.pushValue(16);
				}
				else if (event == 11 && MessageBox.getCurrentScreen() == 13) {
					MessageBox.resetState();
					GameScreen.activationCode = "Denied";
					CommandRunner.pushValue(16);
				}
			}
			else {
				CommandRunner.pushValue(16);
			}
			break;
		}
		case 3: {
			super.invalidateRegion(5);
			break;
		}
		case 11: {
			super.invalidateRegion(7);
			if (event == 10 && MessageBox.getCurrentScreen() == 2) {
				MessageBox.resetState();
				CommandRunner.pushDropOne();
				CommandRunner.pushDropOne();
				ScreenController.leaveToMenu();
				break;
			}
			if (event == 10 && MessageBox.getCurrentScreen() == 8) {
				MessageBox.resetState();
				CommandRunner.pushDropOne();
				CommandRunner.pushDropOne();
				CommandRunner.pushDropOne();
				break;
			}
			SfxController.stopCurrent();
			break;
		}
		case 4: {
			if (event == 10 && MessageBox.getCurrentScreen() == 1) {
				SfxController.stopCurrent();
				Platform.requestPlatform(ResourceLoader.getString(8));
				MessageBox.resetState();
			}
			if (event == 10 && MessageBox.getCurrentScreen() == 5) {
				MessageBox.resetState();
				Platform.markReady();
				break;
			}
			break;
		}
		case 5: {
			ScreenController.onActionSelected(event);
			break;
		}
		case 6: {
			super.invalidateRegion(7);
			statusText = "OFFLINE";
			if (GameScreen.levelScores[LevelManager.getCurrentLevel()] == 0) {
				GameScreen.levelScores[LevelManager.getCurrentLevel()] = 1;
				resetTimer();
			}
			if (event == 10 && MessageBox.getCurrentScreen() == 11) {
				MessageBox.resetState();
				LevelManager.enabled = true;
				this.proceedStage(false);
				break;
			}
			break;
		}
		case 7: {
			super.invalidateRegion(7);
			break;
		}
		case 8: {
			super.invalidateRegion(7);
			break;
		}
		case 9: {
			super.invalidateRegion(7);
			if (event == 10 && MessageBox.getCurrentScreen() == 6) {
				MessageBox.resetState();
				CommandRunner.pushReplace(10);
				break;
			}
			if (event == 10 && MessageBox.getCurrentScreen() == 8) {
				MessageBox.resetState();
				CommandRunner.pushDropOne();
				CommandRunner.pushDropOne();
				break;
			}
			String cText = "{ac}{f4}" + ResourceLoader.getString(55) + " " + (LevelManager.getCurrentLevel() % 4 + 1) + ": " + ResourceLoader.getString(57) + " " + ResourceLoader.getString(58);
			if (TaskScheduler.isTutorialLevel()) {
				cText = "{ac}{f4}" + ResourceLoader.getString(56) + " " + ResourceLoader.getString(55) + " " + (LevelManager.getCurrentLevel() % 4 + 1) + " " + ResourceLoader.getString(59);
			}
			if (!LevelManager.enabled) {
				MainScreens.buildLevelFailed();
				break;
			}
			MessageBox.setupSingleButton(6, cText, ResourceLoader.getString(23));
			MessageBox.activate();
			CommandRunner.pushValue(15);
			break;
		}
		case 10: {
			super.invalidateRegion(7);
			if (!GameScreen.locked && LevelManager.getCurrentLevel() % 4 == 3 && LevelManager.enabled) {
				if ((event == 10 && MessageBox.getCurrentScreen() == 12) || TaskScheduler.isTutorialChapter(ScreenController.getChapter())) {
					MessageBox.resetState();
					this.codeRequested = false;
					if (TaskScheduler.isTutorialChapter(ScreenController.getChapter())) {
						this.proceedStage(false);
						break;
					}
					this.proceedStage(true);
					break;
				}
				else {
					if (!this.warningShown) {
						MessageBox.setupSingleButton(12, ResourceLoader.getString(77), ResourceLoader.getString(23));
						CommandRunner.pushValue(15);
						this.warningShown = true;
						break;
					}
					this.codeRequested = false;
					if (TaskScheduler.isTutorialChapter(ScreenController.getChapter())) {
						this.proceedStage(false);
						break;
					}
					this.proceedStage(true);
					break;
				}
			}
			else {
				this.proceedStage(false);
				break;
			}
		}
		}
		return 0;
	}

	private void proceedStage(final boolean withCode) {
		if (!GameScreen.locked && LevelManager.getCurrentLevel() % 4 != 3 && LevelManager.getCurrentLevel() < 54 && LevelManager.enabled) {
			resetTimer();
			LevelManager.setCurrentLevel(LevelManager.getCurrentLevel() + 1);
			CommandRunner.pushReplace(6);
			return;
		}
		if (!GameScreen.locked && LevelManager.enabled && !TaskScheduler.isTutorialLevel()) {
			int last = ScreenController.getChapter() + 1;
			if (last >= 12) {
				last = 11;
			}
			for (int i = 0; i < last + 1; ++i) {
				GameScreen.unlocked[i] = false;
				GameScreen.completed[i] = true;
			}
			resetTimer();
			if (withCode) {
				if (this.httpRequest == null) {
					this.httpRequest = new HttpConnection();
				}
				final String s = ResourceLoader.getString(41) + "get_code?api_key=API_KEY";
				this.codeRequested = this.httpRequest.open(ResourceLoader.getString(42), s + "&imei=" + GameScreen.activationCode);
				this.responseReady = false;
				if (!this.codeRequested) {
					CommandRunner.pushDropOne();
				}
			}
			return;
		}
		CommandRunner.pushDropOne();
		if (TaskScheduler.isTutorialLevel()) {
			int slot = ScreenController.getChapter() + 1;
			if (slot >= 12) {
				slot = 11;
			}
			GameScreen.unlocked[slot] = false;
			GameScreen.completed[slot] = true;
			CommandRunner.pushDropOne();
		}
	}

	@Override
	public final void onExit(final int state) {
		switch (state) {
		case 11: {
			SfxController.replay();
			break;
		}
		}
	}

	@Override
	public final void onEnter(final int state) {
		switch (state) {
		case 15: {
			Stage.menuLayer.clear();
			MessageBox.initScene();
			break;
		}
		case 16: {
			CommandRunner.pushReplace(3);
			break;
		}
		case 0: {
			CommandRunner.pushValue(2);
			break;
		}
		case 1: {
			GameScreen.dialogBox.reset();
			GameScreen.dialogBox.setDefaultScale(1);
			TextEffect.drawMarkup(GameScreen.dialogBox, ResourceLoader.getString(1), null, null);
			GameScreen.dialogBox.layout(Renderer.getWidth() * 4 / 5, false);
			break;
		}
		case 2: {
			Stage.menuLayer.clear();
			MainScreens.initLayout();
			if (GameScreen.activationCode.equals("")) {
				MessageBox.setupDoubleButtons(13, ResourceLoader.getString(78));
				CommandRunner.pushValue(15);
				break;
			}
			break;
		}
		case 3: {
			Stage.menuLayer.clear();
			MainScreens.initLayout();
			LevelSelect.init();
			SfxController.playIfChanged(2);
			LevelSelect.buildScreen();
			break;
		}
		case 5: {
			Stage.menuLayer.clear();
			SfxController.playIfChanged(2);
			ScreenController.buildScreen();
			break;
		}
		case 13:
		case 14:
		case 17:
		case 4: {
			Stage.menuLayer.clear();
			MainScreens.initLayout();
			MenuScreens.showScreen(state);
			break;
		}
		case 6: {
			Stage.menuLayer.clear();
			GameController.reset();
			BoardState.initBoard();
			LevelManager.loadLevel();
			DebugLog.updateCamera();
			MainScreens.initLayout();
			BoardRenderer.initOrigin();
			GameController.refresh();
			SfxController.playStep(1);
			GameScreen.gameMap.reset();
			ParticleSystem.resetParticles();
			DebugLog.log("terminal connection initiated");
			MainScreens.buildBriefing();
			if (GameScreen.pointerInput) {
				GameController.updateStatus(null);
				break;
			}
			break;
		}
		case 7: {
			SfxController.playIfChanged(1);
			Stage.menuLayer.clear();
			GameController.refresh();
			break;
		}
		case 9: {
			break;
		}
		case 11: {
			Stage.menuLayer.clear();
			MainScreens.buildPause();
			break;
		}
		}
	}

	@Override
	public final void onAction(final int state, final int command) {
		switch (command) {
		case 18:
		case 24: {
			SfxController.stopCurrent();
			switch (state) {
			case 6:
			case 7:
			case 8:
			case 9: {
				CommandRunner.pushValue(11);
				break;
			}
			}
			break;
		}
		case 19:
		case 23: {
			SfxController.replay();
			break;
		}
		}
	}

	@Override
	public final void onBack() {
		if (Renderer.getWidth() < Renderer.getHeight()) {
			this.portrait = true;
		}
		else {
			this.portrait = false;
		}
		Viewport.refresh();
		MainScreens.initLayout();
		Stage.gameLayer.setSize(Viewport.width, Viewport.height);
	}

	@Override
	public final void onActionValue(final int state, final int key, final int action) {
		final boolean keyPressed = key == 48;
		final boolean keyReleased = key == 49;
		final boolean backKey = action == 11;
		GameScreen.pointerInput = true;
		// In portrait orientation the directional keys are rotated
		int direction;
		if (this.portrait) {
			if (action == 3) {
				direction = 2;
			}
			else if (action == 4) {
				direction = 1;
			}
			else if (action == 1) {
				direction = 3;
			}
			else if (action == 2) {
				direction = 4;
			}
			else {
				direction = action;
			}
		}
		else {
			direction = action;
		}
		switch (state) {
		case 16: {
			if (keyPressed && direction == 5) {
				return;
			}
			break;
		}
		case 13:
		case 14:
		case 17:
		case 4: {
			MenuScreens.handleKey(key, direction);
			break;
		}
		case 3: {
			LevelSelect.handleKey(key, direction);
			break;
		}
		case 15: {
			MessageBox.handleSoftKey(key, direction);
			break;
		}
		case 11: {
			int command;
			if (keyPressed && direction == 1) {
				command = 0;
				((LabelItem)MainScreens.soundButton).focused = true;
				((LabelItem)MainScreens.resumeButton).focused = false;
				((LabelItem)MainScreens.restartButton).focused = false;
			}
			else if (keyPressed && direction == 2) {
				command = 0;
				((LabelItem)MainScreens.soundButton).focused = false;
				((LabelItem)MainScreens.resumeButton).focused = true;
				((LabelItem)MainScreens.restartButton).focused = false;
			}
			else if (keyPressed && direction == 3) {
				command = 0;
				if (((LabelItem)MainScreens.restartButton).focused) {
					((LabelItem)MainScreens.soundButton).focused = true;
					((LabelItem)MainScreens.resumeButton).focused = false;
					((LabelItem)MainScreens.restartButton).focused = false;
				}
			}
			else if (keyPressed && direction == 4) {
				command = 0;
				if (((LabelItem)MainScreens.soundButton).focused) {
					((LabelItem)MainScreens.soundButton).focused = false;
					((LabelItem)MainScreens.resumeButton).focused = false;
					((LabelItem)MainScreens.restartButton).focused = true;
				}
			}
			else {
				command = 0;
			}
			if (keyReleased && backKey) {
				command = Stage.frameA;
			}
			if (keyPressed && direction == 5) {
				if (((LabelItem)MainScreens.soundButton).focused) {
					command = 45;
				}
				if (((LabelItem)MainScreens.restartButton).focused) {
					command = 53;
				}
				if (((LabelItem)MainScreens.resumeButton).focused) {
					command = 37;
				}
			}
			if (command == 53) {
				MessageBox.setupDoubleButtons(2, "{ac}" + ResourceLoader.getString(73));
				CommandRunner.pushValue(15);
				break;
			}
			if (command == 45) {
				SfxController.nextStep();
				((LabelItem)MainScreens.soundButton).text = ResourceLoader.getString(61 + SfxController.step);
				if (!SfxController.active) {
					SfxController.stopAll();
					break;
				}
				SfxController.playIfChanged(2);
				break;
			}
			else if (command == 37) {
				CommandRunner.pushDropOne();
				break;
			}
			else if (command == 39) {
				if (TaskScheduler.isTutorialLevel()) {
					MessageBox.setupDoubleButtons(8, "{ac}" + ResourceLoader.getString(72));
				}
				else {
					MessageBox.setupDoubleButtons(8, "{ac}" + ResourceLoader.getString(71));
				}
				CommandRunner.pushValue(15);
				break;
			}
			break;
		}
		case 6: {
			if (CommandRunner.getElapsed() >= 250) {
				final int hitTest = Stage.menuLayer.hitTest(key, direction);
				if (hitTest == 34) {
					CommandRunner.pushReplace(7);
				}
				if (hitTest == 54) {
					LevelManager.enabled = true;
					this.proceedStage(false);
					return;
				}
				break;
			}
			break;
		}
		case 9: {
			Stage.menuLayer.hitTest(key, direction);
			if (keyReleased && backKey) {
				if (TaskScheduler.isTutorialLevel()) {
					MessageBox.setupDoubleButtons(8, "{ac}" + ResourceLoader.getString(72));
				}
				else {
					MessageBox.setupDoubleButtons(8, "{ac}" + ResourceLoader.getString(71));
				}
				CommandRunner.pushValue(15);
			}
			if (keyPressed && direction == 5) {
				if (!LevelManager.enabled) {
					CommandRunner.pushDropOne();
					ScreenController.leaveToMenu();
					break;
				}
				CommandRunner.pushReplace(10);
				break;
			}
			break;
		}
		case 1: {
			if (keyPressed && (direction == 5 || direction == 10)) {
				Platform.markReady();
				return;
			}
			break;
		}
		case 5: {
			ScreenController.onButton(key, direction);
			break;
		}
		case 7: {
			if (keyReleased && backKey) {
				CommandRunner.pushValue(11);
				break;
			}
			GameController.onPointerEvent(key, direction);
			break;
		}
		}
	}

	@Override
	public final void onActionRange(final int state, final int event, final int x, final int y) {
		if (event == 66) {
			return;
		}
		GameScreen.pointerInput = false;
		final int[] clipRect = this.clipRect;
		final int px = x;
		final int py = y;
		// Map the pointer position into screen coordinates when the view is rotated
		if (Viewport.landscape) {
			clipRect[0] = py;
			clipRect[1] = Viewport.height - px;
		}
		else {
			clipRect[0] = px;
			clipRect[1] = py;
		}
		final int touchX = this.clipRect[0];
		final int touchY = this.clipRect[1];
		switch (state) {
		case 16: {
			return;
		}
		case 1: {
			if (event == 64) {
				Platform.markReady();
				return;
			}
			break;
		}
		case 13:
		case 14:
		case 17:
		case 4: {
			MenuScreens.handlePointer(event, touchX, touchY);
			break;
		}
		case 3: {
			LevelSelect.handlePointer(event, touchX, touchY);
			break;
		}
		case 15: {
			MessageBox.handleKey(event, touchX, touchY);
			break;
		}
		case 11: {
			final int value = Stage.menuLayer.getValue(event, touchX, touchY);
			if (value == 53) {
				MessageBox.setupDoubleButtons(2, "{ac}" + ResourceLoader.getString(73));
				CommandRunner.pushValue(15);
				return;
			}
			if (value == 45) {
				SfxController.nextStep();
				((LabelItem)MainScreens.soundButton).text = ResourceLoader.getString(61 + SfxController.step);
				if (!SfxController.active) {
					SfxController.stopAll();
					break;
				}
				SfxController.playIfChanged(2);
				break;
			}
			else if (value == 37) {
				CommandRunner.pushDropOne();
				break;
			}
			else if (value == 39) {
				if (TaskScheduler.isTutorialLevel()) {
					MessageBox.setupDoubleButtons(8, "{ac}" + ResourceLoader.getString(72));
				}
				else {
					MessageBox.setupDoubleButtons(8, "{ac}" + ResourceLoader.getString(71));
				}
				CommandRunner.pushValue(15);
				break;
			}
			break;
		}
		case 6: {
			final int value2 = Stage.menuLayer.getValue(event, touchX, touchY);
			if (value2 == 34) {
				CommandRunner.pushReplace(7);
			}
			if (value2 == 54) {
				LevelManager.enabled = true;
				this.proceedStage(false);
			}
			if (event == 65 && !TaskScheduler.isTutorialLevel()) {
				CommandRunner.pushReplace(7);
				break;
			}
			break;
		}
		case 9: {
			final int value3 = Stage.menuLayer.getValue(event, touchX, touchY);
			if (value3 == 53) {
				CommandRunner.pushDropOne();
				ScreenController.leaveToMenu();
				return;
			}
			if (value3 == 38) {
				if (TaskScheduler.isTutorialLevel()) {
					MessageBox.setupDoubleButtons(8, "{ac}" + ResourceLoader.getString(72));
				}
				else {
					MessageBox.setupDoubleButtons(8, "{ac}" + ResourceLoader.getString(71));
				}
				CommandRunner.pushValue(15);
				return;
			}
			if (value3 == 41) {
				CommandRunner.pushReplace(10);
				return;
			}
			break;
		}
		case 8: {
			if (CommandRunner.getElapsed() > 500 && event == 65) {
				CommandRunner.pushReplace(9);
				return;
			}
			break;
		}
		case 5: {
			ScreenController.onTouch(event, touchX, touchY);
			break;
		}
		case 7: {
			final int value4 = Stage.gameLayer.getValue(event, touchX, touchY);
			if (value4 != 0) {
				if (value4 == 32) {
					CommandRunner.pushValue(11);
					break;
				}
				if (value4 == 42) {
					break;
				}
				break;
			}
			GameController.onTouch(event, touchX, touchY);
			break;
		}
		}
	}

	@Override
	public final void onPause(final int state) {
		switch (state) {
		case 16: {
			return;
		}
		case 15: {
			MessageBox.onHide();
			return;
		}
		case 6: {
			Stage.menuLayer.tick();
			return;
		}
		case 7: {
			GameScreen.gameMap.update();
			Stage.gameLayer.tick();
			GameController.tick();
			ParticleSystem.update();
			return;
		}
		case 8: {
			break;
		}
		case 13:
		case 14: {
			MenuScreens.update();
			return;
		}
		case 17: {
			if (this.httpRequest != null) {
				this.httpRequest.update();
				if (this.httpRequest.isComplete()) {
					if (this.httpRequest.statusCode == 200) {
						final ByteStream buffer = new ByteStream();
						this.httpRequest.copyResponse(buffer);
						String str = "";
						for (int value = buffer.getValue(), i = 0; i < value; ++i) {
							str += (char)buffer.getKind();
						}
						if (str.length() > 9) {
							str = str.substring(0, 9);
						}
						((LabelItem)MenuScreens.codeItem).text = str;
					}
					this.httpRequest.setState(0);
				}
			}
			MenuScreens.update();
			return;
		}
		case 5: {
			ScreenController.updateGameLayer();
			return;
		}
		case 10: {
			if (this.codeRequested) {
				if (!this.responseReady) {
					if (this.httpRequest != null) {
						this.httpRequest.update();
						if (this.httpRequest.isComplete()) {
							if (this.httpRequest.statusCode == 200) {
								final ByteStream buffer = new ByteStream();
								this.httpRequest.copyResponse(buffer);
								GameScreen.statusText = "";
								for (int value2 = buffer.getValue(), j = 0; j < value2; ++j) {
									GameScreen.statusText += (char)buffer.getKind();
								}
								if (GameScreen.statusText.length() > 9) {
									GameScreen.statusText = GameScreen.statusText.substring(0, 9);
								}
							}
							this.httpRequest.setState(0);
							this.responseReady = true;
							return;
						}
						if (this.httpRequest.state == 1) {
							this.httpRequest.setState(0);
							CommandRunner.pushDropOne();
							this.responseReady = true;
						}
						return;
					}
					else {
						CommandRunner.pushDropOne();
						return;
					}
				}
				else if (CommandRunner.getElapsed() <= 2000) {
					return;
				}
			}
			CommandRunner.pushDropOne();
			return;
		}
		case 9: {
			Stage.menuLayer.tick();
			if (CommandRunner.getElapsed() % 200 == 0) {
				final int nextRandom = Platform.nextRandom(6);
				if (nextRandom == 5) {
					this.topMessages[this.topSlotIndex] = 0;
				}
				else {
					this.topMessages[this.topSlotIndex] = nextRandom + 34;
				}
				++this.topSlotIndex;
				if (this.topSlotIndex == 6) {
					this.topSlotIndex = 0;
					for (int k = 0; k < 6; ++k) {
						this.topMessages[k] = 0;
					}
				}
			}
			if (CommandRunner.getElapsed() % 200 == 40) {
				final int nextRandom2 = Platform.nextRandom(6);
				if (nextRandom2 == 5) {
					this.bottomMessages[this.bottomSlotIndex] = 0;
				}
				else {
					this.bottomMessages[this.bottomSlotIndex] = nextRandom2 + 34;
				}
				++this.bottomSlotIndex;
				if (this.bottomSlotIndex == 6) {
					this.bottomSlotIndex = 0;
					for (int l = 0; l < 6; ++l) {
						this.bottomMessages[l] = 0;
					}
				}
			}
			break;
		}
		case 3: {
			LevelSelect.update();
			return;
		}
		default: {
			return;
		}
		}
		Stage.gameLayer.tick();
		GameScreen.gameMap.update();
		ParticleSystem.update();
		Messages.instance.tick();
		GameController.tick();
	}

	@Override
	public final void renderFrame() {
		Viewport.hide();
		this.paintScene(0);
		Viewport.show();
	}

	public final void paintScene(final int layer) {
		final int peekAt = CommandRunner.peekAt(layer);
		switch (peekAt) {
		case 15: {
			MessageBox.onShow();
			break;
		}
		case 13:
		case 14:
		case 17:
		case 4: {
			MenuScreens.render();
			break;
		}
		case 10:
		case 9: {
			MainScreens.paintHud();
			if (!LevelManager.enabled) {
				if (layer == 0) {
					MainScreens.dimScreen();
				}
				Stage.menuLayer.draw(0, 0);
				int textY = ((SpriteGroup)MainScreens.failedPanel).bounds[1] + 4;
				final int leftScroll = CommandRunner.getElapsed() / 10 % (201 - ((SpriteGroup)MainScreens.failedPanel).bounds[3]);
				Renderer.drawSpriteRegion(32, 0, leftScroll, 20, ((SpriteGroup)MainScreens.failedPanel).bounds[3] - 8, 0, ((SpriteGroup)MainScreens.failedPanel).bounds[0] + 14 * ((SpriteGroup)MainScreens.failedPanel).bounds[2] / 407, textY);
				final int rightScroll = (CommandRunner.getElapsed() + 253) / 10 % (201 - ((SpriteGroup)MainScreens.failedPanel).bounds[3]);
				final int rightX = ((SpriteGroup)MainScreens.failedPanel).bounds[0] + 340 * ((SpriteGroup)MainScreens.failedPanel).bounds[2] / 407;
				Renderer.drawSpriteRegion(32, 0, rightScroll, 20, ((SpriteGroup)MainScreens.failedPanel).bounds[3] - 8, 0, rightX, textY);
				for (int i = 0; i < 6; ++i) {
					if (this.topMessages[i] != 0) {
						Renderer.drawSprite(this.topMessages[i], rightX + 20, textY);
						textY += Renderer.getSpriteHeight(this.topMessages[i]);
					}
				}
				int leftX = ((SpriteGroup)MainScreens.failedPanel).bounds[0] + 14 * ((SpriteGroup)MainScreens.failedPanel).bounds[2] / 407;
				int leftY = ((SpriteGroup)MainScreens.failedPanel).bounds[1] + 4;
				for (int j = 0; j < 6; ++j) {
					if (this.bottomMessages[j] != 0) {
						Renderer.drawSprite(this.bottomMessages[j], leftX + 20, leftY);
						leftY += Renderer.getSpriteHeight(this.bottomMessages[j]);
					}
				}
				break;
			}
			if (peekAt != 10 || !this.codeRequested) {
				break;
			}
			if (layer == 0) {
				MainScreens.dimScreen();
			}
			final int boxWidth = Renderer.textWidth(4, ResourceLoader.getString(43)) + 16 + 40;
			final int boxHeight = Renderer.getFontHeight(4) * 2 + 24;
			this.clipRect[0] = Viewport.width - boxWidth >> 1;
			this.clipRect[1] = Viewport.height - boxHeight >> 1;
			this.clipRect[2] = boxWidth;
			this.clipRect[3] = boxHeight;
			Renderer.setColor(16777215);
			ClipStack.setClipRect(this.clipRect);
			SpriteRenderer.drawTextOffset(4, ResourceLoader.getString(43), this.clipRect, 0, 0, 8);
			String str = "";
			for (int k = 0; k < 4; ++k) {
				if (CommandRunner.getElapsed() / 200 % 4 >= k) {
					str += ".";
				}
				else {
					str += " ";
				}
			}
			SpriteRenderer.drawTextOffset(4, str, this.clipRect, 65536, 0, -8);
			final int scroll = CommandRunner.getElapsed() / 10 % (201 - boxHeight);
			Renderer.drawSpriteRegion(33, 0, scroll, 20, boxHeight - 6, 0, this.clipRect[0] + 3, this.clipRect[1] + 3);
			Renderer.drawSpriteRegion(33, 0, scroll, 20, boxHeight - 6, 0, this.clipRect[0] + this.clipRect[2] - 3 - 20, this.clipRect[1] + 3);
			Renderer.setColor(16777215);
			break;
		}
		case 11: {
			MainScreens.paintHud();
			if (layer == 0) {
				MainScreens.dimScreen();
			}
			Stage.menuLayer.draw(0, 0);
			break;
		}
		case 1: {
			Renderer.setColor(0);
			ClipStack.resetClip();
			Renderer.setColor(16777215);
			ClipStack.resetClip();
			final int layoutX = (Renderer.getWidth() - GameScreen.dialogBox.getLayoutWidth()) / 2;
			final int layoutY = (Renderer.getHeight() - 50 - GameScreen.dialogBox.getLayoutHeight()) / 2;
			GameScreen.dialogBox.draw(layoutX, layoutY);
			final int buttonWidth = Renderer.textWidth(1, ResourceLoader.getString(3)) + 10;
			final int buttonHeight = Renderer.getFontHeight(1) + 10;
			final int buttonX = (Renderer.getWidth() - buttonWidth) / 2;
			final int buttonY = layoutY + GameScreen.dialogBox.getLayoutHeight() + Renderer.getFontHeight(1);
			Renderer.fillRect(buttonX, buttonY, buttonWidth, buttonHeight);
			Renderer.drawText(1, ResourceLoader.getString(3), buttonX + 5, buttonY + 5);
			break;
		}
		case 6: {
			MainScreens.paintHud();
			if (layer == 0) {
				MainScreens.dimScreen();
			}
			Stage.menuLayer.draw(0, 0);
			ResourceLoader.getString(53);
			if (LevelManager.initialized) {
				LevelManager.initialized = false;
				BoardState.refreshOccupancy();
			}
			break;
		}
		case 7: {
			MainScreens.paintHud();
			if (LevelManager.initialized) {
				LevelManager.initialized = false;
				BoardState.refreshOccupancy();
			}
			Messages.instance.render();
			TaskScheduler.drawHintMarks();
			break;
		}
		case 2: {
			MainScreens.drawHudFrame();
			MainScreens.repaintBackground();
			MainScreens.repaintFrame();
			break;
		}
		case 8: {
			MainScreens.paintHud();
			final int elapsed = CommandRunner.getElapsed();
			if (elapsed > 3000) {
				CommandRunner.pushReplace(9);
			}
			int fade = elapsed * 153 / 3000;
			if (fade > 153) {
				fade = 153;
			}
			MainScreens.drawFullscreen(fade);
			Messages.instance.render();
			TaskScheduler.drawHintMarks();
			break;
		}
		case 5: {
			ScreenController.redrawAll();
			break;
		}
		case 3: {
			LevelSelect.render();
			break;
		}
		}
		if (!GameScreen.showFps || layer != 0 || peekAt == 0) {
			return;
		}
		final long elapsedMillis = Platform.elapsedMillis();
		int fps = 0;
		if (elapsedMillis - this.lastFrameTime > 0L) {
			fps = (int)(1000L / (elapsedMillis - this.lastFrameTime));
		}
		this.lastFrameTime = elapsedMillis;
		Renderer.drawText(4, "FPS: " + fps, 50, 20);
	}

	@Override
	public final boolean onEvent(final int event, final String s) {
		if (event == 1) {
			CommandRunner.pushReplace(1);
			return true;
		}
		return super.onEvent(event, s);
	}

	public final void drawLoadingScreen(final int progress, final int total) {
		Viewport.hide();
		if (ResourceLoader.isLoaded(2, 1)) {
			Renderer.clearWithColor(-1);
			final int[] rect = new int[4];
			ClipStack.resetRect(rect);
			SpriteRenderer.drawAt(1, rect);
			rect[0] = 76;
			rect[1] = 107;
			rect[2] = 162;
			rect[3] = 24;
			Renderer.setColor(2697513);
			ClipStack.setClipRect(rect);
			++rect[0];
			++rect[1];
			rect[2] -= 2;
			rect[3] -= 2;
			Renderer.setColor(4802889);
			ClipStack.setClipRect(rect);
			if (ResourceLoader.isLoaded(4, 2)) {
				SpriteRenderer.drawTextOffset(2, ResourceLoader.getString(9), rect, 32768, 0, 0);
			}
			final int barX = 76 + progress * 146 / total;
			Renderer.setColor(14145495);
			Renderer.fillRect(barX, 109, 16, 20);
			Renderer.setColor(16645887);
			Renderer.drawRect(barX + 1, 110, 14, 18);
		}
		else {
			Renderer.clearWithColor(-1183757);
		}
		Viewport.show();
	}

	private static void executeCommands() {
		for (int i = 0; i < 12; ++i) {
			GameScreen.unlocked[i] = false;
		}
	}

	private static void resetProgress() {
		for (int i = 0; i < 55; ++i) {
			GameScreen.levelScores[i] = 0;
		}
		for (int j = 0; j < 12; ++j) {
			GameScreen.unlocked[j] = true;
			GameScreen.completed[j] = false;
		}
		GameScreen.unlocked[0] = false;
		GameScreen.unlocked[1] = false;
		GameScreen.unlocked[2] = false;
		GameScreen.completed[0] = true;
		GameScreen.currentLevel = 3;
		GameScreen.activationCode = "";
	}

	public static void resetTimer() {
		final ByteStream buffer = new ByteStream();
		buffer.rewind();
		buffer.writeString("Defense_1.0.9_55_12");
		for (int i = 0; i < 55; ++i) {
			buffer.writeInt(GameScreen.levelScores[i]);
		}
		for (int j = 0; j < 12; ++j) {
			buffer.writeBoolean(GameScreen.unlocked[j]);
		}
		for (int k = 0; k < 12; ++k) {
			buffer.writeBoolean(GameScreen.completed[k]);
		}
		buffer.writeInt(SfxController.step);
		buffer.writeString(GameScreen.activationCode);
		buffer.flip();
		RecordStorage.saveToStore(buffer);
	}

	public static String readImei() {
		String s;
		final Object property = Platform.getProperty("com.nokia.mid.imei");
		if (property == null) {
			s = "AA-BBBBBB-CCCCCC-D-EE";
		}
		else {
			s = (String)property;
		}
		return s;
	}

	static {
		GameScreen.dialogBox = new TextLayout2();
		GameScreen.showFps = false;
		GameScreen.levelScores = new int[55];
		GameScreen.unlocked = new boolean[12];
		GameScreen.completed = new boolean[12];
		GameScreen.locked = true;
		GameScreen.gameMap = new EffectManager();
		GameScreen.slotTypes = new int[] { 0, 0, 2, 3 };
		GameScreen.pointerInput = true;
		GameScreen.currentLevel = 0;
	}
}
