import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Config;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Test helper: boots MicroEmulator 2.0.4 headless in this JVM as org.microemu.app.Headless does
 * (resizable 640x360 device, memory RMS, system class loader so tests share the game's statics)
 * and feeds input through the emulator's Display as its window would.
 */
public final class Emu {
    /** Key codes of the 2.0.4 device: soft keys, select (FIRE) and arrows (UP/DOWN/LEFT/RIGHT). */
    public static final int SOFT1 = -6, SOFT2 = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    /** The running MIDlet (set by boot). */
    public static MIDlet midlet;

    private static Throwable error;

    static {
        System.setProperty("java.awt.headless", "true");
        // silent ALSA default device (the pom sets ALSA_CONFIG_PATH to it): WAV players open without a sound card
        try (FileWriter w = new FileWriter("target/alsa-null.conf")) {
            w.write("pcm.!default { type null }\n");
        } catch (IOException e) {
            // no target/: sound stays as the host has it
        }
        Message.addListener((level, title, text, t) -> {
            if (level == Message.ERROR && error == null) error = t != null ? t : new Exception(title + ": " + text);
        });
    }

    /**
     * Creates midletClass and runs its constructor and startApp on this thread as the emulator does
     * (destroying a MIDlet booted before). Extra args go to the emulator, e.g. "--rms", "file".
     */
    public static MIDlet boot(Class<? extends MIDlet> midletClass, String... args) {
        String[] a = new String[args.length + 6];
        String[] head = {"--resizableDevice", "640", "360", "--appclassloader", "system"};
        System.arraycopy(head, 0, a, 0, 5);
        System.arraycopy(args, 0, a, 5, args.length);
        a[a.length - 1] = midletClass.getName();
        error = null;
        Headless.main(a);
        MIDlet m = MIDletBridge.getCurrentMIDlet();
        if (!midletClass.isInstance(m)) throw new AssertionError("MIDlet did not start", error);
        midlet = m;
        sync(); // setCurrent is queued: let the event thread show the Displayable
        return m;
    }

    /** Boots the game, answers the first-start question with No and waits for the chapter select (state 3). */
    public static void startGame(String... args) {
        boot(GameMidlet.class, args);
        waitFor(() -> CommandRunner.top() == 15 || CommandRunner.top() == 3, 20000);
        if (CommandRunner.top() == 15) key(SOFT2);
        waitFor(() -> CommandRunner.top() == 3, 20000);
    }

    /** Boots an empty MIDlet: enough for Image, Font, Graphics, RecordStore and Connector in unit tests. */
    public static MIDlet boot() {
        return boot(Blank.class);
    }

    public static class Blank extends MIDlet {
        protected void startApp() { }
        protected void pauseApp() { }
        protected void destroyApp(boolean unconditional) { }
    }

    /** The MIDlet's Display access: key/pointer events, getCurrent(), paint(Graphics). */
    public static DisplayAccess display() {
        Display.getDisplay(midlet); // creates it if the MIDlet has none yet
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** Press and release a key as the emulator window does; the Canvas gets both on the event thread. */
    public static void key(int keyCode) {
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
        sync();
    }

    /** Tap the screen at (x, y): pointer press and release. */
    public static void tap(int x, int y) {
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
        sync();
    }

    /** Wait until the event thread has handled every event queued so far. */
    public static void sync() {
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(midlet).callSerially(done::countDown);
        waitFor(() -> done.getCount() == 0, 10000);
    }

    /** Poll cond every 10 ms until it holds; fail after timeoutMs. */
    public static void waitFor(BooleanSupplier cond, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out after " + timeoutMs + " ms");
            try {
                TimeUnit.MILLISECONDS.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** File of a record store under "--rms", "file": ${user.home}/.microemulator/suite-null/NAME.rs. */
    public static File rmsFile(String store) {
        return new File(Config.getConfigPath(), "suite-null/" + store + ".rs");
    }

    /** What the emulator last painted on the 640x360 screen (null before the first repaint). */
    public static BufferedImage screen() {
        J2SEMutableImage img = (J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
        return img == null ? null : (BufferedImage) img.getImage();
    }
}
