public final class ScreenController {

	public static int currentSlot = 0;
	public static int[] rowCodes = { 0, 0, 0, 2, 3, 4, 5 };

	private static boolean ready;
	private static int menuMode = 0;

	private static LabelItem primaryButton;
	private static LabelItem rightButton;
	private static ScrollPanel progressBar;

	private static Button cursorLayer;
	private static SpriteGroup cardCanvas;
	private static int[] stringIds;
	private static int[] bounds = new int[4];

	public static int firstSetIndex() {
		for (int idx = 1; idx < 12; ++idx) {
			if (GameScreen.unlocked[idx]) {
				return idx - 1;
			}
		}
		return 11;
	}

	public static int firstClearIndex() {
		for (int idx = 1; idx < 12; ++idx) {
			if (!GameScreen.completed[idx]) {
				return idx - 1;
			}
		}
		return 11;
	}

	public static boolean isGroupComplete(final int slot) {
		for (int k = 0; k < 4; ++k) {
			if (GameScreen.levelScores[slot * 4 + k] != 2) {
				return false;
			}
		}
		return true;
	}

	public static void onActionSelected(final int particleId) {
		if (particleId == 10 && MessageBox.getCurrentScreen() == 2) {
			MessageBox.resetState();
			openCurrentSlot();
		}
		if (particleId == 10 && MessageBox.getCurrentScreen() == 8) {
			MessageBox.resetState();
			CommandRunner.pushDropOne();
			CommandRunner.pushDropOne();
			CommandRunner.pushDropOne();
		}
		if (particleId == 10 && MessageBox.getCurrentScreen() == 9) {
			SfxController.stopCurrent();
			MessageBox.resetState();
			Platform.requestPlatform(ResourceLoader.getString(34));
		}
		if (particleId == 10 && MessageBox.getCurrentScreen() == 10) {
			SfxController.stopCurrent();
			MessageBox.resetState();
			Platform.requestPlatform(ResourceLoader.getString(35));
		}
	}

