/*
 * Sound backend on the vendor Clip, Player and Vibrator API that keeps a static table of loaded
 * clips keyed by resource id. preload fills the table, playClip reuses an entry or loads a clip on
 * the spot, and unloadClip or clearCache drop entries. When GameEngine.createPlayerEveryTime is
 * set, the table is neither filled nor read, so every play loads the clip afresh.
 */
import com.sprintpcs.media.Clip;
import com.sprintpcs.media.Player;
import com.sprintpcs.media.Vibrator;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public final class ClipAudio extends SoundBase {

    /**
     * Shared by every instance; preload creates it lazily and clearCache sets it back to null.
     */
    private static Hashtable clips;

    public final void preload(int resId) {
        if (GameEngine.createPlayerEveryTime) {
            return;
        }
        if (resId == 0) {
            return;
        }
        if (clips == null) {
            clips = new Hashtable();
        }
        Integer key = new Integer(resId);
        // A failed load leaves no entry, so a later preload tries again; the raw bytes are dropped
        // from the engine cache either way.
        if (clips.get(key) == null) {
            Clip clip = loadClip(resId);
            if (clip != null) {
                clips.put(key, clip);
            }
            GameEngine.removeFromCache(resId);
        }
    }

    private static Clip loadClip(int resId) {
        String mime;
        // Only the masked type bits pick the format: one value means QCELP, and anything else is
        // treated as MIDI.
        int typeCode = resId & 0x1F000000;
        if (typeCode == 234881024) {
            mime = "audio/vnd.qcelp";
        } else {
            mime = "audio/midi";
        }
        // Stays null if reading the bytes or building the Clip throws, so callers get null rather
        // than an exception.
        Clip clip = null;
        try {
            byte[] data = GameEngine.loadBytes(resId);
            clip = new Clip(data, mime, 1, 0);
        } catch (Exception e) {
        }
        return clip;
    }

    public final void playSfx(int resId) {
        if (soundEnabled && resId != 0) {
            playSound(resId, false);
        }
    }

    public final void playClip(int resId, boolean loop) {
        if (!soundEnabled) {
            return;
        }
        if (resId == 0) {
            return;
        }
        // Stops current sound through SoundBase.stopAll before this clip starts.
        stopAll();

        Clip clip = null;
        if (!GameEngine.createPlayerEveryTime && clips != null) {
            clip = (Clip) clips.get(new Integer(resId));
        }
        if (clip == null) {
            clip = loadClip(resId);
        }
        Player.play(clip, loop ? -1 : 0);
    }

    public final void stopPlayback() {
        Player.stop();
    }

    public final void vibrate() {
        if (!vibrateEnabled) {
            return;
        }
        Vibrator.vibrate(800);
    }

    public final void clearCache() {
        clips = null;
    }

    public final void unloadClip(int resId) {
        if (resId == 0) {
            return;
        }
        if (clips != null) {
            clips.remove(new Integer(resId));
        }
    }

    public final void exitWithUri(MIDlet midlet, String uri) {
        try {
            // The exit URI is registered before notifyDestroyed; if either call throws, the error
            // is ignored and the MIDlet is not destroyed here.
            com.sprintpcs.util.System.setExitURI(uri);
            midlet.notifyDestroyed();
        } catch (Exception e) {
        }
    }
}
