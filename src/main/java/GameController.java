/*
 * Runs per-state work for the values held in GameEngine.gameState: enterState frees resources,
 * prepareState resets state data, updateState runs one frame and returns the state to switch to,
 * and paintState draws the current state. The returned value stays 0 when a branch picks no new
 * state. State 107 loads a level over several frames, with loadState serving both as the step
 * marker and as the percentage the loading bar draws. The restart in state 108 reuses the script
 * buffers, variable copies and sectionReady array that loading step 60 builds, so it needs a
 * completed load first.
 */
import javax.microedition.lcdui.Graphics;

public final class GameController {

    public static boolean active = true;
    /**
     * When set during state 101, the next update pushes a command and moves to the pause state;
     * prepareState clears it.
     */
    public static boolean busy;
    public static GameState game;
    /**
     * Requests a pause that updateState takes once SpriteManager.running is false; cleared when
     * the pause is taken.
     */
    public static boolean waiting;
    /**
     * Step marker for the state-107 loader: 0, 10, 20, then plus 8 up to 60, then 70, 80, 90, 100,
     * and 101 once loading is done.
     */
    public static int loadState;

    public static void enterState(int stateId) {
        switch (stateId) {
            // Nulls every script buffer so the level's data can be collected, then frees world and
            // scene data and resource group 12, the group that loading step 70 brings in.
            case GameEngine.STATE_LEAVE_LEVEL:
                GameState.script.variables = null;
                GameState.script.savedVariables = null;
                GameState.script.actionBlocks = null;
                GameState.script.conditionBlocks = null;
                GameState.script.branches = null;
                GameState.script.opcodes = null;
                GameState.script.currentOp = null;
                GameState.script.nextOp = null;
                GameState.script.pendingOp = null;
                GameState.script.pendingCells = null;

                GameState.world.release();
                GameState.scene.releaseResults();
                GameState.scene.releaseMap();
                GameState.scene.releaseOptions();
                GameEngine.unloadGroup(12, 0);
                SoundBase.resetAudio();
                break;
            // Frees the menu and level-select screens and resource group 13.
            case 107:
                GameState.scene.releaseLevelSelect();
                GameState.scene.releaseMainMenu();
                GameEngine.unloadGroup(13, 0);
                SoundBase.resetAudio();
                break;
        }
    }

