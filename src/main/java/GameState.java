/*
 * Holds the level's shared scene, map and script objects in static fields and runs one frame of
 * play through update and render. update first advances the training stage machine when inTraining
 * is set. It then handles the current mode (0, MODE_MAP or MODE_MAP_PAN, where queued script ops
 * are replayed), updates units and the map, and checks for the end-of-level rating. render paints
 * the map, panel, hints and rating, then steps a full-screen black fade. The fade-waiting stages
 * of update poll the flag that render sets, so both must run each frame. loadProgress and
 * saveProgress keep firstRun and bestScores in record 1.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Static holder for the scene, map and script. When inTraining is set, update also drives a stage
 * machine whose stages advance in steps of 3.
 */
public final class GameState {

    public static MenuManager scene;
    public static LevelMap world;
    public static SpriteManager script;

    /**
     * Training stage, a multiple of 3 from 0 to 45; resetStage puts it back to 0.
     */
    public static int stage;
    /**
     * One of 0, MODE_MAP or MODE_MAP_PAN. It is normally set through setMode so the panel and
     * slider follow; stage 24 writes it directly.
     */
    public static int mode;
    static final int MODE_MAP = 1;
    static final int MODE_MAP_PAN = 2;
    static final int CMD_EXIT = GameEngine.STATE_LEAVE_LEVEL;
    static final int CMD_RESULTS = 104;

    public static BitmapFont overlay;
    public static BitmapFont hud;

    public static boolean finished;
    public static boolean ready;

    /**
     * Six persisted score bytes, stored as bytes 1 to 6 of record 1.
     */
    public static final byte[] bestScores = new byte[6];

    public static boolean firstRun;
    public static boolean inTraining;

    public static char[][] trainingChars = new char[7][];
    public static char[][] trainingLineStarts = new char[7][];
    public static char[][] trainingLineLengths = new char[7][];
    public static String[] trainingTexts = new String[7];

    /** -1, or 0 once a training stage's wrong node is picked: the panel then shows the stage's hint. */
    public static int wrongPick;
    public static boolean triggered;

    private static int[] pixelBuffer;
    private static int fadeAlpha;
    /**
     * Set by render on the frame a fade reaches its end value and cleared whenever a fade starts.
     * With fadeAlpha at 0 and fadingIn false at start, the first render sets it.
     */
    public static boolean fadeComplete;
    private static boolean fadingIn;

    private static int screenSize;

    /**
     * Record 1 holds byte 0 as the firstRun flag and bytes 1 to 6 as bestScores. With no record,
     * defaults are firstRun true and all scores zero.
     */
    public static void loadProgress() {
        if (GameEngine.hasRecord(1)) {
            byte[] buf = GameEngine.readRecord(1, 1);
            // Any byte other than 1 reads as false.
            firstRun = buf[0] == 1;
            for (int i = 0; i < 6; i++) {
                bestScores[i] = buf[i + 1];
            }
        } else {
            firstRun = true;
            for (int i = 0; i < 6; i++) bestScores[i] = 0;
        }
    }

    /**
     * Writes the same 7-byte layout that loadProgress reads back.
     */
    public static void saveProgress() {
        byte[] buf = new byte[7];
        buf[0] = (byte)(firstRun ? 1 : 0);
        for (int i = 0; i < 6; i++) {
            buf[i + 1] = bestScores[i];
        }
        GameEngine.writeRecord(1, 1, buf);
    }

    /**
     * Changes only the in-memory values; nothing is stored until saveProgress runs.
     */
    public static void resetProgress() {
        firstRun = true;
        for (int i = 0; i < bestScores.length; i++) {
            bestScores[i] = 0;
        }
    }

