/**
 * Drives one music slot on SoundManager through a four-level step that both enables playback and
 * sets the volume. Step 0 turns music off, and steps 1 to 3 set a rising volume. playTrack loops
 * track 1 and stops the slot for any other track. It records the track so that replay and
 * playIfChanged can act on it.
 */
public final class SfxController {
    private static int[] slots;
    public static boolean active;
    public static int step;
    private static int lastTrack;

    static {
        slots = new int[6];
        active = false;
        lastTrack = -1;
        slots[0] = SoundManager.allocSlot();
    }

    public static void setStep(int newStep) {
        if ((step = newStep % 4) > 0) {
            active = true;
        } else {
            active = false;
        }
        applyStepVolume();
    }

    public static int nextStep() {
        // Step 3 wraps back to 0, which disables playback but leaves the slot volume unchanged.
        if ((step = ++step % 4) == 0) {
            active = false;
        } else {
            active = true;
            applyStepVolume();
        }
        return step;
    }

    // volume grows quadratically with the step, full at step 3
    private static void applyStepVolume() {
        // Step 1 gives about 7281, step 2 about 29127, and step 3 gives 65536.
        int volume = (int) (step / 3.0F * (step / 3.0F) * 65536.0F);
        SoundManager.setVolume(slots[0], volume);
    }

    public static void playTrack(int track) {
        if (!active) {
            return;
        }
        if (track == 1) {
            SoundManager.load(slots[0], track);
            SoundManager.setLooping(slots[0]);
            SoundManager.play(slots[0]);
        } else {
            SoundManager.stop(slots[0]);
        }
        // kept for both, so replay() after a hide in a menu keeps the music off
        lastTrack = track;
    }

    public static void playIfChanged(int track) {
        if (lastTrack == track) {
            return;
        }
        playTrack(track);
    }

    public static void stopAll() {
        SoundManager.stop(slots[0]);
        lastTrack = -1;
    }

    public static void stopCurrent() {
        SoundManager.stop(slots[0]);
    }

    public static void replay() {
        playTrack(lastTrack);
    }
}
