import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

import com.sun.net.httpserver.HttpServer;

/** Runs the MIDlet in MicroEmulator without a window, as org.microemu.app.Headless sets it up. */
final class Emulator {

    static HttpServer licenceServer;
    static Game_BugsBunnyRR midlet;
    static Image screen;
    /** JAD lines replaced before the start: {old line, new line} pairs. */
    static String[] jadChanges = {};

    /** Starts the MIDlet from the project's JAD, its licence URL pointing at the refusing stand-in. */
    static void startMidlet() throws Exception {
        if (licenceServer == null) {
            // Port 0 lets the system pick a free port, which replaces localhost:8642 in the JAD
            // below.
            licenceServer = LicenceServer.start(0);
        }
        String jad = new String(Files.readAllBytes(Paths.get("src/main/jad/game.jad")), "UTF-8")
                .replace("${midlet.class}", "Game_BugsBunnyRR").replace("${project.version}", "1.0.0")
                .replace("localhost:8642", "127.0.0.1:" + licenceServer.getAddress().getPort());
        // Pairs run after the fixed substitutions, so they match the already rewritten text, and
        // replace changes every occurrence. An odd-length array throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < jadChanges.length; i += 2) {
            jad = jad.replace(jadChanges[i], jadChanges[i + 1]);
        }
        File file = File.createTempFile("game", ".jad");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jad.getBytes("UTF-8"));
        }
        Headless headless = new Headless();
        // The Common inside Headless is read by reflection, with setAccessible lifting the access
        // check, so parameters can be passed as a list.
        Field field = Headless.class.getDeclaredField("emulator");
        field.setAccessible(true);
        Common emulator = (Common) field.get(headless);
        List<String> params = new ArrayList<String>();
        // Record stores are kept in memory, and the MIDlet class is loaded by the system class
        // loader so tests can read its statics.
        for (String p : new String[] { "--rms", "memory", "--appclassloader", "system", "Game_BugsBunnyRR", "--propertiesjad", file.getPath() }) {
            params.add(p);
        }
        emulator.initParams(params, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        emulator.initMIDlet(true);
        midlet = (Game_BugsBunnyRR) MIDletBridge.getCurrentMIDlet();
    }

    /** Behind the licence check: what a passed check starts (the frames are stepped by the test). */
    static void startGame() throws Exception {
        // Calls GameEngine.start as a passed check would, but starts no canvas thread, so time
        // advances only through frames().
        startMidlet();
        GameEngine.start();
        screen = Image.createImage(GameEngine.screenWidth, GameEngine.screenHeight);
    }

    /** Runs n frames of 50 ms, painting each. */
    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            // Every step is followed by a paint into the offscreen screen image.
            GameEngine.step(50);
            GameEngine.paint(screen.getGraphics());
        }
    }

    /** Presses and releases a key for one frame: a game action, a soft key (-6, -7) or a key code. */
    static void key(int code) {
        // Codes 1 to 8 are MIDP game actions and are mapped to this device's key code. Soft keys
        // (negative) and characters like '*' pass unchanged.
        int keyCode = code >= 1 && code <= 8 ? GameEngine.canvas.getKeyCode(code) : code;
        GameEngine.canvas.keyPressed(keyCode);
        // The key stays down for one frame so the engine sees the press before the release.
        frames(1);
        GameEngine.canvas.keyReleased(keyCode);
    }

    /** From the start: English, sound on, the loading, then the splash dismissed. */
    static void toMainMenu() throws Exception {
        startGame();
        key(Canvas.FIRE);
        key(Canvas.FIRE);
        until(GameEngine.STATE_MAIN_MENU, 40);
        key(Canvas.FIRE);
    }

    /** From the main menu: play, skip the training, choose the level, load it and start it. */
    static void toLevel(int level) throws Exception {
        key(Canvas.FIRE);
        until(111, 5);
        key(SOFT_POSITIVE);
        until(105, 5);
        for (int i = 1; i < level; i++) {
            key(Canvas.RIGHT);
        }
        frames(20);
        key(SOFT_POSITIVE);
        until(107, 5);
        // Waits until loadState passes 100, at most 20 frames.
        for (int i = 0; i < 20 && GameController.loadState <= 100; i++) {
            frames(1);
        }
        key(Canvas.FIRE);
        until(101, 5);
    }

    /** Plays each node of the map in the given order, waiting for the walks to end. */
    static void playNodes(int[] order) {
        frames(30);
        for (int k = 0; k < order.length; k++) {
            // Each node in order must be reachable by DOWN presses; this loop has no frame limit.
            while (SpriteManager.section != order[k]) {
                key(Canvas.DOWN);
            }
            key(Canvas.FIRE);
            // Waits up to 400 frames for map mode (1), all units done, and step k + 1, meaning
            // this node has been counted.
            for (int i = 0; i < 400 && !(GameState.mode == 1 && GameState.world.allUnitsDone() && SpriteManager.step == k + 1); i++) {
                frames(1);
            }
            frames(20);
        }
    }

    static final int SOFT_POSITIVE = -6;
    static final int SOFT_NEGATIVE = -7;

    /** Runs frames until the engine is in state, at most limit frames. */
    static void until(int state, int limit) {
        for (int i = 0; i < limit && GameEngine.gameState != state; i++) {
            frames(1);
        }
        // Fails the test when the state was not reached within limit frames.
        org.junit.Assert.assertEquals(state, GameEngine.gameState);
    }
}
