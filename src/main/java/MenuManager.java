import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class MenuManager {

    public static Region[] hitRegions = new Region[60];
    private GameEngine logoImage;
    private static GameEngine startButton;
    private static GameEngine optionsButton;
    // Shared key under which this screen registers its touch regions.
    private static Integer regionOwner = new Integer(0);

    private static int lastScreenWidth;
    private static SequencePlayer loadingSprite;
    private static SequencePlayer frameSprite;
    private GameEngine[] borderTiles;
    private GameEngine cursorImage;
    public int selectedIndex = 0;
    private SequencePlayer healthBar;
    private SequencePlayer highlightBar;
    private SequencePlayer sliderBar;
    private SequencePlayer sideArrow;
    private SequencePlayer indicatorBar;
    private int[] rangeStarts = new int[6];
    private int[] rangeEnds = new int[6];
    private int scrollPosition;
    private String[] levelNames = new String[6];
    private char[][] levelNameChars;
    private char[][] levelNameStarts;
    private char[][] levelNameLengths;
    private int progressValue;
    private SequencePlayer pointerSprite;
    private int[][] slotPositions = new int[8][2];
    private int[] maxProgress = new int[8];
    private int[] currentProgress = new int[8];
    private static SequencePlayer sliderSprite;
    private static int sliderValue;
    private GameEngine slotBackground;
    private GameEngine selectorImage;
    private GameEngine[] itemIcons;
    // For each slot: [0] = shown position, [1] = hidden position, each as (x, y).
    private short[][][] slotPoints = new short[8][2][2];
    private short[] slotOrder = new short[8];
    private short[][] slotCurrentPos = new short[8][2];
    private int swayX;
    private int swayY;
    private int swayStep;
    public boolean slotsSettled;
    private int panelTargetY;
    private boolean panelShown;
    public boolean panelSettled;
    private int anchorFlags = 40;
    private int panelUnits = 3;
    private int panelY = GameEngine.screenHeight + (panelUnits << 5);
    private int scrollOffset = panelUnits << 5;
    private String[] labelTexts = new String[8];
    private char[][] labelChars;
    private char[][] labelStarts;
    private char[][] labelLengths;
    private SequencePlayer directionSprite;
    private GameEngine cornerImage;
    private int randomTimer;
    private GameEngine cursorIcon;
    private GameEngine listBackground;
    private static GameEngine overlayImage;
    private static GameEngine abortImage = null;
    public static int screenState;
    public static SequencePlayer scrollBar;
    public static int scrollAmount;
    public static boolean scrollActive;
    public static int menuResult;
    private static int animTick;
    public static boolean showingSplash;
    public static int visibleItemCount;
    public static int firstVisibleIndex;
    private static Object[] itemNames;
    public static boolean listLocked;
    private static int optionRowHeight;
    private static Object[] menuLabels;
    private static int settingsRowHeight;
    private char[] helpChars;
    private char[] helpStarts;
    private char[] helpLengths;
    private char[] moreGamesChars;
    private char[] moreGamesStarts;
    private char[] moreGamesLengths;
    public static int textScrollY;
    private char[] creditsChars;
    private char[] creditsStarts;
    private char[] creditsLengths;
    public static int menuSelection;
    public static boolean nextLevelChosen;
    private static int afterLevelRowHeight;
    private static char[] headingChars;
    private static char[] headingStarts;
    private static char[] headingLengths;
    private static String lowerButtonLabel;
    private static String upperButtonLabel;
    private static int lowerButtonY;
    private static int upperButtonY;
    private static int dialogSize;
    private static int dialogX;
    private static int dialogY;
    private static int buttonWidth;
    private static char[] promptChars;
    private static char[] promptStarts;
    private static char[] promptLengths;
    private static int resultCode = 0;
    public static boolean toggleState;
    public static boolean suspendOverlayVisible;

    public static void initLoadingScreen() {
        GameEngine.loadGroup(11, 0);
        loadingSprite = new SequencePlayer();
        loadingSprite.setAnimation(11);
        loadingSprite.setLooping(false);
        loadingSprite.setSequence(0);
    }

    public static void paintLoadingScreen(Graphics graphics) {
        GameEngine.fillScreen(graphics, 0x994C);
        loadingSprite.paintAt(graphics, GameEngine.halfScreenWidth, GameEngine.halfScreenHeight + GameEngine.halfScreenHeight / 2);
    }

    public static void setLoadingProgress(int p) {
        loadingSprite.restart();
        loadingSprite.advance(p * loadingSprite.getDuration() / 100);
    }

    public static void refreshHitRegions() {
        GameEngine.unregisterButtons(regionOwner);
        GameEngine.registerButtons(regionOwner, hitRegions);
        GameEngine.reactivateButtons(regionOwner);
    }

    public final void updateMap(int dt) {
        if (lastScreenWidth != GameEngine.screenWidth) {
            lastScreenWidth = GameEngine.screenWidth;
            resetSway();
            hitRegions[57] = Region.create(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
            refreshHitRegions();
        }
        if (!SpriteManager.running) {
            randomTimer -= dt;
            if (randomTimer <= 0) {
                randomTimer = GameEngine.randomInRange(5000, 16000);
            }
        }
        if (!SpriteManager.running && GameState.mode == GameState.MODE_MAP && GameState.fadeComplete) {
            boolean settled = true;
            for (int i = 0; i < GameState.world.nodeCount; i++) {
                if (slotCurrentPos[i][0] < slotPoints[slotOrder[i]][0][0]) {
                    slotCurrentPos[i][0] += 20;
                    if (slotCurrentPos[i][0] > slotPoints[slotOrder[i]][0][0]) {
                        slotCurrentPos[i][0] = slotPoints[slotOrder[i]][0][0];
                    }
                    settled = false;
                }
                if (slotCurrentPos[i][0] > slotPoints[slotOrder[i]][0][0]) {
                    slotCurrentPos[i][0] -= 20;
                    if (slotCurrentPos[i][0] < slotPoints[slotOrder[i]][0][0]) {
                        slotCurrentPos[i][0] = slotPoints[slotOrder[i]][0][0];
                    }
                    settled = false;
                }
            }

            slotsSettled = settled;
            if (swayX >= 8 || swayX <= 5) {
                swayStep = -swayStep;
            }
            swayX += swayStep;
            swayY += swayStep;
        } else {
            slotsSettled = false;
            for (int j = 0; j < GameState.world.nodeCount; j++) {
                if (slotCurrentPos[j][0] > slotPoints[slotOrder[j]][1][0]) {
                    slotCurrentPos[j][0] -= 20;
                    if (slotCurrentPos[j][0] < slotPoints[slotOrder[j]][1][0]) {
                        slotCurrentPos[j][0] = slotPoints[slotOrder[j]][1][0];
                    }
                }
                if (slotCurrentPos[j][0] < slotPoints[slotOrder[j]][1][0]) {
                    slotCurrentPos[j][0] += 20;
                    if (slotCurrentPos[j][0] > slotPoints[slotOrder[j]][1][0]) {
                        slotCurrentPos[j][0] = slotPoints[slotOrder[j]][1][0];
                    }
                }
            }

        }
        if (GameState.mode == GameState.MODE_MAP) {
            if (sliderValue > 0) {
                sliderValue -= dt;
                if (sliderValue < 0) {
                    sliderValue = 0;
                }
            }
        } else if (GameState.mode == 0) {
            if (sliderValue < sliderSprite.getDuration()) {
                sliderValue += dt;
                if (sliderValue > sliderSprite.getDuration()) {
                    sliderValue = sliderSprite.getDuration();
                }
            }
        }
        sliderSprite.restart();
        sliderSprite.advance(sliderValue);
        if (!GameState.inTraining && !SpriteManager.running && GameState.mode == GameState.MODE_MAP && slotsSettled) {
            if (GameEngine.isKeyPressed(GameEngine.KEY_UP)) {
                SpriteManager.section = (SpriteManager.section - 1 + itemIcons.length) % itemIcons.length;
                scrollOffset = 0;
                setArrowFrame(SpriteManager.sectionReady[SpriteManager.section]);
            } else if (GameEngine.isKeyPressed(GameEngine.KEY_DOWN)) {
                SpriteManager.section = (SpriteManager.section + 1) % itemIcons.length;
                scrollOffset = 0;
                setArrowFrame(SpriteManager.sectionReady[SpriteManager.section]);
            } else if (GameEngine.isKeyPressed(GameEngine.KEY_LEFT)) {
                if (GameState.world.nodeCount == 6 || GameState.world.nodeCount == 8) {
                    SpriteManager.section = (SpriteManager.section + GameState.world.nodeCount / 2) % GameState.world.nodeCount;
                    scrollOffset = 0;
                    setArrowFrame(SpriteManager.sectionReady[SpriteManager.section]);
                }
            } else if (GameEngine.isKeyPressed(GameEngine.KEY_RIGHT)) {
                if (GameState.world.nodeCount == 6 || GameState.world.nodeCount == 8) {
                    SpriteManager.section = (SpriteManager.section - GameState.world.nodeCount / 2 + GameState.world.nodeCount) % GameState.world.nodeCount;
                    scrollOffset = 0;
                    setArrowFrame(SpriteManager.sectionReady[SpriteManager.section]);
                }
            } else if ((GameEngine.isKeyPressed(GameEngine.KEY_FIRE) || GameEngine.isKeyPressed(GameEngine.KEY_NUM5)) && GameState.world.allUnitsDone() && GameState.fadeComplete && GameState.script.playSection(true)) {
                setPanelVisible(false);
                SoundBase.play(184549780);
                SoundBase.stop(184549780);
            }
        }
        if (panelShown) {
            directionSprite.advance(dt);
            if (panelSettled) {
                if (GameEngine.isKeyDown(GameEngine.KEY_UP)) {
                    scrollUp();
                } else if (GameEngine.isKeyDown(GameEngine.KEY_DOWN)) {
                    scrollDown();
                }
            }
        }
    }

    public final void paintMap(Graphics graphics) {
        if (panelShown && GameState.fadeComplete) {
            if (panelY > panelTargetY) {
                panelY -= 20;
                if (panelY < panelTargetY) {
                    panelY = panelTargetY;
                }
            } else {
                panelSettled = true;
            }
            paintTextBox(graphics, GameEngine.halfScreenWidth, panelY, 7, 3);
        } else {
            panelSettled = false;
            if (panelY < panelTargetY) {
                panelY += 20;
                if (panelY > panelTargetY) {
                    panelY = panelTargetY;
                }
                paintTextBox(graphics, GameEngine.halfScreenWidth, panelY, 7, 3);
            }
        }
        for (int i = 0; i < GameState.world.nodeCount; i++) {
            slotBackground.drawCentered(graphics, slotCurrentPos[i][0], slotCurrentPos[i][1]);
            if (SpriteManager.sectionReady[i]) {
                itemIcons[i].drawCentered(graphics, slotCurrentPos[i][0], slotCurrentPos[i][1]);
            }
        }

        selectorImage.drawFrame(graphics, slotCurrentPos[SpriteManager.section][0] - swayX, slotCurrentPos[SpriteManager.section][1] - swayY, 40, Sprite.TRANS_ROT180);
        selectorImage.drawFrame(graphics, slotCurrentPos[SpriteManager.section][0] + swayX, slotCurrentPos[SpriteManager.section][1] - swayY, 36, Sprite.TRANS_MIRROR_ROT180);
        selectorImage.drawFrame(graphics, slotCurrentPos[SpriteManager.section][0] - swayX, slotCurrentPos[SpriteManager.section][1] + swayY, 24, Sprite.TRANS_MIRROR);
        selectorImage.drawFrame(graphics, slotCurrentPos[SpriteManager.section][0] + swayX, slotCurrentPos[SpriteManager.section][1] + swayY, 20, Sprite.TRANS_NONE);
        if (GameState.mode == GameState.MODE_MAP || GameState.mode == 0) {
            sliderSprite.paintAt(graphics, GameEngine.halfScreenWidth, 0);
        }
        if (!SpriteManager.running) {
            if (!GameEngine.softkeyReversed) {
                logoImage.drawFrame(graphics, GameEngine.screenWidth, GameEngine.screenHeight, 40, Sprite.TRANS_NONE);
            } else {
                logoImage.drawFrame(graphics, 0, GameEngine.screenHeight, 36, Sprite.TRANS_NONE);
            }
        }
    }

    private GameEngine backIcon;
    private GameEngine scrollArrow;
    private static GameEngine splashImage;
    private int textX;
    private int textY;
    private int textWidth;
    private int textHeight;
    /**
     * Current loading stage for the menu graphics.
     */
    public static int loadStep;

    public static void initBasics() {
        GameEngine.loadTileTable();
        GameState.hud = new BitmapFont(144116313407619338L);
        startButton = new GameEngine(GameEngine.loadBytes(33554877), 1);
        hitRegions[16] = Region.create(0, GameEngine.screenHeight - startButton.height(), startButton.width(), startButton.height());
        hitRegions[57] = Region.create(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
        refreshHitRegions();
    }

    public final int loadMenuStep() {
        if (loadStep == 0) {
            loadStep = 10;
            return 10;
        } else if (loadStep == 10) {
            GameEngine.loadGroup(8, 0);
            frameSprite = new SequencePlayer();
            frameSprite.setAnimation(8);
            frameSprite.setLooping(false);
            loadStep = 20;
        } else if (loadStep == 20) {
            loadStep = 30;
        } else if (loadStep == 30) {
            borderTiles = new GameEngine[9];
            borderTiles[0] = new GameEngine(GameEngine.loadResource(33554720));
            borderTiles[1] = new GameEngine(GameEngine.loadResource(33554741));
            borderTiles[2] = new GameEngine(GameEngine.loadResource(33554768));
            borderTiles[3] = new GameEngine(GameEngine.loadResource(33554806));
            borderTiles[4] = new GameEngine(GameEngine.loadResource(33554803));
            borderTiles[5] = new GameEngine(GameEngine.loadResource(33554819));
            borderTiles[6] = new GameEngine(GameEngine.loadResource(33554842));
            borderTiles[7] = new GameEngine(GameEngine.loadResource(33554868));
            borderTiles[8] = new GameEngine(GameEngine.loadResource(33554898));
            cursorImage = new GameEngine(GameEngine.loadResource(33554823));
            backIcon = new GameEngine(GameEngine.loadResource(33554725));
            new GameEngine(GameEngine.loadResource(33554796));
            char[][] wrapped = GameState.hud.wrap(GameEngine.getString(570360206), GameEngine.screenWidth * 3 >> 2);
            helpChars = wrapped[0];
            helpStarts = wrapped[1];
            helpLengths = wrapped[2];

            if (GameEngine.wapType.equals("non-push")) {
                wrapped = GameState.hud.wrap(GameEngine.wapText, GameEngine.screenWidth * 3 >> 2);
                moreGamesChars = wrapped[0];
                moreGamesStarts = wrapped[1];
                moreGamesLengths = wrapped[2];
            }
            loadStep = 40;
        } else if (loadStep == 40) {
            optionsButton = new GameEngine(GameEngine.loadBytes(33554728), 1);
            scrollArrow = new GameEngine(GameEngine.loadBytes(33554810), 9);
            hitRegions[16] = Region.create(0, GameEngine.screenHeight - startButton.height(), startButton.width(), startButton.height());
            hitRegions[28] = Region.create(GameEngine.screenWidth - startButton.width(), GameEngine.screenHeight - startButton.height(), startButton.width(), startButton.height());
            refreshHitRegions();
            loadStep = 50;
            showingSplash = true;
            splashImage = new GameEngine(GameEngine.loadBytes(33554755), 1);
            abortImage = new GameEngine(GameEngine.loadBytes(587137331), 1);
        }
        return loadStep;
    }

    public static void paintBackground(Graphics graphics) {
        GameEngine.fillScreen(graphics, 0x118A4D);
        frameSprite.setSequence(0);
        frameSprite.paintAt(graphics, GameEngine.halfScreenWidth, 0);
        frameSprite.setSequence(1);
        frameSprite.paintAt(graphics, GameEngine.halfScreenWidth, GameEngine.screenHeight);
    }

    public static void paintStartButton(Graphics graphics) {
        if (!GameEngine.softkeyReversed) {
            startButton.drawFrame(graphics, 0, GameEngine.screenHeight, 36, Sprite.TRANS_NONE);
        } else {
            startButton.drawFrame(graphics, GameEngine.screenWidth, GameEngine.screenHeight, 40, Sprite.TRANS_NONE);
        }
    }

    public static void paintOptionsButton(Graphics graphics) {
        if (!GameEngine.softkeyReversed) {
            optionsButton.drawFrame(graphics, GameEngine.screenWidth, GameEngine.screenHeight, 40, Sprite.TRANS_NONE);
        } else {
            optionsButton.drawFrame(graphics, 0, GameEngine.screenHeight, 36, Sprite.TRANS_NONE);
        }
    }

    private int calcSlotWidth() {
        return 7 * borderTiles[0].width() - 40;
    }

    private int calcTextBoxHeight() {
        return 3 * borderTiles[0].height() - 28;
    }

    public final void releaseLevelSelect() {
        healthBar = null;
        highlightBar = null;
        sliderBar = null;
        sideArrow = null;
        indicatorBar = null;
        levelNameChars = null;
        levelNameStarts = null;
        levelNameLengths = null;
    }

    public final void resetLevelSelect() {
        scrollPosition = rangeStarts[selectedIndex];
        indicatorBar.restart();
        healthBar.restart();
        GameEngine.showCommands(3);
    }

    public final void loadLevelSelectStep() {
        if (screenState == 20) {
            healthBar = new SequencePlayer();
            healthBar.setAnimation(13);
            healthBar.setLooping(false);
            healthBar.setSequence(1);
            highlightBar = new SequencePlayer();
            highlightBar.setAnimation(13);
            highlightBar.setLooping(true);
            highlightBar.setSequence(2);
            screenState = 25;
            return;
        }
        if (screenState == 25) {
            sliderBar = new SequencePlayer();
            sliderBar.setAnimation(13);
            sliderBar.setLooping(false);
            sliderBar.setSequence(5);
            sideArrow = new SequencePlayer();
            sideArrow.setAnimation(13);
            sideArrow.setLooping(true);
            sideArrow.setSequence(6);
            screenState = 30;
            return;
        }
        if (screenState == 30) {
            indicatorBar = new SequencePlayer();
            indicatorBar.setAnimation(13);
            indicatorBar.setLooping(false);
            indicatorBar.setSequence(3);
            int rangeLength = healthBar.getDuration() / 6;
            int start = 0;
            for (int i = 0; i < 6; i++) {
                rangeStarts[i] = start;
                rangeEnds[i] = (rangeStarts[i] + rangeLength) - 1;
                start += rangeLength;
            }

            scrollPosition = rangeStarts[selectedIndex];
            screenState = 35;
            return;
        }
        if (screenState == 35) {
            levelNames[0] = GameEngine.getString(570360225);
            levelNames[1] = GameEngine.getString(570360166);
            levelNames[2] = GameEngine.getString(570360157);
            levelNames[3] = GameEngine.getString(570360142);
            levelNames[4] = GameEngine.getString(570360080);
            levelNames[5] = GameEngine.getString(570360071);
            if (GameEngine.featureFlags[2] && GameEngine.demoGameLimit != 0) {
                for (int i = GameEngine.demoGameLimit; i < 6; i++) {
                    levelNames[i] = GameEngine.demoUnavailableText;
                }

            }
            levelNameChars = new char[6][];
            levelNameStarts = new char[6][];
            levelNameLengths = new char[6][];
            for (int i = 0; i < 6; i++) {
                char[][] wrapped = GameState.hud.wrap(levelNames[i], 150);
                levelNameChars[i] = wrapped[0];
                levelNameStarts[i] = wrapped[1];
                levelNameLengths[i] = wrapped[2];
            }

            screenState = 40;
            return;
        }
        if (screenState == 40) {
            progressValue = 0;
            hitRegions[12] = Region.create(GameEngine.halfScreenWidth / 4 - 10, GameEngine.halfScreenHeight - 10, 20, 20);
            hitRegions[13] = Region.create(GameEngine.screenWidth - GameEngine.halfScreenWidth / 4 - 10, GameEngine.halfScreenHeight - 10, 20, 20);
            hitRegions[14] = Region.create(GameEngine.halfScreenWidth / 4 - 10, (GameEngine.halfScreenHeight * 2) / 3 - 10, 20, 20);
            hitRegions[15] = Region.create(GameEngine.screenWidth - GameEngine.halfScreenWidth / 4 - 10, (GameEngine.halfScreenHeight * 2) / 3 - 10, 20, 20);
            refreshHitRegions();
            screenState = 45;
        }
    }

    public final void selectPreviousLevel() {
        selectedIndex = (selectedIndex - 1 + 6) % 6;
        scrollPosition = rangeStarts[selectedIndex];
        progressValue = 0;
        indicatorBar.restart();
    }

    public final void selectNextLevel() {
        selectedIndex = (selectedIndex + 1) % 6;
        scrollPosition = rangeStarts[selectedIndex];
        progressValue = 0;
        indicatorBar.restart();
    }

    public final int updateLevelSelect(int dt) {
        boolean left = GameEngine.isKeyPressed(GameEngine.KEY_LEFT);
        boolean right = GameEngine.isKeyPressed(GameEngine.KEY_RIGHT);
        if (left) {
            selectPreviousLevel();
        } else if (right) {
            selectNextLevel();
        }
        boolean back = GameEngine.isKeyPressed(GameEngine.KEY_NEGATIVE);
        boolean play = GameEngine.isKeyPressed(GameEngine.KEY_POSITIVE);
        int next = 0;
        if (back) {
            next = GameEngine.STATE_MAIN_MENU;
        } else if (play) {
            if (!GameEngine.featureFlags[2] || GameEngine.demoGameLimit == 0 || selectedIndex < GameEngine.demoGameLimit) {
                next = 107;

            }
        }
        if (scrollPosition < rangeEnds[selectedIndex]) {
            scrollPosition += 100;
            if (scrollPosition > rangeEnds[selectedIndex]) {
                scrollPosition = rangeEnds[selectedIndex];
            }
        }
        highlightBar.advance(dt);
        if (progressValue < sliderBar.getDuration()) {
            progressValue += sliderBar.getDuration() / 15;
            if (progressValue > sliderBar.getDuration()) {
                progressValue = sliderBar.getDuration();
            }
        }
        sliderBar.restart();
        sliderBar.advance(progressValue);
        indicatorBar.advance(dt);
        sideArrow.advance(dt);
        return next;
    }

    public final void paintLevelSelect(Graphics graphics) {
        paintBackground(graphics);
        int[] nodeCounts = {
            0, 4, 6, 6, 6, 8
        };
        int maxScore = nodeCounts[selectedIndex] * 5;
        byte best = GameState.bestScores[selectedIndex];
        String score = "" + best + "/" + maxScore;
        if (GameEngine.screenHeight >= GameEngine.screenWidth) {
            healthBar.restart();
            healthBar.advance(scrollPosition);
            healthBar.paintAt(graphics, GameEngine.halfScreenWidth, GameEngine.halfScreenHeight);
            highlightBar.paintAt(graphics, GameEngine.halfScreenWidth, GameEngine.halfScreenHeight);
            sideArrow.setFlags(Sprite.TRANS_NONE);
            sideArrow.paintAt(graphics, GameEngine.halfScreenWidth / 4, GameEngine.halfScreenHeight);
            sideArrow.setFlags(Sprite.TRANS_MIRROR);
            sideArrow.paintAt(graphics, GameEngine.screenWidth - GameEngine.halfScreenWidth / 4, GameEngine.halfScreenHeight);
            sliderBar.paintAt(graphics, GameEngine.halfScreenWidth, GameEngine.halfScreenHeight + (GameEngine.halfScreenHeight * 2) / 3);
            if (progressValue >= sliderBar.getDuration() / 2) {
                int offsetY = 0;
                if (levelNameStarts[selectedIndex].length > 1) {
                    offsetY -= GameState.hud.lineHeight() / 2;
                }

                for (int j = 0; j < levelNameStarts[selectedIndex].length; j++) {
                    GameState.hud.drawGlyphs(graphics, levelNameChars[selectedIndex], levelNameStarts[selectedIndex][j], levelNameLengths[selectedIndex][j], GameEngine.halfScreenWidth, (GameEngine.halfScreenHeight + (GameEngine.halfScreenHeight * 2) / 3 + offsetY + j * GameState.overlay.lineHeight()), 0, 0, GameEngine.screenWidth, GameEngine.screenHeight, 3);
                }

            }
            if (selectedIndex > 0) {
                GameState.hud.drawString(graphics, score, GameEngine.halfScreenWidth + 30, GameEngine.halfScreenHeight + (12 * (GameEngine.halfScreenHeight / 3)) / 11 - (GameState.hud.lineHeight() >> 1), 24);
                indicatorBar.paintAt(graphics, ((GameEngine.halfScreenWidth * 2) / 3 + 10), GameEngine.halfScreenHeight + (12 * (GameEngine.halfScreenHeight / 3)) / 11);
            }
        } else {
            healthBar.restart();
            healthBar.advance(scrollPosition);
            healthBar.paintAt(graphics, GameEngine.halfScreenWidth, (GameEngine.halfScreenHeight * 2) / 3);
            sliderBar.paintAt(graphics, GameEngine.halfScreenWidth, GameEngine.halfScreenHeight + GameEngine.halfScreenHeight / 2);
            if (progressValue >= sliderBar.getDuration() / 2) {
                int offsetY = 0;
                if (levelNameStarts[selectedIndex].length > 1) {
                    offsetY -= GameState.hud.lineHeight() / 2;
                }
                for (int j = 0; j < levelNameStarts[selectedIndex].length; j++) {
                    GameState.overlay.drawGlyphs(graphics, levelNameChars[selectedIndex], levelNameStarts[selectedIndex][j], levelNameLengths[selectedIndex][j], GameEngine.halfScreenWidth, ((1 + 1 * GameEngine.halfScreenHeight) + GameEngine.halfScreenHeight / 2 + offsetY + j * GameState.overlay.lineHeight()), 0, 0, GameEngine.screenWidth, GameEngine.screenHeight, 3);
                }

            }
            sideArrow.setFlags(Sprite.TRANS_NONE);
            sideArrow.paintAt(graphics, GameEngine.halfScreenWidth / 4, (GameEngine.halfScreenHeight * 2) / 3);
            sideArrow.setFlags(Sprite.TRANS_MIRROR);
            sideArrow.paintAt(graphics, GameEngine.screenWidth - GameEngine.halfScreenWidth / 4, (GameEngine.halfScreenHeight * 2) / 3);
            if (selectedIndex > 0) {
                GameState.hud.drawString(graphics, score, GameEngine.halfScreenWidth + (((GameEngine.halfScreenWidth / 3) * 99) / 100) + 30, GameEngine.halfScreenHeight - (GameState.hud.lineHeight() >> 1), 24);
                indicatorBar.paintAt(graphics, (GameEngine.halfScreenWidth * 3) / 4, GameEngine.halfScreenHeight);
            }
        }
        paintStartButton(graphics);
        paintOptionsButton(graphics);
    }

    public final void releaseResults() {
        pointerSprite = null;
    }

    public final void initResults() {
        pointerSprite = new SequencePlayer();
        pointerSprite.setAnimation(12);
        pointerSprite.setSequence(4);
        pointerSprite.setLooping(false);
    }

    public final void computeResults() {
        int total = 0;
        for (int j = 0; j < GameState.world.nodeCount; j++) {
            maxProgress[j] = (pointerSprite.getDuration() * SpriteManager.scores[j]) / 5;
            currentProgress[j] = 0;
            total += SpriteManager.scores[j];
        }

        pointerSprite.restart();
        if (total > GameState.bestScores[selectedIndex]) {
            GameState.bestScores[selectedIndex] = (byte) total;
        }
        GameState.saveProgress();
    }

    public final void paintResults(Graphics graphics) {
        paintBackground(graphics);
        switch (GameState.world.nodeCount) {
            default:
                break;

            case 3:
                slotPositions[0][0] = GameEngine.halfScreenWidth;
                slotPositions[0][1] = 0 + GameEngine.halfScreenHeight / 2;
                slotPositions[1][0] = GameEngine.halfScreenWidth / 2;
                slotPositions[1][1] = 0 + GameEngine.halfScreenHeight;
                slotPositions[2][0] = GameEngine.halfScreenWidth + GameEngine.halfScreenWidth / 2;
                slotPositions[2][1] = 0 + GameEngine.halfScreenHeight;
                break;

            case 4:
                slotPositions[0][0] = GameEngine.halfScreenWidth;
                slotPositions[0][1] = 0 + GameEngine.halfScreenHeight / 2;
                slotPositions[1][0] = GameEngine.halfScreenWidth / 2;
                slotPositions[1][1] = 0 + GameEngine.halfScreenHeight;
                slotPositions[2][0] = GameEngine.halfScreenWidth + GameEngine.halfScreenWidth / 2;
                slotPositions[2][1] = 0 + GameEngine.halfScreenHeight;
                slotPositions[3][0] = GameEngine.halfScreenWidth;
                slotPositions[3][1] = 0 + GameEngine.halfScreenHeight + GameEngine.halfScreenHeight / 2;
                break;

            case 6:
                if (GameEngine.screenWidth < GameEngine.screenHeight) {
                    slotPositions[0][0] = GameEngine.halfScreenWidth / 2;
                    slotPositions[0][1] = 0 + GameEngine.halfScreenHeight / 2;
                    slotPositions[1][0] = GameEngine.halfScreenWidth / 2;
                    slotPositions[1][1] = 0 + GameEngine.halfScreenHeight;
                    slotPositions[2][0] = GameEngine.halfScreenWidth / 2;
                    slotPositions[2][1] = 0 + GameEngine.halfScreenHeight + GameEngine.halfScreenHeight / 2;
                    slotPositions[3][0] = GameEngine.halfScreenWidth + GameEngine.halfScreenWidth / 2;
                    slotPositions[3][1] = 0 + GameEngine.halfScreenHeight / 2;
                    slotPositions[4][0] = GameEngine.halfScreenWidth + GameEngine.halfScreenWidth / 2;
                    slotPositions[4][1] = 0 + GameEngine.halfScreenHeight;
                    slotPositions[5][0] = GameEngine.halfScreenWidth + GameEngine.halfScreenWidth / 2;
                    slotPositions[5][1] = 0 + GameEngine.halfScreenHeight + GameEngine.halfScreenHeight / 2;
                } else {
                    slotPositions[0][0] = GameEngine.halfScreenWidth / 2;
                    slotPositions[0][1] = GameEngine.halfScreenHeight / 2;
                    slotPositions[1][0] = GameEngine.halfScreenWidth;
                    slotPositions[1][1] = GameEngine.halfScreenHeight / 2;
                    slotPositions[2][0] = GameEngine.halfScreenWidth / 2 + GameEngine.halfScreenWidth;
                    slotPositions[2][1] = GameEngine.halfScreenHeight / 2;
                    slotPositions[3][0] = GameEngine.halfScreenWidth / 2;
                    slotPositions[3][1] = GameEngine.halfScreenHeight + GameEngine.halfScreenHeight / 2;
                    slotPositions[4][0] = GameEngine.halfScreenWidth;
                    slotPositions[4][1] = GameEngine.halfScreenHeight + GameEngine.halfScreenHeight / 2;
                    slotPositions[5][0] = GameEngine.halfScreenWidth + GameEngine.halfScreenWidth / 2;
                    slotPositions[5][1] = GameEngine.halfScreenHeight + GameEngine.halfScreenHeight / 2;
                }
                break;

            case 8:
                if (GameEngine.screenWidth < GameEngine.screenHeight) {
                    int rowHeight = GameEngine.screenHeight / 5;
                    int leftX = GameEngine.halfScreenWidth / 2;
                    int rightX = GameEngine.halfScreenWidth + GameEngine.halfScreenWidth / 2;
                    slotPositions[0][0] = leftX;
                    slotPositions[0][1] = rowHeight;
                    slotPositions[1][0] = leftX;
                    slotPositions[1][1] = 0 + (rowHeight << 1);
                    slotPositions[2][0] = leftX;
                    slotPositions[2][1] = 0 + rowHeight * 3;
                    slotPositions[3][0] = leftX;
                    slotPositions[3][1] = 0 + (rowHeight << 2);
                    slotPositions[4][0] = rightX;
                    slotPositions[4][1] = rowHeight;
                    slotPositions[5][0] = rightX;
                    slotPositions[5][1] = 0 + (rowHeight << 1);
                    slotPositions[6][0] = rightX;
                    slotPositions[6][1] = 0 + rowHeight * 3;
                    slotPositions[7][0] = rightX;
                    slotPositions[7][1] = 0 + (rowHeight << 2);
                } else {
                    int columnWidth = GameEngine.screenWidth / 5;
                    int topY = GameEngine.halfScreenHeight / 2;
                    int bottomY = GameEngine.halfScreenHeight + GameEngine.halfScreenHeight / 2;
                    slotPositions[0][0] = columnWidth;
                    slotPositions[0][1] = topY;
                    slotPositions[1][0] = columnWidth << 1;
                    slotPositions[1][1] = topY;
                    slotPositions[2][0] = columnWidth * 3;
                    slotPositions[2][1] = topY;
                    slotPositions[3][0] = columnWidth << 2;
                    slotPositions[3][1] = topY;
                    slotPositions[4][0] = columnWidth;
                    slotPositions[4][1] = bottomY;
                    slotPositions[5][0] = columnWidth << 1;
                    slotPositions[5][1] = bottomY;
                    slotPositions[6][0] = columnWidth * 3;
                    slotPositions[6][1] = bottomY;
                    slotPositions[7][0] = columnWidth << 2;
                    slotPositions[7][1] = bottomY;
                }
                break;
        }
        for (int i = 0; i < GameState.world.nodeCount; i++) {
            slotBackground.drawCentered(graphics, slotPositions[i][0], slotPositions[i][1]);
            itemIcons[i].drawCentered(graphics, slotPositions[i][0], slotPositions[i][1]);
            pointerSprite.restart();
            if (GameState.fadeComplete) {
                pointerSprite.advance(currentProgress[i]);
            }
            pointerSprite.paintAt(graphics, slotPositions[i][0], slotPositions[i][1] + (slotBackground.height() << 2) / 5);
        }

        paintStartButton(graphics);
    }

    public final int updateResults() {
        for (int i = 0; i < GameState.world.nodeCount; i++) {
            if (GameState.fadeComplete && currentProgress[i] < maxProgress[i]) {
                currentProgress[i] += 100;
                if (currentProgress[i] > maxProgress[i]) {
                    currentProgress[i] = maxProgress[i];
                }
            }
        }

        if (GameEngine.isKeyPressed(GameEngine.KEY_POSITIVE)) {
            return 109;
        } else {
            return 0;
        }
    }

    public final void releaseMap() {
        slotBackground = null;
        selectorImage = null;
        itemIcons = null;
        labelChars = null;
        labelStarts = null;
        labelLengths = null;
        directionSprite = null;
        cornerImage = null;
        sliderSprite = null;
        for (int i = 0; i < 8; i++) {
            hitRegions[i] = null;
        }

        hitRegions[18] = null;
        hitRegions[19] = null;
        hitRegions[20] = null;
        hitRegions[21] = null;
        hitRegions[22] = null;
    }

    public static void setSliderMode(int mode, boolean reset) {
        if (mode == 1) {
            sliderValue = sliderSprite.getDuration();
            if (reset) {
                sliderValue = 0;
            }
        } else if (mode == 0) {
            sliderValue = 0;
            if (reset) {
                sliderValue = sliderSprite.getDuration();
            }
        }
    }

    public final void loadMap() {
        slotBackground = new GameEngine(GameEngine.loadResource(33554779));
        selectorImage = new GameEngine(GameEngine.loadResource(33554854), 15);
        itemIcons = new GameEngine[GameState.world.nodeCount];
        for (int i = 0; i < GameState.world.nodeCount; i++) {
            itemIcons[i] = new GameEngine(GameEngine.loadBytes(LevelMap.resourceIdFor(GameState.world.nodeNames[i])), 1);
            GameState.world.nodeNames[i] = null;
        }

        sliderSprite = new SequencePlayer();
        sliderSprite.setAnimation(12);
        sliderSprite.setLooping(false);
        sliderSprite.setSequence(6);
        hitRegions[22] = Region.create(GameEngine.halfScreenWidth - 20, 0, 40, 40);
        cornerImage = new GameEngine(GameEngine.loadResource(33554829), 1);
        int centerX = GameEngine.screenWidth / 2;
        int centerY = GameEngine.screenHeight / 2;
        int halfWidth = cornerImage.width() / 2;
        int halfHeight = cornerImage.height() / 2;
        hitRegions[18] = Region.create(centerX - halfWidth, centerY / 3 - halfHeight, halfWidth << 1, halfHeight << 1);
        hitRegions[19] = Region.create(centerX - halfWidth, (centerY << 1) - centerY / 3 - halfHeight, halfWidth << 1, halfHeight << 1);
        hitRegions[20] = Region.create(centerX / 3 - halfWidth, centerY - halfHeight, halfWidth << 1, halfHeight << 1);
        hitRegions[21] = Region.create((centerX << 1) - centerX / 3 - halfWidth, centerY - halfHeight, halfWidth << 1, halfHeight << 1);
        for (int i = 0; i < 4; i++) {
            slotPoints[i][0][0] = 25;
            slotPoints[i][0][1] = (short) (30 + i * (2 + slotBackground.height()));
            slotPoints[i][1][0] = (short) (slotPoints[i][0][0] - 75);
            slotPoints[i][1][1] = slotPoints[i][0][1];
        }

        for (int i = 4; i < 8; i++) {
            slotPoints[i][0][0] = (short) (GameEngine.screenWidth - 25);
            slotPoints[i][0][1] = (short) (30 + (i - 4) * (2 + slotBackground.height()));
            slotPoints[i][1][0] = (short) (slotPoints[i][0][0] + 75);
            slotPoints[i][1][1] = slotPoints[i][0][1];
        }

        directionSprite = new SequencePlayer();
        directionSprite.setAnimation(12);
        directionSprite.setLooping(false);
        switch (selectedIndex) {
            default:
                break;

            case 0:
                labelTexts[0] = GameEngine.getString(570360159);
                labelTexts[1] = GameEngine.getString(570360106);
                labelTexts[2] = GameEngine.getString(570360247);
                GameState.trainingTexts[0] = GameEngine.getString(570360168);
                GameState.trainingTexts[1] = GameEngine.getString(570360148);
                GameState.trainingTexts[2] = GameEngine.getString(570360217);
                GameState.trainingTexts[3] = GameEngine.getString(570360197);
                GameState.trainingTexts[4] = GameEngine.getString(570360272);
                GameState.trainingTexts[5] = GameEngine.getString(570360246);
                GameState.trainingTexts[6] = GameEngine.getString(570360122);
                for (int i = 0; i < 7; i++) {
                    char[][] wrapped = GameState.hud.wrap(GameState.trainingTexts[i], calcSlotWidth());
                    GameState.trainingChars[i] = wrapped[0];
                    GameState.trainingLineStarts[i] = wrapped[1];
                    GameState.trainingLineLengths[i] = wrapped[2];
                }

                break;

            case 1:
                labelTexts[0] = GameEngine.getString(570360146);
                labelTexts[1] = GameEngine.getString(570360215);
                labelTexts[2] = GameEngine.getString(570360266);
                labelTexts[3] = GameEngine.getString(570360267);
                break;

            case 2:
                labelTexts[0] = GameEngine.getString(570360149);
                labelTexts[1] = GameEngine.getString(570360151);
                labelTexts[2] = GameEngine.getString(570360207);
                labelTexts[3] = GameEngine.getString(570360165);
                labelTexts[4] = GameEngine.getString(570360183);
                labelTexts[5] = GameEngine.getString(570360174);
                break;

            case 3:
                labelTexts[0] = GameEngine.getString(570360093);
                labelTexts[1] = GameEngine.getString(570360072);
                labelTexts[2] = GameEngine.getString(570360097);
                labelTexts[3] = GameEngine.getString(570360257);
                labelTexts[4] = GameEngine.getString(570360198);
                labelTexts[5] = GameEngine.getString(570360161);
                break;

            case 4:
                labelTexts[0] = GameEngine.getString(570360190);
                labelTexts[1] = GameEngine.getString(570360105);
                labelTexts[2] = GameEngine.getString(570360228);
                labelTexts[3] = GameEngine.getString(570360089);
                labelTexts[4] = GameEngine.getString(570360162);
                labelTexts[5] = GameEngine.getString(570360134);
                break;

            case 5:
                labelTexts[0] = GameEngine.getString(570360178);
                labelTexts[1] = GameEngine.getString(570360136);
                labelTexts[2] = GameEngine.getString(570360094);
                labelTexts[3] = GameEngine.getString(570360223);
                labelTexts[4] = GameEngine.getString(570360188);
                labelTexts[5] = GameEngine.getString(570360219);
                labelTexts[6] = GameEngine.getString(570360220);
                labelTexts[7] = GameEngine.getString(570360224);
                break;
        }
        labelChars = new char[GameState.world.nodeCount][];
        labelStarts = new char[GameState.world.nodeCount][];
        labelLengths = new char[GameState.world.nodeCount][];
        for (int i = 0; i < GameState.world.nodeCount; i++) {
            char[][] wrapped = GameState.hud.wrap(labelTexts[i], calcSlotWidth());
            labelChars[i] = wrapped[0];
            labelStarts[i] = wrapped[1];
            labelLengths[i] = wrapped[2];
        }

        int slotWidth = slotBackground.width();
        int slotHeight = slotBackground.height();
        int halfSlotWidth = slotWidth / 2;
        int halfSlotHeight = slotHeight / 2;
        switch (GameState.world.nodeCount) {
            default:
                break;

            case 4:
            case 3:
            case 8:
                for (int i = 0; i < GameState.world.nodeCount; i++) {
                    slotOrder[i] = (short) i;
                    hitRegions[i] = Region.create(slotPoints[i][0][0] - halfSlotWidth, slotPoints[i][0][1] - halfSlotHeight, slotWidth, slotHeight);
                }
                break;

            case 6:
                slotOrder[0] = 0;
                slotOrder[1] = 1;
                slotOrder[2] = 2;
                slotOrder[3] = 4;
                slotOrder[4] = 5;
                slotOrder[5] = 6;
                hitRegions[0] = Region.create(slotPoints[0][0][0] - halfSlotWidth, slotPoints[0][0][1] - halfSlotHeight, slotWidth, slotHeight);
                hitRegions[1] = Region.create(slotPoints[1][0][0] - halfSlotWidth, slotPoints[1][0][1] - halfSlotHeight, slotWidth, slotHeight);
                hitRegions[2] = Region.create(slotPoints[2][0][0] - halfSlotWidth, slotPoints[2][0][1] - halfSlotHeight, slotWidth, slotHeight);
                hitRegions[3] = Region.create(slotPoints[4][0][0] - halfSlotWidth, slotPoints[4][0][1] - halfSlotHeight, slotWidth, slotHeight);
                hitRegions[4] = Region.create(slotPoints[5][0][0] - halfSlotWidth, slotPoints[5][0][1] - halfSlotHeight, slotWidth, slotHeight);
                hitRegions[5] = Region.create(slotPoints[6][0][0] - halfSlotWidth, slotPoints[6][0][1] - halfSlotHeight, slotWidth, slotHeight);
                break;
        }
        int backWidth = backIcon.width();
        int backHeight = backIcon.height();
        hitRegions[11] = Region.create(GameEngine.halfScreenWidth - backWidth / 2, ((GameEngine.screenHeight - 10) + 1) - backHeight / 2, backWidth, backHeight);
        hitRegions[10] = Region.create(GameEngine.halfScreenWidth - backWidth / 2, (((GameEngine.screenHeight - 10) - 3 * borderTiles[0].height()) - 1) - backHeight / 2, backWidth, backHeight);
        refreshHitRegions();
        for (int i = 0; i < GameState.world.nodeCount; i++) {
            slotCurrentPos[i][0] = slotPoints[slotOrder[i]][1][0];
            slotCurrentPos[i][1] = slotPoints[slotOrder[i]][1][1];
        }

        SoundBase.play(184549780);
        SoundBase.play(184549829);
    }

    public final void resetMap() {
        resetSway();
        anchorFlags = 40;
        panelY = GameEngine.screenHeight + (panelUnits << 5);
        scrollOffset = 0;
        setPanelVisible(true);
        directionSprite.setSequence(0);
        setSliderMode(1, true);
        randomTimer = 0;
    }

    private void resetSway() {
        swayStep = 1;
        swayX = 8;
        swayY = 6;
        slotsSettled = false;
    }

    public final boolean tryConfirmSection() {
        if (21 == GameState.stage) {
            if (SpriteManager.section != 0) {
                GameState.wrongPick = 0;
                return false;
            }
        } else if (33 == GameState.stage && SpriteManager.section != 2) {
            GameState.wrongPick = 0;
            return false;
        }
        if (GameState.world.allUnitsDone()) {
            if (GameState.script.playSection(true)) {
                if (panelShown) {
                    SoundBase.stop(184549780);
                    setPanelVisible(false);
                }
                return true;
            }
            return false;
        }
        return false;
    }

    public final boolean tryAdvanceScript() {
        if (GameState.world.allUnitsDone()) {
            if (GameState.script.playSection(true)) {
                if (panelShown) {
                    SoundBase.stop(184549780);
                    setPanelVisible(false);
                }
                return true;
            }
            return false;
        }
        return false;
    }

    public final boolean handleMapKeys() {
        if (!SpriteManager.running && GameState.mode == GameState.MODE_MAP && slotsSettled) {
            if (GameEngine.isKeyPressed(GameEngine.KEY_UP)) {
                SpriteManager.section = (SpriteManager.section - 1 + itemIcons.length) % itemIcons.length;
                GameState.wrongPick = -1;
                setArrowFrame(SpriteManager.sectionReady[SpriteManager.section]);
                scrollOffset = 0;
            } else if (GameEngine.isKeyPressed(GameEngine.KEY_DOWN)) {
                SpriteManager.section = (SpriteManager.section + 1) % itemIcons.length;
                GameState.wrongPick = -1;
                setArrowFrame(SpriteManager.sectionReady[SpriteManager.section]);
                scrollOffset = 0;
            } else if (GameEngine.isKeyPressed(GameEngine.KEY_FIRE)) {
                return tryConfirmSection();
            }
        }
        return false;
    }

    public final void paintDirectionHints(Graphics graphics) {
        boolean shown = false;
        if (GameState.inTraining) {
            if (GameState.stage == 9 && !panelShown) {
                shown = true;
            }
        } else if (GameState.mode == 0) {
            shown = true;
        }
        if (shown) {
            cornerImage.drawFrame(graphics, GameEngine.halfScreenWidth, GameEngine.screenHeight - GameEngine.halfScreenHeight / 3, 3, Sprite.TRANS_NONE);
            cornerImage.drawFrame(graphics, GameEngine.halfScreenWidth / 3, GameEngine.halfScreenHeight, 3, Sprite.TRANS_ROT90);
            cornerImage.drawFrame(graphics, GameEngine.halfScreenWidth, GameEngine.halfScreenHeight / 3, 3, Sprite.TRANS_ROT180);
            cornerImage.drawFrame(graphics, GameEngine.screenWidth - GameEngine.halfScreenWidth / 3, GameEngine.halfScreenHeight, 3, Sprite.TRANS_ROT270);
        }
    }

    public final void resetScrollOffset() {
        scrollOffset = 0;
    }

    public final void setPanelVisible(boolean visible) {
        panelShown = visible;
        if (visible) {
            panelTargetY = GameEngine.screenHeight - 10;
        } else {
            panelTargetY = GameEngine.screenHeight + 32 * panelUnits;
        }
    }

    public final boolean isPanelShown() {
        return panelShown;
    }

    public final boolean isPanelOnScreen() {
        return panelY < GameEngine.screenHeight + 32 * panelUnits;
    }

    public final void setArrowFrame(boolean ready) {
        if (ready) {
            if (GameEngine.randomInRange(0, 1) == 0) {
                directionSprite.setSequence(1);
            } else {
                directionSprite.setSequence(3);
            }
        } else if (GameEngine.randomInRange(0, 1) == 0) {
            directionSprite.setSequence(0);
        } else {
            directionSprite.setSequence(2);
        }
    }

    public final void scrollUp() {
        scrollOffset += 5;
    }

    public final void scrollDown() {
        scrollOffset -= 5;
    }

    private void paintTextBox(Graphics graphics, int x, int y, int columns, int rows) {
        int left = x;
        int top = y;
        if ((anchorFlags & 8) != 0) {
            left = x - (borderTiles[0].width() * 7) / 2;
        } else if ((anchorFlags & 1) != 0) {
            left = x;
        } else if ((anchorFlags & 0x10) != 0) {
            left = x - borderTiles[0].width() * 7;
        }
        if ((anchorFlags & 4) != 0) {
            top = y - (borderTiles[0].height() * 3) / 2;
        } else if ((anchorFlags & 2) != 0) {
            top = y;
        } else if ((anchorFlags & 0x20) != 0) {
            top = y - borderTiles[0].height() * 3;
        }
        textX = left + 10;
        textY = top + 14;
        textWidth = borderTiles[0].width() * 7 - 20;
        textHeight = borderTiles[0].height() * 3 - 28;
        int tileY = top;
        for (int row = 0; row < 3; row++) {
            int tileX = left;
            for (int column = 0; column < 7; column++) {
                if (row == 0) {
                    if (column == 0) {
                        borderTiles[0].drawAt(graphics, tileX, tileY);
                    } else if (column == 6) {
                        borderTiles[6].drawAt(graphics, tileX, tileY);
                    } else {
                        borderTiles[3].drawAt(graphics, tileX, tileY);
                    }
                } else if (row == 2) {
                    if (column == 0) {
                        borderTiles[2].drawAt(graphics, tileX, tileY);
                    } else if (column == 6) {
                        borderTiles[8].drawAt(graphics, tileX, tileY);
                    } else {
                        borderTiles[5].drawAt(graphics, tileX, tileY);
                    }
                } else if (column == 0) {
                    borderTiles[1].drawAt(graphics, tileX, tileY);
                } else if (column == 6) {
                    borderTiles[7].drawAt(graphics, tileX, tileY);
                } else {
                    borderTiles[4].drawAt(graphics, tileX, tileY);
                }
                tileX += borderTiles[0].width();
            }

            tileY += borderTiles[0].height();
        }

        cursorImage.drawAt(graphics, left + borderTiles[0].width() / 2, top + borderTiles[0].height() / 2);
        int boxTop = y - 3 * borderTiles[0].height();
        int boxBottom = y + 1;
        if (selectedIndex != 0) {
            int overflow;
            if ((overflow = labelStarts[SpriteManager.section].length * GameState.hud.lineHeight() - calcTextBoxHeight()) < 0) {
                scrollOffset = 0;
            } else if (scrollOffset > 0) {
                scrollOffset = 0;
            } else if (scrollOffset < -overflow) {
                scrollOffset = -overflow;
            }
            if (SpriteManager.sectionReady[SpriteManager.section]) {
                if (overflow >= 0) {
                    if (scrollOffset > -overflow) {
                        scrollArrow.drawFrame(graphics, GameEngine.halfScreenWidth, boxBottom + 1 - 14, 17, Sprite.TRANS_NONE);
                    }
                    if (scrollOffset < 0) {
                        scrollArrow.drawFrame(graphics, GameEngine.halfScreenWidth, boxTop - 1 + 14, 33, Sprite.TRANS_ROT180);
                    }
                }
                for (int line = 0; line < labelStarts[SpriteManager.section].length; line++) {
                    GameState.hud.drawGlyphs(graphics, labelChars[SpriteManager.section], labelStarts[SpriteManager.section][line], labelLengths[SpriteManager.section][line], x, scrollOffset + (line * GameState.hud.lineHeight() + boxTop + 14), textX, textY, textWidth, textHeight, 17);
                }

            }
        } else {
            char[] chars = null;
            char[] starts = null;
            char[] lengths = null;
            switch (GameState.stage) {
                case 3:
                    chars = GameState.trainingChars[0];
                    starts = GameState.trainingLineStarts[0];
                    lengths = GameState.trainingLineLengths[0];
                    break;

                case 9:
                    chars = GameState.trainingChars[1];
                    starts = GameState.trainingLineStarts[1];
                    lengths = GameState.trainingLineLengths[1];
                    break;

                case 15:
                    chars = GameState.trainingChars[2];
                    starts = GameState.trainingLineStarts[2];
                    lengths = GameState.trainingLineLengths[2];
                    break;

                case 21:
                    if (GameState.wrongPick == -1) {
                        if (SpriteManager.sectionReady[SpriteManager.section]) {
                            chars = labelChars[SpriteManager.section];
                            starts = labelStarts[SpriteManager.section];
                            lengths = labelLengths[SpriteManager.section];
                        }
                    } else {
                        chars = GameState.trainingChars[4];
                        starts = GameState.trainingLineStarts[4];
                        lengths = GameState.trainingLineLengths[4];
                    }
                    break;

                case 27:
                    chars = GameState.trainingChars[3];
                    starts = GameState.trainingLineStarts[3];
                    lengths = GameState.trainingLineLengths[3];
                    break;

                case 33:
                    if (GameState.wrongPick == -1) {
                        if (SpriteManager.sectionReady[SpriteManager.section]) {
                            chars = labelChars[SpriteManager.section];
                            starts = labelStarts[SpriteManager.section];
                            lengths = labelLengths[SpriteManager.section];
                        }
                    } else {
                        chars = GameState.trainingChars[5];
                        starts = GameState.trainingLineStarts[5];
                        lengths = GameState.trainingLineLengths[5];
                    }
                    break;

                case 39:
                    if (SpriteManager.sectionReady[SpriteManager.section]) {
                        chars = labelChars[SpriteManager.section];
                        starts = labelStarts[SpriteManager.section];
                        lengths = labelLengths[SpriteManager.section];
                    }
                    break;

                case 45:
                    chars = GameState.trainingChars[6];
                    starts = GameState.trainingLineStarts[6];
                    lengths = GameState.trainingLineLengths[6];
                    break;
            }
            if (chars != null) {
                int overflow;
                if ((overflow = starts.length * GameState.hud.lineHeight() - calcTextBoxHeight()) < 0) {
                    scrollOffset = 0;
                } else if (scrollOffset > 0) {
                    scrollOffset = 0;
                } else if (scrollOffset < -overflow) {
                    scrollOffset = -overflow;
                }
                if (overflow >= 0) {
                    if (scrollOffset > -overflow) {
                        scrollArrow.drawFrame(graphics, GameEngine.halfScreenWidth, boxBottom + 1 - 14, 17, Sprite.TRANS_NONE);
                    }
                    if (scrollOffset < 0) {
                        scrollArrow.drawFrame(graphics, GameEngine.halfScreenWidth, boxTop - 1 + 14, 33, Sprite.TRANS_ROT180);
                    }
                }
                if (GameState.stage == 33 || GameState.stage == 21 || GameState.stage == 39) {
                    if (SpriteManager.sectionReady[SpriteManager.section]) {
                        for (int line = 0; line < starts.length; line++) {
                            GameState.hud.drawGlyphs(graphics, chars, starts[line], lengths[line], x, scrollOffset + (line * GameState.hud.lineHeight() + boxTop + 14), textX, textY, textWidth, textHeight, 17);
                        }

                    }
                } else {
                    for (int line = 0; line < starts.length; line++) {
                        GameState.hud.drawGlyphs(graphics, chars, starts[line], lengths[line], x, scrollOffset + (line * GameState.hud.lineHeight() + boxTop + 14), textX, textY, textWidth, textHeight, 17);
                    }

                }
            }
        }
        directionSprite.paintAt(graphics, GameEngine.halfScreenWidth + GameEngine.halfScreenWidth / 2, (y - 3 * borderTiles[0].height()) + borderTiles[0].height() / 4);
    }

    public final void releaseMainMenu() {
        splashImage = null;
        overlayImage = null;
        cursorIcon = null;
        listBackground = null;
        itemNames = null;
        scrollBar = null;
        abortImage = null;
        hitRegions[34] = null;
        hitRegions[35] = null;
        hitRegions[37] = null;
        hitRegions[38] = null;
        hitRegions[39] = null;
        hitRegions[40] = null;
        hitRegions[34] = null;
        hitRegions[35] = null;
        hitRegions[36] = null;
        hitRegions[37] = null;
        hitRegions[38] = null;
        hitRegions[39] = null;
        hitRegions[40] = null;
        hitRegions[41] = null;
        hitRegions[42] = null;
        hitRegions[43] = null;
        hitRegions[44] = null;
        GameState.overlay = null;
    }

    public final void loadMainMenuStep() {
        if (screenState == 0) {
            GameState.overlay = new BitmapFont(144116450846573001L);
            cursorIcon = new GameEngine(GameEngine.loadResource(33554724), 5);
            screenState = 10;
        } else if (screenState == 10) {
            listBackground = new GameEngine(GameEngine.loadResource(33554859));
            overlayImage = new GameEngine(GameEngine.loadBytes(33554710), 1);
            visibleItemCount = (listBackground.height() - 36) / GameState.overlay.lineHeight();
            scrollBar = new SequencePlayer();
            scrollBar.setAnimation(13);
            scrollBar.setLooping(false);
            scrollBar.setSequence(0);
            screenState = 20;
        }
        firstVisibleIndex = 0;
    }

    public final void initMainMenu() {
        int[] items = (int[]) GameEngine.menuState[0];
        int mask = ((int[]) GameEngine.menuState[1])[1];
        itemNames = new String[items.length];
        for (int i = 0; i < itemNames.length; i++) {
            itemNames[i] = GameEngine.getString(items[i]);
        }

        itemNames = (Object[]) GameEngine.selectByMask(itemNames, mask)[0];
        if (visibleItemCount > itemNames.length) {
            visibleItemCount = itemNames.length;
        }
        int top = GameEngine.halfScreenHeight - ((visibleItemCount / 2) * GameState.overlay.lineHeight() + (visibleItemCount % 2 != 1 ? 0 : GameState.overlay.lineHeight() / 2));
        for (int row = 0; row < visibleItemCount; row++)
        {
            hitRegions[34 + row] = Region.create(GameEngine.halfScreenWidth - listBackground.width() / 2, (top - GameState.overlay.lineHeight() / 2) + row * GameState.overlay.lineHeight() + 8, listBackground.width(), GameState.overlay.lineHeight());
        }

        hitRegions[41] = Region.create(GameEngine.halfScreenWidth - scrollArrow.width() / 2, (GameEngine.halfScreenHeight - listBackground.height() / 2 - scrollArrow.height() / 2 + 4) + 10, scrollArrow.width(), scrollArrow.height());
        hitRegions[42] = Region.create(GameEngine.halfScreenWidth - scrollArrow.width() / 2, (GameEngine.halfScreenHeight + listBackground.height() / 2 - scrollArrow.height() / 2) - 12 - 10, scrollArrow.width(), scrollArrow.height());
        scrollBar.restart();
        scrollActive = false;
        scrollAmount = 0;
        listLocked = false;
    }

    public static void updateListScroll() {
        int selected;
        if ((selected = GameEngine.selectedIndex) == itemNames.length - 1)
        {
            if (firstVisibleIndex == 0)
            {
                firstVisibleIndex = itemNames.length - 1 - visibleItemCount + 1;
            }
        } else
        if (selected == 0 && firstVisibleIndex + visibleItemCount - 1 == itemNames.length - 1)
        {
            firstVisibleIndex = 0;
        }
        if (selected < firstVisibleIndex)
        {
            firstVisibleIndex--;
        } else
        if (selected > firstVisibleIndex + visibleItemCount - 1)
        {
            firstVisibleIndex++;
        }
    }

    public final void paintMainMenu(Graphics graphics) {
        if (showingSplash) {
            splashImage.drawFrame(graphics, GameEngine.halfScreenWidth, GameEngine.halfScreenHeight, 3, Sprite.TRANS_NONE);
            boolean blinkOn = animTick % 500 < 250;
            abortImage.drawFrame(graphics, GameEngine.halfScreenWidth, GameEngine.halfScreenHeight + 40, 3, Sprite.TRANS_NONE);
            if (blinkOn) {
                GameState.hud.drawString(graphics, GameEngine.getString(570360091), GameEngine.halfScreenWidth, GameEngine.halfScreenHeight + 90, 17);
            }
            if (GameEngine.featureFlags[2]) {
                GameState.hud.drawString(graphics, GameEngine.getString(570360209), GameEngine.halfScreenWidth, GameEngine.screenHeight - (GameState.hud.lineHeight() << 1), 17);
            }
            return;
        }
        GameEngine.fillScreen(graphics, 0x118A4D);
        overlayImage.drawFrame(graphics, GameEngine.halfScreenWidth, GameEngine.halfScreenHeight, 3, Sprite.TRANS_NONE);
        frameSprite.setSequence(0);
        frameSprite.paintAt(graphics, GameEngine.halfScreenWidth, 0);
        frameSprite.setSequence(1);
        frameSprite.paintAt(graphics, GameEngine.halfScreenWidth, GameEngine.screenHeight);
        int top = GameEngine.halfScreenHeight - ((visibleItemCount / 2) * GameState.overlay.lineHeight() + (visibleItemCount % 2 != 1 ? 0 : GameState.overlay.lineHeight() / 2)) + 8;
        int lineHeight = GameState.overlay.lineHeight();
        String selected;
        if ((selected = (String) itemNames[GameEngine.selectedIndex]).equals(GameEngine.getString(GameEngine.STR_MORE_GAMES))) {
            selected = GameEngine.menuStrings[3];
        }
        int cursorX = (GameEngine.halfScreenWidth - GameState.overlay.measure(selected.toCharArray()) / 2) - cursorIcon.width() / 4;
        int cursorY = top + (GameEngine.selectedIndex - firstVisibleIndex) * lineHeight;
        graphics.translate(0, 0);
        listBackground.drawCentered(graphics, GameEngine.halfScreenWidth, GameEngine.halfScreenHeight);
        scrollArrow.drawFrame(graphics, GameEngine.halfScreenWidth, GameEngine.halfScreenHeight - listBackground.height() / 2 + 4 + 8, 3, Sprite.TRANS_ROT180);
        scrollArrow.drawFrame(graphics, GameEngine.halfScreenWidth, GameEngine.halfScreenHeight + listBackground.height() / 2 - 12 - 8, 3, Sprite.TRANS_NONE);
        highlightBar.paintAt(graphics, GameEngine.halfScreenWidth, GameEngine.halfScreenHeight + 2);
        boolean blinkOn = animTick % 500 < 250;
        for (int i = firstVisibleIndex; i < firstVisibleIndex + visibleItemCount; i++) {
            String item;
            // Entries starting with \u0003 blink.
            if ((item = (String) itemNames[i]).charAt(0) == '\003')
            {
                if (!blinkOn)
                {
                    continue;
                }
            } else
            if (item.equals(GameEngine.getString(GameEngine.STR_MORE_GAMES)))
            {
                item = GameEngine.menuStrings[3];
            }
            GameState.overlay.drawString(graphics, item, GameEngine.halfScreenWidth, top + (i - firstVisibleIndex) * lineHeight, 3);

        }

        cursorIcon.drawFrame(graphics, cursorX, cursorY, 10, Sprite.TRANS_MIRROR);
        if (scrollActive) {
            scrollBar.paintAt(graphics, GameEngine.halfScreenWidth, cursorY + lineHeight / 2);
        }
        graphics.translate(0, 0);
        paintStartButton(graphics);
        paintOptionsButton(graphics);
    }

    public final void updateMainMenu(int dt) {
        if (showingSplash && GameEngine.isKeyPressed(GameEngine.KEY_ANY)) {
            showingSplash = false;
        }
        animTick += dt;
        if (scrollActive) {
            scrollAmount += dt;
            if (scrollAmount > scrollBar.getDuration()) {
                scrollAmount = scrollBar.getDuration();
            }
            scrollBar.restart();
            scrollBar.advance(scrollAmount);
        }
        highlightBar.advance(dt);
        GameEngine.processInput();
    }

    public final void releaseOptions() {
        logoImage = null;
        hitRegions[17] = null;
        hitRegions[23] = null;
        hitRegions[24] = null;
        hitRegions[25] = null;
        hitRegions[26] = null;
        hitRegions[27] = null;
        menuLabels = null;
    }

    public final void initOptions() {
        logoImage = new GameEngine(GameEngine.loadBytes(33554845), 1);
        optionRowHeight = GameState.hud.lineHeight() << 1;
        hitRegions[17] = Region.create(GameEngine.screenWidth - logoImage.width(), GameEngine.screenHeight - logoImage.height(), logoImage.width(), logoImage.height());
        int x = GameEngine.halfScreenWidth - GameEngine.screenWidth / 2;
        int top = GameEngine.halfScreenHeight - ((optionRowHeight * 5 - (optionRowHeight >> 1)) >> 1);
        int width = GameEngine.screenWidth;
        int height = GameState.hud.lineHeight();
        hitRegions[23] = Region.create(x, top, width, height);
        hitRegions[24] = Region.create(x, top + optionRowHeight, width, height);
        hitRegions[25] = Region.create(x, top + (optionRowHeight << 1), width, height);
        hitRegions[26] = Region.create(x, top + optionRowHeight * 3, width, height);
        hitRegions[27] = Region.create(x, top + (optionRowHeight << 2), width, height);
        refreshHitRegions();
    }

    public static void paintOptions(Graphics graphics) {
        paintBackground(graphics);
        if (GameEngine.menuState == null) {
            return;
        }
        int selected = GameEngine.selectedIndex;
        graphics.setColor(0x55C88D);

        int x = GameEngine.halfScreenWidth - GameEngine.screenWidth / 2;
        int width = GameEngine.screenWidth;
        int height = GameState.hud.lineHeight();
        int[] items = (int[]) GameEngine.menuState[0];
        int top = GameEngine.halfScreenHeight - ((items.length * optionRowHeight - (optionRowHeight >> 1)) >> 1);
        graphics.fillRect(x, top + selected * optionRowHeight, width, height);
        int mask = ((int[]) GameEngine.menuState[1])[1];
        menuLabels = new String[items.length];
        for (int i = 0; i < menuLabels.length; i++) {
            menuLabels[i] = GameEngine.getString(items[i]);
        }

        menuLabels = (Object[]) GameEngine.selectByMask(menuLabels, mask)[0];
        for (int i = 0; i < menuLabels.length; i++) {
            if (i == 2) {
                String label = SoundBase.soundEnabled ? menuLabels[i] + " " + GameEngine.getString(570360138) : menuLabels[i] + " " + GameEngine.getString(570360249);
                GameState.hud.drawString(graphics, label, GameEngine.halfScreenWidth, top + i * optionRowHeight, 17);
            } else {
                GameState.hud.drawString(graphics, (String) menuLabels[i], GameEngine.halfScreenWidth, top + i * optionRowHeight, 17);
            }
        }

        paintStartButton(graphics);
        paintOptionsButton(graphics);
    }

    public static int updateOptions() {
        GameEngine.processInput();
        return 0;
    }

    public static void initSettingsMenu() {
        settingsRowHeight = GameState.hud.lineHeight() << 1;
        int x = GameEngine.halfScreenWidth - GameEngine.screenWidth / 2;
        int top = GameEngine.halfScreenHeight - settingsRowHeight;
        int width = GameEngine.screenWidth;
        int height = GameState.hud.lineHeight();
        hitRegions[29] = Region.create(x, top, width, height);
        hitRegions[30] = Region.create(x, top + settingsRowHeight, width, height);
        refreshHitRegions();
    }

    public static void paintSettingsMenu(Graphics graphics) {
        paintBackground(graphics);
        paintStartButton(graphics);
        paintOptionsButton(graphics);
        int selected = GameEngine.selectedIndex;
        graphics.setColor(0x55C88D);

        int x = GameEngine.halfScreenWidth - GameEngine.screenWidth / 2;
        int top = GameEngine.halfScreenHeight - settingsRowHeight;
        int width = GameEngine.screenWidth;
        int height = GameState.hud.lineHeight();
        graphics.fillRect(x, top + selected * settingsRowHeight, width, height);
        int[] items = (int[]) GameEngine.menuState[0];
        for (int i = 0; i < items.length; i++)
        {
            if (GameEngine.featureFlags[2] && i == 1)
            {
                continue;
            }
            String label = GameEngine.getString(items[i]);
            if (i == 0)
            {
                label = label + " " + (SoundBase.soundEnabled ? GameEngine.getString(570360138) : GameEngine.getString(570360249));
            }
            GameState.hud.drawString(graphics, label.toUpperCase(), GameEngine.halfScreenWidth, (GameEngine.halfScreenHeight - settingsRowHeight) + i * settingsRowHeight, 17);
        }

    }

    public static void updateSettingsMenu() {
        GameEngine.processInput();
    }

    public final void initHelp()
    {
        textScrollY = 0;
        int panelHeight = GameEngine.screenHeight - (GameEngine.screenHeight >> 2);
        int panelTop = GameEngine.halfScreenHeight - panelHeight / 2;
        hitRegions[45] = Region.create(GameEngine.halfScreenWidth - scrollArrow.width() / 2, (panelTop - 1) - scrollArrow.height(), scrollArrow.width(), scrollArrow.height());
        hitRegions[46] = Region.create(GameEngine.halfScreenWidth - scrollArrow.width() / 2, panelTop + panelHeight + 1, scrollArrow.width(), scrollArrow.height());
    }

    public final void paintHelp(Graphics graphics) {
        paintBackground(graphics);
        paintOptionsButton(graphics);
        paintTextPanel(graphics, 0);
    }

    public static void updateHelp() {
        handleTextScroll();
        GameEngine.processInput();
    }

    private void paintTextPanel(Graphics graphics, int panel) {
        char[] lengths = null;
        char[] starts = null;
        char[] chars = null;
        if (panel == 0) {
            lengths = helpLengths;
            starts = helpStarts;
            chars = helpChars;
        } else if (panel == 1) {
            lengths = creditsLengths;
            starts = creditsStarts;
            chars = creditsChars;
        } else if (panel == 2) {
            lengths = moreGamesLengths;
            starts = moreGamesStarts;
            chars = moreGamesChars;
        }
        int panelWidth = (GameEngine.screenWidth * 3) >> 2;
        int panelHeight = GameEngine.screenHeight - (GameEngine.screenHeight >> 2);
        int panelX = GameEngine.halfScreenWidth - panelWidth / 2;
        int panelTop = GameEngine.halfScreenHeight - panelHeight / 2;
        int textHeight = starts.length * GameState.hud.lineHeight();
        int overflow;
        if ((overflow = textHeight - panelHeight) < 0) {
            textScrollY = 0;
        } else if (textScrollY > 0) {
            textScrollY = 0;
        } else if (textScrollY < -overflow) {
            textScrollY = -overflow;
        }
        if (overflow >= 0) {
            if (textScrollY > -overflow) {
                scrollArrow.drawFrame(graphics, GameEngine.halfScreenWidth, panelTop + panelHeight + 5, 17, Sprite.TRANS_NONE);
            }
            if (textScrollY < 0) {
                scrollArrow.drawFrame(graphics, GameEngine.halfScreenWidth, panelTop - 5, 33, Sprite.TRANS_ROT180);
            }
        }
        for (int line = 0; line < starts.length; line++) {
            GameState.hud.drawGlyphs(graphics, chars, starts[line], lengths[line], GameEngine.halfScreenWidth, textScrollY + (line * GameState.hud.lineHeight() + panelTop), panelX, panelTop, panelWidth, panelHeight, 17);
        }

    }

    private static void handleTextScroll() {
        if (GameEngine.isKeyDown(GameEngine.KEY_UP)) {
            textScrollY += 5;
        } else if (GameEngine.isKeyDown(GameEngine.KEY_DOWN)) {
            textScrollY -= 5;
        }
    }

    public final void initCredits() {
        String text = GameEngine.getString(570360201);
        text = GameEngine.replaceAll(text, "#", "" + GameEngine.midletVersion);
        char[][] wrapped = GameState.hud.wrap(text, (GameEngine.screenWidth * 3) >> 2);
        creditsChars = wrapped[0];
        creditsStarts = wrapped[1];
        creditsLengths = wrapped[2];
        textScrollY = 0;
        int panelHeight = GameEngine.screenHeight - (GameEngine.screenHeight >> 2);
        int panelTop = GameEngine.halfScreenHeight - panelHeight / 2;
        hitRegions[45] = Region.create(GameEngine.halfScreenWidth - scrollArrow.width() / 2, (panelTop - 1) - scrollArrow.height(), scrollArrow.width(), scrollArrow.height());
        hitRegions[46] = Region.create(GameEngine.halfScreenWidth - scrollArrow.width() / 2, panelTop + panelHeight + 1, scrollArrow.width(), scrollArrow.height());
    }

    public final void paintMoreGames(Graphics graphics) {
        paintBackground(graphics);
        paintOptionsButton(graphics);
        paintTextPanel(graphics, 2);
    }

    public final void paintCredits(Graphics graphics) {
        paintBackground(graphics);
        paintOptionsButton(graphics);
        paintTextPanel(graphics, 1);
    }

    public static void updateTextScreen() {
        handleTextScroll();
        GameEngine.processInput();
    }

    public static void initAfterLevelMenu() {
        menuSelection = 0;
        afterLevelRowHeight = GameState.hud.lineHeight() << 1;
        int x = GameEngine.halfScreenWidth - GameEngine.screenWidth / 2;
        int top = GameEngine.halfScreenHeight / 2;
        int width = GameEngine.screenWidth;
        int height = GameState.hud.lineHeight();
        hitRegions[31] = Region.create(x, top, width, height);
        hitRegions[32] = Region.create(x, top + afterLevelRowHeight, width, height);
        hitRegions[33] = Region.create(x, top + (afterLevelRowHeight << 1), width, height);
    }

    public static void paintAfterLevelMenu(Graphics graphics) {
        paintBackground(graphics);
        paintStartButton(graphics);
        graphics.setColor(0x55C88D);
        int x = GameEngine.halfScreenWidth - GameEngine.screenWidth / 2;
        int top = GameEngine.halfScreenHeight / 2;
        int width = GameEngine.screenWidth;
        int height = GameState.hud.lineHeight();
        graphics.fillRect(x, top + menuSelection * afterLevelRowHeight, width, height);
        GameState.hud.drawString(graphics, GameEngine.getString(570360083), GameEngine.halfScreenWidth, GameEngine.halfScreenHeight / 2, 17);
        GameState.hud.drawString(graphics, GameEngine.getString(570360123), GameEngine.halfScreenWidth, GameEngine.halfScreenHeight / 2 + afterLevelRowHeight, 17);
        GameState.hud.drawString(graphics, GameEngine.getString(570360213), GameEngine.halfScreenWidth, GameEngine.halfScreenHeight / 2 + (afterLevelRowHeight << 1), 17);
    }

    public static int updateAfterLevelMenu() {
        boolean up = GameEngine.isKeyPressed(GameEngine.KEY_UP);
        boolean down = GameEngine.isKeyPressed(GameEngine.KEY_DOWN);
        boolean confirm = GameEngine.isKeyPressed(GameEngine.KEY_POSITIVE);
        int next = 0;
        if (up) {
            menuSelection = (menuSelection - 1 + 3) % 3;
        } else if (down) {
            menuSelection = (menuSelection + 1) % 3;
        } else if (confirm) {
            switch (menuSelection) {
                case 0:
                    next = GameEngine.STATE_LEAVE_LEVEL;
                    nextLevelChosen = true;
                    break;

                case 1:
                    next = 108;
                    break;

                case 2:
                    next = GameEngine.STATE_LEAVE_LEVEL;
                    nextLevelChosen = false;
                    break;
            }
            GameState.firstRun = false;
        }
        return next;
    }

    public static void initDialog(String question) {
        if (GameEngine.commandStackTop <= 0) {
            return;
        }
        int wrapWidth = (GameEngine.screenWidth << 1) / 3;
        char[][] wrapped = GameState.hud.wrap(question, wrapWidth);
        headingChars = wrapped[0];
        headingStarts = wrapped[1];
        headingLengths = wrapped[2];
        lowerButtonLabel = GameEngine.getString(570360236);
        upperButtonLabel = GameEngine.getString(570360141);
        dialogSize = (Math.min(GameEngine.screenWidth, GameEngine.screenHeight) << 1) / 3;
        dialogX = GameEngine.halfScreenWidth - dialogSize / 2;
        dialogY = GameEngine.halfScreenHeight - dialogSize / 2;
        upperButtonY = dialogY + 1 + (1 + headingStarts.length) * GameState.hud.lineHeight();
        lowerButtonY = dialogY + 1 + (3 + headingStarts.length) * GameState.hud.lineHeight();
        buttonWidth = Math.max(GameState.hud.measure(lowerButtonLabel.toCharArray()), GameState.hud.measure(upperButtonLabel.toCharArray())) << 1;
        hitRegions[47] = Region.create(GameEngine.halfScreenWidth - buttonWidth / 2, upperButtonY, buttonWidth, GameState.hud.lineHeight());
        hitRegions[48] = Region.create(GameEngine.halfScreenWidth - buttonWidth / 2, lowerButtonY, buttonWidth, GameState.hud.lineHeight());
    }

    public static void paintDialog(Graphics graphics) {
        paintBackground(graphics);
        for (int i = 0; i < headingStarts.length; i++) {
            GameState.hud.drawGlyphs(graphics, headingChars, headingStarts[i], headingLengths[i], GameEngine.halfScreenWidth, dialogY + 1 + i * GameState.hud.lineHeight(), dialogX, dialogY, dialogSize, dialogSize, 17);
        }

        graphics.setColor(0x55C88D);
        graphics.fillRect(GameEngine.halfScreenWidth - buttonWidth / 2, GameEngine.selectedIndex != 0 ? lowerButtonY : upperButtonY, buttonWidth, GameState.hud.lineHeight());
        GameState.hud.drawString(graphics, upperButtonLabel, GameEngine.halfScreenWidth, upperButtonY, 17);
        GameState.hud.drawString(graphics, lowerButtonLabel, GameEngine.halfScreenWidth, lowerButtonY, 17);
        paintStartButton(graphics);
        paintOptionsButton(graphics);
    }

    public static void updateDialog() {
        GameEngine.processInput();
    }

    public static int calcRating() {
        int total = 0;
        for (int j = 0; j < GameState.world.nodeCount; j++) {
            total += SpriteManager.scores[j];
        }

        switch (GameState.world.nodeCount) {
            default:
                return 2;

            case 4:
                if (total == 20) {
                    return 0;
                }
                if (total >= 16 && total <= 19) {
                    return 1;
                } else {
                    return 2;
                }

            case 6:
                if (total == 30) {
                    return 0;
                }
                if (total >= 25 && total <= 29) {
                    return 1;
                } else {
                    return 2;
                }

            case 8:
                if (total == 40) {
                    return 0;
                }
                if (total >= 35 && total <= 39) {
                    return 1;
                } else {
                    return 2;
                }
        }
    }

    public static void paintRating(Graphics graphics) {
        graphics.setColor(0x8DEBED);
        graphics.fillRect(0, GameEngine.halfScreenHeight - 10, GameEngine.screenWidth, 20);
        graphics.drawLine(0, GameEngine.halfScreenHeight - 10 - 4, GameEngine.screenWidth, GameEngine.halfScreenHeight - 10 - 4);
        graphics.drawLine(0, GameEngine.halfScreenHeight - 10 - 2, GameEngine.screenWidth, GameEngine.halfScreenHeight - 10 - 2);
        graphics.drawLine(0, GameEngine.halfScreenHeight + 10 + 1, GameEngine.screenWidth, GameEngine.halfScreenHeight + 10 + 1);
        graphics.drawLine(0, GameEngine.halfScreenHeight + 10 + 3, GameEngine.screenWidth, GameEngine.halfScreenHeight + 10 + 3);
        int rating;
        if ((rating = calcRating()) == 0) {
            GameState.hud.drawString(graphics, GameEngine.getString(570360175), GameEngine.halfScreenWidth, GameEngine.halfScreenHeight, 3);
        } else if (rating == 1) {
            GameState.hud.drawString(graphics, GameEngine.getString(570360276), GameEngine.halfScreenWidth, GameEngine.halfScreenHeight, 3);
        } else {
            GameState.hud.drawString(graphics, GameEngine.getString(570360252), GameEngine.halfScreenWidth, GameEngine.halfScreenHeight, 3);
        }
    }

    public static void initConfirm(String question) {
        int wrapWidth = (GameEngine.screenWidth << 1) / 3;
        char[][] wrapped = GameState.hud.wrap(question, wrapWidth);
        headingChars = wrapped[0];
        headingStarts = wrapped[1];
        headingLengths = wrapped[2];
        lowerButtonLabel = GameEngine.getString(570360236);
        upperButtonLabel = GameEngine.getString(570360141);
        dialogSize = (Math.min(GameEngine.screenWidth, GameEngine.screenHeight) << 1) / 3;
        dialogX = GameEngine.halfScreenWidth - dialogSize / 2;
        dialogY = GameEngine.halfScreenHeight - dialogSize / 2;
        upperButtonY = dialogY + 1 + (headingStarts.length * GameState.hud.lineHeight() << 1);
        lowerButtonY = dialogY + 1 + ((1 + headingStarts.length) * GameState.hud.lineHeight() << 1);
        buttonWidth = Math.max(GameState.hud.measure(lowerButtonLabel.toCharArray()), GameState.hud.measure(upperButtonLabel.toCharArray())) << 1;
        hitRegions[47] = Region.create(GameEngine.halfScreenWidth - buttonWidth / 2, upperButtonY, buttonWidth, GameState.hud.lineHeight() << 1);
        hitRegions[48] = Region.create(GameEngine.halfScreenWidth - buttonWidth / 2, lowerButtonY, buttonWidth, GameState.hud.lineHeight() << 1);
        refreshHitRegions();
    }

    public static void paintConfirm(Graphics graphics) {
        GameEngine.fillScreen(graphics, 0);
        for (int i = 0; i < headingStarts.length; i++) {
            GameState.hud.drawGlyphs(graphics, headingChars, headingStarts[i], headingLengths[i], GameEngine.halfScreenWidth, dialogY + 1 + i * GameState.hud.lineHeight(), dialogX, dialogY, dialogSize, dialogSize, 17);
        }

        graphics.setColor(0x55C88D);
        graphics.fillRect(GameEngine.halfScreenWidth - buttonWidth / 2, upperButtonY + (GameEngine.selectedIndex * GameState.hud.lineHeight() << 1), buttonWidth, GameState.hud.lineHeight());
        GameState.hud.drawString(graphics, upperButtonLabel, GameEngine.halfScreenWidth, upperButtonY, 17);
        GameState.hud.drawString(graphics, lowerButtonLabel, GameEngine.halfScreenWidth, lowerButtonY, 17);
        paintStartButton(graphics);
    }

    public static void updateConfirm() {
        GameEngine.processInput();
    }

    public static void paintLanguageMenu(Graphics graphics) {
        int rowGap = GameEngine.halfScreenHeight / (1 + GameEngine.localeCodes.length);
        int halfListHeight = GameEngine.localeCodes.length / 2 * (rowGap + GameState.hud.lineHeight()) + GameEngine.localeCodes.length % 2 * (rowGap + GameState.hud.lineHeight()) / 2;
        int top = GameEngine.halfScreenHeight - halfListHeight;
        GameEngine.fillScreen(graphics, 0);
        int widest = 0;
        for (int i = 0; i < GameEngine.localeCodes.length; i++) {
            if (widest < GameState.hud.measure(GameEngine.localeNames[i])) {
                widest = GameState.hud.measure(GameEngine.localeNames[i]);
            }
        }
        int barWidth = (widest * 3) / 2;
        graphics.setColor(0x55C88D);
        graphics.fillRect(GameEngine.halfScreenWidth - barWidth / 2, top + GameEngine.selectedIndex * ((GameState.hud.lineHeight()) + rowGap), barWidth, GameState.hud.lineHeight());
        for (int i = 0; i < GameEngine.localeCodes.length; i++) {
            GameState.hud.drawString(graphics, GameEngine.localeNames[i], GameEngine.halfScreenWidth, top + i * ((GameState.hud.lineHeight()) + rowGap), 17);
        }

        paintStartButton(graphics);
    }

    public static void updateLanguageMenu() {
        GameEngine.processInput();
    }

    public static int updateDemoInfo() {
        GameEngine.processInput();
        return 0;
    }

    public static void paintDemoInfo(Graphics graphics) {
        paintBackground(graphics);
        String text = GameEngine.formatTemplate(GameEngine.demoInfoText, new String[]{"" + (GameEngine.demoPlayLimit - GameEngine.playCount)});
        char[][] wrapped = GameState.hud.wrap(text, (GameEngine.screenWidth << 1) / 3);
        char[] chars = wrapped[0];
        char[] starts = wrapped[1];
        char[] lengths = wrapped[2];
        int top = GameEngine.halfScreenHeight - starts.length / 2 * GameState.hud.lineHeight() - starts.length % 2 * GameState.hud.lineHeight() / 2;
        for (int line = 0; line < starts.length; line++) {
            GameState.hud.drawGlyphs(graphics, chars, starts[line], lengths[line], GameEngine.halfScreenWidth, top + line * GameState.hud.lineHeight(), 0, 0, GameEngine.screenWidth, GameEngine.screenHeight, 17);
        }

        paintStartButton(graphics);
        paintOptionsButton(graphics);
    }

    public static void initTimeExpiredPrompt() {
        GameEngine.showCommands(3);
        char[][] wrapped = GameState.hud.wrap(GameEngine.demoTimeExpPrompt, (GameEngine.screenWidth << 1) / 3);
        promptChars = wrapped[0];
        promptStarts = wrapped[1];
        promptLengths = wrapped[2];
        resultCode = GameEngine.STATE_UPGRADE;
    }

    public static void initUpgradePrompt(boolean exitGame) {
        GameEngine.showCommands(3);
        char[][] wrapped = GameState.hud.wrap(GameEngine.demoUpgradePrompt, (GameEngine.screenWidth << 1) / 3);
        promptChars = wrapped[0];
        promptStarts = wrapped[1];
        promptLengths = wrapped[2];
        if (exitGame) {
            resultCode = GameEngine.STATE_UPGRADE;
        } else {
            resultCode = GameEngine.STATE_LEAVE_LEVEL;
        }
    }

    public static void initPlayExpiredPrompt() {
        GameEngine.showCommands(3);
        char[][] wrapped = GameState.hud.wrap(GameEngine.demoPlayExpText, (GameEngine.screenWidth << 1) / 3);
        promptChars = wrapped[0];
        promptStarts = wrapped[1];
        promptLengths = wrapped[2];
        resultCode = GameEngine.STATE_LEAVE_LEVEL;
    }

    public static int updatePrompt() {
        if (GameEngine.isKeyPressed(GameEngine.KEY_NEGATIVE)) {
            return resultCode;
        } else {
            return 0;
        }

    }

    public static void paintPrompt(Graphics graphics) {
        paintBackground(graphics);
        int top = GameEngine.halfScreenHeight - promptStarts.length / 2 * GameState.hud.lineHeight() - promptStarts.length % 2 * GameState.hud.lineHeight() / 2;
        for (int line = 0; line < promptStarts.length; line++) {
            GameState.hud.drawGlyphs(graphics, promptChars, promptStarts[line], promptLengths[line], GameEngine.halfScreenWidth, top + line * GameState.hud.lineHeight(), 0, 0, GameEngine.screenWidth, GameEngine.screenHeight, 17);
        }

        paintStartButton(graphics);
        paintOptionsButton(graphics);
    }

    public static int updateToggleDialog() {
        if (GameEngine.isKeyPressed(GameEngine.KEY_POSITIVE)) {
            if (toggleState) {
                return 0;
            } else {
                return 1;
            }
        }
        if (GameEngine.isKeyPressed(GameEngine.KEY_UP)) {
            toggleState = !toggleState;
        } else if (GameEngine.isKeyPressed(GameEngine.KEY_DOWN)) {
            toggleState = !toggleState;
        } else if (GameEngine.isKeyPressed(GameEngine.KEY_NEGATIVE)) {
            return -2;
        }
        GameEngine.processInput();
        return -1;
    }

    public static void initToggleDialog() {
        char[][] wrapped = GameState.hud.wrap(GameEngine.getString(570360189), (GameEngine.screenWidth * 3) >> 2);
        headingChars = wrapped[0];
        headingStarts = wrapped[1];
        headingLengths = wrapped[2];
        lowerButtonLabel = GameEngine.getString(570360236);
        upperButtonLabel = GameEngine.getString(570360141);
        dialogSize = (GameEngine.screenWidth * 3) >> 2;
        dialogX = GameEngine.halfScreenWidth - dialogSize / 2;
        dialogY = GameEngine.halfScreenHeight - dialogSize / 2;
        upperButtonY = dialogY + 1 + (headingStarts.length * GameState.hud.lineHeight() << 1);
        lowerButtonY = dialogY + 1 + ((1 + headingStarts.length) * GameState.hud.lineHeight() << 1);
        buttonWidth = Math.max(GameState.hud.measure(lowerButtonLabel.toCharArray()), GameState.hud.measure(upperButtonLabel.toCharArray())) << 1;
        hitRegions[47] = Region.create(GameEngine.halfScreenWidth - buttonWidth / 2, upperButtonY, buttonWidth, GameState.hud.lineHeight() << 1);
        hitRegions[48] = Region.create(GameEngine.halfScreenWidth - buttonWidth / 2, lowerButtonY, buttonWidth, GameState.hud.lineHeight() << 1);
        refreshHitRegions();
        GameEngine.showCommands(3);
    }

    public static void paintToggleDialog(Graphics graphics) {
        paintBackground(graphics);
        for (int i = 0; i < headingStarts.length; i++) {
            GameState.hud.drawGlyphs(graphics, headingChars, headingStarts[i], headingLengths[i], GameEngine.halfScreenWidth, dialogY + 1 + i * GameState.hud.lineHeight(), dialogX, dialogY, dialogSize, dialogSize, 17);
        }

        graphics.setColor(0x55C88D);
        graphics.fillRect(GameEngine.halfScreenWidth - buttonWidth / 2, upperButtonY + ((toggleState ? 1 : 0) * GameState.hud.lineHeight() << 1), buttonWidth, GameState.hud.lineHeight());
        GameState.hud.drawString(graphics, upperButtonLabel, GameEngine.halfScreenWidth, upperButtonY, 17);
        GameState.hud.drawString(graphics, lowerButtonLabel, GameEngine.halfScreenWidth, lowerButtonY, 17);
        paintStartButton(graphics);
        paintOptionsButton(graphics);
    }

    public static void initLevelStory() {
        int[] storyIds = new int[6];
        storyIds[0] = 570360088;
        storyIds[1] = 570360203;
        storyIds[2] = 570360099;
        storyIds[3] = 570360237;
        storyIds[4] = 570360114;
        storyIds[5] = 570360156;
        char[][] wrapped = GameState.hud.wrap(GameEngine.getString(storyIds[GameState.scene.selectedIndex]), (GameEngine.screenWidth * 3) >> 2);
        headingChars = wrapped[0];
        headingStarts = wrapped[1];
        headingLengths = wrapped[2];
        dialogSize = (GameEngine.screenWidth * 3) >> 2;
        dialogX = GameEngine.halfScreenWidth - dialogSize / 2;
        dialogY = GameEngine.halfScreenHeight - dialogSize / 2;
    }

    public static int threeQuarters(int value) {
        return value * 3 >> 2;
    }

    public static int updateLevelStory(int dt) {

        if (GameEngine.isKeyPressed(GameEngine.KEY_ANY))
        {
            return 108;
        }
        animTick += dt;
        return 0;
    }

    public static void paintLevelStory(Graphics graphics) {
        for (int i = 0; i < headingStarts.length; i++) {
            GameState.hud.drawGlyphs(graphics, headingChars, headingStarts[i], headingLengths[i], GameEngine.halfScreenWidth, dialogY + 1 + i * GameState.hud.lineHeight(), 0, 0, GameEngine.screenWidth, GameEngine.screenHeight, 17);
        }

        if (GameController.loadState <= 100) {
            return;
        }
        boolean blinkOn = animTick % 500 < 250;
        if (blinkOn) {
            GameState.hud.drawString(graphics, GameEngine.getString(570360091), GameEngine.halfScreenWidth, GameEngine.screenHeight - (GameState.hud.lineHeight() << 1), 17);
        }
    }

    public static void paintSuspendOverlay(Graphics graphics) {
        if (suspendOverlayVisible) {
            paintBackground(graphics);
            GameState.hud.drawString(graphics, GameEngine.getString(570360085), GameEngine.halfScreenWidth, GameEngine.halfScreenHeight, 17);
            paintOptionsButton(graphics);
        }
    }
}
