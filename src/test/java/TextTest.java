import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Text layout, message popups, string helpers, the numeric spinner and sprite regions, on the
 * game's own fonts and images drawn into an offscreen target (no game running).
 */
public class TextTest {

    private static int target;

    @BeforeClass
    public static void setUp() {
        Emu.boot();
        ResourceLoader.init();
        Renderer.loadSpriteTable();
        for (int font = 1; font <= 5; font++) ResourceLoader.load(4, font);
        target = Renderer.createOffscreenImage(240, 60);
        Renderer.setTarget(target);
    }

    /** The target's pixels from column x on, after clearing it white and running draw. */
    private static int[] pixels(Runnable draw, int x) {
        Renderer.clearWithColor(0xFFFFFF);
        draw.run();
        int[] rgb = new int[(240 - x) * 60];
        Renderer.getImage(target).getRGB(rgb, 0, 240 - x, x, 0, 240 - x, 60);
        return rgb;
    }

    @Test(timeout = 5000)
    public void stringHelpers() {
        assertEquals("000", StringUtil.zeroString(3));
        assertEquals("0", StringUtil.zeroString(1));
        StringBuffer b = new StringBuffer("%0U and %0U");
        StringUtil.replaceAllOccurrences(b, "%0U", "(%0U)");     // replacement holds the target
        assertEquals("(%0U) and (%0U)", b.toString());
    }

    @Test
    public void spinnerMovesOnlyWithADragThatStartedOnIt() {
        NumericSpinner s = new NumericSpinner("{}");
        s.state.slots[0] = 10;
        s.bounds[2] = 100;
        s.bounds[3] = 20;
        assertEquals(0, s.handlePointer(67, 100, 5));                 // drag with no press before it
        assertEquals(0, s.state.slots[1]);
        assertEquals(1, s.handlePointer(64, 10, 5));                  // press, then drag 40 px: 2 steps
        assertEquals(1, s.handlePointer(67, 50, 5));
        assertEquals(2, s.state.slots[1]);
    }

    @Test
    public void messageHeightDuringWaitAndWhileKept() {
        int size = Renderer.getFontHeight(4) + (Renderer.getFontHeight(4) >> 1);
        Messages.instance.show(1, "Hi", 30, 2000);
        assertEquals(0, Messages.instance.getMaxHeight());       // still in its 30 ms wait
        Messages.instance.dismiss(0, -1);
        Messages.instance.show(2, "Hi", 0, 0);                   // kept until dismissed
        for (int i = 0; i < 20; i++) Messages.instance.tick();
        assertEquals(size, Messages.instance.getMaxHeight());
        Messages.instance.dismiss(0, -1);
    }

    @Test
    public void itemsThatDoNotFitTheRestOfALineStartTheNext() {
        int wa = Renderer.textWidth(4, "aaaa");
        TextLayout text = new TextLayout();
        text.setDefaultFont(4);
        text.appendText("aaaa", 0, 4);
        text.appendText("bbbb", 0, 4);                           // not even its 'b' fits after aaaa
        text.layout(wa + 1, false);
        assertEquals(2, text.getLineCount());
        assertEquals(2 * Renderer.getFontHeight(4), text.getLayoutHeight());

        text = new TextLayout();
        text.setDefaultFont(4);
        text.appendText("aaaa", 0, 4);
        text.appendPadding(10);                                  // wider than the 5 px left
        text.appendText("bb", 0, 2);
        text.layout(wa + 5, true);
        assertEquals(2, text.getLineCount());
        assertEquals(Math.max(wa, 10 + Renderer.textWidth(4, "bb")), text.getLayoutWidth());
    }

    @Test
    public void drawingFromAnOffsetKeepsTheFontSetBeforeIt() {
        TextLayout text = new TextLayout();
        text.setDefaultFont(4);
        text.appendFont(3);                                 // font 3, as {f3}
        text.appendText("xx", 0, 2);
        text.appendText("yyyy", 0, 4);
        text.layout(240, false);
        int x = Renderer.textWidth(3, "xx");
        assertArrayEquals(pixels(() -> text.draw(0, 0), x), pixels(() -> text.drawLayout(0, 0, 2, -1), x));
    }

    @Test
    public void spriteRegionStartsAtItsSourceX() throws Exception {
        ResourceLoader.load(2, 53);                              // 96x12, one colour
        Field f = Renderer.class.getDeclaredField("spriteTable");
        f.setAccessible(true);
        Object table = f.get(null);
        IntHashTable entries = new IntHashTable(4, 4);
        entries.insert(53, new int[] { 0, 0, 96, 12 });
        f.set(null, entries);
        try {
            int[] row = pixels(() -> Renderer.drawSpriteRegion(53, 48, 0, 96, 12, 0, 0, 0), 0);
            int drawn = 0;
            for (int i = 240 * 6; i < 240 * 7; i++) if ((row[i] & 0xFFFFFF) != 0xFFFFFF) drawn++;
            assertEquals(48, drawn);                             // columns 48-95 of the image
        } finally {
            f.set(null, table);
        }
    }
}
