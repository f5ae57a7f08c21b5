/*
 * Runs the whole game from static state. runGameLoop calls step about every 50 ms. step moves
 * queued key presses into the frame's set, runs the current state's update, and switches state
 * when that update returns a non-zero id; paint then draws the same state. States below 100 go to
 * MenuManager or GameState.scene, and states from 100 go to GameController. Input arrives on the
 * event thread through handleKey, handleCommand and pressPointer, all funnelled into the locked
 * press. Resources are read from the JAR by numeric id, and each instance wraps one image or tile
 * region drawn with drawRegion. loadSettings must run before start, and start before the loop.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

/**
 * The engine: resources, record store, strings, input, menus and the state machine (static
 * members), and one drawable image or tile (instances).
 */
public class GameEngine {

    // --- Screen and host ---

    public static int screenWidth;
    public static int screenHeight;
    public static int halfScreenWidth;
    public static int halfScreenHeight;
    public static Display display;
    public static Game_BugsBunnyRR midlet;
    public static GameCanvas canvas;
    /**
     * Swaps the meaning of the two soft keys, both in handleKey and in the on-screen soft-key
     * regions of regionKeys.
     */
    public static boolean softkeyReversed;
    public static boolean ignoreNotify;
    public static boolean textPending;
    public static boolean createPlayerEveryTime;
    /**
     * Shared source for randomInRange.
     */
    private static final Random random = new Random();

    // --- App settings ---

    public static String midletVersion;
    public static String wapType;
    public static String wapText;
    public static String wapUrl;
    public static String upgradeUrl;
    /**
     * Only entry 3 is filled here, from the Wap-Label property.
     */
    public static String[] menuStrings = new String[4];
    public static String[] localeCodes;
    public static String[] localeNames;
    public static int locale;
    /**
     * One flag per character of Feature-Flags. Flag 2 sends Play through the demo limits, sends
     * Exit to the upgrade prompt, and cuts the settings menu to one row.
     */
    public static boolean[] featureFlags = new boolean[3];
    public static int demoTimeUsed;
    public static int demoTimeLimit;
    public static int demoPlayLimit;
    public static int demoGameLimit;
    public static int playCount;
    public static String demoInfoText;
    public static String demoTimeExpPrompt;
    public static String demoUpgradePrompt;
    public static String demoPlayExpText;
    public static String demoUnavailableText;

    // --- Engine strings (the language's string table holds them beside the game's) ---

    static final int STR_PLAY = 570360064;
    static final int STR_SETTINGS = 570360065;
    static final int STR_HELP = 570360066;
    static final int STR_ABOUT = 570360067;
    static final int STR_MORE_GAMES = 570360084;
    static final int STR_EXIT = 570360068;
    static final int STR_SOUND = 570360069;
    static final int STR_RESET = 570360073;
    static final int STR_RESUME = 570360075;
    static final int STR_RESTART = 570360076;
    static final int STR_QUIT = 570360087;
    static final int STR_ENABLE_SOUND = 570360098;
    static final int STR_EXIT_QUESTION = 570360107;
    static final int STR_QUIT_QUESTION = 570360110;
    static final int STR_OK = 570360112;
    static final int STR_BACK = 570360116;

    // --- Key masks (see handleKey) ---

    static final int KEY_FIRE = 16;
    static final int KEY_RIGHT = 32;
    static final int KEY_LEFT = 64;
    static final int KEY_DOWN = 128;
    static final int KEY_UP = 256;
    static final int KEY_MAP = 0x200;
    static final int KEY_NUM0 = 0x400;
    static final int KEY_NUM5 = 0x8000;
    static final int KEY_ANY = 0x100000;
    static final int KEY_NEGATIVE = 0x800000;
    static final int KEY_POSITIVE = 0x1000000;

    // --- Engine states (GameController owns 100..111) ---

    static final int STATE_LANGUAGE = 1;
    static final int STATE_SOUND_QUESTION = 2;
    static final int STATE_LOADING = 3;
    static final int STATE_MAIN_MENU = 18;
    static final int STATE_SETTINGS = 19;
    static final int STATE_HELP = 20;
    static final int STATE_ABOUT = 21;
    static final int STATE_MORE_GAMES = 22;
    static final int STATE_DIALOG = 23;
    static final int STATE_DEMO_INFO = 24;
    static final int STATE_DEMO_PROMPT = 25;
    static final int STATE_PAUSE = 29;
    static final int STATE_UPGRADE = 38;
    static final int STATE_LEAVE_LEVEL = 40;
    static final int STATE_RELOAD = 41;

    /**
     * Display order of the main rows. pickMainMenu acts on the string id, not on the row number.
     */
    private static final int[] MAIN_ITEMS = { STR_PLAY, STR_SETTINGS, STR_HELP, STR_ABOUT, STR_MORE_GAMES, STR_EXIT };
    private static final int[] PAUSE_ITEMS = { STR_RESUME, STR_RESTART, STR_SOUND, STR_HELP, STR_QUIT };
    private static final int[] SETTINGS_ITEMS = { STR_SOUND, STR_RESET };
    /**
     * Target frame length and also the dt passed to each step, whatever time really passed.
     */
    private static final int FRAME_MS = 50;

    public static int gameState;
    public static boolean running;
    /**
     * Rebuilt on each state change. It holds the items and an int pair whose second value has one
     * bit per shown item (63 sets bits 0 to 5 for the six main items), the mask form that
     * selectByMask takes.
     */
    public static Object[] menuState;
    public static int selectedIndex;
    /**
     * States to return to. pushCommand saves one before a dialog opens; popCommand falls back to
     * the main menu when the stack is empty.
     */
    public static int commandStackTop;
    private static final int[] commandStack = new int[8];
    /**
     * Set during a frame by pick, back and the loading steps; 0 means stay in the current state.
     */
    private static int nextState;
    /**
     * Where Back from Help goes: the main menu or the pause menu, whichever opened Help.
     */
    private static int returnState;
    /**
     * Whether the positive soft key in the demo prompt closes the MIDlet.
     */
    private static boolean exitPrompt;
    private static boolean suspended;

    // --- Input ---

