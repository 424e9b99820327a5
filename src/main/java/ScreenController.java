/**
 * Builds and drives the chapter detail screen. buildScreen reads the chapter's string table, works
 * out a status, builds the widget tree, lays it out in header, middle and button bands, installs
 * it on Stage.gameLayer and sets the soft keys. Key events go through onButton and pointer events
 * through onTouch, and both end in applyAction, which turns an action code into level setup, state
 * pushes or pops, or a confirmation box. onActionSelected then handles the confirm event from
 * those boxes. buildScreen must run first, because onButton uses the widgets and focus state it
 * stores in static fields.
 */
public final class ScreenController {

	/**
	 * Index of the shown chapter; buildScreen wraps it into 0..11 and applyAction 41 advances it
	 * modulo 12.
	 */
	public static int currentChapter = 0;
	/**
	 * Passed to every TextEffect.drawMarkup call on this screen.
	 */
	public static int[] rowCodes = { 0, 0, 0, 2, 3, 4, 5 };

	/**
	 * Set by buildScreen; onTouch ignores pointer events until it is true.
	 */
	private static boolean ready;
	/**
	 * Keyboard focus while a won chapter is shown: 0 is the primary button, 1 the first card and 2
	 * the second card.
	 */
	private static int menuMode = 0;

	private static LabelItem primaryButton;
	private static LabelItem soundButton;
	private static ScrollPanel descriptionPanel;

	private static ColorBox secondCardFocus;
	private static SpriteGroup firstCardFocus;
	/**
	 * Seven entries per chapter, read at currentChapter * 7 plus 3, 4 or 5.
	 */
	private static int[] stringIds;
	/**
	 * Shared scratch rectangle reused for each band layout and by MainScreens.fillHudArea; entries
	 * 2 and 3 are width and height.
	 */
	private static int[] bounds = new int[4];

	/**
	 * Scans chapterLocked from index 1 and returns the index just before the first locked entry.
	 * For example, if entry 3 is the first locked one, it returns 2. Index 0 is never checked, so
	 * the result is 0 to 11, and 11 when nothing is locked.
	 */
	public static int lastOpenChapter() {
		for (int idx = 1; idx < 12; ++idx) {
			if (GameScreen.chapterLocked[idx]) {
				return idx - 1;
			}
		}
		return 11;
	}

	/**
	 * Same scan as lastOpenChapter, but stops at the first chapter whose chapterReached flag is
	 * false.
	 */
	public static int lastCompletedChapter() {
		for (int idx = 1; idx < 12; ++idx) {
			if (!GameScreen.chapterReached[idx]) {
				return idx - 1;
			}
		}
		return 11;
	}

	/**
	 * A chapter is won only when all four of its consecutive levelScores equal 2. For example,
	 * chapter 2 checks indices 8 to 11.
	 */
	public static boolean isChapterWon(final int chapter) {
		for (int k = 0; k < 4; ++k) {
			if (GameScreen.levelScores[chapter * 4 + k] != 2) {
				return false;
			}
		}
		return true;
	}

	public static void onActionSelected(final int event) {
		// Only event 10 does anything; the message box's current screen id picks the follow-up.
		if (event == 10 && MessageBox.getCurrentScreen() == 2) {
			MessageBox.resetState();
			openCurrentChapter();
		}
		if (event == 10 && MessageBox.getCurrentScreen() == 8) {
			MessageBox.resetState();
			// Screen 8 comes from applyAction 39, and confirming it pops three states.
			CommandRunner.popState();
			CommandRunner.popState();
			CommandRunner.popState();
		}
		if (event == 10 && MessageBox.getCurrentScreen() == 9) {
			SfxController.stopCurrent();
			MessageBox.resetState();
			// Screens 9 and 10 come from actions 51 and 52; sound is stopped before the platform
			// request is made.
			Platform.requestPlatform(ResourceLoader.getString(34));
		}
		if (event == 10 && MessageBox.getCurrentScreen() == 10) {
			SfxController.stopCurrent();
			MessageBox.resetState();
			Platform.requestPlatform(ResourceLoader.getString(35));
		}
	}

