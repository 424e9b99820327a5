import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PauseTest {
    private static void waitTop(int state) {
        Emu.waitFor(() -> CommandRunner.top() == state, 10000);
    }

    /** From the briefing (state 6): start the level (Start by key, else by tap) and open the pause menu by key. */
    private static void startAndPause(boolean byKey) {
        Emu.waitFor(() -> CommandRunner.getElapsed() >= 300, 10000);
        if (byKey) {
            Emu.key(Emu.FIRE);
        } else {
            Emu.tap(254, 293);
        }
        waitTop(7);
        Emu.key(Emu.SOFT2);
        waitTop(11);
    }

    @Test
    public void pauseMenuCommands() {
        Emu.startGame();
        Emu.key(Emu.FIRE);
        waitTop(5);
        Emu.tap(320, 308); // Play
        waitTop(6);
        startAndPause(false);

        // sound step: 3 (new save) -> off, low, mid, high, with its label
        Emu.key(Emu.UP);
        for (int i = 0; i < 4; i++) {
            Emu.key(Emu.FIRE);
            int step = i;
            String label = ResourceLoader.getString(61 + step);
            Emu.waitFor(() -> SfxController.step == step && label.equals(MainScreens.soundButton.text), 5000);
            assertEquals(step > 0, SfxController.active);
        }

        // resume
        Emu.key(Emu.DOWN);
        Emu.key(Emu.FIRE);
        waitTop(7);

        // restart: asks (popup 2), then the level's briefing on the chapter screen
        Emu.key(Emu.SOFT2);
        waitTop(11);
        Emu.key(Emu.UP);
        Emu.key(Emu.RIGHT);
        Emu.key(Emu.FIRE);
        waitTop(15);
        assertEquals(2, MessageBox.getCurrentScreen());
        Emu.key(Emu.SOFT1);
        waitTop(6);
        assertEquals(5, CommandRunner.peekAt(1));

        // quit: asks (popup 8), then the chapter select
        startAndPause(true);
        Emu.key(Emu.SOFT2);
        waitTop(15);
        assertEquals(8, MessageBox.getCurrentScreen());
        Emu.key(Emu.SOFT1);
        waitTop(3);
    }
}
