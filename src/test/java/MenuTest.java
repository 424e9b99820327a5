import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.Assume;
import org.junit.Test;

public class MenuTest {
    /** Opens the popup of the focused state-17 entry and answers it with the left soft key (OK). */
    private static void confirm() {
        Emu.key(Emu.FIRE);
        Emu.waitFor(() -> CommandRunner.top() == 15, 5000);
        Emu.key(Emu.SOFT1);
        Emu.waitFor(() -> CommandRunner.top() == 17, 5000);
    }

    private static boolean portFree() {
        try {
            new ServerSocket(1337).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Test
    public void settingsEntriesUnlockResetAndKeepCodeWithoutServer() throws Exception {
        Assume.assumeTrue("a code server listens on port 1337", portFree());
        Emu.startGame();
        Emu.key(Emu.SOFT2); // chapter select -> menu
        Emu.waitFor(() -> CommandRunner.top() == 4, 5000);
        for (int i = 0; i < 4; i++) Emu.key(Emu.DOWN);
        Emu.key(Emu.FIRE); // GameFont
        Emu.waitFor(() -> CommandRunner.top() == 17, 5000);
        assertTrue(GameScreen.chapterLocked[3]);

        Emu.key(Emu.DOWN); // Unlock all
        confirm();
        Emu.waitFor(() -> !GameScreen.chapterLocked[3] && !GameScreen.chapterLocked[11], 5000);

        confirm(); // the rebuilt screen focuses Reset progress
        Emu.waitFor(() -> GameScreen.chapterLocked[3] && GameScreen.chapterLocked[11], 5000);
        assertTrue(!GameScreen.chapterLocked[2]);

        MenuScreens.codeItem.text = "KEEP";
        Emu.key(Emu.DOWN);
        Emu.key(Emu.DOWN); // Get code
        confirm();
        Thread.sleep(500);
        assertEquals("KEEP", MenuScreens.codeItem.text);
    }
}
