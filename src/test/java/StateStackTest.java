import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The state stack's queued operations and hooks as the game's states use them, in level 8
 * (chapter 3). The game boots once per JVM, so each test after the first starts in play (state 7).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StateStackTest {

    private static void waitTop(int state) {
        Emu.waitFor(() -> CommandRunner.top() == state, 5000);
    }

    /** Updates until the top's resources are loaded and it has had its first step. */
    private static void settle() {
        for (int i = 0; i < 1000 && Globals.game.update(0) == 0; i++) { }
    }

    /** Presses and releases FIRE on the game's canvas, as the event thread would. */
    private static void fire() {
        GameCanvas canvas = (GameCanvas) Defaults.screen;
        canvas.keyPressed(Emu.FIRE);
        canvas.keyReleased(Emu.FIRE);
    }

    @Test
    public void a_briefingTakesKeysOnly250msAfterItBecameTop() throws Exception {
        Emu.startGame();
        Emu.key(Emu.RIGHT);
        Emu.key(Emu.RIGHT);
        Emu.key(Emu.FIRE);                                  // third chapter
        waitTop(5);
        Thread.sleep(300);                                  // the game thread takes the last key
        synchronized (Emu.midlet) {                         // from here the test alone runs updates
            fire();                                         // Play: push 6
            settle();
            assertEquals(6, CommandRunner.top());
            assertEquals(20, CommandRunner.getElapsed());   // 0 on the new top, +20 for its first step
            for (int i = 0; i < 11; i++) Globals.game.update(0);
            fire();                                         // seen at 240 ms: ignored
            Globals.game.update(0);
            assertEquals(6, CommandRunner.top());
            fire();                                         // seen at 260 ms: Start
            Globals.game.update(0);
            assertEquals(7, CommandRunner.top());
        }
    }

    @Test
    public void b_decliningRestartRebuildsThePauseMenuUnderThePopup() {
        Emu.key(Emu.SOFT2);                                 // pause
        waitTop(11);
        Emu.key(Emu.UP);
        Emu.key(Emu.RIGHT);
        Emu.key(Emu.FIRE);                                  // Restart?
        waitTop(15);
        Emu.key(Emu.SOFT2);                                 // No: 11 is uncovered and entered again
        waitTop(11);
        assertEquals(7, CommandRunner.peekAt(1));
        Emu.tap(320, 312);                                  // Resume button of the rebuilt panel
        waitTop(7);
    }

    @Test
    public void c_hidingTheAppInPlayPausesIt() {
        Display display = Display.getDisplay(Emu.midlet);
        Displayable canvas = display.getCurrent();
        display.setCurrent(new Form("other"));              // the canvas is hidden: event 18
        Emu.sync();
        waitTop(11);
        display.setCurrent(canvas);                         // shown again: event 19, still paused
        Emu.sync();
        waitTop(11);
        assertEquals(7, CommandRunner.peekAt(1));
    }
}
