/**
 * State 3, the chapter select: 12 chapters of 4 levels in a 3 x 4 grid of buttons in the game
 * layer, each with its state (locked, or open with the levels won) below it.
 */
public final class ChapterSelect {

	/** The focused chapter, 0..11; also the chapter chosen last. */
	public static int focusedChapter = 0;

	private static int[] stringIds;
	private static LabelItem[] buttons = new LabelItem[12];

	public static void init() {
		stringIds = ResourceLoader.readIntTable(19);
	}

	public static void buildScreen() {
		final int width = Viewport.width - 64;
		final int height = MainScreens.footerY + 5 - MainScreens.headerHeight - 16;
		final int cellWidth = width / 3 - 8;
		// a chapter button with its state line right below it
		final int cellHeight = Renderer.getSpriteHeight(11) + Renderer.getFontHeight(2);

		final SpriteGroup root = new SpriteGroup();
		for (int i = 0; i < 12; ++i) {
			// chapter i answers 100 + i; a locked one says so below its title
			buttons[i] = new LabelItem(100 + i, 2, ResourceLoader.getString(stringIds[i * 7 + 3]), 11, 0, cellWidth);
			int won = 0;
			for (int k = 0; k < 4; ++k) {
				if (GameScreen.levelScores[i * 4 + k] == 2) {
					++won;
				}
			}
			String state = ResourceLoader.getString(239) + " " + won + "/4";
			if (GameScreen.chapterLocked[i]) {
				state = ResourceLoader.getString(238);
			}
			final SpriteGroup cell = new SpriteGroup();
			cell.appendAt(buttons[i], 32768, 0);
			cell.appendAt(new TextWidget(2, state), 32768, 65536);
			cell.setSize(cellWidth, cellHeight);
			root.appendAt(cell, i % 3 * 32768, i / 3 * 21845);
		}
		root.setSize(width, height);

		Stage.clear();
		Stage.gameLayer.appendAt(root, 32768, 0, 0, MainScreens.headerHeight + 8);
		Stage.gameLayer.appendAt(new TextWidget(3, ResourceLoader.getString(219)), 32768, 0, 0,
				(MainScreens.headerHeight - Renderer.getFontHeight(3)) / 2);
		// no left soft-key command; the right one opens the menu
		Stage.setGameSoftKeys(0, 4);
		Stage.gameLayer.setSize(Viewport.width, Viewport.height);

		// focus stays on open chapters
		if (GameScreen.chapterLocked[focusedChapter]) {
			focusedChapter = ScreenController.lastCompletedChapter();
		}
		showFocus(GameScreen.keyInput);
	}

	private static void showFocus(final boolean show) {
		for (int i = 0; i < 12; ++i) {
			buttons[i].focused = show && i == focusedChapter;
		}
	}

	public static void handleKey(final int ev, final int action) {
		if (ev != 48) {
			return;
		}
		int next = focusedChapter;
		if (action == 1) {
			next -= 3;
		}
		if (action == 2) {
			next += 3;
		}
		if (action == 3) {
			--next;
		}
		if (action == 4) {
			++next;
		}
		if (next >= 0 && next <= ScreenController.lastOpenChapter()) {
			focusedChapter = next;
		}
		showFocus(true);
		if (action == 5) {
			apply(100 + focusedChapter);
		}
		if (action == 10) {
			apply(Stage.leftCommand);
		}
		if (action == 11) {
			apply(Stage.rightCommand);
		}
	}

	public static void handlePointer(final int ev, final int x, final int y) {
		if (ev == 64) {
			showFocus(false);
		}
		apply(Stage.gameLayer.handlePointer(ev, x, y));
	}

	private static void apply(final int value) {
		if (value == 4) {
			CommandRunner.pushState(4);
		}
		// a locked chapter is not entered
		if (value >= 100 && !GameScreen.chapterLocked[value - 100]) {
			ScreenController.setChapter(value - 100);
			focusedChapter = value - 100;
			CommandRunner.pushState(5);
		}
	}

	public static void update() {
		ScreenController.updateGameLayer();
	}

	public static void render() {
		ScreenController.redrawAll();
	}
}
