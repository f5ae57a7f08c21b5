/*
 * Checks a licence before the game can start: startApp reads the licence fields from the JAD, and
 * any nonzero result from validateLicense ends the MIDlet; otherwise it starts the engine and runs
 * the canvas on a new thread. A later startApp only resumes, pauseApp suspends the game, and
 * destroyApp clears the engine's running flag.
 */
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: checks the licence, then starts the engine in a thread of its own.
 */
public class Game_BugsBunnyRR extends MIDlet {

    /**
     * A missing property gives the default; a present one is trimmed.
     */
    String readAppProperty(String key, String defaultValue) {
        String value = getAppProperty(key);
        return value == null ? defaultValue : value.trim();
    }

    protected void startApp() {
        // A set GameEngine.midlet counts as an earlier start, so startApp after a pause resumes
        // and does not check the licence again.
        if (GameEngine.midlet != null) {
            GameEngine.resumeGame();
            return;
        }
        GameEngine.loadSettings(this);
        // Integer.parseInt throws on a non-numeric value, and the client id is cut to a byte, so
        // 300 becomes 44.
        LicenseCanvas licence = new LicenseCanvas(readAppProperty("Licence-URL", ""),
                Integer.parseInt(readAppProperty("Licence-Game-Id", "0")),
                (byte) Integer.parseInt(readAppProperty("Licence-Client-Id", "0")),
                readAppProperty("Licence-User-Id", ""), readAppProperty("Licence-Version", ""), this);
        // Exiting here comes before GameEngine.start, so a refused licence leaves no game state.
        if (licence.validateLicense() != 0) {
            exit();
            return;
        }
        GameEngine.start();
        new Thread(GameEngine.canvas).start();
    }

    protected void pauseApp() {
        GameEngine.suspendGame(false);
    }

    protected void destroyApp(boolean unconditional) {
        GameEngine.running = false;
    }

    void exit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