    private static int keysDown;
    /**
     * Presses visible to this frame. Only processInput and the suspended branch of step clear
     * them.
     */
    private static int keysPressed;
    /**
     * Presses from the event thread that the next frame has not taken yet.
     */
    private static int keysQueued;
    /**
     * The mask held by the current pointer press, so the release clears exactly those bits.
     */
    private static int pointerKeys;
    /**
     * Owner id to its Region array. The array index is what isLive and regionKeys use to decide a
     * region's meaning.
     */
    private static final Hashtable buttons = new Hashtable();
    private static Command positiveCommand;
    private static Command negativeCommand;

    // --- Resources ---

    public static Hashtable cache = new Hashtable();
    private static Hashtable strings = new Hashtable();

    // --- Animation groups and tiles ---

    public static int[][][] sequenceFrameTimes = new int[64][][];
    public static short[][][] sequenceFrames = new short[64][][];
    public static byte[][] framePartCounts = new byte[64][];
    public static short[][][] framePartTiles = new short[64][][];
    /**
     * Each entry packs a part's x offset in the high 16 bits and its y offset in the low 16 bits.
     */
    public static int[][][] framePartOffsets = new int[64][][];
    /**
     * How many users each group has. Its arrays are freed when the count drops back to 0.
     */
    private static final int[] groupUsers = new int[64];
    private static final int TILE_TABLE = 50331904;
    private static GameEngine[] tiles;
    /**
     * Transform bits for each tile, combined with a sprite's transform by combineTransforms.
     */
    private static byte[] tileFlags;

    // --- Start ---

    /** Reads the app settings that the engine fields name; LicenseCanvas reads featureFlags too. */
    static void loadSettings(Game_BugsBunnyRR m) {
        midlet = m;
        display = Display.getDisplay(m);
        midletVersion = m.readAppProperty("MIDlet-Version", "");
        // The default "000" leaves every flag false. "101" sets flags 0 and 2; a shorter string
        // leaves the rest false.
        String flags = m.readAppProperty("Feature-Flags", "000");
        for (int i = 0; i < featureFlags.length && i < flags.length(); i++) {
            featureFlags[i] = flags.charAt(i) == '1';
        }
        // Integer.parseInt throws NumberFormatException if a limit property is not a number.
        demoTimeLimit = Integer.parseInt(m.readAppProperty("Demo-Time-Limit", "0"));
        demoPlayLimit = Integer.parseInt(m.readAppProperty("Demo-Play-Limit", "0"));
        demoGameLimit = Integer.parseInt(m.readAppProperty("Demo-Game-Limit", "0"));
        demoInfoText = m.readAppProperty("Demo-Info-Text", "");
        demoTimeExpPrompt = m.readAppProperty("Demo-Time-Expired-Text", "");
        demoUpgradePrompt = m.readAppProperty("Demo-Upgrade-Text", "");
        demoPlayExpText = m.readAppProperty("Demo-Play-Expired-Text", "");
        demoUnavailableText = m.readAppProperty("Demo-Unavailable-Text", "");
        upgradeUrl = m.readAppProperty("Upgrade-URL", "");
        wapType = m.readAppProperty("Wap-Type", "");
        wapText = m.readAppProperty("Wap-Text", "");
        wapUrl = m.readAppProperty("Wap-URL", "");
        menuStrings[3] = m.readAppProperty("Wap-Label", "");
        // A comma list such as "en,fr" becomes {"en", "fr"}; the names list is split the same way.
        localeCodes = split(m.readAppProperty("Locales", "en"));
        localeNames = split(m.readAppProperty("Locale-Names", "English"));
        createPlayerEveryTime = "true".equals(m.readAppProperty("Create-Player-Every-Time", "false"));
        softkeyReversed = "true".equals(m.readAppProperty("Softkey-Reversed", "false"));
    }

    /** Behind a passed licence check: the canvas, sound backend and game state; then the start sequence. */
    static void start() {
        // The canvas must exist before setScreenSize reads its size, and before handleKey and
        // showCommands use it.
        canvas = new GameCanvas();
        display.setCurrent(canvas);
        setScreenSize(canvas.getWidth(), canvas.getHeight());
        // "sprint" selects ClipAudio; any other value, including the default "mmapi", selects
        // PlayerAudio.
        if ("sprint".equals(midlet.readAppProperty("Sound-Backend", "mmapi"))) {
            SoundBase.backend = new ClipAudio();
        } else {
            SoundBase.backend = new PlayerAudio();
        }
        // The play count is a big-endian int in record 1 of store 2, the same place pick writes it
        // after the demo info screen.
        if (hasRecord(2)) {
            playCount = readInt32(readRecord(2, 1), 0);
        }
        // Loads the first language's strings so the language menu, and the sound question on
        // single-language builds, have text before any choice is made.
        selectLocale(0);
        // GameController.game must exist before the first setState.
        GameController.game = new GameState();
        MenuManager.initBasics();
        // The language menu appears only when Locales lists more than one code.
        setState(localeCodes.length > 1 ? STATE_LANGUAGE : STATE_SOUND_QUESTION);
        // Lets runGameLoop loop; the loop itself is started by its caller.
        running = true;
    }

    /**
     * Sizes the result by counting commas, then trims each part. "en, fr," gives {"en", "fr", ""},
     * and an empty list gives {""}.
     */
    private static String[] split(String list) {
        int count = 1;
        for (int i = 0; i < list.length(); i++) {
            if (list.charAt(i) == ',') {
                count++;
            }
        }
        String[] parts = new String[count];
        int from = 0;
        for (int i = 0; i < count; i++) {
            int to = list.indexOf(',', from);
            if (to < 0) {
                to = list.length();
            }
            parts[i] = list.substring(from, to).trim();
            from = to + 1;
        }
        return parts;
    }

    // --- Loop and states ---

    public static void runGameLoop() {
        // Each pass runs one step, then paints it at once; serviceRepaints waits until painting is
        // done, so the timing includes the paint.
        while (running) {
            long begin = System.currentTimeMillis();
            step(FRAME_MS);
            canvas.repaint();
            canvas.serviceRepaints();
            long spent = System.currentTimeMillis() - begin;
            try {
                // A 30 ms frame sleeps 20 ms. A 70 ms frame still sleeps 1 ms, so the loop always
                // yields to other threads.
                Thread.sleep(Math.max(1, FRAME_MS - spent));
            } catch (InterruptedException e) {
            }
        }
    }

