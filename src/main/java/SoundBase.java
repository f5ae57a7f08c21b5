import javax.microedition.midlet.MIDlet;

/**
 * Sound: the backend the engine picks (PlayerAudio over MMAPI, or ClipAudio over the Sprint API)
 * and the static calls the game makes on it.
 */
public abstract class SoundBase {

    public static boolean soundEnabled = true;
    public static boolean vibrateEnabled = true;
    /**
     * Must be set before any static call below, since each of them dereferences it.
     */
    static SoundBase backend;
    private static final int[] THEMES = { 184549778 };

    /** Prepares a clip so that a later play starts at once. */
    public static void play(int resId) {
        // play and stop only load and unload a clip; playSound is what makes it sound.
        backend.preload(resId);
    }

    /** Drops a prepared clip. */
    public static void stop(int resId) {
        backend.unloadClip(resId);
    }

    public static void playSound(int resId) {
        backend.playSfx(resId);
    }

    public static void playSound(int resId, boolean loop) {
        backend.playClip(resId, loop);
    }

    public static void stopAll() {
        backend.stopPlayback();
    }

    /** Loops background music number themeIndex. */
    public static void playTheme(int themeIndex) {
        // THEMES holds one entry, so any themeIndex other than 0 throws
        // ArrayIndexOutOfBoundsException.
        playSound(THEMES[themeIndex], true);
    }

    public static void releaseSound(int resId) {
        // Makes the same backend call as stop.
        backend.unloadClip(resId);
    }

    public static void resetAudio() {
        // Playback stops before the backend's cache is cleared.
        stopAll();
        backend.clearCache();
    }

    public abstract void preload(int resId);

    public abstract void playSfx(int resId);

    public abstract void playClip(int resId, boolean loop);

    public abstract void stopPlayback();

    public abstract void vibrate();

    public abstract void clearCache();

    public abstract void unloadClip(int resId);

    public abstract void exitWithUri(MIDlet midlet, String uri);
}
