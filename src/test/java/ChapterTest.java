import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ChapterTest {
    @Test
    public void openChapterOpensItsScreenClosedOneDoesNot() throws Exception {
        Emu.startGame();
        Emu.tap(123, 148); // fourth chapter (second row, left): closed at first start
        Thread.sleep(200);
        assertEquals(3, CommandRunner.top());
        Emu.key(Emu.RIGHT);
        Emu.key(Emu.RIGHT);
        Emu.key(Emu.FIRE); // third chapter: open
        Emu.waitFor(() -> CommandRunner.top() == 5, 5000);
        assertEquals(2, ScreenController.getChapter());
    }
}