    /** One frame: updates the current state and switches to the state it names. */
    static void step(int dt) {
        // Taken first, so every press made since the last frame is seen here.
        takeKeys();
        // While suspended nothing updates. With the overlay shown, any key ends the suspension;
        // without it, resumeGame does. The presses are dropped so they cannot act after resuming.
        if (suspended) {
            if (MenuManager.suspendOverlayVisible && isKeyPressed(KEY_ANY)) {
                MenuManager.suspendOverlayVisible = false;
                suspended = false;
            }
            keysPressed = 0;
            return;
        }
        // 0 means the state stays as it is.
        int next = update(dt);
        if (next != 0) {
            setState(next);
        }
    }

    private static int update(int dt) {
        // Reset each frame, so a state set by an earlier frame is never applied twice.
        nextState = 0;
        switch (gameState) {
            case STATE_LANGUAGE:
                MenuManager.updateLanguageMenu();
                break;
            case STATE_SOUND_QUESTION:
                MenuManager.updateConfirm();
                break;
            case STATE_LOADING:
            case STATE_RELOAD:
                updateLoading();
                break;
            case STATE_MAIN_MENU:
                // Keeps the cursor still while the splash shows, because menuItemCount returns 0
                // when listLocked is set.
                MenuManager.listLocked = MenuManager.showingSplash;
                GameState.scene.updateMainMenu(dt);
                break;
            case STATE_SETTINGS:
                MenuManager.updateSettingsMenu();
                break;
            case STATE_HELP:
                MenuManager.updateHelp();
                break;
            case STATE_ABOUT:
            case STATE_MORE_GAMES:
                MenuManager.updateTextScreen();
                break;
            case STATE_DIALOG:
                MenuManager.updateDialog();
                break;
            case STATE_DEMO_INFO:
                MenuManager.updateDemoInfo();
                break;
            case STATE_DEMO_PROMPT:
                // The prompt's updater chooses the next state itself.
                nextState = MenuManager.updatePrompt();
                break;
            case STATE_PAUSE:
                MenuManager.updateOptions();
                break;
            default:
                // States from 100 return GameController's result directly and skip processInput
                // here. Their presses are cleared only if processInput is called from there, or
                // when the game is suspended.
                return GameController.updateState(dt);
        }
        processInput();
        return nextState;
    }

    private static void setState(int state) {
        // enterState runs while gameState still holds the old state.
        if (state >= 100) {
            GameController.enterState(state);
        }
        gameState = state;
        // Every state change puts the cursor back on row 0 and drops the old menu data.
        selectedIndex = 0;
        menuState = null;
        switch (state) {
            case STATE_SOUND_QUESTION:
                MenuManager.initConfirm(getString(STR_ENABLE_SOUND));
                break;
            case STATE_LOADING:
                MenuManager.initLoadingScreen();
                break;
            case STATE_MAIN_MENU:
                menuState = new Object[] { MAIN_ITEMS, new int[] { 0, 63 } };
                MenuManager.firstVisibleIndex = 0;
                GameState.scene.initMainMenu();
                break;
            case STATE_SETTINGS:
                menuState = new Object[] { SETTINGS_ITEMS, new int[] { 0, 3 } };
                MenuManager.initSettingsMenu();
                break;
            case STATE_HELP:
                GameState.scene.initHelp();
                break;
            case STATE_ABOUT:
                GameState.scene.initCredits();
                break;
            case STATE_DEMO_INFO:
                MenuManager.refreshHitRegions();
                break;
            case STATE_PAUSE:
                menuState = new Object[] { PAUSE_ITEMS, new int[] { 0, 31 } };
                SoundBase.stopAll();
                break;
            case STATE_UPGRADE:
                // running = false ends runGameLoop after the current frame.
                SoundBase.backend.exitWithUri(midlet, upgradeUrl);
                running = false;
                break;
            // The leave state never gets a frame of its own. gameState is overwritten with
            // STATE_RELOAD, so the next frame runs updateLoading's reload path with an empty
            // command stack and screenState back at 0.
            case STATE_LEAVE_LEVEL:
                GameController.enterState(STATE_LEAVE_LEVEL);
                commandStackTop = 0;
                MenuManager.screenState = 0;
                gameState = STATE_RELOAD;
                break;
            default:
                // States from 100 that have no case of their own get prepareState after
                // enterState.
                if (state >= 100) {
                    GameController.prepareState(state);
                }
                break;
        }
    }

    /**
    * The start loads the menus in steps with a progress value; after a level only the main menu
    * and level select are loaded again.
    */
    private static void updateLoading() {
        // Phase one: the scene's menu steps report progress 0 to 49 until loadStep reaches 50.
        if (MenuManager.loadStep < 50) {
            MenuManager.setLoadingProgress(GameState.scene.loadMenuStep());
            return;
        }
        // Group 13 is loaded while screenState is still 0. Each call adds a user to that group's
        // count, so every reload adds one more.
        if (MenuManager.screenState == 0) {
            loadGroup(13, 0);
        }
        // screenState below 20 runs main-menu steps, 20 to 44 runs level-select steps, and 45 or
        // more ends loading.
        if (MenuManager.screenState < 20) {
            GameState.scene.loadMainMenuStep();
        } else if (MenuManager.screenState < 45) {
            GameState.scene.loadLevelSelectStep();
        } else if (gameState == STATE_LOADING) {
            GameState.loadProgress();
            nextState = STATE_MAIN_MENU;
            return;
        } else {
            if (MenuManager.nextLevelChosen) {
                GameState.scene.selectNextLevel();
                nextState = 105;
            } else {
                nextState = STATE_MAIN_MENU;
            }
            return;
        }
        // Phase two reports 50 plus screenState; for example, screenState 30 shows 80.
        MenuManager.setLoadingProgress(50 + MenuManager.screenState);
    }