    /**
     * The tint buffer is one row as long as the longer screen side, so it holds the width in either
     * orientation; the tint is drawn as wide as the screen, since a host may not clip drawRGB.
     */
    public GameState() {
        // The shared objects are static but created here, so a GameState must be constructed
        // before update or render is called.
        scene = new MenuManager();
        world = new LevelMap();
        script = new SpriteManager();
        // For example, a 240 by 320 screen gives a 320-entry buffer.
        screenSize = Math.max(GameEngine.screenWidth, GameEngine.screenHeight);
        pixelBuffer = new int[screenSize];
    }

    public static void setMode(int newMode, boolean immediate) {
        mode = newMode;
        // MODE_MAP_PAN has no case, so entering it changes only mode and leaves the panel and
        // slider as they were.
        switch (newMode) {
            case 0:
                scene.setPanelVisible(false);
                MenuManager.setSliderMode(0, immediate);
                break;
            case MODE_MAP:
                scene.setPanelVisible(true);
                // Opening the map always restarts at section 0.
                SpriteManager.section = 0;
                MenuManager.setSliderMode(1, immediate);
                break;
        }
    }

    /**
     * Returns CMD_EXIT when the last stage is left, CMD_RESULTS once the end fade has finished, and
     * 0 otherwise.
     */
    public static int update(int dt) {
        if (inTraining) {
            // Keys are read once per frame, so the stage case and nothing else in this block acts
            // on a press.
            boolean navPressed = GameEngine.isKeyPressed(GameEngine.KEY_POSITIVE);
            boolean fireKey = GameEngine.isKeyPressed(GameEngine.KEY_MAP);
            boolean exitGame = false;

            // Each case waits for its condition and then moves stage on by 3. Stages 6, 12, 24, 27
            // and 42 wait on fadeComplete, which only render sets.
            switch (stage) {
                case 0:
                    // Stage 0 lasts one frame, showing the panel before the first input stage.
                    stage = 3;
                    scene.setPanelVisible(true);
                    scene.resetScrollOffset();
                    break;

                case 3:
                    // The first fire press opens the map; a second press while it is open closes
                    // it and starts the fade into stage 6.
                    if (fireKey && mode == 0) {
                        setMode(MODE_MAP, false);
                    } else if (fireKey && mode == MODE_MAP) {
                        setMode(0, false);
                        stage = 6;
                        fadeIn();
                    }
                    break;

                case 6:
                    // Forces mode 0 on every frame until the fade completes.
                    setMode(0, false);
                    if (fadeComplete) {
                        fadeOut();
                        stage = 9;
                        scene.setPanelVisible(true);
                        world.centerCamera();
                        scene.resetScrollOffset();
                    }
                    break;

                case 9:
                    // Shown and hidden are separate branches, so one fire press hides the panel
                    // and a later press, once it is hidden, starts the fade. The map gets input
                    // only while the panel is hidden.
                    if (fireKey && scene.isPanelShown()) {
                        scene.setPanelVisible(false);
                    } else if (!scene.isPanelShown()) {
                        if (fireKey) {
                            fadeIn();
                            stage = 12;
                        }
                        world.handleInput();
                    }
                    break;

                case 12:
                    if (fadeComplete) {
                        fadeOut();
                        stage = 15;
                        scene.setPanelVisible(true);
                        world.centerCamera();
                        scene.resetScrollOffset();
                        setMode(MODE_MAP, false);
                    }
                    break;

                case 15:
                    if (fireKey) {
                        stage = 18;
                        scene.setPanelVisible(false);
                    }
                    break;

                case 18:
                    if (!scene.isPanelOnScreen()) {
                        scene.setPanelVisible(true);
                        stage = 21;
                        // The wrong pick and trigger are cleared before navigation is polled, so a
                        // trigger from an earlier stage cannot carry over.
                        wrongPick = -1;
                        triggered = false;
                        scene.resetScrollOffset();
                    }
                    break;

                case 21:
                    if (!triggered) {
                        // handleMapKeys is polled until it returns true. After that, the stage
                        // waits for all units to finish and the script queue to empty before
                        // fading.
                        triggered = scene.handleMapKeys();
                    } else if (world.allUnitsDone() && script.isFinished()) {
                        fadeIn();
                        stage = 24;
                    }
                    break;

                case 24:
                    if (fadeComplete) {
                        fadeOut();
                        stage = 27;
                        scene.setPanelVisible(true);
                        scene.resetScrollOffset();
                        // Slider and mode are set directly instead of through setMode(0), which
                        // would hide the panel that was just shown.
                        MenuManager.setSliderMode(0, true);
                        mode = 0;
                    }
                    break;

                case 27:
                    // Needs both the end of the fade-out and a fire press.
                    if (fadeComplete && fireKey) {
                        setMode(MODE_MAP, false);
                        stage = 30;
                        scene.setPanelVisible(false);
                    }
                    break;

                case 30:
                    if (!scene.isPanelOnScreen()) {
                        scene.setPanelVisible(true);
                        stage = 33;
                        wrongPick = -1;
                        triggered = false;
                        scene.resetScrollOffset();
                    }
                    break;

                case 33:
                    if (!triggered) {
                        triggered = scene.handleMapKeys();
                    } else if (world.allUnitsDone() && script.isFinished()) {
                        // Moves on without a fade.
                        stage = 36;
                    }
                    break;

                case 36:
                    // Stage 36 lasts one frame; it clears triggered but keeps wrongPick from stage
                    // 33.
                    setMode(MODE_MAP, false);
                    stage = 39;
                    triggered = false;
                    scene.resetScrollOffset();
                    break;

                case 39:
                    if (!triggered) {
                        triggered = scene.handleMapKeys();
                    } else if (world.allUnitsDone() && script.isFinished()) {
                        fadeIn();
                        stage = 42;
                    }
                    break;

                case 42:
                    if (fadeComplete) {
                        fadeOut();
                        stage = 45;
                        scene.setPanelVisible(true);
                        scene.resetScrollOffset();
                    }
                    break;

                case 45:
                    // Only the positive key ends training here; render shows the start button at
                    // this stage.
                    if (navPressed) {
                        exitGame = true;
                    }
                    break;
            }

            if (exitGame) {
                // firstRun is the flag saveProgress writes as byte 0.
                firstRun = false;
                MenuManager.nextLevelChosen = true;
                finished = true;
                // Returning here skips the mode handling and the unit and map updates for this
                // frame.
                return CMD_EXIT;
            }
        }

        // Mode handling runs both in and out of the stage machine. The fire key toggles the map
        // only when not inTraining.
        switch (mode) {
            case 0:
                if (!inTraining) {
                    world.handleInput();
                    if (GameEngine.isKeyPressed(GameEngine.KEY_MAP)) {
                        setMode(MODE_MAP, false);
                    }
                }
                break;

            case MODE_MAP:
                if (!inTraining && GameEngine.isKeyPressed(GameEngine.KEY_MAP) && scene.panelSettled) {
                    setMode(0, false);
                }
                world.scrollToFocus();
                break;

            case MODE_MAP_PAN:
                world.updateCameraTarget();
                // Nothing advances while a unit is still moving or a layer is active. After that,
                // either the script queue is empty and the end check runs, or one queued op is
                // taken per frame.
                if (world.allUnitsDone() && world.activeLayer == -1) {
                    if (script.isFinished()) {
                        if (!inTraining) {
                            // The rating starts when step reaches nodeCount and none is running.
                            // Setting running here keeps it from starting again on later frames.
                            if (!SpriteManager.running && SpriteManager.step == world.nodeCount) {
                                SpriteManager.phase = 1;
                                SpriteManager.running = true;
                                SpriteManager.phaseTimer = 0;
                                int tier = MenuManager.calcRating();
                                if (tier == 0 || tier == 1) {
                                    SoundBase.playSound(184549658);
                                } else {
                                    SoundBase.playSound(184549829);
                                }
                            }
                            // With no rating running, the map reopens at section 0; on the frame
                            // the rating starts this is skipped.
                            if (!SpriteManager.running) {
                                SpriteManager.section = 0;
                                setMode(MODE_MAP, false);
                            }
                        }
                    } else {
                        // The op is copied into pendingOp before currentOp moves on, so its fields
                        // stay readable after the queue advances. Only kind 0 has an effect here.
                        script.pendingOp.copyFrom(script.currentOp);
                        script.currentOp = script.currentOp.next;
                        switch (script.pendingOp.kind) {
                            case 0:
                                world.switchLayer(script.pendingOp.layer);
                                world.applyTrigger(script.pendingOp.layer);
                                break;
                        }
                    }
                }
                break;
        }

        world.updateUnits(dt);
        scene.updateMap(dt);

        if (SpriteManager.running && world.allUnitsDone()) {
            // phaseTimer grows only in phase 1, since the && stops before the += otherwise. With
            // dt 50, the 31st frame brings it to 1550 and starts the closing fade.
            if (SpriteManager.phase == 1 && (SpriteManager.phaseTimer += dt) > 1500) {
                fadeIn();
                SpriteManager.phase = 2;
            }
            if (SpriteManager.phase == 2 && fadeComplete) {
                // Returned on each frame while the rating is running, units are done and the fade
                // has ended.
                return CMD_RESULTS;
            }
        }

        return 0;
    }

