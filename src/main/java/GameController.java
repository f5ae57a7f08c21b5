import javax.microedition.lcdui.Graphics;

public final class GameController {

    public static boolean active = true;
    public static boolean busy;
    public static GameState game;
    public static boolean waiting;
    public static int loadState;

    public static void enterState(int stateId) {
        switch (stateId) {
            case 40:
                GameState.spriteManager.cells = null;
                GameState.spriteManager.sourceCells = null;
                GameState.spriteManager.layout = null;
                GameState.spriteManager.frames = null;
                GameState.spriteManager.tiles = null;
                GameState.spriteManager.nodes = null;
                GameState.spriteManager.overlay = null;
                GameState.spriteManager.bonusFrames = null;
                GameState.spriteManager.spare = null;
                GameState.spriteManager.pool = null;

                GameState.game.unload();
                GameState.engine.clearSprites();
                GameState.engine.clearLevel();
                GameState.engine.clearHud();
                GameEngine.unloadGroup(12, 0);
                SoundBase.resetAudio();
                break;
            case 107:
                GameState.engine.stopLevel();
                GameState.engine.resetLevel();
                GameEngine.unloadGroup(13, 0);
                SoundBase.resetAudio();
                break;
        }
    }

    public static void prepareState(int stateId) {
        busy = false;
        switch (stateId) {
            case 100:
                return;
            case 101:
                GameEngine.textPending = false;
                switch (GameState.engine.mode) {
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
                GameState.engine.initMenuState();
                return;
            case 105:
                GameState.engine.initDemoState();
                return;
            case 106:
                return;
            case 107:
                loadState = 0;
                MenuManager.setProgress(0);
                MenuManager.startLoading();
                return;
            case 108: {
                // Restart the current level without reloading resources
                GameState.game.restart();
                SpriteManager sprites = GameState.spriteManager;
                SpriteManager.frameIndex = 0;
                for (int i = 0; i < SpriteManager.visited.length; i++) {
                    SpriteManager.visited[i] = true;
                }
                for (int i = 0; i < sprites.sourceCells.length; i++) {
                    sprites.cells[i].row = sprites.sourceCells[i].row;
                    sprites.cells[i].col = sprites.sourceCells[i].col;
                }
                SpriteManager.scrollX = 0;
                SpriteManager.frameIndex = 0;
                SpriteManager.dirty = false;
                SpriteManager.counter = 0;
                sprites.build();
                GameState.engine.restartLevel();
                if (GameState.engine.mode == 0) {
                    GameState.selectPlayer(0, true);
                    GameState.activeIndex = 0;
                } else {
                    GameState.selectPlayer(1, true);
                }
                MenuManager.reset();
                GameState.refresh();
                GameEngine.showCommands(3);
                return;
            }
            case 109:
                MenuManager.initMenu();
                SoundBase.stopAll();
                break;
            case 110:
                return;
            case 111:
                MenuManager.promptActive = false;
                MenuManager.initPrompt();
                return;
        }
    }

    public static int updateState(int deltaMs) {
        int next = 0;
        int state = GameEngine.gameState;
        
        boolean isMenuSoft = GameEngine.isKeyHeld(8388608);

        switch (state) {
            case 100:
                GameEngine.textPending = false;
                next = 106;
                break;

            case 101:
                if (busy) {
                    pushCommandAs(101);
                    next = 29;
                    waiting = false;
                    break;
                }
                if (isMenuSoft || waiting) {
                    if (!SpriteManager.dirty) {
                        pushCommandAs(101);
                        next = 29;
                        waiting = false;
                    }
                    break;
                }
                if (game != null) {
                    if (GameEngine.featureFlags[2]) {
                        GameEngine.reserved += deltaMs;
                        if (GameEngine.demoTimeLimit > 0 && GameEngine.reserved > GameEngine.demoTimeLimit) {
                            MenuManager.showDemoEnd();
                            next = 110;
                            break;
                        }
                    }
                    next = GameState.updateStage(deltaMs);
                }
                break;

            case 104:
                next = GameState.engine.runMenuState();
                break;

            case 105:
                next = GameState.engine.runDemoState(deltaMs);
                break;

            case 106:
                if (GameEngine.featureFlags[2]) {
                    GameState.engine.mode = 0;
                    next = 105;
                } else if (GameState.exitRequested) {
                    next = 111;
                } else {
                    GameState.engine.mode = 1;
                    next = 105;
                }
                break;

            case 107:
                // Level loading runs in steps, one per frame, with a progress value
                if (loadState == 0) {
                    GameEngine.cache.clear();
                    loadState = 10;
                } else if (loadState == 10) {
                    GameState.game.loadStep();
                    loadState = 20;
                } else if (loadState >= 20 && loadState < 60) {
                    loadState += 8;
                    GameState.game.loadIncrement();
                } else if (loadState == 60) {
                    GameEngine.cache.clear();
                    SpriteManager sprites = GameState.spriteManager;
                    switch (GameState.engine.mode) {
                        case 0:
                            sprites.setup(50332096);
                            break;
                        case 1:
                            sprites.setup(50332036);
                            break;
                        case 2:
                            sprites.setup(50332051);
                            break;
                        case 3:
                            sprites.setup(50331980);
                            break;
                        case 4:
                            sprites.setup(50331992);
                            break;
                        case 5:
                            sprites.setup(50331917);
                            break;
                    }

                    sprites.nodes = new Node[20];
                    for (int i = 0; i < 20; i++) {
                        sprites.nodes[i] = new Node();
                    }
                    for (int i = 0; i < 20; i++) {
                        sprites.nodes[i].next = sprites.nodes[(i + 1) % 20];
                    }

                    sprites.build();
                    sprites.spare = new Node();

                    sprites.cells = new Cell[sprites.sourceCells.length];
                    for (int i = 0; i < sprites.sourceCells.length; i++) {
                        sprites.cells[i] = new Cell();
                        sprites.cells[i].row = sprites.sourceCells[i].row;
                        sprites.cells[i].col = sprites.sourceCells[i].col;
                    }

                    SpriteManager.visited = new boolean[GameState.game.cellCount];
                    for (int i = 0; i < SpriteManager.visited.length; i++) {
                        SpriteManager.visited[i] = true;
                    }

                    SpriteManager.scrollX = 0;
                    SpriteManager.frameIndex = 0;
                    SpriteManager.dirty = false;
                    SpriteManager.counter = 0;
                    SpriteManager.marks = new byte[GameState.game.cellCount];

                    sprites.pool = new Cell[20];
                    for (int i = 0; i < 20; i++) {
                        sprites.pool[i] = new Cell();
                    }
                    sprites.poolIndex = 0;

                    loadState = 70;
                } else if (loadState == 70) {
                    GameEngine.loadGroup(12, 0);
                    GameState.engine.clearHud2();
                    loadState = 80;
                } else if (loadState == 80) {
                    GameState.engine.finishLoad();
                    loadState = 90;
                } else if (loadState == 90) {
                    GameState.engine.endLevel();
                    loadState = 100;
                } else {
                    loadState = 101;
                    next = MenuManager.updateMenu(deltaMs);
                    break;
                }

                MenuManager.setProgress(loadState);
                break;

            case 108:
                next = 101;
                break;

            case 109:
                next = MenuManager.menuSelect();
                break;

            case 111:
                int choice = MenuManager.menuResult();
                if (choice == 0) {
                    GameState.engine.mode = 0;
                    next = 107;
                } else if (choice == 1) {
                    GameState.engine.mode = 1;
                    next = 105;
                    GameState.exitRequested = false;
                } else if (choice == -2) {
                    next = 18;
                }
                break;
        }

        GameEngine.processInput();
        return next;
    }

    private static void pushCommandAs(int stateId) {
        int saved = GameEngine.gameState;
        GameEngine.gameState = 101;
        GameEngine.pushCommand();
        GameEngine.gameState = saved;
    }

    public static void paintState(Graphics g) {
        if (game == null) {
            return;
        }

        switch (GameEngine.gameState) {
            case 100:
            case 106:
                break;

            case 101:
                GameState.paintStage(g);
                break;

            case 107:
                if (loadState <= 100) {
                    MenuManager.paintProgress(g);
                    int barWidth = (GameEngine.screenWidth * 2) / 3;
                    int barHeight = 11;
                    int barY = GameEngine.screenHeight - barHeight - 7;

                    g.setColor(16777215);
                    g.fillRect(GameEngine.halfScreenWidth - barWidth / 2 - 2, barY - 2, barWidth + 4, barHeight + 4);
                    g.setColor(16756227);
                    int fill = (barWidth * loadState) / 100;
                    g.fillRect(GameEngine.halfScreenWidth - barWidth / 2, barY, fill - 2, barHeight);
                } else {
                    GameEngine.fillScreen(g, 39244);
                }
                MenuManager.paintOverlay(g);
                break;

            case 104:
                GameState.engine.paintMenu2(g);
                break;

            case 105:
                GameState.engine.paintDemo(g);
                break;

            case 109:
                MenuManager.paintMenu(g);
                break;

            case 110:
                MenuManager.paintEnd(g);
                break;

            case 111:
                MenuManager.paintPrompt(g);
                break;
        }
    }
}