	public static void buildScreen() {
		stringIds = ResourceLoader.readIntTable(19);
		int slotState = computeStatus(currentSlot %= 12);

		if (!LevelManager.enabled && slotState != 3) {
			slotState = 2;
		}
		if (CommandRunner.top() == 11) {
			slotState = 2;
		}

		final float visibleHeight = (MainScreens.footerY - MainScreens.headerHeight) * 0.96f;
		final float selectedAlpha = 106.0f * visibleHeight / 278.0f;

		final SpriteGroup root = new SpriteGroup();
		root.setSize(248, (int) visibleHeight);

		final Button background = new Button(-1);
		background.setSize(248, (int) visibleHeight);
		root.appendFlipped(background);

		final TextLayout2 headerBuffer = new TextLayout2();
		headerBuffer.reset();
		headerBuffer.setDefaultScale(4);
		String markup = "{al}{f4}" + ResourceLoader.getString(21) + "{ac}{f5}"
				+ ResourceLoader.getString(stringIds[currentSlot * 7 + 3]);
		if (slotState == 0) {
			markup = "{ac}{f4}" + ResourceLoader.getString(32);
		}
		TextEffect.drawMarkup(headerBuffer, markup, rowCodes);
		final ScaledBox headerLabel = new ScaledBox(headerBuffer, 0, 223);
		root.appendAt(headerLabel, 32768, 0);
		headerLabel.refresh();

		final SpriteGroup row1 = new SpriteGroup();
		Button row1Background = new Button(-1633260);
		row1Background.setSize(123, (int) selectedAlpha);
		row1.appendAt(row1Background, 0, 0);

		Sprite row1Arrows = new Sprite(81, 51, (byte) 0);
		row1.appendAt(row1Arrows, 32768, 32768);

		TextWidget row1Label = new TextWidget(4, ResourceLoader.getString(stringIds[currentSlot * 7 + 5]));
		row1.appendAt(row1Label, 32768, 32768);

		TextWidget row1Tag = new TextWidget(2, ResourceLoader.getString(24));
		row1.appendAt(row1Tag, 32768, FixedPoint.toFixed(0.15f));

		cardCanvas = new SpriteGroup();
		Button cardOuter = new Button(-1).setFilled();
		cardOuter.setSize(((Widget) row1Background).bounds[2] - 2, ((Widget) row1Background).bounds[3] - 2);
		Button cardInner = new Button(-1).setFilled();
		cardInner.setSize(((Widget) row1Background).bounds[2] - 6, ((Widget) row1Background).bounds[3] - 6);
		cardCanvas.appendAt(cardOuter, 32768, 32768);
		cardCanvas.appendAt(cardInner, 32768, 32768);
		cardCanvas.setSize(((Widget) row1Background).bounds[2] - 2, ((Widget) row1Background).bounds[3] - 2);
		row1.appendAt(cardCanvas, 32768, 32768);
		cardCanvas.setVisible(false);

		row1.setSize(123, (int) selectedAlpha);
		root.appendAt(row1, 0, 0);
		row1.setVisible(false);

		SpriteGroup row2 = new SpriteGroup();
		Button row2Background = new Button(-1633260);
		Button row2Core = new Button(-1);
		Button row2Rim = new Button(-5960430);
		row2Background.setSize(123, (int) selectedAlpha);
		row2Core.setSize(119, (int) (selectedAlpha * 0.92f));
		row2Rim.setSize(((Widget) row2Core).bounds[2] - 2, ((Widget) row2Core).bounds[3] - 2);

		row2.appendAt(row2Background, 0, 0);
		row2.appendAt(row2Core, 32768, 32768);
		row2.appendAt(row2Rim, 32768, 32768);

		Sprite row2Arrows = new Sprite(81, 52, (byte) 0);
		row2.appendAt(row2Arrows, 32768, 32768);

		TextWidget row2Value = new TextWidget(4, GameScreen.statusText);
		row2.appendAt(row2Value, 32768, 32768);

		TextWidget row2Tag = new TextWidget(2, ResourceLoader.getString(25));
		row2.appendAt(row2Tag, 32768, FixedPoint.toFixed(0.15f));

		cursorLayer = new Button(-1).setFilled();
		cursorLayer.setSize(((Widget) row2Rim).bounds[2] - 2, ((Widget) row2Rim).bounds[3] - 2);
		row2.appendAt(cursorLayer, 32768, 32768);
		cursorLayer.setVisible(false);

		row2.setSize(123, (int) selectedAlpha);
		root.appendAt(row2, 0, 0);
		row2.setVisible(false);

		TextWidget subtitle = new TextWidget(4, ResourceLoader.getString(33));
		root.appendAt(subtitle, 32768, 0);
		subtitle.setVisible(false);

		int startLabel = 13;
		int startWidth = 34;
		if (TaskScheduler.isTutorialChapter(currentSlot)) {
			startLabel = 14;
		}
		if (slotState == 0) {
			startLabel = 23;
			startWidth = 41;
		}
		if (CommandRunner.top() == 11) {
			startLabel = 28;
			startWidth = 37;
		}

		primaryButton = new LabelItem(startWidth, 2, ResourceLoader.getString(startLabel), 11, 0, 216);
		root.appendAt(primaryButton, 32768, 0);
		primaryButton.refresh();

		rightButton = new LabelItem(45, 2, ResourceLoader.getString(61 + SfxController.step), 11, 0, 104);
		root.appendAt(rightButton, 32768, 0);
		rightButton.setVisible(false);

		TextWidget hintLabel = new TextWidget(3, ResourceLoader.getString(30));
		if (TaskScheduler.isTutorialLevel()) {
			hintLabel = new TextWidget(3, ResourceLoader.getString(31));
		}
		root.appendAt(hintLabel, 32768, 0);
		hintLabel.setVisible(false);

		final float headerStop = (16 + headerLabel.bounds[3]) / visibleHeight;
		final float buttonStart = 1.0f - (16 + ((Widget) primaryButton).bounds[3]) / visibleHeight;
		final float panelStop = 0.8201439f;

		Button divider0 = new Button(-5197648);
		divider0.setSize(248, 1);
		Button divider1 = new Button(-5197648);
		divider1.setSize(248, 1);
		Button divider2 = new Button(-5197648);
		divider2.setSize(248, 1);
		root.appendAt(divider0, 32768, FixedPoint.toFixed(headerStop));
		root.appendAt(divider1, 32768, FixedPoint.toFixed(buttonStart));
		root.appendAt(divider2, 32768, FixedPoint.toFixed(panelStop));
		divider2.setVisible(false);

		final TextLayout2 statusBuffer = new TextLayout2();
		statusBuffer.reset();
		statusBuffer.setDefaultScale(4);
		TextEffect.drawMarkup(statusBuffer, "{al}{f5}" + ResourceLoader.getString(stringIds[currentSlot * 7 + 4] + 12), rowCodes);
		final ScaledBox statusLabel = new ScaledBox(statusBuffer, 0, 210);
		progressBar = new ScrollPanel(statusLabel);
		progressBar.setSize(210, (int) (visibleHeight * (buttonStart - headerStop) * 0.9f));
		if (slotState != 0) {
			root.appendAt(progressBar, 32768, 0);
		}

		root.setSize(248, (int) visibleHeight);

		// header band: from the top down to the first divider
		copyBounds(bounds, ((Widget) root).bounds);
		final int[] zone = bounds;
		zone[3] = (int) (zone[3] * headerStop);
		headerLabel.layout(bounds, 32768, 32768);

		// middle band: between the first and the second divider
		copyBounds(bounds, ((Widget) root).bounds);
		final int[] mid = bounds;
		mid[1] = (int) (headerStop * mid[3]);
		final int[] mid2 = bounds;
		mid2[3] = (int) (mid2[3] * (buttonStart - headerStop));
		progressBar.layoutAt(bounds, 32768, 32768, bounds[0], bounds[1]);

		// bottom band: below the second divider
		copyBounds(bounds, ((Widget) root).bounds);
		final int[] bottom = bounds;
		bottom[1] = (int) (buttonStart * bottom[3]);
		final int[] bottom2 = bounds;
		bottom2[3] = (int) (bottom2[3] * (1.0f - buttonStart));
		primaryButton.layoutAt(bounds, 32768, 32768, bounds[0], bounds[1]);

		if (CommandRunner.top() == 11) {
			copyBounds(bounds, ((Widget) root).bounds);
			final int[] secondaryZone = bounds;
			secondaryZone[1] = (int) (buttonStart * secondaryZone[3]);
			final int[] secondaryZone2 = bounds;
			secondaryZone2[3] = (int) (secondaryZone2[3] * (panelStop - buttonStart));
			primaryButton.withTint();
			primaryButton.refresh();
			primaryButton.layoutAt(bounds, FixedPoint.toFixed(0.9f), 32768, bounds[0], bounds[1]);
			rightButton.layoutAt(bounds, FixedPoint.toFixed(0.1f), 32768, bounds[0], bounds[1]);
			final int[] hintZone = bounds;
			hintZone[1] = (int) (panelStop * visibleHeight);
			final int[] hintZone2 = bounds;
			hintZone2[3] = (int) (visibleHeight * 0.17985612f);
			hintLabel.layoutAt(bounds, 32768, 32768, bounds[0], bounds[1]);
			rightButton.setVisible(true);
			divider2.setVisible(true);
			hintLabel.setVisible(true);
		}

		if (slotState == 0) {
			copyBounds(bounds, ((Widget) root).bounds);
			final int[] innerZone = bounds;
			innerZone[1] = (int) (headerStop * innerZone[3]);
			final int[] innerZone2 = bounds;
			innerZone2[3] = (int) (innerZone2[3] * (buttonStart - headerStop));
			row1.layoutAt(bounds, 0, FixedPoint.toFixed(0.125f), bounds[0], bounds[1]);
			row2.layoutAt(bounds, 65536, FixedPoint.toFixed(0.125f), bounds[0], bounds[1]);
			subtitle.layoutAt(bounds, 32768, FixedPoint.toFixed(0.875f), bounds[0], bounds[1]);
			row1.setVisible(true);
			row2.setVisible(true);
			subtitle.setVisible(true);
		}

		String bannerText = ResourceLoader.getString(10);
		if (TaskScheduler.isTutorialChapter(currentSlot)) {
			bannerText = ResourceLoader.getString(11);
		}
		if (isGroupComplete(currentSlot) && LevelManager.enabled) {
			bannerText = ResourceLoader.getString(12);
		}
		if (CommandRunner.top() == 11) {
			bannerText = ResourceLoader.getString(27);
		}

		TextWidget banner = new TextWidget(3, bannerText);
		final Widget bannerLabel = banner;
		banner.refresh();
		bannerLabel.bounds[2] = Viewport.width / 2;

		Stage.clear();
		Stage.gameLayer.appendWithOffset(root, 32768, 0, 0,
				(int) (MainScreens.headerHeight + (Viewport.height - (Viewport.height - MainScreens.footerY) - visibleHeight - MainScreens.headerHeight) / 2.0f));
		Stage.gameLayer.appendWithBounds(bannerLabel, 32768, 0, 32768, 0, 0, (MainScreens.headerHeight - Renderer.getFontHeight(3)) / 2);

		if (CommandRunner.top() == 11) {
			Stage.drawLayer(39, 43);
		} else if (slotState == 0) {
			Stage.drawLayer(41, 45);
		} else {
			Stage.drawLayer(37, 45);
		}

		Stage.gameLayer.setSize(Viewport.width, Viewport.height);
		MainScreens.fillHudArea(bounds);

		root.layoutAt(bounds, 32768, 32768, bounds[0], bounds[1]);
		if (GameScreen.pointerInput) {
			primaryButton.setEnabled(true);
		}

		menuMode = 0;
		ready = true;
	}

