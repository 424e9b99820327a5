/*
 * Manages eight sound slots, each with a resource id, a media player, a loop flag and a 16.16
 * volume. allocSlot claims a free slot by marking it unloaded. load opens a resource stream, picks
 * a content type from a table read once, then creates and prefetches a player, and records the id
 * only on success. play restarts a slot with its loop setting and volume. A MediaException during
 * play or stop drops that slot's player.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager {
    /**
     * Id kept by a claimed slot with no loaded sound; zero marks a free slot.
     */
    private static int unloadedId = -1;
    private static int[] soundIds = new int[8];
    private static Player[] players = new Player[8];
    private static boolean[] loopFlags = new boolean[8];
    private static int[] volumes;
    private static int[] soundTypes;

    static {
        // Every slot starts at full volume, 65536.
        ArrayUtils.fill(volumes = new int[8], 65536);
    }

    public static int allocSlot() {
        for (int i = 0; i < 8; i++) {
            if (soundIds[i] == 0) {
                soundIds[i] = unloadedId;
                loopFlags[i] = false;
                return i;
            }
        }
        return -1;
    }

    public static void load(int slot, int resourceId) {
        stop(slot);
        // The slot is marked unloaded first, so a failed load leaves no stale id and applyVolume
        // skips it.
        soundIds[slot] = unloadedId;
        InputStream stream;
        if ((stream = ResourceLoader.openStream(3, resourceId)) == null) {
            return;
        }
        String contentType;
        try {
            if (players[slot] != null) {
                players[slot].close();
                players[slot] = null;
            }
            if (soundTypes == null) {
                soundTypes = ResourceLoader.readIntTable(1);
            }
            // Table values 0 to 4 pick MIDI, WAV, MP3, MP4 and Ogg; any other value passes a null
            // content type.
            switch (soundTypes[resourceId]) {
                case 0:
                    contentType = "audio/midi";
                    break;
                case 1:
                    contentType = "audio/x-wav";
                    break;
                case 2:
                    contentType = "audio/mpeg";
                    break;
                case 3:
                    contentType = "audio/mp4";
                    break;
                case 4:
                    contentType = "audio/ogg";
                    break;
                default:
                    contentType = null;
                    break;
            }
            players[slot] = Manager.createPlayer(stream, contentType);
            players[slot].prefetch();
            soundIds[slot] = resourceId;
        } catch (IOException exception) {
            // On failure the stream is closed and the slot keeps the unloaded id.
            close(stream);
            return;
        } catch (MediaException exception) {
            close(stream);
            return;
        }
    }

    private static void close(InputStream stream) {
        try {
            stream.close();
        } catch (IOException exception) {
        }
    }

    public static void play(int slot) {
        stop(slot);
        if (players[slot] != null) {
            try {
                // A loop count of -1 repeats without end, and 1 plays once.
                players[slot].setLoopCount(loopFlags[slot] ? -1 : 1);
                applyVolume(slot);
                players[slot].start();
            } catch (MediaException exception) {
                players[slot] = null;
            }
        }
    }

    public static void stop(int slot) {
        if (players[slot] != null && players[slot].getState() == Player.STARTED) {
            try {
                players[slot].stop();
            } catch (MediaException exception) {
                players[slot] = null;
            }
        }
    }

    public static void setLooping(int slot) {
        if (slot >= 0 && slot < 8) {
            loopFlags[slot] = true;
        }
    }

    public static void setVolume(int slot, int volume) {
        volumes[slot] = volume;
        applyVolume(slot);
    }

    private static void applyVolume(int slot) {
        VolumeControl control;
        // The level is applied only to a slot with a loaded id and a realized player that exposes
        // a VolumeControl; otherwise the stored volume waits for play.
        if (soundIds[slot] > 0 && players[slot] != null && players[slot].getState() != Player.UNREALIZED
                && (control = (VolumeControl) players[slot].getControl("VolumeControl")) != null) {
            // Volume 65536 maps to level 100, and 32768 maps to 50.
            control.setLevel(volumes[slot] * 100 / 65536);
        }
    }
}
