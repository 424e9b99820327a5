public final class SfxController {
    private static int[] soundIds;
    public static boolean active;
    public static int step;
    private static int lastLevel;

    static {
        soundIds = new int[6];
        active = false;
        lastLevel = -1;
        soundIds[0] = SoundManager.allocSlot();
    }

    public static void start(int startStep) {
        if ((step = startStep % 4) > 0) {
            active = true;
        } else {
            active = false;
        }
        applyStepVolume();
    }

    public static int nextStep() {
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
        int volume = (int) (step / 3.0F * (step / 3.0F) * 65536.0F);
        SoundManager.setVolume(soundIds[0], volume);
    }

    public static void playStep(int level) {
        if (!active) {
            return;
        }
        if (level == 1) {
            SoundManager.load(soundIds[0], level);
            SoundManager.setLooping(soundIds[0]);
            SoundManager.play(soundIds[0]);
        } else {
            SoundManager.stop2(soundIds[0]);
        }
        // kept for both, so replay() after a hide in a menu keeps the music off
        lastLevel = level;
    }

    public static void playIfChanged(int level) {
        if (lastLevel == level) {
            return;
        }
        playStep(level);
    }

    public static void stopAll() {
        SoundManager.stop2(soundIds[0]);
        lastLevel = -1;
    }

    public static void stopCurrent() {
        SoundManager.stop2(soundIds[0]);
    }

    public static void replay() {
        playStep(lastLevel);
    }
}
