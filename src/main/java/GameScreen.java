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
		Renderer.resetMode();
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
				final String s = Resources.getString(41) + "get_code?api_key=API_KEY";
				this.httpRequest.open(Resources.getString(42), s + "&imei=" + activationCode);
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
			if (Gfx.getWidth() < Gfx.getHeight()) {
				this.portrait = true;
			} else {
				this.portrait = false;
			}
			Viewport.refresh();
			GameData.table = new Table();
			final int[] intTable = Resources.readIntTable(17);
			GameData.cells = new Cell[36];
			for (int i = 0; i < GameData.cells.length; ++i) {
				GameData.cells[i] = new DataCell(intTable, i * 18);
			}
			final int[] intTable2 = Resources.readIntTable(15);
			GameData.bitmaps = new Sprite[1];
			for (int j = 0; j <= 0; ++j) {
				final int kind = intTable2[0];
				PaletteSprite sprite = null;
				switch (kind) {
				case 0: {
					sprite = new PaletteSprite(intTable2[2] & 0xF);
					break;
				}
				}
				GameData.bitmaps[0] = sprite;
			}
			GameData.widths = Resources.readIntTable(16);
			GameData.heights = Resources.readIntTable(18);
			MenuScreens.init();
			LevelSelect.init();
			Particles.init();
			resetProgress();
			resetProgress();
			final DataBuffer buffer = new DataBuffer();
			if (Storage.loadFromStore(buffer) && "Defense_1.0.9_55_12".compareTo(buffer.readString()) == 0) {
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
				SlotScreen.currentSlot = SlotScreen.firstClearIndex();
				LevelSelect.currentLevel = SlotScreen.firstClearIndex();
			}
			Audio.start(GameScreen.currentLevel);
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
				SlotScreen.leaveToMenu();
				break;
			}
			if (event == 10 && MessageBox.getCurrentScreen() == 8) {
				MessageBox.resetState();
				CommandRunner.pushDropOne();
				CommandRunner.pushDropOne();
				CommandRunner.pushDropOne();
				break;
			}
			Audio.stopCurrent();
			break;
		}
		case 4: {
			if (event == 10 && MessageBox.getCurrentScreen() == 1) {
				Audio.stopCurrent();
				Platform.requestPlatform(Resources.getString(8));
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
			SlotScreen.onActionSelected(event);
			break;
		}
		case 6: {
			super.invalidateRegion(7);
			statusText = "OFFLINE";
			if (GameScreen.levelScores[Level.getCurrentLevel()] == 0) {
				GameScreen.levelScores[Level.getCurrentLevel()] = 1;
				resetTimer();
			}
			if (event == 10 && MessageBox.getCurrentScreen() == 11) {
				MessageBox.resetState();
				Level.enabled = true;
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
			String cText = "{ac}{f4}" + Resources.getString(55) + " " + (Level.getCurrentLevel() % 4 + 1) + ": " + Resources.getString(57) + " " + Resources.getString(58);
			if (Player.isLowHealth()) {
				cText = "{ac}{f4}" + Resources.getString(56) + " " + Resources.getString(55) + " " + (Level.getCurrentLevel() % 4 + 1) + " " + Resources.getString(59);
			}
			if (!Level.enabled) {
				Hud.buildTitle();
				break;
			}
			MessageBox.setupSingleButton(6, cText, Resources.getString(23));
			MessageBox.activate();
			CommandRunner.pushValue(15);
			break;
		}
		case 10: {
			super.invalidateRegion(7);
			if (!GameScreen.locked && Level.getCurrentLevel() % 4 == 3 && Level.enabled) {
				if ((event == 10 && MessageBox.getCurrentScreen() == 12) || Player.isEarlyStage(SlotScreen.getSlot())) {
					MessageBox.resetState();
					this.codeRequested = false;
					if (Player.isEarlyStage(SlotScreen.getSlot())) {
						this.proceedStage(false);
						break;
					}
					this.proceedStage(true);
					break;
				}
				else {
					if (!this.warningShown) {
						MessageBox.setupSingleButton(12, Resources.getString(77), Resources.getString(23));
						CommandRunner.pushValue(15);
						this.warningShown = true;
						break;
					}
					this.codeRequested = false;
					if (Player.isEarlyStage(SlotScreen.getSlot())) {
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
		if (!GameScreen.locked && Level.getCurrentLevel() % 4 != 3 && Level.getCurrentLevel() < 54 && Level.enabled) {
			resetTimer();
			Level.setCurrentLevel(Level.getCurrentLevel() + 1);
			CommandRunner.pushReplace(6);
			return;
		}
		if (!GameScreen.locked && Level.enabled && !Player.isLowHealth()) {
			int last = SlotScreen.getSlot() + 1;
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
				final String s = Resources.getString(41) + "get_code?api_key=API_KEY";
				this.codeRequested = this.httpRequest.open(Resources.getString(42), s + "&imei=" + GameScreen.activationCode);
				this.responseReady = false;
				if (!this.codeRequested) {
					CommandRunner.pushDropOne();
				}
			}
			return;
		}
		CommandRunner.pushDropOne();
		if (Player.isLowHealth()) {
			int slot = SlotScreen.getSlot() + 1;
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
			Audio.replay();
			break;
		}
		}
	}

	@Override
	public final void onEnter(final int state) {
		switch (state) {
		case 15: {
			Layers.menuLayer.clear();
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
			TextEffect.drawMarkup(GameScreen.dialogBox, Resources.getString(1), null, null);
			GameScreen.dialogBox.layout(Gfx.getWidth() * 4 / 5, false);
			break;
		}
		case 2: {
			Layers.menuLayer.clear();
			Hud.initLayout();
			if (GameScreen.activationCode.equals("")) {
				MessageBox.setupDoubleButtons(13, Resources.getString(78));
				CommandRunner.pushValue(15);
				break;
			}
			break;
		}
		case 3: {
			Layers.menuLayer.clear();
			Hud.initLayout();
			LevelSelect.init();
			Audio.playIfChanged(2);
			LevelSelect.loadLevels();
			break;
		}
		case 5: {
			Layers.menuLayer.clear();
			Audio.playIfChanged(2);
			SlotScreen.buildScreen();
			break;
		}
		case 13:
		case 14:
		case 17:
		case 4: {
			Layers.menuLayer.clear();
			Hud.initLayout();
			MenuScreens.showScreen(state);
			break;
		}
		case 6: {
			Layers.menuLayer.clear();
			Board.reset();
			Grid.initBoard();
			Level.loadLevel();
			Terminal.updateCamera();
			Hud.initLayout();
			BoardRenderer.initOrigin();
			Board.refresh();
			Audio.playStep(1);
			GameScreen.gameMap.reset();
			Particles.resetParticles();
			Terminal.log("terminal connection initiated");
			Hud.buildResults();
			if (GameScreen.pointerInput) {
				Board.updateStatus(null);
				break;
			}
			break;
		}
		case 7: {
			Audio.playIfChanged(1);
			Layers.menuLayer.clear();
			Board.refresh();
			break;
		}
		case 9: {
			break;
		}
		case 11: {
			Layers.menuLayer.clear();
			Hud.buildGameOver();
			break;
		}
		}
	}

	@Override
	public final void onAction(final int state, final int command) {
		switch (command) {
		case 18:
		case 24: {
			Audio.stopCurrent();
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
			Audio.replay();
			break;
		}
		}
	}

	@Override
	public final void onBack() {
		if (Gfx.getWidth() < Gfx.getHeight()) {
			this.portrait = true;
		}
		else {
			this.portrait = false;
		}
		Viewport.refresh();
		Hud.initLayout();
		Layers.gameLayer.setSize(Viewport.width, Viewport.height);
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
			LevelSelect.handleMove(key, direction);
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
				((MenuItem)Hud.soundItem).focused = true;
				((MenuItem)Hud.resumeItem).focused = false;
				((MenuItem)Hud.quitItem).focused = false;
			}
			else if (keyPressed && direction == 2) {
				command = 0;
				((MenuItem)Hud.soundItem).focused = false;
				((MenuItem)Hud.resumeItem).focused = true;
				((MenuItem)Hud.quitItem).focused = false;
			}
			else if (keyPressed && direction == 3) {
				command = 0;
				if (((MenuItem)Hud.quitItem).focused) {
					((MenuItem)Hud.soundItem).focused = true;
					((MenuItem)Hud.resumeItem).focused = false;
					((MenuItem)Hud.quitItem).focused = false;
				}
			}
			else if (keyPressed && direction == 4) {
				command = 0;
				if (((MenuItem)Hud.soundItem).focused) {
					((MenuItem)Hud.soundItem).focused = false;
					((MenuItem)Hud.resumeItem).focused = false;
					((MenuItem)Hud.quitItem).focused = true;
				}
			}
			else {
				command = 0;
			}
			if (keyReleased && backKey) {
				command = Layers.lastCommand;
			}
			if (keyPressed && direction == 5) {
				if (((MenuItem)Hud.soundItem).focused) {
					command = 45;
				}
				if (((MenuItem)Hud.quitItem).focused) {
					command = 53;
				}
				if (((MenuItem)Hud.resumeItem).focused) {
					command = 37;
				}
			}
			if (command == 53) {
				MessageBox.setupDoubleButtons(2, "{ac}" + Resources.getString(73));
				CommandRunner.pushValue(15);
				break;
			}
			if (command == 45) {
				Audio.stop();
				((TextItem)Hud.soundItem).text = Resources.getString(61 + Audio.step);
				if (!Audio.active) {
					Audio.stopAll();
					break;
				}
				Audio.playIfChanged(2);
				break;
			}
			else if (command == 37) {
				CommandRunner.pushDropOne();
				break;
			}
			else if (command == 39) {
				if (Player.isLowHealth()) {
					MessageBox.setupDoubleButtons(8, "{ac}" + Resources.getString(72));
				}
				else {
					MessageBox.setupDoubleButtons(8, "{ac}" + Resources.getString(71));
				}
				CommandRunner.pushValue(15);
				break;
			}
			break;
		}
		case 6: {
			if (CommandRunner.getElapsed() >= 250) {
				final int hitTest = Layers.menuLayer.hitTest(key, direction);
				if (hitTest == 34) {
					CommandRunner.pushReplace(7);
				}
				if (hitTest == 54) {
					Level.enabled = true;
					this.proceedStage(false);
					return;
				}
				break;
			}
			break;
		}
		case 9: {
			Layers.menuLayer.hitTest(key, direction);
			if (keyReleased && backKey) {
				if (Player.isLowHealth()) {
					MessageBox.setupDoubleButtons(8, "{ac}" + Resources.getString(72));
				}
				else {
					MessageBox.setupDoubleButtons(8, "{ac}" + Resources.getString(71));
				}
				CommandRunner.pushValue(15);
			}
			if (keyPressed && direction == 5) {
				if (!Level.enabled) {
					CommandRunner.pushDropOne();
					SlotScreen.leaveToMenu();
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
			SlotScreen.onButton(key, direction);
			break;
		}
		case 7: {
			if (keyReleased && backKey) {
				CommandRunner.pushValue(11);
				break;
			}
			Board.onPointerEvent(key, direction);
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
			final int value = Layers.menuLayer.getValue(event, touchX, touchY);
			if (value == 53) {
				MessageBox.setupDoubleButtons(2, "{ac}" + Resources.getString(73));
				CommandRunner.pushValue(15);
				return;
			}
			if (value == 45) {
				Audio.stop();
				((TextItem)Hud.soundItem).text = Resources.getString(61 + Audio.step);
				if (!Audio.active) {
					Audio.stopAll();
					break;
				}
				Audio.playIfChanged(2);
				break;
			}
			else if (value == 37) {
				CommandRunner.pushDropOne();
				break;
			}
			else if (value == 39) {
				if (Player.isLowHealth()) {
					MessageBox.setupDoubleButtons(8, "{ac}" + Resources.getString(72));
				}
				else {
					MessageBox.setupDoubleButtons(8, "{ac}" + Resources.getString(71));
				}
				CommandRunner.pushValue(15);
				break;
			}
			break;
		}
		case 6: {
			final int value2 = Layers.menuLayer.getValue(event, touchX, touchY);
			if (value2 == 34) {
				CommandRunner.pushReplace(7);
			}
			if (value2 == 54) {
				Level.enabled = true;
				this.proceedStage(false);
			}
			if (event == 65 && !Player.isLowHealth()) {
				CommandRunner.pushReplace(7);
				break;
			}
			break;
		}
		case 9: {
			final int value3 = Layers.menuLayer.getValue(event, touchX, touchY);
			if (value3 == 53) {
				CommandRunner.pushDropOne();
				SlotScreen.leaveToMenu();
				return;
			}
			if (value3 == 38) {
				if (Player.isLowHealth()) {
					MessageBox.setupDoubleButtons(8, "{ac}" + Resources.getString(72));
				}
				else {
					MessageBox.setupDoubleButtons(8, "{ac}" + Resources.getString(71));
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
			SlotScreen.onTouch(event, touchX, touchY);
			break;
		}
		case 7: {
			final int value4 = Layers.gameLayer.getValue(event, touchX, touchY);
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
			Board.onTouch(event, touchX, touchY);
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
			MessageBox.onShow();
			return;
		}
		case 6: {
			Layers.menuLayer.tick();
			return;
		}
		case 7: {
			GameScreen.gameMap.update();
			Layers.gameLayer.tick();
			Board.tick();
			Particles.update();
			return;
		}
		case 8: {
			break;
		}
		case 13:
		case 14: {
			MenuScreens.refresh();
			return;
		}
		case 17: {
			if (this.httpRequest != null) {
				this.httpRequest.update();
				if (this.httpRequest.isComplete()) {
					if (this.httpRequest.statusCode == 200) {
						final DataBuffer buffer = new DataBuffer();
						this.httpRequest.copyResponse(buffer);
						String str = "";
						for (int value = buffer.getValue(), i = 0; i < value; ++i) {
							str += (char)buffer.getKind();
						}
						if (str.length() > 9) {
							str = str.substring(0, 9);
						}
						((TextItem)MenuScreens.codeItem).text = str;
					}
					this.httpRequest.setState(0);
				}
			}
			MenuScreens.refresh();
			return;
		}
		case 5: {
			SlotScreen.refreshCanvas();
			return;
		}
		case 10: {
			if (this.codeRequested) {
				if (!this.responseReady) {
					if (this.httpRequest != null) {
						this.httpRequest.update();
						if (this.httpRequest.isComplete()) {
							if (this.httpRequest.statusCode == 200) {
								final DataBuffer buffer = new DataBuffer();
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
			Layers.menuLayer.tick();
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
		Layers.gameLayer.tick();
		GameScreen.gameMap.update();
		Particles.update();
		Scene.current.update();
		Board.tick();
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
			MessageBox.onHide();
			break;
		}
		case 13:
		case 14:
		case 17:
		case 4: {
			MenuScreens.relayout();
			break;
		}
		case 10:
		case 9: {
			Hud.paintHud();
			if (!Level.enabled) {
				if (layer == 0) {
					Hud.drawStartup();
				}
				Layers.menuLayer.draw(0, 0);
				int textY = ((Panel)Hud.panel).bounds[1] + 4;
				final int leftScroll = CommandRunner.getElapsed() / 10 % (201 - ((Panel)Hud.panel).bounds[3]);
				Gfx.drawRegion(32, 0, leftScroll, 20, ((Panel)Hud.panel).bounds[3] - 8, 0, ((Panel)Hud.panel).bounds[0] + 14 * ((Panel)Hud.panel).bounds[2] / 407, textY);
				final int rightScroll = (CommandRunner.getElapsed() + 253) / 10 % (201 - ((Panel)Hud.panel).bounds[3]);
				final int rightX = ((Panel)Hud.panel).bounds[0] + 340 * ((Panel)Hud.panel).bounds[2] / 407;
				Gfx.drawRegion(32, 0, rightScroll, 20, ((Panel)Hud.panel).bounds[3] - 8, 0, rightX, textY);
				for (int i = 0; i < 6; ++i) {
					if (this.topMessages[i] != 0) {
						Gfx.drawIcon(this.topMessages[i], rightX + 20, textY);
						textY += Gfx.getItemHeight(this.topMessages[i]);
					}
				}
				int leftX = ((Panel)Hud.panel).bounds[0] + 14 * ((Panel)Hud.panel).bounds[2] / 407;
				int leftY = ((Panel)Hud.panel).bounds[1] + 4;
				for (int j = 0; j < 6; ++j) {
					if (this.bottomMessages[j] != 0) {
						Gfx.drawIcon(this.bottomMessages[j], leftX + 20, leftY);
						leftY += Gfx.getItemHeight(this.bottomMessages[j]);
					}
				}
				break;
			}
			if (peekAt != 10 || !this.codeRequested) {
				break;
			}
			if (layer == 0) {
				Hud.drawStartup();
			}
			final int boxWidth = Gfx.measureText(4, Resources.getString(43)) + 16 + 40;
			final int boxHeight = Gfx.fontHeight(4) * 2 + 24;
			this.clipRect[0] = Viewport.width - boxWidth >> 1;
			this.clipRect[1] = Viewport.height - boxHeight >> 1;
			this.clipRect[2] = boxWidth;
			this.clipRect[3] = boxHeight;
			Gfx.setColor(16777215);
			Clip.setClipRect(this.clipRect);
			TextDraw.drawTextOffset(4, Resources.getString(43), this.clipRect, 0, 0, 8);
			String str = "";
			for (int k = 0; k < 4; ++k) {
				if (CommandRunner.getElapsed() / 200 % 4 >= k) {
					str += ".";
				}
				else {
					str += " ";
				}
			}
			TextDraw.drawTextOffset(4, str, this.clipRect, 65536, 0, -8);
			final int scroll = CommandRunner.getElapsed() / 10 % (201 - boxHeight);
			Gfx.drawRegion(33, 0, scroll, 20, boxHeight - 6, 0, this.clipRect[0] + 3, this.clipRect[1] + 3);
			Gfx.drawRegion(33, 0, scroll, 20, boxHeight - 6, 0, this.clipRect[0] + this.clipRect[2] - 3 - 20, this.clipRect[1] + 3);
			Gfx.setColor(16777215);
			break;
		}
		case 11: {
			Hud.paintHud();
			if (layer == 0) {
				Hud.drawStartup();
			}
			Layers.menuLayer.draw(0, 0);
			break;
		}
		case 1: {
			Gfx.setColor(0);
			Clip.resetClip();
			Gfx.setColor(16777215);
			Clip.resetClip();
			final int layoutX = (Gfx.getWidth() - GameScreen.dialogBox.getLayoutWidth()) / 2;
			final int layoutY = (Gfx.getHeight() - 50 - GameScreen.dialogBox.getLayoutHeight()) / 2;
			GameScreen.dialogBox.draw(layoutX, layoutY);
			final int buttonWidth = Gfx.measureText(1, Resources.getString(3)) + 10;
			final int buttonHeight = Gfx.fontHeight(1) + 10;
			final int buttonX = (Gfx.getWidth() - buttonWidth) / 2;
			final int buttonY = layoutY + GameScreen.dialogBox.getLayoutHeight() + Gfx.fontHeight(1);
			Gfx.fillRect(buttonX, buttonY, buttonWidth, buttonHeight);
			Gfx.drawText(1, Resources.getString(3), buttonX + 5, buttonY + 5);
			break;
		}
		case 6: {
			Hud.paintHud();
			if (layer == 0) {
				Hud.drawStartup();
			}
			Layers.menuLayer.draw(0, 0);
			Resources.getString(53);
			if (Level.initialized) {
				Level.initialized = false;
				Grid.refreshOccupancy();
			}
			break;
		}
		case 7: {
			Hud.paintHud();
			if (Level.initialized) {
				Level.initialized = false;
				Grid.refreshOccupancy();
			}
			Scene.current.draw();
			Player.drawTaskOverlay();
			break;
		}
		case 2: {
			Hud.drawRow();
			Hud.repaintBars();
			Hud.repaintFrame();
			break;
		}
		case 8: {
			Hud.paintHud();
			final int elapsed = CommandRunner.getElapsed();
			if (elapsed > 3000) {
				CommandRunner.pushReplace(9);
			}
			int fade = elapsed * 153 / 3000;
			if (fade > 153) {
				fade = 153;
			}
			Hud.drawBackground(fade);
			Scene.current.draw();
			Player.drawTaskOverlay();
			break;
		}
		case 5: {
			SlotScreen.redrawAll();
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
		Gfx.drawText(4, "FPS: " + fps, 50, 20);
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
		if (Resources.isLoaded(2, 1)) {
			Gfx.fillBackground(-1);
			final int[] rect = new int[4];
			Clip.resetRect(rect);
			TextDraw.drawAt(1, rect);
			rect[0] = 76;
			rect[1] = 107;
			rect[2] = 162;
			rect[3] = 24;
			Gfx.setColor(2697513);
			++rect[0];
			++rect[1];
			rect[2] -= 2;
			rect[3] -= 2;
			Gfx.setColor(4802889);
			Clip.setClipRect(rect);
			if (Resources.isLoaded(4, 2)) {
				TextDraw.drawTextOffset(2, Resources.getString(9), rect, 32768, 0, 0);
			}
			final int barX = 76 + progress * 146 / total;
			Gfx.setColor(14145495);
			Gfx.fillRect(barX, 109, 16, 20);
			Gfx.setColor(16645887);
			Gfx.drawRect(barX + 1, 110, 14, 18);
		}
		else {
			Gfx.fillBackground(-1183757);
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
		final DataBuffer buffer = new DataBuffer();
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
		buffer.writeInt(Audio.step);
		buffer.writeString(GameScreen.activationCode);
		buffer.flip();
		Storage.saveToStore(buffer);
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
