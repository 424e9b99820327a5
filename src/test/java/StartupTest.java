import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartupTest {
    @Test
    public void firstStartNoLeadsToChapterSelect() {
        Emu.startGame();
        assertEquals(3, CommandRunner.top());
    }
}
