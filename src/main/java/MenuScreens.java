/**
 * States 4 (menu), 13 and 14 (text pages) and 17 (settings), built in the game layer.
 * Button values: 37 back, 13 / 14 / 17 push that state, 100 + n open popup n.
 */
public final class MenuScreens {

	/** Shows the code received from the server (GameScreen sets its text). */
	public static LabelItem codeItem;

	private static LabelItem[] items;
	private static int[] values;
	private static int focus;
	private static FlickScroller page;

	/** Question string of popup n. */
	private static final int[] questions = { 0, 231, 0, 232, 233, 234, 0, 235 };

	public static void init() {
		codeItem = new LabelItem(0, 2, "", 14, 0, 160);
	}

	public static void showScreen(final int state) {
		int title = 220;
		int[] labels = { 221, 222, 223, 224, 225, 236 };
		int[] values = { 101, 105, 13, 14, 17, 37 };
		Widget top = null;
		page = null;
		if (state == 13 || state == 14) {
			title = state == 13 ? 223 : 224;
			labels = new int[] { 236 };
			values = new int[] { 37 };
			final TextLayout text = new TextLayout();
			text.reset();
			text.setDefaultFont(4);
			TextEffect.drawMarkup(text, "{al}" + ResourceLoader.getString(state == 13 ? 229 : 230), ScreenController.rowCodes);
			// scrolled by keys and drag, within the text's ends
			page = new FlickScroller(new ScaledBox(text, 0, Viewport.width - 96)).setAcceleration(16384).disableFriction();
			page.setSize(Viewport.width - 96, MainScreens.footerY - MainScreens.headerHeight - 80);
			top = page;
		}
		if (state == 17) {
			title = 225;
			labels = new int[] { 226, 227, 228, 236 };
			values = new int[] { 103, 104, 107, 37 };
			final SpriteGroup code = new SpriteGroup();
			code.appendAt(new TextWidget(2, ResourceLoader.getString(237)), 0, 32768);
			code.appendAt(codeItem, 65536, 32768);
			code.setSize(260, Renderer.getSpriteHeight(14));
			top = code;
		}

		// the page or code row on top, the entries in a column below it
		final SpriteGroup list = new SpriteGroup();
		int y = 0;
		if (top != null) {
			top.refresh();
			list.appendAt(top, 32768, 0, 0, y);
			y += top.bounds[3] + 8;
		}
		items = new LabelItem[labels.length];
		for (int i = 0; i < labels.length; ++i) {
			items[i] = new LabelItem(values[i], 2, ResourceLoader.getString(labels[i]), 11, 0, 240);
			items[i].refresh();
			list.appendAt(items[i], 32768, 0, 0, y);
			y += items[i].bounds[3] + 6;
		}
		list.setSize(Viewport.width - 64, y);
		MenuScreens.values = values;
		focus = 0;

		Stage.clear();
		Stage.gameLayer.appendAt(list, 32768, 0, 0, MainScreens.headerHeight + (MainScreens.footerY + 5 - MainScreens.headerHeight - y) / 2);
		Stage.gameLayer.appendAt(new TextWidget(3, ResourceLoader.getString(title)), 32768, 0, 0,
				(MainScreens.headerHeight - Renderer.getFontHeight(3)) / 2);
		// left soft key goes back; the right one has no command
		Stage.setGameSoftKeys(37, 0);
		Stage.gameLayer.setSize(Viewport.width, Viewport.height);
		showFocus(GameScreen.keyInput);
	}

	private static void showFocus(final boolean show) {
		for (int i = 0; i < items.length; ++i) {
			items[i].focused = show && i == focus;
		}
	}

	public static void handleKey(final int ev, final int action) {
		if (page != null) {
			page.handleKey(ev, action);
		}
		if (ev != 48) {
			return;
		}
		if (action == 1 && focus > 0) {
			--focus;
		}
		if (action == 2 && focus < items.length - 1) {
			++focus;
		}
		showFocus(true);
		if (action == 5) {
			apply(values[focus]);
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
		if (value == 37) {
			CommandRunner.popState();
		}
		if (value == 13 || value == 14 || value == 17) {
			CommandRunner.pushState(value);
		}
		if (value > 100) {
			MessageBox.setupDoubleButtons(value - 100, "{ac}" + ResourceLoader.getString(questions[value - 100]));
			CommandRunner.pushState(15);
		}
	}

	public static void update() {
		ScreenController.updateGameLayer();
	}

	public static void render() {
		ScreenController.redrawAll();
	}
}
