import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The game boots once per JVM (GameMidlet keeps its frame thread in statics), so the quit comes last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartupTest {
    @Test
    public void a_firstStartQuestionLeadsToChapterSelect() {
        Emu.boot(GameMidlet.class);
        Emu.waitFor(() -> CommandRunner.top() == 15, 20000);
        assertEquals(13, MessageBox.getCurrentScreen());
        assertEquals(2, CommandRunner.peekAt(1));
        Emu.key(Emu.LEFT); // focus from No to Yes
        Emu.key(Emu.FIRE);
        Emu.waitFor(() -> CommandRunner.top() == 3, 20000);
        assertEquals(2, CommandRunner.peekAt(1)); // 16 replaced itself by 3
    }

    @Test
    public void b_outOfMemoryShowsErrorScreenAndFireQuits() {
        // what GameMidlet.handleThrowable sends for an OutOfMemoryError in the frame loop
        synchronized (Emu.midlet) {
            assertTrue(EventQueue.sendText(1, null));
        }
        Emu.waitFor(() -> CommandRunner.top() == 1, 5000);
        Emu.key(Emu.FIRE);
        Emu.waitFor(() -> MIDletBridge.getCurrentMIDlet() != Emu.midlet, 5000); // notifyDestroyed
        assertTrue(Platform.quitRequested);
    }
}