    public static void render(Graphics g) {
        world.paint(g);
        scene.paintMap(g);
        scene.paintDirectionHints(g);

        // The start button appears only at the final training stage, where the positive key exits.
        if (inTraining && stage == 45) {
            MenuManager.paintStartButton(g);
        }

        if (SpriteManager.running && world.allUnitsDone()) {
            MenuManager.paintRating(g);
        }

        // Each frame draws the current tint, then steps alpha by 20. A fade in draws 0, 20, ...,
        // 240, then clamps 260 to 255 and sets fadeComplete on the 14th frame. A fade out draws
        // 255 down to 15, then clamps to 0 and completes on its 14th frame.
        if (fadingIn) {
            if (fadeAlpha >= 255) fadeAlpha = 255;
            // Alpha in the top byte with zero RGB gives black at that opacity; at 255 the value is
            // negative but still not 0, so it is drawn.
            drawTint(g, fadeAlpha << 24, 0, GameEngine.screenWidth, GameEngine.screenHeight);
            if (fadeAlpha >= 255) {
                fadeComplete = true;
                // Returning keeps alpha at its end value, so a completed fade in keeps the screen
                // black until fadeOut is called.
                return;
            }
            fadeAlpha += 20;
            fadeComplete = false;
        } else {
            if (fadeAlpha <= 0) fadeAlpha = 0;
            drawTint(g, fadeAlpha << 24, 0, GameEngine.screenWidth, GameEngine.screenHeight);
            if (fadeAlpha <= 0) {
                fadeComplete = true;
                return;
            }
            fadeAlpha -= 20;
            fadeComplete = false;
        }
    }

    public static void resetStage() {
        stage = 0;
    }

    private static void fadeIn() {
        // Starts from clear and darkens; called by training stages and when the rating's timer
        // runs out.
        fadeAlpha = 0;
        fadingIn = true;
        fadeComplete = false;
    }

    public static void fadeOut() {
        // Starts from black and clears; used by the fade-waiting stages once a fade in has
        // completed.
        fadeAlpha = 255;
        fadingIn = false;
        fadeComplete = false;
    }

    private static void drawTint(Graphics g, int color, int startY, int w, int h) {
        // A host whose drawRGB writes pixels without blending (MicroEmulator) would black out
        // the screen with a clear tint, so a clear tint is not drawn.
        if (color == 0) {
            return;
        }
        // Only the first w entries are filled, since one row is all drawRGB reads here.
        for (int i = 0; i < w; i++) {
            pixelBuffer[i] = color;
        }
        // A scanlength of 0 makes each of the h rows read the same w pixels, so the one-row buffer
        // covers the whole screen.
        g.drawRGB(pixelBuffer, 0, 0, 0, 0, w, h, true);
    }
}