    public static void prepareState(int stateId) {
        // Cleared on every state preparation, so a busy flag never carries into the new state.
        busy = false;
        switch (stateId) {
            case 100:
                return;
            case 101:
                GameEngine.textPending = false;
                // A theme starts only for selectedIndex 0 to 5; any other value starts none.
                switch (GameState.scene.selectedIndex) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        SoundBase.playTheme(0);
                        break;
                }
                return;
            case 102:
            case 103:
                return;
            case 104:
                GameState.scene.computeResults();
                return;
            case 105:
                GameState.scene.resetLevelSelect();
                return;
            case 106:
                return;
            case 107:
                // Resets the loader so updateState begins again at its first step.
                loadState = 0;
                MenuManager.setLoadingProgress(0);
                MenuManager.initLevelStory();
                return;
            case 108: {
                // Restart the current level without reloading resources
                GameState.world.initLevel();
                SpriteManager sprites = GameState.script;
                SpriteManager.step = 0;
                // Marks every section ready again, as loading step 60 did.
                for (int i = 0; i < SpriteManager.sectionReady.length; i++) {
                    SpriteManager.sectionReady[i] = true;
                }
                // Restores each variable from its saved copy; step 60 built variables with
                // savedVariables.length entries, so the indexes line up.
                for (int i = 0; i < sprites.savedVariables.length; i++) {
                    sprites.variables[i].name = sprites.savedVariables[i].name;
                    sprites.variables[i].value = sprites.savedVariables[i].value;
                }
                SpriteManager.section = 0;
                SpriteManager.step = 0;
                SpriteManager.running = false;
                SpriteManager.phase = 0;
                sprites.resetOps();
                GameState.scene.resetMap();
                // selectedIndex 0 starts in mode 0 at stage 0; every other index opens the map
                // mode.
                if (GameState.scene.selectedIndex == 0) {
                    GameState.setMode(0, true);
                    GameState.stage = 0;
                } else {
                    GameState.setMode(GameState.MODE_MAP, true);
                }
                MenuManager.refreshHitRegions();
                GameState.fadeOut();
                GameEngine.showCommands(3);
                return;
            }
            case 109:
                MenuManager.initAfterLevelMenu();
                SoundBase.stopAll();
                break;
            case 110:
                return;
            case 111:
                MenuManager.toggleState = false;
                MenuManager.initToggleDialog();
                return;
        }
    }

    public static int updateState(int deltaMs) {
        int next = 0;
        
        // Read before the switch, ahead of the processInput call at the end of the frame.
        boolean pausePressed = GameEngine.isKeyPressed(GameEngine.KEY_NEGATIVE);

        switch (GameEngine.gameState) {
            case 100:
                GameEngine.textPending = false;
                next = 106;
                break;

            case 101:
                // A busy flag pauses at once, even while the script is running, and clears any
                // waiting request.
                if (busy) {
                    pushCommandAs(101);
                    next = GameEngine.STATE_PAUSE;
                    waiting = false;
                    break;
                }
                // While SpriteManager.running is set, no pause is taken and next stays 0; a set
                // waiting flag survives and is retried on later frames, but a key press alone is
                // not kept.
                if (pausePressed || waiting) {
                    if (!SpriteManager.running) {
                        pushCommandAs(101);
                        next = GameEngine.STATE_PAUSE;
                        waiting = false;
                    }
                    break;
                }
                if (game != null) {
                    // With featureFlags[2] set, play time accumulates: with a limit of 60000 and
                    // 59990 already used, a frame of 20 gives 60010 and opens the time-expired
                    // prompt in state 110. A limit of 0 or less turns the check off.
                    if (GameEngine.featureFlags[2]) {
                        GameEngine.demoTimeUsed += deltaMs;
                        if (GameEngine.demoTimeLimit > 0 && GameEngine.demoTimeUsed > GameEngine.demoTimeLimit) {
                            MenuManager.initTimeExpiredPrompt();
                            next = 110;
                            break;
                        }
                    }
                    next = GameState.update(deltaMs);
                }
                break;

            case 104:
                next = GameState.scene.updateResults();
                break;

            case 105:
                next = GameState.scene.updateLevelSelect(deltaMs);
                break;

            case 106:
                // featureFlags[2] goes straight to level select with index 0; otherwise a first
                // run shows the toggle dialog (111), and later runs open level select with index
                // 1.
                if (GameEngine.featureFlags[2]) {
                    GameState.scene.selectedIndex = 0;
                    next = 105;
                } else if (GameState.firstRun) {
                    next = 111;
                } else {
                    GameState.scene.selectedIndex = 1;
                    next = 105;
                }
                break;

            case 107:
                // Level loading runs in steps, one per frame, with a progress value
                if (loadState == 0) {
                    // Clears the engine cache before the level is read.
                    GameEngine.cache.clear();
                    loadState = 10;
                } else if (loadState == 10) {
                    GameState.world.loadSelectedLevel();
                    loadState = 20;
                } else if (loadState >= 20 && loadState < 60) {
                    loadState += 8;
                    GameState.world.loadUnitBatch();
                } else if (loadState == 60) {
                    GameEngine.cache.clear();
                    SpriteManager sprites = GameState.script;
                    // The script resource depends on selectedIndex; an index outside 0 to 5 loads
                    // none.
                    switch (GameState.scene.selectedIndex) {
                        case 0:
                            sprites.load(50332096);
                            break;
                        case 1:
                            sprites.load(50332036);
                            break;
                        case 2:
                            sprites.load(50332051);
                            break;
                        case 3:
                            sprites.load(50331980);
                            break;
                        case 4:
                            sprites.load(50331992);
                            break;
                        case 5:
                            sprites.load(50331917);
                            break;
                    }

                    // Builds a ring of 20 opcode nodes: each next points to the following node,
                    // and node 19 wraps to node 0 because (19 + 1) % 20 is 0.
                    sprites.opcodes = new Node[20];
                    for (int i = 0; i < 20; i++) {
                        sprites.opcodes[i] = new Node();
                    }
                    for (int i = 0; i < 20; i++) {
                        sprites.opcodes[i].next = sprites.opcodes[(i + 1) % 20];
                    }

                    sprites.resetOps();
                    sprites.pendingOp = new Node();

                    // Working copies of the saved variables; state 108 later copies savedVariables
                    // back over them to restart the level.
                    sprites.variables = new Cell[sprites.savedVariables.length];
                    for (int i = 0; i < sprites.savedVariables.length; i++) {
                        sprites.variables[i] = new Cell();
                        sprites.variables[i].name = sprites.savedVariables[i].name;
                        sprites.variables[i].value = sprites.savedVariables[i].value;
                    }

                    // Sized by world.nodeCount, read after the world was loaded in earlier steps;
                    // scores below uses the same size.
                    SpriteManager.sectionReady = new boolean[GameState.world.nodeCount];
                    for (int i = 0; i < SpriteManager.sectionReady.length; i++) {
                        SpriteManager.sectionReady[i] = true;
                    }

                    SpriteManager.section = 0;
                    SpriteManager.step = 0;
                    SpriteManager.running = false;
                    SpriteManager.phase = 0;
                    SpriteManager.scores = new byte[GameState.world.nodeCount];

                    // A fixed pool of 20 reusable cells, with a count that starts at 0.
                    sprites.pendingCells = new Cell[20];
                    for (int i = 0; i < 20; i++) {
                        sprites.pendingCells[i] = new Cell();
                    }
                    sprites.pendingCount = 0;

                    loadState = 70;
                } else if (loadState == 70) {
                    // Loads resource group 12, which leaving the level unloads again.
                    GameEngine.loadGroup(12, 0);
                    GameState.scene.initResults();
                    loadState = 80;
                } else if (loadState == 80) {
                    GameState.scene.loadMap();
                    loadState = 90;
                } else if (loadState == 90) {
                    GameState.scene.initOptions();
                    loadState = 100;
                } else {
                    loadState = 101;
                    next = MenuManager.updateLevelStory(deltaMs);
                    break;
                }

                // Reports the new step value as progress, for example 36 after the second unit
                // batch.
                MenuManager.setLoadingProgress(loadState);
                break;

            case 108:
                next = 101;
                break;

            case 109:
                next = MenuManager.updateAfterLevelMenu();
                break;

            case 110:
                next = MenuManager.updatePrompt();
                break;

            case 111:
                int choice = MenuManager.updateToggleDialog();
                // 0 loads the level directly with index 0, 1 opens level select and clears
                // firstRun, and -2 returns to the main menu; any other value leaves next at 0.
                if (choice == 0) {
                    GameState.scene.selectedIndex = 0;
                    next = 107;
                } else if (choice == 1) {
                    GameState.scene.selectedIndex = 1;
                    next = 105;
                    GameState.firstRun = false;
                } else if (choice == -2) {
                    next = GameEngine.STATE_MAIN_MENU;
                }
                break;
        }

        // Runs after every branch, because each case ends with break rather than return.
        GameEngine.processInput();
        return next;
    }

    /**
     * Swaps gameState to stateId only for the pushCommand call, so the command is recorded under
     * that state, then restores the real state.
     */
    private static void pushCommandAs(int stateId) {
        int saved = GameEngine.gameState;
        GameEngine.gameState = stateId;
        GameEngine.pushCommand();
        GameEngine.gameState = saved;
    }

    public static void paintState(Graphics g) {
        // Nothing is drawn until a game exists.
        if (game == null) {
            return;
        }

        switch (GameEngine.gameState) {
            // States 100 and 106 only pass straight on in updateState, so they draw nothing.
            case 100:
            case 106:
                break;

            case 101:
                GameState.render(g);
                break;

            case 107:
                // Values up to 100 draw the loading screen and bar; 101 means loading is done, and
                // only a background fill lies under the story text.
                if (loadState <= 100) {
                    MenuManager.paintLoadingScreen(g);
                    // On a 240-pixel-wide screen the bar is 160 wide, its bottom sits 7 pixels
                    // above the screen edge, and a white frame extends 2 pixels past it on every
                    // side.
                    int barWidth = (GameEngine.screenWidth * 2) / 3;
                    int barHeight = 11;
                    int barY = GameEngine.screenHeight - barHeight - 7;

                    g.setColor(16777215);
                    g.fillRect(GameEngine.halfScreenWidth - barWidth / 2 - 2, barY - 2, barWidth + 4, barHeight + 4);
                    g.setColor(16756227);
                    // At loadState 60 the fill is 160 * 60 / 100 = 96, drawn 94 wide; at 0 the
                    // width is -2, so nothing is drawn.
                    int fill = (barWidth * loadState) / 100;
                    g.fillRect(GameEngine.halfScreenWidth - barWidth / 2, barY, fill - 2, barHeight);
                } else {
                    GameEngine.fillScreen(g, 39244);
                }
                MenuManager.paintLevelStory(g);
                break;

            case 104:
                GameState.scene.paintResults(g);
                break;

            case 105:
                GameState.scene.paintLevelSelect(g);
                break;

            case 109:
                MenuManager.paintAfterLevelMenu(g);
                break;

            case 110:
                MenuManager.paintPrompt(g);
                break;

            case 111:
                MenuManager.paintToggleDialog(g);
                break;
        }
    }
}