	public static void buildScreen() {
		stringIds = ResourceLoader.readIntTable(19);
		// Writes the wrapped chapter back, so stringIds and levelScores indexing stays within the
		// 12 chapters.
		int status = chapterStatus(currentChapter %= 12);

		// Status 0 survives only when the chapter is won, levelWon is set and state 11 is not on
		// top. Otherwise a won or started chapter is shown as status 2, and an untouched chapter
		// keeps status 3.
		if (!LevelManager.levelWon && status != 3) {
			status = 2;
		}
		if (CommandRunner.top() == 11) {
			status = 2;
		}

		// The root fills 96% of the space between header and footer. Card height is 106/278 of
		// that, so a 278 high area gives 106 high cards.
		final float visibleHeight = (MainScreens.footerY - MainScreens.headerHeight) * 0.96f;
		final float cardHeight = 106.0f * visibleHeight / 278.0f;

		final SpriteGroup root = new SpriteGroup();
		root.setSize(248, (int) visibleHeight);

		final ColorBox background = new ColorBox(-1);
		background.setSize(248, (int) visibleHeight);
		root.appendAtOrigin(background);

		final TextLayout headerBuffer = new TextLayout();
		headerBuffer.reset();
		headerBuffer.setDefaultFont(4);
		String markup = "{al}{f4}" + ResourceLoader.getString(21) + "{ac}{f5}"
				+ ResourceLoader.getString(stringIds[currentChapter * 7 + 3]);
		// A won chapter replaces the two-part header with a single centred string.
		if (status == 0) {
			markup = "{ac}{f4}" + ResourceLoader.getString(32);
		}
		TextEffect.drawMarkup(headerBuffer, markup, rowCodes);
		final ScaledBox headerLabel = new ScaledBox(headerBuffer, 0, 223);
		root.appendAt(headerLabel, 32768, 0);
		headerLabel.refresh();

		final SpriteGroup firstCard = new SpriteGroup();
		ColorBox firstCardBack = new ColorBox(-1633260);
		firstCardBack.setSize(123, (int) cardHeight);
		firstCard.appendAt(firstCardBack, 0, 0);

		Sprite firstCardIcon = new Sprite(81, 51, (byte) 0);
		firstCard.appendAt(firstCardIcon, 32768, 32768);

		TextWidget firstCardText = new TextWidget(4, ResourceLoader.getString(stringIds[currentChapter * 7 + 5]));
		firstCard.appendAt(firstCardText, 32768, 32768);

		TextWidget firstCardTag = new TextWidget(2, ResourceLoader.getString(24));
		firstCard.appendAt(firstCardTag, 32768, FixedPoint.toFixed(0.15f));

		firstCardFocus = new SpriteGroup();
		ColorBox cardOuter = new ColorBox(-1).setOutlined();
		// The two nested outlines are 2 and 6 smaller than the card back, so they frame its inside
		// edge as a focus marker.
		cardOuter.setSize(firstCardBack.bounds[2] - 2, firstCardBack.bounds[3] - 2);
		ColorBox cardInner = new ColorBox(-1).setOutlined();
		cardInner.setSize(firstCardBack.bounds[2] - 6, firstCardBack.bounds[3] - 6);
		firstCardFocus.appendAt(cardOuter, 32768, 32768);
		firstCardFocus.appendAt(cardInner, 32768, 32768);
		firstCardFocus.setSize(firstCardBack.bounds[2] - 2, firstCardBack.bounds[3] - 2);
		firstCard.appendAt(firstCardFocus, 32768, 32768);
		firstCardFocus.setVisible(false);

		firstCard.setSize(123, (int) cardHeight);
		root.appendAt(firstCard, 0, 0);
		firstCard.setVisible(false);

		SpriteGroup secondCard = new SpriteGroup();
		ColorBox secondCardBack = new ColorBox(-1633260);
		ColorBox secondCardFace = new ColorBox(-1);
		ColorBox secondCardRim = new ColorBox(-5960430);
		secondCardBack.setSize(123, (int) cardHeight);
		// The face is 119 wide and 92% of the card height, with the rim 2 smaller inside it.
		secondCardFace.setSize(119, (int) (cardHeight * 0.92f));
		secondCardRim.setSize(secondCardFace.bounds[2] - 2, secondCardFace.bounds[3] - 2);

		secondCard.appendAt(secondCardBack, 0, 0);
		secondCard.appendAt(secondCardFace, 32768, 32768);
		secondCard.appendAt(secondCardRim, 32768, 32768);

		Sprite secondCardIcon = new Sprite(81, 52, (byte) 0);
		secondCard.appendAt(secondCardIcon, 32768, 32768);

		TextWidget secondCardText = new TextWidget(4, GameScreen.statusText);
		secondCard.appendAt(secondCardText, 32768, 32768);

		TextWidget secondCardTag = new TextWidget(2, ResourceLoader.getString(25));
		secondCard.appendAt(secondCardTag, 32768, FixedPoint.toFixed(0.15f));

		secondCardFocus = new ColorBox(-1).setOutlined();
		secondCardFocus.setSize(secondCardRim.bounds[2] - 2, secondCardRim.bounds[3] - 2);
		secondCard.appendAt(secondCardFocus, 32768, 32768);
		secondCardFocus.setVisible(false);

		secondCard.setSize(123, (int) cardHeight);
		root.appendAt(secondCard, 0, 0);
		secondCard.setVisible(false);

		TextWidget subtitle = new TextWidget(4, ResourceLoader.getString(33));
		root.appendAt(subtitle, 32768, 0);
		subtitle.setVisible(false);

		// Later checks override earlier ones, so state 11 wins over status 0, which wins over the
		// tutorial label. The values 34, 41 and 37 match codes that applyAction handles.
		int startString = 13;
		int startValue = 34;
		if (TutorialHints.isTutorialChapter(currentChapter)) {
			startString = 14;
		}
		if (status == 0) {
			startString = 23;
			startValue = 41;
		}
		if (CommandRunner.top() == 11) {
			startString = 28;
			startValue = 37;
		}

		primaryButton = new LabelItem(startValue, 2, ResourceLoader.getString(startString), 11, 0, 216);
		root.appendAt(primaryButton, 32768, 0);
		primaryButton.refresh();

		// The label index follows SfxController.step, the same way applyAction 45 refreshes it.
		soundButton = new LabelItem(45, 2, ResourceLoader.getString(61 + SfxController.step), 11, 0, 104);
		root.appendAt(soundButton, 32768, 0);
		soundButton.setVisible(false);

		TextWidget pausedLabel = new TextWidget(3, ResourceLoader.getString(30));
		if (TutorialHints.isTutorialLevel()) {
			pausedLabel = new TextWidget(3, ResourceLoader.getString(31));
		}
		root.appendAt(pausedLabel, 32768, 0);
		pausedLabel.setVisible(false);

		// The band edges are fractions of visibleHeight. With height 278 and a 30 high header,
		// headerStop is 46/278, about 0.165. panelStop and the 0.17985612 used below add up to 1.
		final float headerStop = (16 + headerLabel.bounds[3]) / visibleHeight;
		final float buttonStart = 1.0f - (16 + primaryButton.bounds[3]) / visibleHeight;
		final float panelStop = 0.8201439f;

		ColorBox divider0 = new ColorBox(-5197648);
		divider0.setSize(248, 1);
		ColorBox divider1 = new ColorBox(-5197648);
		divider1.setSize(248, 1);
		ColorBox divider2 = new ColorBox(-5197648);
		divider2.setSize(248, 1);
		root.appendAt(divider0, 32768, FixedPoint.toFixed(headerStop));
		root.appendAt(divider1, 32768, FixedPoint.toFixed(buttonStart));
		root.appendAt(divider2, 32768, FixedPoint.toFixed(panelStop));
		divider2.setVisible(false);

		final TextLayout descriptionBuffer = new TextLayout();
		descriptionBuffer.reset();
		descriptionBuffer.setDefaultFont(4);
		// The description string id is the table entry plus 12.
		TextEffect.drawMarkup(descriptionBuffer, "{al}{f5}" + ResourceLoader.getString(stringIds[currentChapter * 7 + 4] + 12), rowCodes);
		final ScaledBox descriptionLabel = new ScaledBox(descriptionBuffer, 0, 210);
		descriptionPanel = new ScrollPanel(descriptionLabel);
		// The panel gets 90% of the middle band's height. It is added only when the cards are not
		// shown.
		descriptionPanel.setSize(210, (int) (visibleHeight * (buttonStart - headerStop) * 0.9f));
		if (status != 0) {
			root.appendAt(descriptionPanel, 32768, 0);
		}

		root.setSize(248, (int) visibleHeight);

		// header band: from the top down to the first divider
		copyBounds(bounds, root.bounds);
		bounds[3] = (int) (bounds[3] * headerStop);
		headerLabel.layout(bounds, 32768, 32768);

		// middle band: between the first and the second divider
		copyBounds(bounds, root.bounds);
		// The top is computed from the full height before bounds[3] is overwritten with the band
		// height; swapping these two lines would shrink the top offset.
		bounds[1] = (int) (headerStop * bounds[3]);
		bounds[3] = (int) (bounds[3] * (buttonStart - headerStop));
		descriptionPanel.layoutAt(bounds, 32768, 32768, bounds[0], bounds[1]);

		// bottom band: below the second divider
		copyBounds(bounds, root.bounds);
		bounds[1] = (int) (buttonStart * bounds[3]);
		bounds[3] = (int) (bounds[3] * (1.0f - buttonStart));
		primaryButton.layoutAt(bounds, 32768, 32768, bounds[0], bounds[1]);

		// In state 11 the bottom band is split: the primary and sound buttons share the strip
		// above panelStop, and the paused label fills the rest down to the bottom.
		if (CommandRunner.top() == 11) {
			copyBounds(bounds, root.bounds);
			bounds[1] = (int) (buttonStart * bounds[3]);
			bounds[3] = (int) (bounds[3] * (panelStop - buttonStart));
			primaryButton.withMinWidth();
			primaryButton.refresh();
			primaryButton.layoutAt(bounds, FixedPoint.toFixed(0.9f), 32768, bounds[0], bounds[1]);
			soundButton.layoutAt(bounds, FixedPoint.toFixed(0.1f), 32768, bounds[0], bounds[1]);
			bounds[1] = (int) (panelStop * visibleHeight);
			bounds[3] = (int) (visibleHeight * 0.17985612f);
			pausedLabel.layoutAt(bounds, 32768, 32768, bounds[0], bounds[1]);
			soundButton.setVisible(true);
			divider2.setVisible(true);
			pausedLabel.setVisible(true);
		}

		// For a won chapter the two cards sit at opposite horizontal anchors in the middle band,
		// with the subtitle near its bottom.
		if (status == 0) {
			copyBounds(bounds, root.bounds);
			bounds[1] = (int) (headerStop * bounds[3]);
			bounds[3] = (int) (bounds[3] * (buttonStart - headerStop));
			firstCard.layoutAt(bounds, 0, FixedPoint.toFixed(0.125f), bounds[0], bounds[1]);
			secondCard.layoutAt(bounds, 65536, FixedPoint.toFixed(0.125f), bounds[0], bounds[1]);
			subtitle.layoutAt(bounds, 32768, FixedPoint.toFixed(0.875f), bounds[0], bounds[1]);
			firstCard.setVisible(true);
			secondCard.setVisible(true);
			subtitle.setVisible(true);
		}

		// Later matches override earlier ones, so state 11 text wins over the won text, which wins
		// over the tutorial text.
		String bannerText = ResourceLoader.getString(10);
		if (TutorialHints.isTutorialChapter(currentChapter)) {
			bannerText = ResourceLoader.getString(11);
		}
		if (isChapterWon(currentChapter) && LevelManager.levelWon) {
			bannerText = ResourceLoader.getString(12);
		}
		if (CommandRunner.top() == 11) {
			bannerText = ResourceLoader.getString(27);
		}

		TextWidget banner = new TextWidget(3, bannerText);
		final Widget bannerLabel = banner;
		banner.refresh();
		// Sets the banner width to half the viewport after refresh has run.
		bannerLabel.bounds[2] = Viewport.width / 2;

		Stage.clear();
		// The y offset works out to headerHeight + (footerY - visibleHeight - headerHeight) / 2,
		// which centres the root in the 4% slack. For example, header 40 and footer 340 give
		// height 288 and offset 46.
		Stage.gameLayer.appendWithOffset(root, 32768, 0, 0,
				(int) (MainScreens.headerHeight + (Viewport.height - (Viewport.height - MainScreens.footerY) - visibleHeight - MainScreens.headerHeight) / 2.0f));
		// Centres the banner vertically inside the header using font 3's height.
		Stage.gameLayer.appendWithBounds(bannerLabel, 32768, 0, 32768, 0, 0, (MainScreens.headerHeight - Renderer.getFontHeight(3)) / 2);

		if (CommandRunner.top() == 11) {
			Stage.setGameSoftKeys(39, 43);
		} else if (status == 0) {
			Stage.setGameSoftKeys(41, 45);
		} else {
			Stage.setGameSoftKeys(37, 45);
		}

		Stage.gameLayer.setSize(Viewport.width, Viewport.height);
		// fillHudArea fills the shared bounds, which are then used as the root's layout rectangle.
		MainScreens.fillHudArea(bounds);

		root.layoutAt(bounds, 32768, 32768, bounds[0], bounds[1]);
		// Starting with the primary button focused matches the menuMode 0 set just below.
		if (GameScreen.keyInput) {
			primaryButton.setFocused(true);
		}

		menuMode = 0;
		ready = true;
	}

