import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SaveTest {
    @Test
    public void progressIsReadBackAtStartUnlessTheTagDiffers() throws Exception {
        Emu.startGame("--rms", "file");
        Emu.key(Emu.FIRE); // chapter 1
        Emu.waitFor(() -> CommandRunner.top() == 5, 5000);
        Emu.key(Emu.SOFT2); // sound step 3 -> 0
        Emu.tap(320, 308); // Play: the first entry to level 0 saves
        Emu.waitFor(() -> GameScreen.levelScores[0] == 1, 5000);
        assertTrue(Emu.rmsFile("asema").exists());

        // the start-up read: onPush(0) resets the progress, then loads the record
        synchronized (Emu.midlet) {
            Globals.game.onPush(0, 0);
            assertEquals(1, GameScreen.levelScores[0]);
            assertEquals(0, SfxController.step);
        }

        RecordStore rs = RecordStore.openRecordStore("asema", false);
        byte[] r = rs.getRecord(1);
        r[1] = 'X';
        rs.setRecord(1, r, 0, r.length);
        rs.closeRecordStore();
        synchronized (Emu.midlet) {
            Globals.game.onPush(0, 0);
            assertEquals(0, GameScreen.levelScores[0]);
            assertEquals(3, SfxController.step);
        }
    }
}
