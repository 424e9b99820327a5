import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TutorialTest {
    /** Hints are shown with rising priorities from 1, so the queued priority tells the stage. */
    private static int hint() {
        return Messages.instance.getMaxPriority(0);
    }

    @Test
    public void droppingABlockMovesTheFirstHintOn() throws InterruptedException {
        Emu.startGame();
        Emu.key(Emu.FIRE);                       // first chapter
        Emu.waitFor(() -> CommandRunner.top() == 5, 5000);
        Thread.sleep(1000);
        Emu.tap(320, 308);                       // Play tutorial
        Emu.waitFor(() -> CommandRunner.top() == 6, 5000);
        for (int i = 0; i < 30 && CommandRunner.top() != 7; i++) {
            Emu.key(Emu.LEFT);                   // focus Start on the briefing, then fire it
            Thread.sleep(300);
            if (CommandRunner.top() == 6) Emu.key(Emu.FIRE);
            Thread.sleep(300);
        }
        assertEquals(7, CommandRunner.top());
        assertEquals(0, LevelManager.getCurrentLevel());

        Emu.waitFor(() -> hint() == 1, 5000);    // "move and drop a block"
        Thread.sleep(5500);                      // longer than a timed hint lasts
        assertEquals("the first hint waits for a drop", 1, hint());

        Emu.key(Emu.FIRE);                       // drop a block
        Emu.waitFor(() -> hint() == 2, 5000);    // "your energy is here"
        assertEquals(3, TutorialHint.nextPriority);

        Emu.waitFor(() -> BoardState.occupancy[7][5] != null, 5000); // the block has landed
        Emu.tap(BoardRenderer.originX + 7 * 26 + 13, BoardRenderer.originY + 5 * 26 + 13);
        Emu.waitFor(() -> hint() == 3, 5000);    // the block taken back: the attack hint, timed
        Emu.waitFor(() -> hint() != 3, 10000);
        assertEquals("a pause follows the attack hint", 0, hint());
        long idle = System.currentTimeMillis();
        Emu.waitFor(() -> hint() == 4, 5000);    // then the scout hint
        assertTrue(System.currentTimeMillis() - idle >= 1000);
    }
}