	public static void copyBounds(final int[] target, final int[] source) {
		for (int idx = 0; idx < 4; ++idx) {
			target[idx] = source[idx];
		}
	}

	private static int computeStatus(final int slot) {
		if (isGroupComplete(slot)) {
			return 0;
		}
		final int start = currentSlot << 2;
		for (int k = 0; k < 4; ++k) {
			if (GameScreen.levelScores[start + k] != 0) {
				if (LevelManager.enabled) {
					return 2;
				}
				return 1;
			}
		}
		return 3;
	}

	public static void setSlot(final int slot) {
		currentSlot = slot;
	}

	public static int getSlot() {
		return currentSlot;
	}

	public static void onButton(final int buttonId, final int buttonType) {
		final boolean left = buttonId == 48;
		final boolean right = buttonId == 49;
		final boolean fire = buttonType == 11;
		final boolean select = buttonType == 10;
		final boolean directional = buttonId == 48 || buttonId == 50;
		int nextState = 0;
		if (left && select) {
			nextState = Stage.frameA;
		} else if (left && fire) {
			nextState = Stage.frameB;
		}

		final boolean allStarted = computeStatus(currentSlot) == 0;
		if (allStarted && LevelManager.enabled) {
			if (left && buttonType == 5) {
				if (menuMode == 0) {
					nextState = 41;
				}
				if (menuMode == 1) {
					nextState = 51;
				}
				if (menuMode == 2) {
					nextState = 52;
				}
			}
			if (left && buttonType == 1) {
				menuMode = 1;
				final FocusableWidget leftButton = primaryButton;
				leftButton.focused = false;
				cardCanvas.setVisible(true);
				cursorLayer.enabled = false;
			}
			if (left && buttonType == 2) {
				menuMode = 0;
				final FocusableWidget selector = primaryButton;
				selector.focused = true;
				cardCanvas.setVisible(false);
				cursorLayer.enabled = false;
			}
			if (left && buttonType == 3 && menuMode == 2) {
				menuMode = 1;
				final FocusableWidget activateCard = primaryButton;
				activateCard.focused = false;
				cardCanvas.setVisible(true);
				cursorLayer.enabled = false;
			}
			if (left && buttonType == 4 && menuMode == 1) {
				menuMode = 2;
				final FocusableWidget deactivateCard = primaryButton;
				deactivateCard.focused = false;
				cardCanvas.setVisible(false);
				cursorLayer.enabled = true;
			}
		} else {
			if (left && buttonType == 5) {
				nextState = 34;
			} else if (directional && buttonType == 1) {
				nextState = progressBar.handleTap(buttonId, buttonType);
			} else if (directional && buttonType == 2) {
				nextState = progressBar.handleTap(buttonId, buttonType);
			}
			if (right) {
				nextState = progressBar.handleTap(buttonId, buttonType);
			}
		}
		applyAction(nextState);
	}

