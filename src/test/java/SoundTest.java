import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SoundTest {
    @Test
    public void soundStartsAgainAndAgainOnItsOneSlot() {
        for (int i = 0; i < 12; i++) {               // the start-up read of the progress, repeated
            SfxController.setStep(i);
            assertEquals(i % 4, SfxController.step);
        }
    }
}
