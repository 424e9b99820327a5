public final class GameScreen extends CommandRunner {
	public static GameScreen instance;
	private int[] clipRect;
	private long lastFrameTime;
	private HttpConnection httpRequest = null;
	private int[] rightColumn;
	private int[] leftColumn;
	private int rightColumnSize;
	private int leftColumnSize;
	private boolean codeRequested;
	private boolean responseReady;
	private boolean portrait;
	private boolean warningShown;
	private static TextLayout dialogBox;
	public static String statusText;
	public static boolean showFps;
	public static int[] levelScores;
	public static boolean[] chapterLocked;
	public static boolean[] chapterReached;
	public static boolean locked;
	public static EffectManager effects;
	private static int soundStep;
	private static String activationCode;
	public static int[] slotTypes;
	public static boolean keyInput;

	public GameScreen() {
		this.clipRect = new int[4];
		this.httpRequest = null;
		this.rightColumn = new int[6];
		this.leftColumn = new int[6];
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
		this.clearWantedGroups();
		super.wantGroup(1);
		super.wantGroup(9);
		super.wantGroup(8);
		super.wantGroup(2);
		super.wantGroup(3);
		super.wantGroup(6);
		DisplayOrientation.resetMode();
		switch (state) {
		case 17: {
			if (event == 10 && MessageBox.getCurrentScreen() == 3) {
				MessageBox.resetState();
				resetProgress();
			}
			if (event == 10 && MessageBox.getCurrentScreen() == 4) {
				MessageBox.resetState();
				unlockAll();
			}
			if (event == 10 && MessageBox.getCurrentScreen() == 7) {
				MessageBox.resetState();
				if (this.httpRequest == null) {
					this.httpRequest = new HttpConnection();
				}
				final String url = ResourceLoader.getString(41) + "get_code?api_key=API_KEY";
				this.httpRequest.open(ResourceLoader.getString(42), url + "&imei=" + activationCode);
				break;
			}
			break;
		}
		case 13:
		case 14: {
			super.wantGroup(4);
			break;
		}
		case 0: {
			super.wantGroup(5);
			if (Renderer.getWidth() < Renderer.getHeight()) {
				this.portrait = true;
			} else {
				this.portrait = false;
			}
			Viewport.refresh();
			Tables.table = new Table();
			final int[] actionTable = ResourceLoader.readIntTable(17);
			Tables.entityTypes = new GameEntity[36];
			for (int i = 0; i < Tables.entityTypes.length; ++i) {
				Tables.entityTypes[i] = new Sentinel(actionTable, i * 18);
			}
			final int[] markerTable = ResourceLoader.readIntTable(15);
			Tables.behaviors = new Block[1];
			for (int j = 0; j <= 0; ++j) {
				final int kind = markerTable[0];
				MarkerTile marker = null;
				switch (kind) {
				case 0: {
					marker = new MarkerTile(markerTable[2] & 0xF);
					break;
				}
				}
				Tables.behaviors[0] = marker;
			}
			Tables.behaviorWeights = ResourceLoader.readIntTable(16);
			Tables.levelParams = ResourceLoader.readIntTable(18);
			MenuScreens.init();
			ChapterSelect.init();
			ParticleSystem.init();
			resetProgress();
			resetProgress();
			final ByteStream buffer = new ByteStream();
			if (RecordStorage.loadFromStore(buffer) && "Defense_1.0.9_55_12".compareTo(buffer.readString()) == 0) {
				for (int k = 0; k < 55; ++k) {
					GameScreen.levelScores[k] = buffer.readInt();
				}
				for (int l = 0; l < 12; ++l) {
					GameScreen.chapterLocked[l] = buffer.readBoolean();
				}
				for (int m = 0; m < 12; ++m) {
					GameScreen.chapterReached[m] = buffer.readBoolean();
				}
				GameScreen.soundStep = buffer.readInt();
				GameScreen.activationCode = buffer.readString();
				ScreenController.currentChapter = ScreenController.lastCompletedChapter();
				ChapterSelect.focusedChapter = ScreenController.lastCompletedChapter();
			}
			SfxController.setStep(GameScreen.soundStep);
			GameScreen.statusText = "";
			break;
		}
		case 2: {
			if (GameScreen.activationCode.equals("")) {
				if (event == 10 && MessageBox.getCurrentScreen() == 13) {
					MessageBox.resetState();
					GameScreen.activationCode = readImei();
					CommandRunner.pushState(16);
				}
				else if (event == 11 && MessageBox.getCurrentScreen() == 13) {
					MessageBox.resetState();
					GameScreen.activationCode = "Denied";
					CommandRunner.pushState(16);
				}
			}
			else {
				CommandRunner.pushState(16);
			}
			break;
		}
		case 3: {
			super.wantGroup(5);
			break;
		}
		case 11: {
			super.wantGroup(7);
			if (event == 10 && MessageBox.getCurrentScreen() == 2) {
				MessageBox.resetState();
				CommandRunner.popState();
				CommandRunner.popState();
				ScreenController.leaveToMenu();
				break;
			}
			if (event == 10 && MessageBox.getCurrentScreen() == 8) {
				MessageBox.resetState();
				CommandRunner.popState();
				CommandRunner.popState();
				CommandRunner.popState();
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
				Platform.requestQuit();
				break;
			}
			break;
		}
		case 5: {
			ScreenController.onActionSelected(event);
			break;
		}
		case 6: {
			super.wantGroup(7);
			statusText = "OFFLINE";
			if (GameScreen.levelScores[LevelManager.getCurrentLevel()] == 0) {
				GameScreen.levelScores[LevelManager.getCurrentLevel()] = 1;
				saveProgress();
			}
			if (event == 10 && MessageBox.getCurrentScreen() == 11) {
				MessageBox.resetState();
				LevelManager.levelWon = true;
				this.proceedStage(false);
				break;
			}
			break;
		}
		case 7: {
			super.wantGroup(7);
			break;
		}
		case 8: {
			super.wantGroup(7);
			break;
		}
		case 9: {
			super.wantGroup(7);
			if (event == 10 && MessageBox.getCurrentScreen() == 6) {
				MessageBox.resetState();
				CommandRunner.replaceTop(10);
				break;
			}
			if (event == 10 && MessageBox.getCurrentScreen() == 8) {
				MessageBox.resetState();
				CommandRunner.popState();
				CommandRunner.popState();
				break;
			}
			String message = "{ac}{f4}" + ResourceLoader.getString(55) + " " + (LevelManager.getCurrentLevel() % 4 + 1) + ": " + ResourceLoader.getString(57) + " " + ResourceLoader.getString(58);
			if (TutorialHints.isTutorialLevel()) {
				message = "{ac}{f4}" + ResourceLoader.getString(56) + " " + ResourceLoader.getString(55) + " " + (LevelManager.getCurrentLevel() % 4 + 1) + " " + ResourceLoader.getString(59);
			}
			if (!LevelManager.levelWon) {
				MainScreens.buildLevelFailed();
				break;
			}
			MessageBox.setupSingleButton(6, message, ResourceLoader.getString(23));
			MessageBox.activate();
			CommandRunner.pushState(15);
			break;
		}
		case 10: {
			super.wantGroup(7);
			if (!GameScreen.locked && LevelManager.getCurrentLevel() % 4 == 3 && LevelManager.levelWon) {
				if ((event == 10 && MessageBox.getCurrentScreen() == 12) || TutorialHints.isTutorialChapter(ScreenController.getChapter())) {
					MessageBox.resetState();
					this.codeRequested = false;
					if (TutorialHints.isTutorialChapter(ScreenController.getChapter())) {
						this.proceedStage(false);
						break;
					}
					this.proceedStage(true);
					break;
				}
				else {
					if (!this.warningShown) {
						MessageBox.setupSingleButton(12, ResourceLoader.getString(77), ResourceLoader.getString(23));
						CommandRunner.pushState(15);
						this.warningShown = true;
						break;
					}
					this.codeRequested = false;
					if (TutorialHints.isTutorialChapter(ScreenController.getChapter())) {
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
		if (!GameScreen.locked && LevelManager.getCurrentLevel() % 4 != 3 && LevelManager.getCurrentLevel() < 54 && LevelManager.levelWon) {
			saveProgress();
			LevelManager.setCurrentLevel(LevelManager.getCurrentLevel() + 1);
			CommandRunner.replaceTop(6);
			return;
		}
		if (!GameScreen.locked && LevelManager.levelWon && !TutorialHints.isTutorialLevel()) {
			int last = ScreenController.getChapter() + 1;
			if (last >= 12) {
				last = 11;
			}
			for (int i = 0; i < last + 1; ++i) {
				GameScreen.chapterLocked[i] = false;
				GameScreen.chapterReached[i] = true;
			}
			saveProgress();
			if (withCode) {
				if (this.httpRequest == null) {
					this.httpRequest = new HttpConnection();
				}
				final String url = ResourceLoader.getString(41) + "get_code?api_key=API_KEY";
				this.codeRequested = this.httpRequest.open(ResourceLoader.getString(42), url + "&imei=" + GameScreen.activationCode);
				this.responseReady = false;
				if (!this.codeRequested) {
					CommandRunner.popState();
				}
			}
			return;
		}
		CommandRunner.popState();
		if (TutorialHints.isTutorialLevel()) {
			int slot = ScreenController.getChapter() + 1;
			if (slot >= 12) {
				slot = 11;
			}
			GameScreen.chapterLocked[slot] = false;
			GameScreen.chapterReached[slot] = true;
			CommandRunner.popState();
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
			CommandRunner.replaceTop(3);
			break;
		}
		case 0: {
			CommandRunner.pushState(2);
			break;
		}
		case 1: {
			GameScreen.dialogBox.reset();
			GameScreen.dialogBox.setDefaultFont(1);
			TextEffect.drawMarkup(GameScreen.dialogBox, ResourceLoader.getString(1), null, null);
			GameScreen.dialogBox.layout(Renderer.getWidth() * 4 / 5, false);
			break;
		}
		case 2: {
			Stage.menuLayer.clear();
			MainScreens.initLayout();
			if (GameScreen.activationCode.equals("")) {
				MessageBox.setupDoubleButtons(13, ResourceLoader.getString(78));
				CommandRunner.pushState(15);
				break;
			}
			break;
		}
		case 3: {
			Stage.menuLayer.clear();
			MainScreens.initLayout();
			ChapterSelect.init();
			SfxController.playIfChanged(2);
			ChapterSelect.buildScreen();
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
			DebugLog.reset();
			MainScreens.initLayout();
			BoardRenderer.initOrigin();
			GameController.refresh();
			SfxController.playTrack(1);
			GameScreen.effects.reset();
			ParticleSystem.resetParticles();
			DebugLog.log("terminal connection initiated");
			MainScreens.buildBriefing();
			if (GameScreen.keyInput) {
				GameController.updateCursorState(null);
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
	public final void onLifecycle(final int state, final int event) {
		switch (event) {
		case 18:
		case 24: {
			SfxController.stopCurrent();
			switch (state) {
			case 6:
			case 7:
			case 8:
			case 9: {
				CommandRunner.pushState(11);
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
	public final void onResize() {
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
	public final void onKey(final int state, final int event, final int action) {
		final boolean keyPressed = event == 48;
		final boolean keyReleased = event == 49;
		final boolean backKey = action == 11;
		GameScreen.keyInput = true;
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
			MenuScreens.handleKey(event, direction);
			break;
		}
		case 3: {
			ChapterSelect.handleKey(event, direction);
			break;
		}
		case 15: {
			MessageBox.handleKey(event, direction);
			break;
		}
		case 11: {
			int command;
			if (keyPressed && direction == 1) {
				command = 0;
				MainScreens.soundButton.focused = true;
				MainScreens.resumeButton.focused = false;
				MainScreens.restartButton.focused = false;
			}
			else if (keyPressed && direction == 2) {
				command = 0;
				MainScreens.soundButton.focused = false;
				MainScreens.resumeButton.focused = true;
				MainScreens.restartButton.focused = false;
			}
			else if (keyPressed && direction == 3) {
				command = 0;
				if (MainScreens.restartButton.focused) {
					MainScreens.soundButton.focused = true;
					MainScreens.resumeButton.focused = false;
					MainScreens.restartButton.focused = false;
				}
			}
			else if (keyPressed && direction == 4) {
				command = 0;
				if (MainScreens.soundButton.focused) {
					MainScreens.soundButton.focused = false;
					MainScreens.resumeButton.focused = false;
					MainScreens.restartButton.focused = true;
				}
			}
			else {
				command = 0;
			}
			if (keyReleased && backKey) {
				command = Stage.leftCommand;
			}
			if (keyPressed && direction == 5) {
				if (MainScreens.soundButton.focused) {
					command = 45;
				}
				if (MainScreens.restartButton.focused) {
					command = 53;
				}
				if (MainScreens.resumeButton.focused) {
					command = 37;
				}
			}
			if (command == 53) {
				MessageBox.setupDoubleButtons(2, "{ac}" + ResourceLoader.getString(73));
				CommandRunner.pushState(15);
				break;
			}
			if (command == 45) {
				SfxController.nextStep();
				MainScreens.soundButton.text = ResourceLoader.getString(61 + SfxController.step);
				if (!SfxController.active) {
					SfxController.stopAll();
					break;
				}
				SfxController.playIfChanged(2);
				break;
			}
			else if (command == 37) {
				CommandRunner.popState();
				break;
			}
			else if (command == 39) {
				if (TutorialHints.isTutorialLevel()) {
					MessageBox.setupDoubleButtons(8, "{ac}" + ResourceLoader.getString(72));
				}
				else {
					MessageBox.setupDoubleButtons(8, "{ac}" + ResourceLoader.getString(71));
				}
				CommandRunner.pushState(15);
				break;
			}
			break;
		}
		case 6: {
			if (CommandRunner.getElapsed() >= 250) {
				final int hitTest = Stage.menuLayer.handleKey(event, direction);
				if (hitTest == 34) {
					CommandRunner.replaceTop(7);
				}
				if (hitTest == 54) {
					LevelManager.levelWon = true;
					this.proceedStage(false);
					return;
				}
				break;
			}
			break;
		}
		case 9: {
			Stage.menuLayer.handleKey(event, direction);
			if (keyReleased && backKey) {
				if (TutorialHints.isTutorialLevel()) {
					MessageBox.setupDoubleButtons(8, "{ac}" + ResourceLoader.getString(72));
				}
				else {
					MessageBox.setupDoubleButtons(8, "{ac}" + ResourceLoader.getString(71));
				}
				CommandRunner.pushState(15);
			}
			if (keyPressed && direction == 5) {
				if (!LevelManager.levelWon) {
					CommandRunner.popState();
					ScreenController.leaveToMenu();
					break;
				}
				CommandRunner.replaceTop(10);
				break;
			}
			break;
		}
		case 1: {
			if (keyPressed && (direction == 5 || direction == 10)) {
				Platform.requestQuit();
				return;
			}
			break;
		}
		case 5: {
			ScreenController.onButton(event, direction);
			break;
		}
		case 7: {
			if (keyReleased && backKey) {
				CommandRunner.pushState(11);
				break;
			}
			GameController.onKey(event, direction);
			break;
		}
		}
	}

	@Override
	public final void onPointer(final int state, final int event, final int x, final int y) {
		if (event == 66) {
			return;
		}
		GameScreen.keyInput = false;
		final int[] clipRect = this.clipRect;
		// Map the pointer position into screen coordinates when the view is rotated
		if (Viewport.rotated) {
			clipRect[0] = y;
			clipRect[1] = Viewport.height - x;
		}
		else {
			clipRect[0] = x;
			clipRect[1] = y;
		}
		final int touchX = this.clipRect[0];
		final int touchY = this.clipRect[1];
		switch (state) {
		case 16: {
			return;
		}
		case 1: {
			if (event == 64) {
				Platform.requestQuit();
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
			ChapterSelect.handlePointer(event, touchX, touchY);
			break;
		}
		case 15: {
			MessageBox.handlePointer(event, touchX, touchY);
			break;
		}
		case 11: {
			final int hit = Stage.menuLayer.handlePointer(event, touchX, touchY);
			if (hit == 53) {
				MessageBox.setupDoubleButtons(2, "{ac}" + ResourceLoader.getString(73));
				CommandRunner.pushState(15);
				return;
			}
			if (hit == 45) {
				SfxController.nextStep();
				MainScreens.soundButton.text = ResourceLoader.getString(61 + SfxController.step);
				if (!SfxController.active) {
					SfxController.stopAll();
					break;
				}
				SfxController.playIfChanged(2);
				break;
			}
			else if (hit == 37) {
				CommandRunner.popState();
				break;
			}
			else if (hit == 39) {
				if (TutorialHints.isTutorialLevel()) {
					MessageBox.setupDoubleButtons(8, "{ac}" + ResourceLoader.getString(72));
				}
				else {
					MessageBox.setupDoubleButtons(8, "{ac}" + ResourceLoader.getString(71));
				}
				CommandRunner.pushState(15);
				break;
			}
			break;
		}
		case 6: {
			final int hit = Stage.menuLayer.handlePointer(event, touchX, touchY);
			if (hit == 34) {
				CommandRunner.replaceTop(7);
			}
			if (hit == 54) {
				LevelManager.levelWon = true;
				this.proceedStage(false);
			}
			if (event == 65 && !TutorialHints.isTutorialLevel()) {
				CommandRunner.replaceTop(7);
				break;
			}
			break;
		}
		case 9: {
			final int hit = Stage.menuLayer.handlePointer(event, touchX, touchY);
			if (hit == 53) {
				CommandRunner.popState();
				ScreenController.leaveToMenu();
				return;
			}
			if (hit == 38) {
				if (TutorialHints.isTutorialLevel()) {
					MessageBox.setupDoubleButtons(8, "{ac}" + ResourceLoader.getString(72));
				}
				else {
					MessageBox.setupDoubleButtons(8, "{ac}" + ResourceLoader.getString(71));
				}
				CommandRunner.pushState(15);
				return;
			}
			if (hit == 41) {
				CommandRunner.replaceTop(10);
				return;
			}
			break;
		}
		case 8: {
			if (CommandRunner.getElapsed() > 500 && event == 65) {
				CommandRunner.replaceTop(9);
				return;
			}
			break;
		}
		case 5: {
			ScreenController.onTouch(event, touchX, touchY);
			break;
		}
		case 7: {
			final int hit = Stage.gameLayer.handlePointer(event, touchX, touchY);
			if (hit != 0) {
				if (hit == 32) {
					CommandRunner.pushState(11);
					break;
				}
				if (hit == 42) {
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
	public final void onUpdate(final int state) {
		switch (state) {
		case 16: {
			return;
		}
		case 15: {
			MessageBox.tick();
			return;
		}
		case 6: {
			Stage.menuLayer.tick();
			return;
		}
		case 7: {
			GameScreen.effects.update();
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
						String code = "";
						for (int length = buffer.remaining(), i = 0; i < length; ++i) {
							code += (char)buffer.readByte();
						}
						if (code.length() > 9) {
							code = code.substring(0, 9);
						}
						MenuScreens.codeItem.text = code;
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
								for (int length = buffer.remaining(), j = 0; j < length; ++j) {
									GameScreen.statusText += (char)buffer.readByte();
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
							CommandRunner.popState();
							this.responseReady = true;
						}
						return;
					}
					else {
						CommandRunner.popState();
						return;
					}
				}
				else if (CommandRunner.getElapsed() <= 2000) {
					return;
				}
			}
			CommandRunner.popState();
			return;
		}
		case 9: {
			Stage.menuLayer.tick();
			if (CommandRunner.getElapsed() % 200 == 0) {
				final int pick = Platform.nextRandom(6);
				if (pick == 5) {
					this.rightColumn[this.rightColumnSize] = 0;
				}
				else {
					this.rightColumn[this.rightColumnSize] = pick + 34;
				}
				++this.rightColumnSize;
				if (this.rightColumnSize == 6) {
					this.rightColumnSize = 0;
					for (int k = 0; k < 6; ++k) {
						this.rightColumn[k] = 0;
					}
				}
			}
			if (CommandRunner.getElapsed() % 200 == 40) {
				final int pick = Platform.nextRandom(6);
				if (pick == 5) {
					this.leftColumn[this.leftColumnSize] = 0;
				}
				else {
					this.leftColumn[this.leftColumnSize] = pick + 34;
				}
				++this.leftColumnSize;
				if (this.leftColumnSize == 6) {
					this.leftColumnSize = 0;
					for (int l = 0; l < 6; ++l) {
						this.leftColumn[l] = 0;
					}
				}
			}
			break;
		}
		case 3: {
			ChapterSelect.update();
			return;
		}
		default: {
			return;
		}
		}
		Stage.gameLayer.tick();
		GameScreen.effects.update();
		ParticleSystem.update();
		Messages.instance.tick();
		GameController.tick();
	}

	@Override
	public final void renderFrame() {
		Viewport.beginFrame();
		this.paintScene(0);
		Viewport.endFrame();
	}

	public final void paintScene(final int depth) {
		final int state = CommandRunner.peekAt(depth);
		switch (state) {
		case 15: {
			MessageBox.draw();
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
			if (!LevelManager.levelWon) {
				if (depth == 0) {
					MainScreens.dimScreen();
				}
				Stage.menuLayer.draw(0, 0);
				int rightY = MainScreens.failedPanel.bounds[1] + 4;
				final int leftScroll = CommandRunner.getElapsed() / 10 % (201 - MainScreens.failedPanel.bounds[3]);
				Renderer.drawSpriteRegion(32, 0, leftScroll, 20, MainScreens.failedPanel.bounds[3] - 8, 0, MainScreens.failedPanel.bounds[0] + 14 * MainScreens.failedPanel.bounds[2] / 407, rightY);
				final int rightScroll = (CommandRunner.getElapsed() + 253) / 10 % (201 - MainScreens.failedPanel.bounds[3]);
				final int rightX = MainScreens.failedPanel.bounds[0] + 340 * MainScreens.failedPanel.bounds[2] / 407;
				Renderer.drawSpriteRegion(32, 0, rightScroll, 20, MainScreens.failedPanel.bounds[3] - 8, 0, rightX, rightY);
				for (int i = 0; i < 6; ++i) {
					if (this.rightColumn[i] != 0) {
						Renderer.drawSprite(this.rightColumn[i], rightX + 20, rightY);
						rightY += Renderer.getSpriteHeight(this.rightColumn[i]);
					}
				}
				int leftX = MainScreens.failedPanel.bounds[0] + 14 * MainScreens.failedPanel.bounds[2] / 407;
				int leftY = MainScreens.failedPanel.bounds[1] + 4;
				for (int j = 0; j < 6; ++j) {
					if (this.leftColumn[j] != 0) {
						Renderer.drawSprite(this.leftColumn[j], leftX + 20, leftY);
						leftY += Renderer.getSpriteHeight(this.leftColumn[j]);
					}
				}
				break;
			}
			if (state != 10 || !this.codeRequested) {
				break;
			}
			if (depth == 0) {
				MainScreens.dimScreen();
			}
			final int boxWidth = Renderer.textWidth(4, ResourceLoader.getString(43)) + 16 + 40;
			final int boxHeight = Renderer.getFontHeight(4) * 2 + 24;
			this.clipRect[0] = Viewport.width - boxWidth >> 1;
			this.clipRect[1] = Viewport.height - boxHeight >> 1;
			this.clipRect[2] = boxWidth;
			this.clipRect[3] = boxHeight;
			Renderer.setColor(16777215);
			ClipStack.fillRect(this.clipRect);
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
			if (depth == 0) {
				MainScreens.dimScreen();
			}
			Stage.menuLayer.draw(0, 0);
			break;
		}
		case 1: {
			Renderer.setColor(0);
			ClipStack.fillScreen();
			Renderer.setColor(16777215);
			ClipStack.fillScreen();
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
			if (depth == 0) {
				MainScreens.dimScreen();
			}
			Stage.menuLayer.draw(0, 0);
			ResourceLoader.getString(53);
			if (LevelManager.justLoaded) {
				LevelManager.justLoaded = false;
				BoardState.refreshOccupancy();
			}
			break;
		}
		case 7: {
			MainScreens.paintHud();
			if (LevelManager.justLoaded) {
				LevelManager.justLoaded = false;
				BoardState.refreshOccupancy();
			}
			Messages.instance.render();
			TutorialHints.drawHintMarks();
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
				CommandRunner.replaceTop(9);
			}
			int fade = elapsed * 153 / 3000;
			if (fade > 153) {
				fade = 153;
			}
			MainScreens.drawFullscreen(fade);
			Messages.instance.render();
			TutorialHints.drawHintMarks();
			break;
		}
		case 5: {
			ScreenController.redrawAll();
			break;
		}
		case 3: {
			ChapterSelect.render();
			break;
		}
		}
		if (!GameScreen.showFps || depth != 0 || state == 0) {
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
	public final boolean onText(final int event, final String text) {
		if (event == 1) {
			CommandRunner.replaceTop(1);
			return true;
		}
		return super.onText(event, text);
	}

	public final void drawLoadingScreen(final int progress, final int total) {
		Viewport.beginFrame();
		if (ResourceLoader.isLoaded(2, 1)) {
			Renderer.clearWithColor(-1);
			final int[] rect = new int[4];
			ClipStack.resetRect(rect);
			SpriteRenderer.drawCentered(1, rect);
			rect[0] = 76;
			rect[1] = 107;
			rect[2] = 162;
			rect[3] = 24;
			Renderer.setColor(2697513);
			ClipStack.fillRect(rect);
			++rect[0];
			++rect[1];
			rect[2] -= 2;
			rect[3] -= 2;
			Renderer.setColor(4802889);
			ClipStack.fillRect(rect);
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
		Viewport.endFrame();
	}

	private static void unlockAll() {
		for (int i = 0; i < 12; ++i) {
			GameScreen.chapterLocked[i] = false;
		}
	}

	private static void resetProgress() {
		for (int i = 0; i < 55; ++i) {
			GameScreen.levelScores[i] = 0;
		}
		for (int j = 0; j < 12; ++j) {
			GameScreen.chapterLocked[j] = true;
			GameScreen.chapterReached[j] = false;
		}
		GameScreen.chapterLocked[0] = false;
		GameScreen.chapterLocked[1] = false;
		GameScreen.chapterLocked[2] = false;
		GameScreen.chapterReached[0] = true;
		GameScreen.soundStep = 3;
		GameScreen.activationCode = "";
	}

	public static void saveProgress() {
		final ByteStream buffer = new ByteStream();
		buffer.rewind();
		buffer.writeString("Defense_1.0.9_55_12");
		for (int i = 0; i < 55; ++i) {
			buffer.writeInt(GameScreen.levelScores[i]);
		}
		for (int j = 0; j < 12; ++j) {
			buffer.writeBoolean(GameScreen.chapterLocked[j]);
		}
		for (int k = 0; k < 12; ++k) {
			buffer.writeBoolean(GameScreen.chapterReached[k]);
		}
		buffer.writeInt(SfxController.step);
		buffer.writeString(GameScreen.activationCode);
		buffer.flip();
		RecordStorage.saveToStore(buffer);
	}

	public static String readImei() {
		String s;
		final String property = Platform.getProperty("com.nokia.mid.imei");
		if (property == null) {
			s = "AA-BBBBBB-CCCCCC-D-EE";
		}
		else {
			s = property;
		}
		return s;
	}

	static {
		GameScreen.dialogBox = new TextLayout();
		GameScreen.showFps = false;
		GameScreen.levelScores = new int[55];
		GameScreen.chapterLocked = new boolean[12];
		GameScreen.chapterReached = new boolean[12];
		GameScreen.locked = true;
		GameScreen.effects = new EffectManager();
		GameScreen.slotTypes = new int[] { 0, 0, 2, 3 };
		GameScreen.keyInput = true;
		GameScreen.soundStep = 0;
	}
}
