import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * Level 8 (first level of chapter 2, tools/mkres.py): a red packet sits in a 3-deep pit at
 * column 6, the core is at (2,6), core blasters walk in from the left and reach it after about
 * 9 s. Goals: capture 1 red packet, then hold out until 5 s.
 */
public class LevelTest {

    /**
     * The game boots once per JVM, so each test after the first starts from where the last one
     * left the game in play (state 7) and quits the level through the pause menu (right soft,
     * right soft, OK), which leads back to the chapter select. There it picks chapter 2 by keys.
     */
    @Before
    public void openLevel8() {
        if (Emu.midlet == null) {
            Emu.startGame();
        } else {
            Emu.key(Emu.SOFT2);                              // pause
            waitState(11, 5000);
            Emu.key(Emu.SOFT2);                              // quit?
            waitState(15, 5000);
            Emu.key(Emu.SOFT1);                              // yes
            waitState(3, 5000);
        }
        for (int i = 0; i < 3; i++) Emu.key(Emu.UP);        // chapter 0, then 2
        Emu.key(Emu.LEFT);
        Emu.key(Emu.LEFT);
        Emu.key(Emu.RIGHT);
        Emu.key(Emu.RIGHT);
        Emu.key(Emu.FIRE);
        waitState(5, 5000);
        Emu.key(Emu.FIRE);                                   // Play
        startBriefing(8, false);
    }

    /** Waits for the briefing of level, then Start by key (any tap after a tap). */
    private static void startBriefing(int level, boolean tap) {
        Emu.waitFor(() -> CommandRunner.top() == 6 && CommandRunner.getElapsed() >= 300, 10000);
        assertEquals(level, LevelManager.getCurrentLevel());
        if (tap) Emu.tap(320, 180);
        else Emu.key(Emu.FIRE);
        waitState(7, 5000);
    }

    /** Waits until state is on top; a timeout names the state reached instead. */
    private static void waitState(int state, long ms) {
        try {
            Emu.waitFor(() -> CommandRunner.top() == state, ms);
        } catch (AssertionError e) {
            throw new AssertionError("state " + CommandRunner.top() + " instead of " + state, e);
        }
    }

    private static int energy() {
        return LevelManager.energy >> 16;
    }

    /** Taps the centre of board cell (col, row). */
    private static void tapCell(int col, int row) {
        Emu.tap(BoardRenderer.originX + col * 26 + 13, BoardRenderer.originY + row * 26 + 13);
    }

    @Test
    public void capturedPacketCountsAndBlocksCostEnergy() {
        Emu.key(Emu.LEFT);                                   // cursor (7,4) -> (6,4), over the pit
        Emu.key(Emu.FIRE);
        Emu.waitFor(() -> energy() == 19, 1000);
        Emu.waitFor(() -> GameController.slotCounts[0] == 1, 5000);
        assertEquals(1, GameController.slotTargets[0]);
        Emu.waitFor(() -> GameController.goalsMet, 1000);     // phase-1 goals met

        for (int i = 0; i < 4; i++) Emu.key(Emu.RIGHT);      // (10,4): a block falls to (10,6)
        Emu.key(Emu.FIRE);
        Emu.waitFor(() -> energy() == 18, 1000);
        Emu.waitFor(() -> BoardState.occupancy[10][6] != null, 5000);
        Emu.key(Emu.DOWN);
        Emu.key(Emu.DOWN);
        Emu.key(Emu.FIRE);                                   // remove it: refund
        Emu.waitFor(() -> energy() == 19 && BoardState.occupancy[10][6] == null, 1000);
    }

    @Test
    public void winByTapsOpensTheNextBriefing() {
        tapCell(6, 4);                                       // close the pit
        Emu.waitFor(() -> GameController.goalsMet, 5000);
        tapCell(2, 6);                                       // fire the core
        Emu.waitFor(() -> BoardState.currentPhase == 2, 1000);
        waitState(8, 10000);                                 // held out until 5 s
        assertTrue(LevelManager.levelWon);
        Emu.waitFor(() -> CommandRunner.getElapsed() > 500, 2000);
        Emu.tap(320, 180);
        waitState(15, 5000);
        assertEquals(6, MessageBox.getCurrentScreen());      // level complete popup
        Emu.tap(320, 180);
        startBriefing(9, true);
    }

    @Test
    public void lostLevelCanBeRetriedAndLostAgain() {
        for (int round = 0; round < 2; round++) {
            waitState(8, 60000);                             // a blaster reached the core
            assertFalse(LevelManager.levelWon);
            Emu.waitFor(() -> CommandRunner.getElapsed() > 500, 2000);
            Emu.tap(320, 180);
            waitState(9, 5000);
            Emu.waitFor(() -> CommandRunner.getElapsed() >= 100, 2000);
            Emu.key(Emu.FIRE);                               // Retry
            startBriefing(8, false);
        }
    }
}