    /**
     * Chooses the screen with the same switch as update, so each state paints what it updates.
     */
    public static void paint(Graphics g) {
        switch (gameState) {
            case STATE_LANGUAGE:
                MenuManager.paintLanguageMenu(g);
                break;
            case STATE_SOUND_QUESTION:
                MenuManager.paintConfirm(g);
                break;
            case STATE_LOADING:
            case STATE_RELOAD:
                MenuManager.paintLoadingScreen(g);
                break;
            case STATE_MAIN_MENU:
                GameState.scene.paintMainMenu(g);
                break;
            case STATE_SETTINGS:
                MenuManager.paintSettingsMenu(g);
                break;
            case STATE_HELP:
                GameState.scene.paintHelp(g);
                break;
            case STATE_ABOUT:
                GameState.scene.paintCredits(g);
                break;
            case STATE_MORE_GAMES:
                GameState.scene.paintMoreGames(g);
                break;
            case STATE_DIALOG:
                MenuManager.paintDialog(g);
                break;
            case STATE_DEMO_INFO:
                MenuManager.paintDemoInfo(g);
                break;
            case STATE_DEMO_PROMPT:
                MenuManager.paintPrompt(g);
                break;
            case STATE_PAUSE:
                MenuManager.paintOptions(g);
                break;
            default:
                GameController.paintState(g);
                break;
        }
        // Painted last, so the overlay covers whatever the state drew.
        MenuManager.paintSuspendOverlay(g);
    }

    /**
     * fromSystem decides whether the overlay shows and must be dismissed with a key. keysDown is
     * cleared so a key held at that moment is not left stuck down.
     */
    public static void suspendGame(boolean fromSystem) {
        suspended = true;
        MenuManager.suspendOverlayVisible = fromSystem;
        SoundBase.stopAll();
        keysDown = 0;
    }

    public static void resumeGame() {
        // With the overlay up, the game stays suspended until a key press in step. canvas is null
        // until start has run.
        if (!MenuManager.suspendOverlayVisible) {
            suspended = false;
        }
        if (canvas != null) {
            canvas.repaint();
        }
    }

    // --- Menus ---

    public static void pushCommand() {
        // Saves the current state, so the dialog's No and Back return to it.
        commandStack[commandStackTop++] = gameState;
    }

    private static int popCommand() {
        return commandStackTop > 0 ? commandStack[--commandStackTop] : STATE_MAIN_MENU;
    }

    /** Items whose bit i is set in mask, in order; [1] holds their indices in items. */
    public static Object[] selectByMask(Object[] items, int mask) {
        int count = 0;
        for (int i = 0; i < items.length; i++) {
            if ((mask & (1 << i)) != 0) {
                count++;
            }
        }
        Object[] shown = new Object[count];
        int[] index = new int[count];
        count = 0;
        for (int i = 0; i < items.length; i++) {
            if ((mask & (1 << i)) != 0) {
                shown[count] = items[i];
                index[count++] = i;
            }
        }
        return new Object[] { shown, index };
    }

    /**
     * 0 turns off cursor moves and picks in processInput. With flag 2 set, settings has one row,
     * so the reset row cannot be reached by keys.
     */
    private static int menuItemCount() {
        switch (gameState) {
            case STATE_LANGUAGE:
                return localeCodes.length;
            case STATE_SOUND_QUESTION:
            case STATE_DIALOG:
                return 2;
            case STATE_SETTINGS:
                return featureFlags[2] ? 1 : 2;
            case STATE_MAIN_MENU:
                return MenuManager.listLocked ? 0 : MAIN_ITEMS.length;
            case STATE_PAUSE:
                return PAUSE_ITEMS.length;
            default:
                return 0;
        }
    }

    /** End of a frame's input: moves the menu cursor, acts on a pick, then clears the frame's presses. */
    public static void processInput() {
        int count = menuItemCount();
        if (count > 0) {
            int before = selectedIndex;
            if (isKeyPressed(KEY_UP)) {
                // The cursor wraps: with 6 rows, UP from row 0 gives (0 - 1 + 6) % 6 = 5.
                selectedIndex = (selectedIndex - 1 + count) % count;
            } else if (isKeyPressed(KEY_DOWN)) {
                selectedIndex = (selectedIndex + 1) % count;
            }
            // The main list scrolls only when the cursor actually moved.
            if (gameState == STATE_MAIN_MENU && before != selectedIndex) {
                MenuManager.updateListScroll();
                MenuManager.scrollActive = true;
                MenuManager.scrollAmount = 0;
            }
            if (isKeyPressed(KEY_FIRE | KEY_NUM5 | KEY_POSITIVE)) {
                pick(selectedIndex);
            }
        } else if (gameState == STATE_DEMO_INFO && isKeyPressed(KEY_FIRE | KEY_POSITIVE)) {
            pick(0);
        } else if (gameState == STATE_DEMO_PROMPT && exitPrompt && isKeyPressed(KEY_POSITIVE)) {
            midlet.exit();
        }
        // Checked after any pick, so Back in the same frame can still overwrite nextState.
        if (isKeyPressed(KEY_NEGATIVE)) {
            back();
        }
        keysPressed = 0;
    }

    /**
     * Acts on the chosen row of the current state, mostly by setting nextState for step to apply.
     */
    private static void pick(int row) {
        switch (gameState) {
            case STATE_LANGUAGE:
                selectLocale(row);
                nextState = STATE_SOUND_QUESTION;
                break;
            case STATE_SOUND_QUESTION:
                // Row 0 is the yes answer and turns sound on.
                SoundBase.soundEnabled = row == 0;
                nextState = STATE_LOADING;
                break;
            case STATE_MAIN_MENU:
                pickMainMenu(MAIN_ITEMS[row]);
                break;
            case STATE_SETTINGS:
                if (row == 0) {
                    SoundBase.soundEnabled = !SoundBase.soundEnabled;
                } else {
                    // Resets the progress and saves it straight away.
                    GameState.resetProgress();
                    GameState.saveProgress();
                }
                break;
            case STATE_DEMO_INFO:
                playCount++;
                // Stored big-endian in record 1 of store 2; for example, a count of 258 is written
                // as bytes 0, 0, 1, 2.
                writeRecord(2, 1, new byte[] { (byte) (playCount >> 24), (byte) (playCount >> 16), (byte) (playCount >> 8), (byte) playCount });
                nextState = 100;
                break;
            case STATE_DIALOG:
                if (row == 1) {
                    nextState = popCommand();
                } else if (commandStack[commandStackTop - 1] == STATE_PAUSE) {
                    MenuManager.nextLevelChosen = false;
                    nextState = STATE_LEAVE_LEVEL;
                } else {
                    midlet.exit();
                }
                break;
            case STATE_PAUSE:
                switch (row) {
                    case 0:
                        nextState = popCommand();
                        break;
                    case 1:
                        // Restart empties the command stack before going to state 108.
                        commandStackTop = 0;
                        nextState = 108;
                        break;
                    case 2:
                        SoundBase.soundEnabled = !SoundBase.soundEnabled;
                        break;
                    case 3:
                        returnState = STATE_PAUSE;
                        nextState = STATE_HELP;
                        break;
                    default:
                        // Pushes the pause state, so the dialog knows yes means leaving the level.
                        pushCommand();
                        MenuManager.initDialog(getString(STR_QUIT_QUESTION));
                        nextState = STATE_DIALOG;
                        break;
                }
                break;
        }
    }