	public static void copyBounds(final int[] target, final int[] source) {
		for (int idx = 0; idx < 4; ++idx) {
			target[idx] = source[idx];
		}
	}

	private static int chapterStatus(final int chapter) {
		if (isChapterWon(chapter)) {
			return 0;
		}
		// Scans the four scores starting at currentChapter * 4. The first nonzero score gives 2 if
		// levelWon is set and 1 if not; all zeros give 3.
		final int start = currentChapter << 2;
		for (int k = 0; k < 4; ++k) {
			if (GameScreen.levelScores[start + k] != 0) {
				if (LevelManager.levelWon) {
					return 2;
				}
				return 1;
			}
		}
		return 3;
	}

	public static void setChapter(final int chapter) {
		currentChapter = chapter;
	}

	public static int getChapter() {
		return currentChapter;
	}

	/**
	 * Event 48 is a press and 49 a release, while 50 also counts as key down. Soft key presses
	 * (actions 10 and 11) take Stage's left or right command. Any other unmatched input leaves 0,
	 * which applyAction ignores.
	 */
	public static void onButton(final int event, final int action) {
		final boolean pressed = event == 48;
		final boolean released = event == 49;
		final boolean rightSoft = action == 11;
		final boolean leftSoft = action == 10;
		final boolean keyDown = event == 48 || event == 50;
		int nextState = 0;
		if (pressed && leftSoft) {
			nextState = Stage.leftCommand;
		} else if (pressed && rightSoft) {
			nextState = Stage.rightCommand;
		}

		final boolean allWon = chapterStatus(currentChapter) == 0;
		// Actions 1 to 4 move focus between button and cards. Action 3 works only from the second
		// card and action 4 only from the first. Action 5 then fires 41, 51 or 52 depending on
		// menuMode.
		if (allWon && LevelManager.levelWon) {
			if (pressed && action == 5) {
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
			if (pressed && action == 1) {
				menuMode = 1;
				primaryButton.focused = false;
				firstCardFocus.setVisible(true);
				secondCardFocus.visible = false;
			}
			if (pressed && action == 2) {
				menuMode = 0;
				primaryButton.focused = true;
				firstCardFocus.setVisible(false);
				secondCardFocus.visible = false;
			}
			if (pressed && action == 3 && menuMode == 2) {
				menuMode = 1;
				primaryButton.focused = false;
				firstCardFocus.setVisible(true);
				secondCardFocus.visible = false;
			}
			if (pressed && action == 4 && menuMode == 1) {
				menuMode = 2;
				primaryButton.focused = false;
				firstCardFocus.setVisible(false);
				secondCardFocus.visible = true;
			}
		} else {
			if (pressed && action == 5) {
				nextState = 34;
			} else if (keyDown && action == 1) {
				// Scroll keys and every release go to the description panel, and its return value
				// replaces the action. A release therefore overrides a soft command chosen above.
				nextState = descriptionPanel.forwardKey(event, action);
			} else if (keyDown && action == 2) {
				nextState = descriptionPanel.forwardKey(event, action);
			}
			if (released) {
				nextState = descriptionPanel.forwardKey(event, action);
			}
		}
		// Needs buildScreen to have stored primaryButton, descriptionPanel and firstCardFocus,
		// since neither branch guards against them being null.
		applyAction(nextState);
	}

	public static void onTouch(final int event, final int x, final int y) {
		if (!ready) {
			return;
		}
		final int value = Stage.gameLayer.handlePointer(event, x, y);
		applyAction(value);
	}

	private static void applyAction(final int value) {
		if (value == 32) {
			LevelManager.levelWon = true;
			LevelManager.setCurrentLevel(0);
			GameScreen.locked = true;
			CommandRunner.popState();
			return;
		}
		if (value == 34) {
			openCurrentChapter();
			return;
		}
		if (value == 41) {
			// With levelWon set, only statuses 0, 2 and 3 are possible. A won chapter moves to the
			// next chapter's first level and pops back; status 3 does nothing. Otherwise play
			// resumes at the chapter's first unfinished level.
			if (chapterStatus(currentChapter) != 2 && LevelManager.levelWon) {
				if (chapterStatus(currentChapter) == 0) {
					currentChapter = (currentChapter + 1) % 12;
					ChapterSelect.focusedChapter = currentChapter;
					LevelManager.levelWon = true;
					LevelManager.setCurrentLevel(0);
					CommandRunner.popState();
				}
				return;
			}
			GameScreen.locked = false;
			// first unfinished level of the group, or the group's first level
			final int start = currentChapter << 2;
			int level = start;
			// For example, chapter 1 with scores [2,2,1,0] gives start 4 and level 6. If all four
			// are 2, the level stays at start.
			for (int k = 0; k < 4; ++k) {
				if (GameScreen.levelScores[start + k] != 2) {
					level = start + k;
					break;
				}
			}
			LevelManager.setCurrentLevel(level);
			CommandRunner.pushState(6);
			return;
		}
		if (value == 37) {
			CommandRunner.popState();
			return;
		}
		if (value == 39) {
			if (TutorialHints.isTutorialLevel()) {
				// Opens confirmation box 8, whose confirm event is handled in onActionSelected.
				MessageBox.setupDoubleButtons(8,
						new StringBuffer().append("{ac}").append(ResourceLoader.getString(72)).toString());
			} else {
				MessageBox.setupDoubleButtons(8,
						new StringBuffer().append("{ac}").append(ResourceLoader.getString(71)).toString());
			}
			CommandRunner.pushState(15);
			return;
		}
		if (value == 51) {
			MessageBox.setupDoubleButtons(9,
					new StringBuffer().append("{ac}").append(ResourceLoader.getString(74)).toString());
			CommandRunner.pushState(15);
			return;
		}
		if (value == 52) {
			MessageBox.setupDoubleButtons(10,
					new StringBuffer().append("{ac}").append(ResourceLoader.getString(75)).toString());
			CommandRunner.pushState(15);
			return;
		}
		// Cycles the sound step and relabels the sound button. Sound then stops entirely when
		// inactive, or plays via playIfChanged(2) when active.
		if (value == 45) {
			SfxController.nextStep();
			soundButton.text = ResourceLoader.getString(61 + SfxController.step);
			if (!SfxController.active) {
				SfxController.stopAll();
			} else {
				SfxController.playIfChanged(2);
			}
		}
	}

	/**
	 * Always starts at the chapter's first level, chapter * 4, unlike action 41, which resumes at
	 * the first unfinished level.
	 */
	private static void openCurrentChapter() {
		GameScreen.locked = false;
		LevelManager.setCurrentLevel(currentChapter << 2);
		CommandRunner.pushState(6);
	}

	/**
	 * Pushes state 6 without changing the current level.
	 */
	public static void leaveToMenu() {
		GameScreen.locked = false;
		CommandRunner.pushState(6);
	}

	public static void updateGameLayer() {
		Stage.gameLayer.tick();
	}

	/**
	 * Repaints in a fixed order, with the game layer drawn between the HUD frame and the final
	 * frame repaint.
	 */
	public static void redrawAll() {
		MainScreens.repaintBackground();
		MainScreens.drawHudFrame();
		Stage.gameLayer.draw(0, 0);
		MainScreens.repaintFrame();
	}
}