	public static void onTouch(final int eventType, final int x, final int y) {
		if (!ready) {
			return;
		}
		final int eventId = Stage.gameLayer.getValue(eventType, x, y);
		applyAction(eventId);
	}

	private static void applyAction(final int action) {
		if (action == 32) {
			LevelManager.enabled = true;
			LevelManager.setCurrentLevel(0);
			GameScreen.locked = true;
			CommandRunner.pushDropOne();
			return;
		}
		if (action == 34) {
			openCurrentSlot();
			return;
		}
		if (action == 41) {
			if (computeStatus(currentSlot) != 2 && LevelManager.enabled) {
				if (computeStatus(currentSlot) == 0) {
					final int level = currentSlot;
					currentSlot = (level + 1) % 12;
					LevelSelect.currentLevel = currentSlot;
					LevelManager.enabled = true;
					LevelManager.setCurrentLevel(0);
					CommandRunner.pushDropOne();
				}
				return;
			}
			GameScreen.locked = false;
			// first unfinished level of the group, or the group's first level
			final int start = currentSlot << 2;
			int level = start;
			for (int k = 0; k < 4; ++k) {
				if (GameScreen.levelScores[start + k] != 2) {
					level = start + k;
					break;
				}
			}
			LevelManager.setCurrentLevel(level);
			CommandRunner.pushValue(6);
			return;
		}
		if (action == 37) {
			CommandRunner.pushDropOne();
			return;
		}
		if (action == 39) {
			if (TaskScheduler.isTutorialLevel()) {
				MessageBox.setupDoubleButtons(8,
						new StringBuffer().append("{ac}").append(ResourceLoader.getString(72)).toString());
			} else {
				MessageBox.setupDoubleButtons(8,
						new StringBuffer().append("{ac}").append(ResourceLoader.getString(71)).toString());
			}
			CommandRunner.pushValue(15);
			return;
		}
		if (action == 51) {
			MessageBox.setupDoubleButtons(9,
					new StringBuffer().append("{ac}").append(ResourceLoader.getString(74)).toString());
			CommandRunner.pushValue(15);
			return;
		}
		if (action == 52) {
			MessageBox.setupDoubleButtons(10,
					new StringBuffer().append("{ac}").append(ResourceLoader.getString(75)).toString());
			CommandRunner.pushValue(15);
			return;
		}
		if (action == 45) {
			SfxController.nextStep();
			final LabelItem nextHint = rightButton;
			nextHint.text = ResourceLoader.getString(61 + SfxController.step);
			if (!SfxController.active) {
				SfxController.stopAll();
			} else {
				SfxController.playIfChanged(2);
			}
		}
	}

	private static void openCurrentSlot() {
		GameScreen.locked = false;
		LevelManager.setCurrentLevel(currentSlot << 2);
		CommandRunner.pushValue(6);
	}

	public static void leaveToMenu() {
		GameScreen.locked = false;
		CommandRunner.pushValue(6);
	}

	public static void refreshCanvas() {
		Stage.gameLayer.tick();
	}

	public static void redrawAll() {
		MainScreens.repaintBackground();
		MainScreens.drawHudFrame();
		Stage.gameLayer.draw(0, 0);
		MainScreens.repaintFrame();
	}
}