    /**
     * Switches on the string id, so MAIN_ITEMS can be reordered without changing what any item
     * does.
     */
    private static void pickMainMenu(int item) {
        returnState = STATE_MAIN_MENU;
        switch (item) {
            case STR_PLAY:
                if (!featureFlags[2]) {
                    nextState = 100;
                } else if (playCount < demoPlayLimit) {
                    nextState = STATE_DEMO_INFO;
                } else {
                    MenuManager.initPlayExpiredPrompt();
                    exitPrompt = false;
                    nextState = STATE_DEMO_PROMPT;
                }
                break;
            case STR_SETTINGS:
                nextState = STATE_SETTINGS;
                break;
            case STR_HELP:
                nextState = STATE_HELP;
                break;
            case STR_ABOUT:
                nextState = STATE_ABOUT;
                break;
            case STR_MORE_GAMES:
                // The "non-push" type shows the in-app screen; any other type opens wapUrl on the
                // platform.
                if ("non-push".equals(wapType)) {
                    nextState = STATE_MORE_GAMES;
                } else {
                    openUrl(wapUrl);
                }
                break;
            default:
                // Any other item is Exit. Flag 2 turns it into the upgrade prompt, whose positive
                // key exits; otherwise a confirmation dialog asks first.
                if (featureFlags[2]) {
                    MenuManager.initUpgradePrompt(true);
                    exitPrompt = true;
                    nextState = STATE_DEMO_PROMPT;
                } else {
                    pushCommand();
                    MenuManager.initDialog(getString(STR_EXIT_QUESTION));
                    nextState = STATE_DIALOG;
                }
                break;
        }
    }

    /**
     * States not listed ignore the negative key.
     */
    private static void back() {
        switch (gameState) {
            case STATE_SETTINGS:
            case STATE_ABOUT:
            case STATE_MORE_GAMES:
            case STATE_DEMO_INFO:
                nextState = STATE_MAIN_MENU;
                break;
            case STATE_HELP:
                nextState = returnState;
                break;
            case STATE_DIALOG:
            case STATE_PAUSE:
                nextState = popCommand();
                break;
        }
    }

    private static void openUrl(String url) {
        try {
            // Any failure is ignored, and the menu stays as it was.
            midlet.platformRequest(url);
        } catch (Exception e) {
        }
    }

    /**
     * Bit 0 of set shows OK and bit 1 shows Back: 3 shows both, 0 shows none. The labels are taken
     * from the string table on the first call, so they keep that language afterwards.
     */
    public static void showCommands(int set) {
        if (positiveCommand == null) {
            positiveCommand = new Command(getString(STR_OK), Command.OK, 1);
            negativeCommand = new Command(getString(STR_BACK), Command.BACK, 1);
            canvas.setCommandListener(canvas);
        }
        // Both commands are removed first, so repeated calls never add a second copy.
        canvas.removeCommand(positiveCommand);
        canvas.removeCommand(negativeCommand);
        if ((set & 1) != 0) {
            canvas.addCommand(positiveCommand);
        }
        if ((set & 2) != 0) {
            canvas.addCommand(negativeCommand);
        }
    }

    public static void handleCommand(Command c) {
        // A press and an immediate release: the mask reaches keysPressed on the next frame but
        // never stays in keysDown.
        int mask = c == positiveCommand ? KEY_POSITIVE : KEY_NEGATIVE;
        press(mask, true);
        press(mask, false);
    }

    // --- Input ---

    public static boolean isKeyPressed(int mask) {
        return (keysPressed & mask) != 0;
    }

    public static boolean isKeyDown(int mask) {
        return (keysDown & mask) != 0;
    }

