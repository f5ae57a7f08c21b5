/*
 * Keeps a static table of MMAPI players keyed by resource id, with currentPlayer marking the one
 * last started. preload creates and prefetches a player per id, and playClip reuses a cached
 * player or creates one. stopPlayback closes only players that are not cached, so cached ones can
 * be started again. With GameEngine.createPlayerEveryTime set, nothing is cached, and each play
 * creates a player that stopPlayback then closes.
 */
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * Audio backend built on MMAPI players, caching a prefetched player per sound resource.
 */
public final class PlayerAudio extends SoundBase {

    /**
     * Set by playClip and cleared by stopPlayback and clearCache; stopPlayback does nothing while
     * it is null.
     */
    private static Player currentPlayer = null;
    private static Hashtable players = null;

    public final void preload(int resId) {
        if (GameEngine.createPlayerEveryTime) {
            return;
        }
        if (resId == 0) {
            return;
        }
        if (players == null) {
            players = new Hashtable();
        }
        Integer key = new Integer(resId);
        // A missing entry is loaded again on a later preload; the raw resource is dropped from the
        // engine cache after each attempt.
        if (players.get(key) == null) {
            Player player = loadPlayer(resId);
            try {
                // Prefetching here moves resource acquisition out of playClip.
                player.prefetch();
            } catch (Exception e) {
            }
            if (player != null) {
                players.put(key, player);
            }
            GameEngine.removeFromCache(resId);
        }
    }

    private static Player loadPlayer(int resId) {
        String mime;
        int typeCode = resId & 0x1F000000;
        // The masked type bits select the MIME type: one value for MIDI, another for MPEG, and
        // everything else as WAV.
        if (typeCode == 184549376) {
            mime = "audio/midi";
        } else if (typeCode == 167772160) {
            mime = "audio/mpeg";
        } else {
            mime = "audio/x-wav";
        }
        Player player = null;
        InputStream is = null;
        try {
            is = GameEngine.openStream(resId);
            player = Manager.createPlayer(is, mime);
        } catch (Exception e) {
            // The stream is closed only when creation fails; on success it stays open for the
            // player to read.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception closeFailed) {
            }
        }
        return player;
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
        // Stops current sound through SoundBase.stopAll before the new player starts.
        stopAll();

        Player player = null;
        if (!GameEngine.createPlayerEveryTime && players != null) {
            Integer key = new Integer(resId);
            player = (Player) players.get(key);
        }
        if (player == null) {
            player = loadPlayer(resId);
        }

        // Recorded before start so stopPlayback can reach it even if starting throws.
        currentPlayer = player;
        try {
            if (loop) {
                // -1 loops without end; without loop, the player's existing loop count is kept.
                player.setLoopCount(-1);
            }
            player.start();
        } catch (Exception e) {
        }
    }

    public final void stopPlayback() {
        Player player = currentPlayer;
        if (player == null) {
            return;
        }
        try {
            player.stop();
        } catch (Exception e) {
        }
        // contains checks the table's values, so a cached player is only stopped and can be
        // started again, while players made for one play are closed.
        if (GameEngine.createPlayerEveryTime || players == null || !players.contains(player)) {
            player.close();
        }
        currentPlayer = null;
    }

    public final void vibrate() {
        if (!vibrateEnabled) {
            return;
        }
        GameEngine.display.vibrate(800);
    }

    public final void clearCache() {
        currentPlayer = null;
        if (GameEngine.createPlayerEveryTime) {
            return;
        }
        if (players == null) {
            return;
        }
        // Each cached id is passed to SoundBase.releaseSound before the table itself is dropped.
        Enumeration keys = players.keys();
        while (keys.hasMoreElements()) {
            Integer k = (Integer) keys.nextElement();
            SoundBase.releaseSound(k.intValue());
        }
        players = null;
    }

    public final void unloadClip(int resId) {
        if (GameEngine.createPlayerEveryTime) {
            return;
        }
        if (resId == 0) {
            return;
        }
        if (players != null) {
            Integer key = new Integer(resId);
            // A removed player is closed at once.
            Player player = (Player) players.remove(key);
            if (player != null) {
                player.close();
            }
        }
    }

    public final void exitWithUri(MIDlet midlet, String uri) {
        // Stops playback before handing the URI to the platform; if platformRequest throws,
        // notifyDestroyed is skipped.
        stopPlayback();
        try {
            midlet.platformRequest(uri);
            midlet.notifyDestroyed();
        } catch (Exception e) {
        }
    }
}