    /**
     * Game actions give the direction and fire bits, number keys bits 10 to 19, '*' the map key,
     * the soft keys the positive and negative bits (swapped on reversed devices); every key is
     * also the any-key bit.
     */
    public static void handleKey(int keyCode, boolean pressed) {
        int mask = 0;
        // '3' gives KEY_NUM0 << 3 = 0x2000.
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
            mask = KEY_NUM0 << (keyCode - Canvas.KEY_NUM0);
        } else if (keyCode == Canvas.KEY_STAR) {
            mask = KEY_MAP;
        } else if (keyCode == -6) {
            mask = softkeyReversed ? KEY_NEGATIVE : KEY_POSITIVE;
        } else if (keyCode == -7) {
            mask = softkeyReversed ? KEY_POSITIVE : KEY_NEGATIVE;
        }
        try {
            // A key can carry both bits; for example, a '2' mapped to UP gets 0x1000 | KEY_UP. An
            // IllegalArgumentException from getGameAction is caught, so the mask found so far is
            // kept.
            switch (canvas.getGameAction(keyCode)) {
                case Canvas.UP:
                    mask |= KEY_UP;
                    break;
                case Canvas.DOWN:
                    mask |= KEY_DOWN;
                    break;
                case Canvas.LEFT:
                    mask |= KEY_LEFT;
                    break;
                case Canvas.RIGHT:
                    mask |= KEY_RIGHT;
                    break;
                case Canvas.FIRE:
                    mask |= KEY_FIRE;
                    break;
            }
        } catch (IllegalArgumentException e) {
        }
        press(mask, pressed);
    }

    /** Presses from the event thread wait for the next frame, so none is cleared unseen. */
    private static synchronized void press(int mask, boolean pressed) {
        if (pressed) {
            keysDown |= mask;
            keysQueued |= mask | KEY_ANY;
        } else {
            keysDown &= ~mask;
        }
    }

    private static synchronized void takeKeys() {
        // ORed in rather than replacing, so presses not yet cleared by processInput stay visible.
        keysPressed |= keysQueued;
        keysQueued = 0;
    }

    public static void registerButtons(Integer owner, Region[] regions) {
        // Registering the same owner again replaces its earlier array.
        buttons.put(owner, regions);
    }

    public static void unregisterButtons(Integer owner) {
        buttons.remove(owner);
    }

    public static void reactivateButtons(Integer owner) {
        Region[] regions = (Region[]) buttons.get(owner);
        for (int i = 0; regions != null && i < regions.length; i++) {
            if (regions[i] != null) {
                // Mode 0 undoes the mode 1 that pressPointer gives a region it hit.
                regions[i].mode = 0;
            }
        }
    }

    /** Drags act on nothing: a press is hit-tested where it lands and held until released. */
    public static void dragPointer(int x, int y) {
    }

    /** A press on a registered region becomes the key or menu row that the region stands for. */
    public static void pressPointer(int x, int y) {
        Region hit = null;
        int index = -1;
        // The first hit wins, in the Hashtable's enumeration order across owners. A region counts
        // only if its kind is 1, its index is not 57, and it is live in the current state.
        for (Enumeration e = buttons.elements(); e.hasMoreElements() && hit == null;) {
            Region[] regions = (Region[]) e.nextElement();
            for (int i = 0; i < regions.length && hit == null; i++) {
                Region r = regions[i];
                if (r != null && r.kind == 1 && i != 57 && isLive(i) && x >= r.x && y >= r.y && x < r.x + r.width && y < r.y + r.height) {
                    hit = r;
                    index = i;
                }
            }
        }
        // KEY_ANY is set even when nothing is hit, so a tap anywhere counts as any key.
        pointerKeys = KEY_ANY;
        if (hit != null) {
            hit.mode = 1;
            // regionKeys may also move the menu cursor or a selection before the press is queued.
            pointerKeys |= regionKeys(index);
        }
        press(pointerKeys, true);
    }

    /** Regions stay registered after their screen; each one acts only on its own screens. */
    private static boolean isLive(int index) {
        // Index 5 works only in state 101, index 13 only in 105, and index 24 only in the pause
        // menu. Indexes matching no range (16, 28, 43, 44 and 49 up) work in every state.
        int s = gameState;
        if (index <= 11 || index >= 17 && index <= 22) {
            return s == 101;
        }
        if (index <= 15) {
            return s == 105;
        }
        if (index >= 23 && index <= 27) {
            return s == STATE_PAUSE;
        }
        if (index == 29 || index == 30) {
            return s == STATE_SETTINGS;
        }
        if (index >= 31 && index <= 33) {
            return s == 109;
        }
        if (index >= 34 && index <= 42) {
            return s == STATE_MAIN_MENU;
        }
        if (index == 45 || index == 46) {
            return s == STATE_HELP || s == STATE_ABOUT || s == STATE_MORE_GAMES;
        }
        if (index == 47 || index == 48) {
            return s == STATE_DIALOG || s == STATE_SOUND_QUESTION || s == 111;
        }
        return true;
    }

    private static int regionKeys(int index) {
        // Indexes 0 to 7 pick a section and fire.
        if (index < 8) {
            SpriteManager.section = index;
            return KEY_FIRE;
        }
        if (index >= 23 && index <= 27 || index == 29 || index == 30 || index == 47 || index == 48) {
            // Maps to a row: 23 to 27 are pause rows 0 to 4, 29 and 30 are settings rows 0 and 1,
            // 47 and 48 are dialog rows 0 and 1. For example, 48 gives row 1 with toggleState set.
            selectedIndex = index - (index >= 47 ? 47 : index >= 29 ? 29 : 23);
            MenuManager.toggleState = index == 48;
            return KEY_FIRE | KEY_POSITIVE;
        }
        if (index >= 31 && index <= 33) {
            MenuManager.menuSelection = index - 31;
            return KEY_POSITIVE;
        }
        if (index >= 34 && index <= 40) {
            // Rows are counted from the first visible one: with firstVisibleIndex 2, index 36
            // selects row 4.
            selectedIndex = MenuManager.firstVisibleIndex + index - 34;
            return KEY_FIRE;
        }
        switch (index) {
            case 10: case 18: case 41: case 45:
                return KEY_UP;
            case 11: case 19: case 42: case 46:
                return KEY_DOWN;
            case 12: case 14: case 20:
                return KEY_LEFT;
            case 13: case 15: case 21:
                return KEY_RIGHT;
            // The on-screen soft keys follow softkeyReversed just as the physical ones do.
            case 16:
                return softkeyReversed ? KEY_NEGATIVE : KEY_POSITIVE;
            case 28:
                return softkeyReversed ? KEY_POSITIVE : KEY_NEGATIVE;
            case 17:
                return KEY_NEGATIVE;
            case 22:
                return KEY_MAP;
        }
        // Indexes with no mapping, such as 8, 9, 43 and 44, add nothing beyond the KEY_ANY that
        // pressPointer already sets.
        return 0;
    }

    public static void releasePointer(int x, int y) {
        // Clears the bits this press set, even if the state has changed since.
        press(pointerKeys, false);
        pointerKeys = 0;
    }

    // --- Resources ---

    private static String path(int id) {
        // Ids become lowercase hex under /r/. Ids with bit 0x20000000 set go in the current
        // locale's folder, so 0x21FF0000 under locale "fr" is /r/fr/21ff0000.
        String name = "/r/" + Integer.toHexString(id);
        if ((id & 0x20000000) != 0) {
            name = "/r/" + localeCodes[locale] + "/" + Integer.toHexString(id);
        }
        return name;
    }

    public static InputStream openStream(int id) {
        // Reads from the cached copy, so repeated opens do not read the JAR again.
        return new ByteArrayInputStream(loadBytes(id));
    }

    /** The file's bytes, kept in cache under the id until removeFromCache or cache.clear(). */
    public static byte[] loadBytes(int id) {
        Integer key = new Integer(id);
        // Every caller gets the same cached array, so writing into it changes what later callers
        // read.
        byte[] data = (byte[]) cache.get(key);
        if (data == null) {
            data = loadResource(id);
            cache.put(key, data);
        }
        return data;
    }

    /** The file's bytes, read without caching. */
    public static byte[] loadResource(int id) {
        InputStream in = GameEngine.class.getResourceAsStream(path(id));
        if (in == null) {
            // A missing file throws with its hex id instead of returning null.
            throw new IllegalArgumentException("no resource " + Integer.toHexString(id));
        }
        try {
            byte[] buffer = new byte[4096];
            int length = 0;
            int n;
            // The buffer doubles whenever it fills. A 5000-byte file fills 4096 bytes, grows to
            // 8192, reads the last 904 bytes, and is trimmed to 5000.
            while ((n = in.read(buffer, length, buffer.length - length)) > 0) {
                length += n;
                if (length == buffer.length) {
                    byte[] bigger = new byte[buffer.length * 2];
                    System.arraycopy(buffer, 0, bigger, 0, length);
                    buffer = bigger;
                }
            }
            in.close();
            byte[] data = new byte[length];
            System.arraycopy(buffer, 0, data, 0, length);
            return data;
        } catch (IOException e) {
            throw new IllegalArgumentException("unreadable resource " + Integer.toHexString(id));
        }
    }

    public static void removeFromCache(int id) {
        cache.remove(new Integer(id));
    }

    /**
     * Big-endian. The first byte is not masked, so its sign gives the result its sign; bytes 0, 0,
     * 1, 2 give 258.
     */
    public static int readInt32(byte[] data, int offset) {
        return (data[offset] << 24) | ((data[offset + 1] & 0xFF) << 16) | ((data[offset + 2] & 0xFF) << 8) | (data[offset + 3] & 0xFF);
    }

    /**
     * Big-endian and signed: bytes 0xFF, 0xFE give -2.
     */
    public static short readInt16(byte[] data, int offset) {
        return (short) ((data[offset] << 8) | (data[offset + 1] & 0xFF));
    }

    // --- Record store: store n is the record store "s<n>" ---

    public static boolean hasRecord(int store) {
        try {
            // Opened with createIfNecessary false, so checking never creates a store. A missing or
            // empty store gives false.
            RecordStore rs = RecordStore.openRecordStore("s" + store, false);
            boolean has = rs.getNumRecords() > 0;
            rs.closeRecordStore();
            return has;
        } catch (Exception e) {
            return false;
        }
    }

    public static byte[] readRecord(int store, int recordId) {
        try {
            RecordStore rs = RecordStore.openRecordStore("s" + store, false);
            byte[] data = rs.getRecord(recordId);
            rs.closeRecordStore();
            return data;
        } catch (Exception e) {
            // Any failure, such as a missing store or record, gives null.
            return null;
        }
    }

    public static void writeRecord(int store, int recordId, byte[] data) {
        try {
            RecordStore rs = RecordStore.openRecordStore("s" + store, true);
            // For a new store and recordId 1, addRecord creates record 1; later writes overwrite
            // it with setRecord. Errors are ignored.
            if (rs.getNumRecords() < recordId) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(recordId, data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    // --- Strings: each language's table is the resource 0x21FF0000, a count and (id, UTF) pairs ---

    static void selectLocale(int index) {
        // Set first because path() builds the table's locale-dependent path from it.
        locale = index;
        strings = new Hashtable();
        try {
            // The table is a short count followed by (int id, UTF string) pairs. On a read error,
            // the entries read so far are kept.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(loadResource(0x21FF0000)));
            int count = in.readShort();
            for (int i = 0; i < count; i++) {
                int id = in.readInt();
                strings.put(new Integer(id), in.readUTF());
            }
        } catch (IOException e) {
        }
    }

    public static String getString(int id) {
        String s = (String) strings.get(new Integer(id));
        return s == null ? "" : s;
    }

    /**
     * "a%0b%0" with "%0" replaced by "x" gives "axbx". The search continues after each match, so
     * the inserted text is not searched again in the same call.
     */
    public static String replaceAll(String src, String find, String repl) {
        StringBuffer out = new StringBuffer();
        int from = 0;
        int at;
        while ((at = src.indexOf(find, from)) >= 0) {
            out.append(src.substring(from, at)).append(repl);
            from = at + find.length();
        }
        return out.append(src.substring(from)).toString();
    }

    /** Fills the placeholders %0, %1, ... with args. */
    public static String formatTemplate(String template, String[] args) {
        // Replaced in order, so text inserted for %0 is searched by later passes. ("%0 of %1",
        // {"3", "5"}) gives "3 of 5".
        for (int i = 0; i < args.length; i++) {
            template = replaceAll(template, "%" + i, args[i]);
        }
        return template;
    }

    // --- Screen ---

    public static void setScreenSize(int w, int h) {
        screenWidth = w;
        screenHeight = h;
        // Integer halves: a width of 175 gives 87.
        halfScreenWidth = w / 2;
        halfScreenHeight = h / 2;
    }

    public static void fillScreen(Graphics g, int rgb) {
        g.setColor(rgb);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    /** A random int from min to max, both included. */
    public static int randomInRange(int min, int max) {
        // The remainder lies strictly between -n and n, where n = max - min + 1, and abs brings it
        // to 0 to n - 1. With min 2 and max 5, n is 4, so the result is 2 to 5.
        return min + Math.abs(random.nextInt() % (max - min + 1));
    }

    // --- Animation groups: resource 0x03000000 + 0x200 + group ---

    /** Loads a group's sequences and frames; each unit using a group loads it again, counted. */
    public static void loadGroup(int group, int variant) {
        // The count goes up before the test, so only the first user parses the data; later users
        // are just counted. Group 13 reads resource 0x0300020D.
        if (groupUsers[group]++ > 0) {
            return;
        }
        byte[] data = loadResource(0x03000200 + group);
        LevelMap.resetReader();
        // The data holds a sequence count; then, per sequence, a frame count and (time, frame)
        // short pairs; then a frame count and, per frame, a byte part count with (tile, x, y)
        // shorts for each part.
        int sequences = LevelMap.readShort(data);
        sequenceFrameTimes[group] = new int[sequences][];
        sequenceFrames[group] = new short[sequences][];
        for (int s = 0; s < sequences; s++) {
            int frames = LevelMap.readShort(data);
            sequenceFrameTimes[group][s] = new int[frames];
            sequenceFrames[group][s] = new short[frames];
            for (int f = 0; f < frames; f++) {
                sequenceFrameTimes[group][s][f] = LevelMap.readShort(data);
                sequenceFrames[group][s][f] = LevelMap.readShort(data);
            }
        }
        int frames = LevelMap.readShort(data);
        framePartCounts[group] = new byte[frames];
        framePartTiles[group] = new short[frames][];
        framePartOffsets[group] = new int[frames][];
        for (int f = 0; f < frames; f++) {
            int parts = LevelMap.readByte(data);
            framePartCounts[group][f] = (byte) parts;
            framePartTiles[group][f] = new short[parts];
            framePartOffsets[group][f] = new int[parts];
            for (int p = 0; p < parts; p++) {
                framePartTiles[group][f][p] = LevelMap.readShort(data);
                int x = LevelMap.readShort(data);
                int y = LevelMap.readShort(data);
                // x = 3 and y = -2 pack as 0x0003FFFE. The low half read as a short gives y back.
                framePartOffsets[group][f][p] = (x << 16) | (y & 0xFFFF);
            }
        }
    }

    public static void unloadGroup(int group, int variant) {
        // Only the last user's unload frees the arrays; unloads beyond zero are ignored.
        if (groupUsers[group] > 0 && --groupUsers[group] == 0) {
            sequenceFrameTimes[group] = null;
            sequenceFrames[group] = null;
            framePartCounts[group] = null;
            framePartTiles[group] = null;
            framePartOffsets[group] = null;
        }
    }

    // --- Tiles: the sprite parts, each a region of a sheet image (an image id's low half) with
    // its own transform ---

    public static void loadTileTable() {
        byte[] data = loadResource(TILE_TABLE);
        LevelMap.resetReader();
        // Each entry holds a short sheet id, then srcX, srcY, w and h shorts, then one flag byte.
        int count = LevelMap.readShort(data);
        tiles = new GameEngine[count];
        tileFlags = new byte[count];
        Hashtable sheets = new Hashtable();
        for (int i = 0; i < count; i++) {
            // Masked so a negative short does not sign-extend: short -1 gives 0x0200FFFF, and
            // short 5 gives 0x02000005.
            Integer sheet = new Integer(0x02000000 | (LevelMap.readShort(data) & 0xFFFF));
            Image image = (Image) sheets.get(sheet);
            // Each sheet is decoded once per table load and shared by all its tiles.
            if (image == null) {
                byte[] png = loadResource(sheet.intValue());
                image = Image.createImage(png, 0, png.length);
                sheets.put(sheet, image);
            }
            // Starts as the whole sheet; the following reads narrow it to the tile's region.
            GameEngine tile = new GameEngine(image);
            tile.srcX = LevelMap.readShort(data);
            tile.srcY = LevelMap.readShort(data);
            tile.w = LevelMap.readShort(data);
            tile.h = LevelMap.readShort(data);
            tileFlags[i] = LevelMap.readByte(data);
            tiles[i] = tile;
        }
    }

    public static GameEngine getTile(int index, boolean b) {
        return tiles[index];
    }

    /** The tile's size as drawn: width in the high half, height in the low half. */
    public static int packedTileSize(int index) {
        GameEngine t = tiles[index];
        // Flag value 4 transposes the tile, so its sides swap. A 16 x 24 tile with that flag packs
        // as (24 << 16) | 16.
        return (tileFlags[index] & 4) != 0 ? (t.h << 16) | t.w : (t.w << 16) | t.h;
    }

    public static int getTileFlag(int index) {
        return tileFlags[index];
    }

    /**
     * Combines two Sprite transforms (bit 1 horizontal flip, bit 0 vertical flip, bit 2 transpose
     * after the flips): a transposing tile swaps the sprite's flip bits before they apply.
     */
    public static int combineTransforms(int spriteFlags, int tileFlag) {
        if ((tileFlag & 4) != 0) {
            // Sprite flags 2 on a tile with flag 4 swap to 1, and 1 ^ 4 gives 5.
            spriteFlags = (spriteFlags & 4) | ((spriteFlags & 1) << 1) | ((spriteFlags & 2) >> 1);
        }
        return spriteFlags ^ tileFlag;
    }

    // --- One image ---

    private Image image;
    /**
     * Top-left corner of this image's region on its source image; 0 for a whole image.
     */
    private int srcX;
    private int srcY;
    private int w;
    private int h;

    /**
     * Covers the whole image; loadTileTable then narrows it to a tile.
     */
    private GameEngine(Image image) {
        this.image = image;
        this.w = image.getWidth();
        this.h = image.getHeight();
    }

    public GameEngine(byte[] png) {
        this(Image.createImage(png, 0, png.length));
    }

    /**
     * The mask names the Sprite transforms the image is drawn with (bit t for transform t); MIDP
     * 2.0 draws every transform through drawRegion, so no copies are prepared.
     */
    public GameEngine(byte[] png, int transforms) {
        this(png);
    }

    /**
     * The size before any transform; packedTileSize gives a tile's size as drawn.
     */
    public int width() {
        return w;
    }

    public int height() {
        return h;
    }

    public void drawFrame(Graphics g, int x, int y, int anchor, int transform) {
        // Draws only this region, so a tile never shows the rest of its sheet.
        g.drawRegion(image, srcX, srcY, w, h, transform, x, y, anchor);
    }

    /** Draws the image centred on (x, y). */
    public void drawCentered(Graphics g, int x, int y) {
        drawFrame(g, x, y, Graphics.HCENTER | Graphics.VCENTER, Sprite.TRANS_NONE);
    }

    public void drawAt(Graphics g, int x, int y) {
        drawFrame(g, x, y, Graphics.TOP | Graphics.LEFT, Sprite.TRANS_NONE);
    }

    public void draw(Graphics g, int x, int y, int transform) {
        drawFrame(g, x, y, Graphics.TOP | Graphics.LEFT, transform);
    }

    public void drawRegion(Graphics g, int sx, int sy, int width, int height, int transform, int dx, int dy) {
        // sx and sy are relative to this image's own region, so for a tile (0, 0) is the tile's
        // corner, not the sheet's.
        g.drawRegion(image, srcX + sx, srcY + sy, width, height, transform, dx, dy, Graphics.TOP | Graphics.LEFT);
    }
}
