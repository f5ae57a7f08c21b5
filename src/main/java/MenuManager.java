import javax.microedition.lcdui.Graphics;

public final class MenuManager {

    public static Region[] hitRegions = new Region[60];
    private GameEngine logoImage;
    private static GameEngine startButton;
    private static GameEngine optionsButton;
    // Shared key under which this screen registers its touch regions.
    private static Integer regionOwner = new Integer(0);

    private static int lastScreenWidth;
    private static SequencePlayer headerSprite;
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
    private GameEngine[] playerIcons;
    // For each slot: [0] = shown position, [1] = hidden position, each as (x, y).
    private short[][][] slotPoints = new short[8][2][2];
    private short[] slotOrder = new short[8];
    private short[][] slotCurrentPos = new short[8][2];
    private int swayX;
    private int swayY;
    private int swayStep;
    public boolean slotsSettled;
    private int panelTargetX;
    private boolean panelShown;
    public boolean panelSettled;
    private int anchorFlags = 40;
    private int panelUnits = 3;
    private int panelX = GameEngine.screenHeight + (panelUnits << 5);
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
        headerSprite = new SequencePlayer();
        headerSprite.setAnimation(11);
        headerSprite.setLooping(false);
        headerSprite.setSequence(0);
    }

    public static void paintLoadingScreen(Graphics graphics) {
        GameEngine.fillScreen(graphics, 0x994C);
        headerSprite.paintAt(graphics, GameEngine.halfScreenWidth, GameEngine.halfScreenHeight + GameEngine.halfScreenHeight / 2);
    }

    public static void setLoadingProgress(int p) {
        headerSprite.restart();
        headerSprite.advance(p * headerSprite.getDuration() / 100);
    }

    public static void refreshHitRegions() {
        GameEngine.unregisterButtons(regionOwner);
        GameEngine.registerButtons(regionOwner, hitRegions);
        GameEngine.reactivateButtons(regionOwner);
    }

    public final void updateMap(int p) {
        if (lastScreenWidth != GameEngine.screenWidth) {
            lastScreenWidth = GameEngine.screenWidth;
            resetSway();
            hitRegions[57] = Region.create(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
            refreshHitRegions();
        }
        if (!SpriteManager.running) {
            randomTimer -= p;
            if (randomTimer <= 0) {
                randomTimer = GameEngine.randomInRange(5000, 16000);
            }
        }
        if (!SpriteManager.running && GameState.mode == GameState.MODE_MAP && GameState.fadeComplete) {
            boolean flag = true;
            for (int i = 0; i < GameState.world.nodeCount; i++) {
                if (slotCurrentPos[i][0] < slotPoints[slotOrder[i]][0][0]) {
                    slotCurrentPos[i][0] += 20;
                    if (slotCurrentPos[i][0] > slotPoints[slotOrder[i]][0][0]) {
                        slotCurrentPos[i][0] = slotPoints[slotOrder[i]][0][0];
                    }
                    flag = false;
                }
                if (slotCurrentPos[i][0] > slotPoints[slotOrder[i]][0][0]) {
                    slotCurrentPos[i][0] -= 20;
                    if (slotCurrentPos[i][0] < slotPoints[slotOrder[i]][0][0]) {
                        slotCurrentPos[i][0] = slotPoints[slotOrder[i]][0][0];
                    }
                    flag = false;
                }
            }

            slotsSettled = flag;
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
                sliderValue -= p;
                if (sliderValue < 0) {
                    sliderValue = 0;
                }
            }
        } else if (GameState.mode == 0) {
            if (sliderValue < sliderSprite.getDuration()) {
                sliderValue += p;
                if (sliderValue > sliderSprite.getDuration()) {
                    sliderValue = sliderSprite.getDuration();
                }
            }
        }
        sliderSprite.restart();
        sliderSprite.advance(sliderValue);
        if (!GameState.inTraining && !SpriteManager.running && GameState.mode == GameState.MODE_MAP && slotsSettled) {
            if (GameEngine.isKeyPressed(GameEngine.KEY_UP)) {
                SpriteManager.section = (SpriteManager.section - 1 + playerIcons.length) % playerIcons.length;
                scrollOffset = 0;
                setArrowFrame(SpriteManager.sectionReady[SpriteManager.section]);
            } else if (GameEngine.isKeyPressed(GameEngine.KEY_DOWN)) {
                SpriteManager.section = (SpriteManager.section + 1) % playerIcons.length;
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
            directionSprite.advance(p);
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
            if (panelX > panelTargetX) {
                panelX -= 20;
                if (panelX < panelTargetX) {
                    panelX = panelTargetX;
                }
            } else {
                panelSettled = true;
            }
            paintTextBox(graphics, GameEngine.halfScreenWidth, panelX, 7, 3);
        } else {
            panelSettled = false;
            if (panelX < panelTargetX) {
                panelX += 20;
                if (panelX > panelTargetX) {
                    panelX = panelTargetX;
                }
                paintTextBox(graphics, GameEngine.halfScreenWidth, panelX, 7, 3);
            }
        }
        for (int i = 0; i < GameState.world.nodeCount; i++) {
            slotBackground.drawCentered(graphics, slotCurrentPos[i][0], slotCurrentPos[i][1]);
            if (SpriteManager.sectionReady[i]) {
                playerIcons[i].drawCentered(graphics, slotCurrentPos[i][0], slotCurrentPos[i][1]);
            }
        }

        selectorImage.drawFrame(graphics, slotCurrentPos[SpriteManager.section][0] - swayX, slotCurrentPos[SpriteManager.section][1] - swayY, 40, 3);
        selectorImage.drawFrame(graphics, slotCurrentPos[SpriteManager.section][0] + swayX, slotCurrentPos[SpriteManager.section][1] - swayY, 36, 1);
        selectorImage.drawFrame(graphics, slotCurrentPos[SpriteManager.section][0] - swayX, slotCurrentPos[SpriteManager.section][1] + swayY, 24, 2);
        selectorImage.drawFrame(graphics, slotCurrentPos[SpriteManager.section][0] + swayX, slotCurrentPos[SpriteManager.section][1] + swayY, 20, 0);
        if (GameState.mode == GameState.MODE_MAP || GameState.mode == 0) {
            sliderSprite.paintAt(graphics, GameEngine.halfScreenWidth, 0);
        }
        if (!SpriteManager.running) {
            if (!GameEngine.softkeyReversed) {
                logoImage.drawFrame(graphics, GameEngine.screenWidth, GameEngine.screenHeight, 40, 0);
            } else {
                logoImage.drawFrame(graphics, 0, GameEngine.screenHeight, 36, 0);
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
            char[][] ret = GameState.hud.wrap(GameEngine.getString(570360206), GameEngine.screenWidth * 3 >> 2);
            helpChars = ret[0];
            helpStarts = ret[1];
            helpLengths = ret[2];

            if (GameEngine.wapType.equals("non-push")) {
                ret = GameState.hud.wrap(GameEngine.wapText, GameEngine.screenWidth * 3 >> 2);
                moreGamesChars = ret[0];
                moreGamesStarts = ret[1];
                moreGamesLengths = ret[2];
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
            startButton.drawFrame(graphics, 0, GameEngine.screenHeight, 36, 0);
        } else {
            startButton.drawFrame(graphics, GameEngine.screenWidth, GameEngine.screenHeight, 40, 0);
        }
    }

    public static void paintOptionsButton(Graphics graphics) {
        if (!GameEngine.softkeyReversed) {
            optionsButton.drawFrame(graphics, GameEngine.screenWidth, GameEngine.screenHeight, 40, 0);
        } else {
            optionsButton.drawFrame(graphics, 0, GameEngine.screenHeight, 36, 0);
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
            int l2 = 0;
            int k2 = healthBar.getDuration() / 6;
            int l = 0;
            for (int i3 = 0; i3 < 6; i3++) {
                rangeStarts[i3] = l;
                rangeEnds[i3] = (rangeStarts[i3] + k2) - 1;
                l += k2;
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
                for (int j21 = GameEngine.demoGameLimit; j21 < 6; j21++) {
                    levelNames[j21] = GameEngine.demoUnavailableText;
                }

            }
            levelNameChars = new char[6][];
            levelNameStarts = new char[6][];
            levelNameLengths = new char[6][];
            for (int i = 0; i < 6; i++) {
                char[][] ret = GameState.hud.wrap(levelNames[i], 150);
                levelNameChars[i] = ret[0];
                levelNameStarts[i] = ret[1];
                levelNameLengths[i] = ret[2];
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

    public final int updateLevelSelect(int p) {
        boolean flag = GameEngine.isKeyPressed(GameEngine.KEY_LEFT);
        boolean flag1 = GameEngine.isKeyPressed(GameEngine.KEY_RIGHT);
        if (flag) {
            selectPreviousLevel();
        } else if (flag1) {
            selectNextLevel();
        }
        flag = GameEngine.isKeyPressed(GameEngine.KEY_NEGATIVE);
        flag1 = GameEngine.isKeyPressed(GameEngine.KEY_POSITIVE);
        int i = 0;
        if (flag) {
            i = GameEngine.STATE_MAIN_MENU;
        } else if (flag1) {
            if (!GameEngine.featureFlags[2] || GameEngine.demoGameLimit == 0 || selectedIndex < GameEngine.demoGameLimit) {
                i = 107;

            }
        }
        if (scrollPosition < rangeEnds[selectedIndex]) {
            scrollPosition += 100;
            if (scrollPosition > rangeEnds[selectedIndex]) {
                scrollPosition = rangeEnds[selectedIndex];
            }
        }
        highlightBar.advance(p);
        if (progressValue < sliderBar.getDuration()) {
            progressValue += sliderBar.getDuration() / 15;
            if (progressValue > sliderBar.getDuration()) {
                progressValue = sliderBar.getDuration();
            }
        }
        sliderBar.restart();
        sliderBar.advance(progressValue);
        indicatorBar.advance(p);
        sideArrow.advance(p);
        return i;
    }

    public final void paintLevelSelect(Graphics graphics) {
        paintBackground(graphics);
        BitmapFont hud = GameState.overlay;
        int aint[] = {
            0, 4, 6, 6, 6, 8
        };
        int i = aint[selectedIndex] * 5;
        byte byte0 = GameState.bestScores[selectedIndex];
        String s1 = (new StringBuffer()).append("").append(byte0).append("/").append(i).toString();
        if (GameEngine.screenHeight >= GameEngine.screenWidth) {
            healthBar.restart();
            healthBar.advance(scrollPosition);
            healthBar.paintAt(graphics, GameEngine.halfScreenWidth, GameEngine.halfScreenHeight);
            highlightBar.paintAt(graphics, GameEngine.halfScreenWidth, GameEngine.halfScreenHeight);
            sideArrow.setFlags(0);
            sideArrow.paintAt(graphics, GameEngine.halfScreenWidth / 4, GameEngine.halfScreenHeight);
            sideArrow.setFlags(2);
            sideArrow.paintAt(graphics, GameEngine.screenWidth - GameEngine.halfScreenWidth / 4, GameEngine.halfScreenHeight);
            sliderBar.paintAt(graphics, GameEngine.halfScreenWidth, GameEngine.halfScreenHeight + (GameEngine.halfScreenHeight * 2) / 3);
            if (progressValue >= sliderBar.getDuration() / 2) {
                int j2 = 0;
                if (levelNameStarts[selectedIndex].length > 1) {
                    j2 -= GameState.hud.lineHeight() / 2;
                }

                for (int j = 0; j < levelNameStarts[selectedIndex].length; j++) {
                    GameState.hud.drawGlyphs(graphics, levelNameChars[selectedIndex], levelNameStarts[selectedIndex][j], levelNameLengths[selectedIndex][j], GameEngine.halfScreenWidth, (GameEngine.halfScreenHeight + (GameEngine.halfScreenHeight * 2) / 3 + j2 + j * hud.lineHeight()), 0, 0, GameEngine.screenWidth, GameEngine.screenHeight, 3);
                }

            }
            if (selectedIndex > 0) {
                GameState.hud.drawString(graphics, s1, GameEngine.halfScreenWidth + 30, GameEngine.halfScreenHeight + (12 * (GameEngine.halfScreenHeight / 3)) / 11 - (GameState.hud.lineHeight() >> 1), 24);
                indicatorBar.paintAt(graphics, ((GameEngine.halfScreenWidth * 2) / 3 + 10), GameEngine.halfScreenHeight + (12 * (GameEngine.halfScreenHeight / 3)) / 11);
            }
        } else {
            healthBar.restart();
            healthBar.advance(scrollPosition);
            healthBar.paintAt(graphics, GameEngine.halfScreenWidth, (GameEngine.halfScreenHeight * 2) / 3);
            sliderBar.paintAt(graphics, GameEngine.halfScreenWidth, GameEngine.halfScreenHeight + GameEngine.halfScreenHeight / 2);
            if (progressValue >= sliderBar.getDuration() / 2) {
                int k2 = 0;
                if (levelNameStarts[selectedIndex].length > 1) {
                    k2 -= GameState.hud.lineHeight() / 2;
                }
                for (int j = 0; j < levelNameStarts[selectedIndex].length; j++) {
                    hud.drawGlyphs(graphics, levelNameChars[selectedIndex], levelNameStarts[selectedIndex][j], levelNameLengths[selectedIndex][j], GameEngine.halfScreenWidth, ((1 + 1 * GameEngine.halfScreenHeight) + GameEngine.halfScreenHeight / 2 + k2 + j * hud.lineHeight()), 0, 0, GameEngine.screenWidth, GameEngine.screenHeight, 3);
                }

            }
            sideArrow.setFlags(0);
            sideArrow.paintAt(graphics, GameEngine.halfScreenWidth / 4, (GameEngine.halfScreenHeight * 2) / 3);
            sideArrow.setFlags(2);
            sideArrow.paintAt(graphics, GameEngine.screenWidth - GameEngine.halfScreenWidth / 4, (GameEngine.halfScreenHeight * 2) / 3);
            if (selectedIndex > 0) {
                GameState.hud.drawString(graphics, s1, GameEngine.halfScreenWidth + (((GameEngine.halfScreenWidth / 3) * 99) / 100) + 30, GameEngine.halfScreenHeight - (GameState.hud.lineHeight() >> 1), 24);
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
        int i = 0;
        for (int j = 0; j < GameState.world.nodeCount; j++) {
            maxProgress[j] = (pointerSprite.getDuration() * SpriteManager.flags[j]) / 5;
            currentProgress[j] = 0;
            i += SpriteManager.flags[j];
        }

        pointerSprite.restart();
        if (i > GameState.bestScores[selectedIndex]) {
            GameState.bestScores[selectedIndex] = (byte) i;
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
                    int j = GameEngine.screenHeight / 5;
                    int k = GameEngine.halfScreenWidth / 2;
                    int k2 = GameEngine.halfScreenWidth + GameEngine.halfScreenWidth / 2;
                    slotPositions[0][0] = k;
                    slotPositions[0][1] = j;
                    slotPositions[1][0] = k;
                    slotPositions[1][1] = 0 + (j << 1);
                    slotPositions[2][0] = k;
                    slotPositions[2][1] = 0 + j * 3;
                    slotPositions[3][0] = k;
                    slotPositions[3][1] = 0 + (j << 2);
                    slotPositions[4][0] = k2;
                    slotPositions[4][1] = j;
                    slotPositions[5][0] = k2;
                    slotPositions[5][1] = 0 + (j << 1);
                    slotPositions[6][0] = k2;
                    slotPositions[6][1] = 0 + j * 3;
                    slotPositions[7][0] = k2;
                    slotPositions[7][1] = 0 + (j << 2);
                } else {
                    int k1 = GameEngine.screenWidth / 5;
                    int l = GameEngine.halfScreenHeight / 2;
                    int l2 = GameEngine.halfScreenHeight + GameEngine.halfScreenHeight / 2;
                    slotPositions[0][0] = k1;
                    slotPositions[0][1] = l;
                    slotPositions[1][0] = k1 << 1;
                    slotPositions[1][1] = l;
                    slotPositions[2][0] = k1 * 3;
                    slotPositions[2][1] = l;
                    slotPositions[3][0] = k1 << 2;
                    slotPositions[3][1] = l;
                    slotPositions[4][0] = k1;
                    slotPositions[4][1] = l2;
                    slotPositions[5][0] = k1 << 1;
                    slotPositions[5][1] = l2;
                    slotPositions[6][0] = k1 * 3;
                    slotPositions[6][1] = l2;
                    slotPositions[7][0] = k1 << 2;
                    slotPositions[7][1] = l2;
                }
                break;
        }
        for (int i = 0; i < GameState.world.nodeCount; i++) {
            slotBackground.drawCentered(graphics, slotPositions[i][0], slotPositions[i][1]);
            playerIcons[i].drawCentered(graphics, slotPositions[i][0], slotPositions[i][1]);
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
        playerIcons = null;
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
        playerIcons = new GameEngine[GameState.world.nodeCount];
        for (int i = 0; i < GameState.world.nodeCount; i++) {
            playerIcons[i] = new GameEngine(GameEngine.loadBytes(LevelMap.resourceIdFor(GameState.world.nodeNames[i])), 1);
            GameState.world.nodeNames[i] = null;
        }

        sliderSprite = new SequencePlayer();
        sliderSprite.setAnimation(12);
        sliderSprite.setLooping(false);
        sliderSprite.setSequence(6);
        hitRegions[22] = Region.create(GameEngine.halfScreenWidth - 20, 0, 40, 40);
        cornerImage = new GameEngine(GameEngine.loadResource(33554829), 1);
        int j = GameEngine.screenWidth / 2;
        int k = GameEngine.screenHeight / 2;
        int i1 = cornerImage.width() / 2;
        int j1 = cornerImage.height() / 2;
        hitRegions[18] = Region.create(j - i1, k / 3 - j1, i1 << 1, j1 << 1);
        hitRegions[19] = Region.create(j - i1, (k << 1) - k / 3 - j1, i1 << 1, j1 << 1);
        hitRegions[20] = Region.create(j / 3 - i1, k - j1, i1 << 1, j1 << 1);
        hitRegions[21] = Region.create((j << 1) - j / 3 - i1, k - j1, i1 << 1, j1 << 1);
        for (int l = 0; l < 4; l++) {
            slotPoints[l][0][0] = 25;
            slotPoints[l][0][1] = (short) (30 + l * (2 + slotBackground.height()));
            slotPoints[l][1][0] = (short) (slotPoints[l][0][0] - 75);
            slotPoints[l][1][1] = slotPoints[l][0][1];
        }

        for (int i2 = 4; i2 < 8; i2++) {
            slotPoints[i2][0][0] = (short) (GameEngine.screenWidth - 25);
            slotPoints[i2][0][1] = (short) (30 + (i2 - 4) * (2 + slotBackground.height()));
            slotPoints[i2][1][0] = (short) (slotPoints[i2][0][0] + 75);
            slotPoints[i2][1][1] = slotPoints[i2][0][1];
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
                for (int k2 = 0; k2 < 7; k2++) {
                    char[][] ret = GameState.hud.wrap(GameState.trainingTexts[k2], calcSlotWidth());
                    GameState.trainingChars[k2] = ret[0];
                    GameState.trainingLineStarts[k2] = ret[1];
                    GameState.trainingLineLengths[k2] = ret[2];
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
        for (int l2 = 0; l2 < GameState.world.nodeCount; l2++) {
            char[][] ret = GameState.hud.wrap(labelTexts[l2], calcSlotWidth());
            labelChars[l2] = ret[0];
            labelStarts[l2] = ret[1];
            labelLengths[l2] = ret[2];
        }

        int i3 = slotBackground.width();
        int j3 = slotBackground.height();
        int k3 = i3 / 2;
        int l3 = j3 / 2;
        switch (GameState.world.nodeCount) {
            default:
                break;

            case 4:
            case 3:
            case 8:
                for (int i4 = 0; i4 < GameState.world.nodeCount; i4++) {
                    slotOrder[i4] = (short) i4;
                    hitRegions[i4] = Region.create(slotPoints[i4][0][0] - k3, slotPoints[i4][0][1] - l3, i3, j3);
                }
                break;

            case 6:
                slotOrder[0] = 0;
                slotOrder[1] = 1;
                slotOrder[2] = 2;
                slotOrder[3] = 4;
                slotOrder[4] = 5;
                slotOrder[5] = 6;
                hitRegions[0] = Region.create(slotPoints[0][0][0] - k3, slotPoints[0][0][1] - l3, i3, j3);
                hitRegions[1] = Region.create(slotPoints[1][0][0] - k3, slotPoints[1][0][1] - l3, i3, j3);
                hitRegions[2] = Region.create(slotPoints[2][0][0] - k3, slotPoints[2][0][1] - l3, i3, j3);
                hitRegions[3] = Region.create(slotPoints[4][0][0] - k3, slotPoints[4][0][1] - l3, i3, j3);
                hitRegions[4] = Region.create(slotPoints[5][0][0] - k3, slotPoints[5][0][1] - l3, i3, j3);
                hitRegions[5] = Region.create(slotPoints[6][0][0] - k3, slotPoints[6][0][1] - l3, i3, j3);
                break;
        }
        int k4 = backIcon.width();
        int l4 = backIcon.height();
        hitRegions[11] = Region.create(GameEngine.halfScreenWidth - k4 / 2, ((GameEngine.screenHeight - 10) + 1) - l4 / 2, k4, l4);
        hitRegions[10] = Region.create(GameEngine.halfScreenWidth - k4 / 2, (((GameEngine.screenHeight - 10) - 3 * borderTiles[0].height()) - 1) - l4 / 2, k4, l4);
        refreshHitRegions();
        for (int j4 = 0; j4 < GameState.world.nodeCount; j4++) {
            slotCurrentPos[j4][0] = slotPoints[slotOrder[j4]][1][0];
            slotCurrentPos[j4][1] = slotPoints[slotOrder[j4]][1][1];
        }

        SoundBase.play(184549780);
        SoundBase.play(184549829);
    }

    public final void resetMap() {
        resetSway();
        anchorFlags = 40;
        panelX = GameEngine.screenHeight + (panelUnits << 5);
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
                GameState.advanceThreshold = 0;
                return false;
            }
        } else if (33 == GameState.stage && SpriteManager.section != 2) {
            GameState.advanceThreshold = 0;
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
                SpriteManager.section = (SpriteManager.section - 1 + playerIcons.length) % playerIcons.length;
                GameState.advanceThreshold = -1;
                setArrowFrame(SpriteManager.sectionReady[SpriteManager.section]);
                scrollOffset = 0;
            } else if (GameEngine.isKeyPressed(GameEngine.KEY_DOWN)) {
                SpriteManager.section = (SpriteManager.section + 1) % playerIcons.length;
                GameState.advanceThreshold = -1;
                setArrowFrame(SpriteManager.sectionReady[SpriteManager.section]);
                scrollOffset = 0;
            } else if (GameEngine.isKeyPressed(GameEngine.KEY_FIRE)) {
                return tryConfirmSection();
            }
        }
        return false;
    }

    public final void paintDirectionHints(Graphics graphics) {
        boolean flag = false;
        if (GameState.inTraining) {
            if (GameState.stage == 9 && !panelShown) {
                flag = true;
            }
        } else if (GameState.mode == 0) {
            flag = true;
        }
        if (flag) {
            cornerImage.drawFrame(graphics, GameEngine.halfScreenWidth, GameEngine.screenHeight - GameEngine.halfScreenHeight / 3, 3, 0);
            cornerImage.drawFrame(graphics, GameEngine.halfScreenWidth / 3, GameEngine.halfScreenHeight, 3, 5);
            cornerImage.drawFrame(graphics, GameEngine.halfScreenWidth, GameEngine.halfScreenHeight / 3, 3, 3);
            cornerImage.drawFrame(graphics, GameEngine.screenWidth - GameEngine.halfScreenWidth / 3, GameEngine.halfScreenHeight, 3, 6);
        }
    }

    public final void resetScrollOffset() {
        scrollOffset = 0;
    }

    public final void setPanelVisible(boolean flag) {
        panelShown = flag;
        if (flag) {
            panelTargetX = GameEngine.screenHeight - 10;
        } else {
            panelTargetX = GameEngine.screenHeight + 32 * panelUnits;
        }
    }

    public final boolean isPanelShown() {
        return panelShown;
    }

    public final boolean isPanelOnScreen() {
        return panelX < GameEngine.screenHeight + 32 * panelUnits;
    }

    public final void setArrowFrame(boolean flag) {
        if (flag) {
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

    private void paintTextBox(Graphics graphics, int i, int j, int k, int l) {
        int c = anchorFlags;
        int i1 = i;
        int j1 = j;
        int k1 = i1;
        int l1 = j1;
        if ((c & 8) != 0) {
            k1 = i1 - (borderTiles[0].width() * 7) / 2;
        } else if ((c & 1) != 0) {
            k1 = i1;
        } else if ((c & 0x10) != 0) {
            k1 = i1 - borderTiles[0].width() * 7;
        }
        if ((c & 4) != 0) {
            l1 = j1 - (borderTiles[0].height() * 3) / 2;
        } else if ((c & 2) != 0) {
            l1 = j1;
        } else if ((c & 0x20) != 0) {
            l1 = j1 - borderTiles[0].height() * 3;
        }
        textX = k1 + 10;
        textY = l1 + 14;
        textWidth = borderTiles[0].width() * 7 - 20;
        textHeight = borderTiles[0].height() * 3 - 28;
        int i2 = l1;
        for (int j2 = 0; j2 < 3; j2++) {
            int k2 = k1;
            for (int l2 = 0; l2 < 7; l2++) {
                if (j2 == 0) {
                    if (l2 == 0) {
                        borderTiles[0].drawAt(graphics, k2, i2);
                    } else if (l2 == 6) {
                        borderTiles[6].drawAt(graphics, k2, i2);
                    } else {
                        borderTiles[3].drawAt(graphics, k2, i2);
                    }
                } else if (j2 == 2) {
                    if (l2 == 0) {
                        borderTiles[2].drawAt(graphics, k2, i2);
                    } else if (l2 == 6) {
                        borderTiles[8].drawAt(graphics, k2, i2);
                    } else {
                        borderTiles[5].drawAt(graphics, k2, i2);
                    }
                } else if (l2 == 0) {
                    borderTiles[1].drawAt(graphics, k2, i2);
                } else if (l2 == 6) {
                    borderTiles[7].drawAt(graphics, k2, i2);
                } else {
                    borderTiles[4].drawAt(graphics, k2, i2);
                }
                k2 += borderTiles[0].width();
            }

            i2 += borderTiles[0].height();
        }

        cursorImage.drawAt(graphics, k1 + borderTiles[0].width() / 2, l1 + borderTiles[0].height() / 2);
        int j3 = j - 3 * borderTiles[0].height();
        i2 = j + 1;
        if (selectedIndex != 0) {
            int k3;
            if ((k3 = labelStarts[SpriteManager.section].length * GameState.hud.lineHeight() - calcTextBoxHeight()) < 0) {
                scrollOffset = 0;
            } else if (scrollOffset > 0) {
                scrollOffset = 0;
            } else if (scrollOffset < -k3) {
                scrollOffset = -k3;
            }
            if (SpriteManager.sectionReady[SpriteManager.section]) {
                if (k3 >= 0) {
                    if (scrollOffset > -k3) {
                        scrollArrow.drawFrame(graphics, GameEngine.halfScreenWidth, i2 + 1 - 14, 17, 0);
                    }
                    if (scrollOffset < 0) {
                        scrollArrow.drawFrame(graphics, GameEngine.halfScreenWidth, j3 - 1 + 14, 33, 3);
                    }
                }
                for (int i4 = 0; i4 < labelStarts[SpriteManager.section].length; i4++) {
                    GameState.hud.drawGlyphs(graphics, labelChars[SpriteManager.section], labelStarts[SpriteManager.section][i4], labelLengths[SpriteManager.section][i4], i, scrollOffset + (i4 * GameState.hud.lineHeight() + j3 + 14), textX, textY, textWidth, textHeight, 17);
                }

            }
        } else {
            char ac[] = null;
            char ac1[] = null;
            char ac2[] = null;
            switch (GameState.stage) {
                case 3:
                    ac = GameState.trainingChars[0];
                    ac1 = GameState.trainingLineStarts[0];
                    ac2 = GameState.trainingLineLengths[0];
                    break;

                case 9:
                    ac = GameState.trainingChars[1];
                    ac1 = GameState.trainingLineStarts[1];
                    ac2 = GameState.trainingLineLengths[1];
                    break;

                case 15:
                    ac = GameState.trainingChars[2];
                    ac1 = GameState.trainingLineStarts[2];
                    ac2 = GameState.trainingLineLengths[2];
                    break;

                case 21:
                    if (GameState.advanceThreshold == -1) {
                        if (SpriteManager.sectionReady[SpriteManager.section]) {
                            ac = labelChars[SpriteManager.section];
                            ac1 = labelStarts[SpriteManager.section];
                            ac2 = labelLengths[SpriteManager.section];
                        }
                    } else {
                        ac = GameState.trainingChars[4];
                        ac1 = GameState.trainingLineStarts[4];
                        ac2 = GameState.trainingLineLengths[4];
                    }
                    break;

                case 27:
                    ac = GameState.trainingChars[3];
                    ac1 = GameState.trainingLineStarts[3];
                    ac2 = GameState.trainingLineLengths[3];
                    break;

                case 33:
                    if (GameState.advanceThreshold == -1) {
                        if (SpriteManager.sectionReady[SpriteManager.section]) {
                            ac = labelChars[SpriteManager.section];
                            ac1 = labelStarts[SpriteManager.section];
                            ac2 = labelLengths[SpriteManager.section];
                        }
                    } else {
                        ac = GameState.trainingChars[5];
                        ac1 = GameState.trainingLineStarts[5];
                        ac2 = GameState.trainingLineLengths[5];
                    }
                    break;

                case 39:
                    if (SpriteManager.sectionReady[SpriteManager.section]) {
                        ac = labelChars[SpriteManager.section];
                        ac1 = labelStarts[SpriteManager.section];
                        ac2 = labelLengths[SpriteManager.section];
                    }
                    break;

                case 45:
                    ac = GameState.trainingChars[6];
                    ac1 = GameState.trainingLineStarts[6];
                    ac2 = GameState.trainingLineLengths[6];
                    break;
            }
            if (ac != null) {
                int l4;
                if ((l4 = ac1.length * GameState.hud.lineHeight() - calcTextBoxHeight()) < 0) {
                    scrollOffset = 0;
                } else if (scrollOffset > 0) {
                    scrollOffset = 0;
                } else if (scrollOffset < -l4) {
                    scrollOffset = -l4;
                }
                if (l4 >= 0) {
                    if (scrollOffset > -l4) {
                        scrollArrow.drawFrame(graphics, GameEngine.halfScreenWidth, i2 + 1 - 14, 17, 0);
                    }
                    if (scrollOffset < 0) {
                        scrollArrow.drawFrame(graphics, GameEngine.halfScreenWidth, j3 - 1 + 14, 33, 3);
                    }
                }
                if (GameState.stage == 33 || GameState.stage == 21 || GameState.stage == 39) {
                    if (SpriteManager.sectionReady[SpriteManager.section]) {
                        for (int j4 = 0; j4 < ac1.length; j4++) {
                            GameState.hud.drawGlyphs(graphics, ac, ac1[j4], ac2[j4], i, scrollOffset + (j4 * GameState.hud.lineHeight() + j3 + 14), textX, textY, textWidth, textHeight, 17);
                        }

                    }
                } else {
                    for (int k4 = 0; k4 < ac1.length; k4++) {
                        GameState.hud.drawGlyphs(graphics, ac, ac1[k4], ac2[k4], i, scrollOffset + (k4 * GameState.hud.lineHeight() + j3 + 14), textX, textY, textWidth, textHeight, 17);
                    }

                }
            }
        }
        directionSprite.paintAt(graphics, GameEngine.halfScreenWidth + GameEngine.halfScreenWidth / 2, (j - 3 * borderTiles[0].height()) + borderTiles[0].height() / 4);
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
        int i[] = (int[]) (int[]) GameEngine.menuState[0];
        int j = ((int[]) (int[]) GameEngine.menuState[1])[1];
        itemNames = new String[i.length];
        for (int k = 0; k < itemNames.length; k++) {
            itemNames[k] = GameEngine.getString(i[k]);
        }

        itemNames = (Object[]) (Object[]) GameEngine.selectByMask(itemNames, j)[0];
        if (visibleItemCount > itemNames.length) {
            visibleItemCount = itemNames.length;
        }
        int l = GameEngine.halfScreenHeight - ((visibleItemCount / 2) * GameState.overlay.lineHeight() + (visibleItemCount % 2 != 1 ? 0 : GameState.overlay.lineHeight() / 2));
        for (int i1 = 0; i1 < visibleItemCount; i1++)
        {
            hitRegions[34 + i1] = Region.create(GameEngine.halfScreenWidth - listBackground.width() / 2, (l - GameState.overlay.lineHeight() / 2) + i1 * GameState.overlay.lineHeight() + 8, listBackground.width(), GameState.overlay.lineHeight());
        }

        hitRegions[41] = Region.create(GameEngine.halfScreenWidth - scrollArrow.width() / 2, (GameEngine.halfScreenHeight - listBackground.height() / 2 - scrollArrow.height() / 2 + 4) + 10, scrollArrow.width(), scrollArrow.height());
        hitRegions[42] = Region.create(GameEngine.halfScreenWidth - scrollArrow.width() / 2, (GameEngine.halfScreenHeight + listBackground.height() / 2 - scrollArrow.height() / 2) - 12 - 10, scrollArrow.width(), scrollArrow.height());
        scrollBar.restart();
        scrollActive = false;
        scrollAmount = 0;
        listLocked = false;
    }

    public static void updateListScroll() {
        int i;
        if ((i = GameEngine.selectedIndex) == itemNames.length - 1)
        {
            if (firstVisibleIndex == 0)
            {
                firstVisibleIndex = itemNames.length - 1 - visibleItemCount + 1;
            }
        } else
        if (i == 0 && firstVisibleIndex + visibleItemCount - 1 == itemNames.length - 1)
        {
            firstVisibleIndex = 0;
        }
        if (i < firstVisibleIndex)
        {
            firstVisibleIndex--;
        } else
        if (i > firstVisibleIndex + visibleItemCount - 1)
        {
            firstVisibleIndex++;
        }
    }

    public final void paintMainMenu(Graphics graphics) {
        if (showingSplash) {
            splashImage.drawFrame(graphics, GameEngine.halfScreenWidth, GameEngine.halfScreenHeight, 3, 0);
            boolean flag = animTick % 500 < 250;
            abortImage.drawFrame(graphics, GameEngine.halfScreenWidth, GameEngine.halfScreenHeight + 40, 3, 0);
            if (flag) {
                GameState.hud.drawString(graphics, GameEngine.getString(570360091), GameEngine.halfScreenWidth, GameEngine.halfScreenHeight + 90, 17);
            }
            if (GameEngine.featureFlags[2]) {
                GameState.hud.drawString(graphics, GameEngine.getString(570360209), GameEngine.halfScreenWidth, GameEngine.screenHeight - (GameState.hud.lineHeight() << 1), 17);
            }
            return;
        }
        GameEngine.fillScreen(graphics, 0x118A4D);
        overlayImage.drawFrame(graphics, GameEngine.halfScreenWidth, GameEngine.halfScreenHeight, 3, 0);
        frameSprite.setSequence(0);
        frameSprite.paintAt(graphics, GameEngine.halfScreenWidth, 0);
        frameSprite.setSequence(1);
        frameSprite.paintAt(graphics, GameEngine.halfScreenWidth, GameEngine.screenHeight);
        int j = GameEngine.halfScreenWidth;
        int k = GameEngine.halfScreenHeight - ((visibleItemCount / 2) * GameState.overlay.lineHeight() + (visibleItemCount % 2 != 1 ? 0 : GameState.overlay.lineHeight() / 2)) + 8;
        int l = 0;
        int i1 = GameState.overlay.lineHeight();
        String s;
        if ((s = (String) itemNames[GameEngine.selectedIndex]).equals(GameEngine.getString(GameEngine.STR_MORE_GAMES))) {
            s = GameEngine.menuStrings[3];
        }
        int i2 = (GameEngine.halfScreenWidth - GameState.overlay.measure(s.toCharArray()) / 2) - cursorIcon.width() / 4;
        int j2 = k + (GameEngine.selectedIndex - firstVisibleIndex) * i1;
        graphics.translate(0, 0);
        listBackground.drawCentered(graphics, GameEngine.halfScreenWidth, GameEngine.halfScreenHeight);
        scrollArrow.drawFrame(graphics, GameEngine.halfScreenWidth, GameEngine.halfScreenHeight - listBackground.height() / 2 + 4 + 8, 3, 3);
        scrollArrow.drawFrame(graphics, GameEngine.halfScreenWidth, GameEngine.halfScreenHeight + listBackground.height() / 2 - 12 - 8, 3, 0);
        highlightBar.paintAt(graphics, GameEngine.halfScreenWidth, GameEngine.halfScreenHeight + 2);
        boolean flag = animTick % 500 < 250;
        for (int k2 = firstVisibleIndex; k2 < firstVisibleIndex + visibleItemCount; k2++) {
            String s1;
            // Entries starting with \u0003 blink.
            if ((s1 = (String) itemNames[k2]).charAt(0) == '\003')
            {
                if (!flag)
                {
                    continue;
                }
            } else
            if (s1.equals(GameEngine.getString(GameEngine.STR_MORE_GAMES)))
            {
                s1 = GameEngine.menuStrings[3];
            }
            GameState.overlay.drawString(graphics, s1, j, k + (k2 - firstVisibleIndex) * i1, 3);

        }

        cursorIcon.drawFrame(graphics, i2, j2, 10, 2);
        if (scrollActive) {
            scrollBar.paintAt(graphics, GameEngine.halfScreenWidth, j2 + i1 / 2);
        }
        graphics.translate(0, 0);
        paintStartButton(graphics);
        paintOptionsButton(graphics);
    }

    public final void updateMainMenu(int i) {
        if (showingSplash && GameEngine.isKeyPressed(GameEngine.KEY_ANY)) {
            showingSplash = false;
        }
        animTick += i;
        if (scrollActive) {
            scrollAmount += i;
            if (scrollAmount > scrollBar.getDuration()) {
                scrollAmount = scrollBar.getDuration();
            }
            scrollBar.restart();
            scrollBar.advance(scrollAmount);
        }
        highlightBar.advance(i);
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
        int i = GameEngine.halfScreenWidth - GameEngine.screenWidth / 2;
        int j = GameEngine.halfScreenHeight - ((optionRowHeight * 5 - (optionRowHeight >> 1)) >> 1);
        int k = GameEngine.screenWidth;
        int l = GameState.hud.lineHeight();
        hitRegions[23] = Region.create(i, j, k, l);
        hitRegions[24] = Region.create(i, j + optionRowHeight, k, l);
        hitRegions[25] = Region.create(i, j + (optionRowHeight << 1), k, l);
        hitRegions[26] = Region.create(i, j + optionRowHeight * 3, k, l);
        hitRegions[27] = Region.create(i, j + (optionRowHeight << 2), k, l);
        refreshHitRegions();
    }

    public static void paintOptions(Graphics graphics) {
        paintBackground(graphics);
        if (GameEngine.menuState == null) {
            return;
        }
        int i = GameEngine.selectedIndex;
        graphics.setColor(0x55C88D);

        int j = GameEngine.halfScreenWidth - GameEngine.screenWidth / 2;
        int k = GameEngine.screenWidth;
        int l = GameState.hud.lineHeight();
        int[] i1 = (int[]) GameEngine.menuState[0];
        int j1 = GameEngine.halfScreenHeight - ((i1.length * optionRowHeight - (optionRowHeight >> 1)) >> 1);
        graphics.fillRect(j, j1 + i * optionRowHeight, k, l);
        int k1 = ((int[]) GameEngine.menuState[1])[1];
        menuLabels = new String[i1.length];
        for (int m = 0; m < menuLabels.length; m++) {
            menuLabels[m] = GameEngine.getString(i1[m]);
        }

        menuLabels = (Object[]) (Object[]) GameEngine.selectByMask(menuLabels, k1)[0];
        for (int n = 0; n < menuLabels.length; n++) {
            if (n == 2) {
                String s = SoundBase.soundEnabled ? (new StringBuffer()).append((String) menuLabels[n]).append(" ").append(GameEngine.getString(570360138)).toString() : (new StringBuffer()).append((String) menuLabels[n]).append(" ").append(GameEngine.getString(570360249)).toString();
                GameState.hud.drawString(graphics, s, GameEngine.halfScreenWidth, j1 + n * optionRowHeight, 17);
            } else {
                GameState.hud.drawString(graphics, (String) menuLabels[n], GameEngine.halfScreenWidth, j1 + n * optionRowHeight, 17);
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
        int i = GameEngine.halfScreenWidth - GameEngine.screenWidth / 2;
        int j = GameEngine.halfScreenHeight - settingsRowHeight;
        int k = GameEngine.screenWidth;
        int l = GameState.hud.lineHeight();
        hitRegions[29] = Region.create(i, j, k, l);
        hitRegions[30] = Region.create(i, j + settingsRowHeight, k, l);
        refreshHitRegions();
    }

    public static void paintSettingsMenu(Graphics graphics) {
        paintBackground(graphics);
        paintStartButton(graphics);
        paintOptionsButton(graphics);
        int i = GameEngine.selectedIndex;
        graphics.setColor(0x55C88D);

        int j = GameEngine.halfScreenWidth - GameEngine.screenWidth / 2;
        int k = GameEngine.halfScreenHeight - settingsRowHeight;
        int l = GameEngine.screenWidth;
        int i1 = GameState.hud.lineHeight();
        graphics.fillRect(j, k + i * settingsRowHeight, l, i1);
        int[] j1 = (int[]) GameEngine.menuState[0];
        for (int k1 = 0; k1 < j1.length; k1++)
        {
            if (GameEngine.featureFlags[2] && k1 == 1)
            {
                continue;
            }
            String s = GameEngine.getString(j1[k1]);
            if (k1 == 0)
            {
                s = (new StringBuffer()).append(s).append(" ").toString();
                s = (new StringBuffer()).append(s).append(SoundBase.soundEnabled ? GameEngine.getString(570360138) : GameEngine.getString(570360249)).toString();
            }
            GameState.hud.drawString(graphics, s.toUpperCase(), GameEngine.halfScreenWidth, (GameEngine.halfScreenHeight - settingsRowHeight) + k1 * settingsRowHeight, 17);
        }

    }

    public static void updateSettingsMenu() {
        GameEngine.processInput();
    }

    public final void initHelp()
    {
        textScrollY = 0;
        int i = GameEngine.screenHeight - (GameEngine.screenHeight >> 2);
        int j = GameEngine.halfScreenHeight - i / 2;
        hitRegions[45] = Region.create(GameEngine.halfScreenWidth - scrollArrow.width() / 2, (j - 1) - scrollArrow.height(), scrollArrow.width(), scrollArrow.height());
        hitRegions[46] = Region.create(GameEngine.halfScreenWidth - scrollArrow.width() / 2, j + i + 1, scrollArrow.width(), scrollArrow.height());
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

    private void paintTextPanel(Graphics graphics, int i) {
        char[] obj = null;
        char[] obj1 = null;
        char[] obj2 = null;
        if (i == 0) {
            obj = helpLengths;
            obj1 = helpStarts;
            obj2 = helpChars;
        } else if (i == 1) {
            obj = creditsLengths;
            obj1 = creditsStarts;
            obj2 = creditsChars;
        } else if (i == 2) {
            obj = moreGamesLengths;
            obj1 = moreGamesStarts;
            obj2 = moreGamesChars;
        }
        int j = (GameEngine.screenWidth * 3) >> 2;
        int k = GameEngine.screenHeight - (GameEngine.screenHeight >> 2);
        int l = GameEngine.halfScreenWidth - j / 2;
        int i1 = GameEngine.halfScreenHeight - k / 2;
        int j1 = obj1.length * GameState.hud.lineHeight();
        int k1 = 0;
        int l1;
        if ((l1 = j1 - k) < 0) {
            textScrollY = 0;
        } else if (textScrollY > 0) {
            textScrollY = 0;
        } else if (textScrollY < -l1) {
            textScrollY = -l1;
        }
        if (l1 >= 0) {
            if (textScrollY > -l1) {
                scrollArrow.drawFrame(graphics, GameEngine.halfScreenWidth, i1 + k + 5, 17, 0);
            }
            if (textScrollY < 0) {
                scrollArrow.drawFrame(graphics, GameEngine.halfScreenWidth, i1 - 5, 33, 3);
            }
        }
        for (int i2 = 0; i2 < obj1.length; i2++) {
            GameState.hud.drawGlyphs(graphics, obj2, obj1[i2], obj[i2], GameEngine.halfScreenWidth, textScrollY + (i2 * GameState.hud.lineHeight() + i1), l, i1, j, k, 17);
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
        int i;
        i = GameEngine.screenWidth;
        String s;
        s = GameEngine.getString(570360201);
        s = GameEngine.replaceAll(s, "#", (new StringBuffer()).append("").append(GameEngine.midletVersion).toString());
        char ac[][] = GameState.hud.wrap(s, (i * 3) >> 2);
        creditsChars = ac[0];
        creditsStarts = ac[1];
        creditsLengths = ac[2];
        textScrollY = 0;
        i = GameEngine.screenHeight - (GameEngine.screenHeight >> 2);
        int j;
        j = GameEngine.halfScreenHeight - i / 2;
        hitRegions[45] = Region.create(GameEngine.halfScreenWidth - scrollArrow.width() / 2, (j - 1) - scrollArrow.height(), scrollArrow.width(), scrollArrow.height());
        hitRegions[46] = Region.create(GameEngine.halfScreenWidth - scrollArrow.width() / 2, j + i + 1, scrollArrow.width(), scrollArrow.height());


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
        int i = GameEngine.halfScreenWidth - GameEngine.screenWidth / 2;
        int j = GameEngine.halfScreenHeight / 2;
        int k = GameEngine.screenWidth;
        int l = GameState.hud.lineHeight();
        hitRegions[31] = Region.create(i, j, k, l);
        hitRegions[32] = Region.create(i, j + afterLevelRowHeight, k, l);
        hitRegions[33] = Region.create(i, j + (afterLevelRowHeight << 1), k, l);
    }

    public static void paintAfterLevelMenu(Graphics graphics) {
        paintBackground(graphics);
        paintStartButton(graphics);
        graphics.setColor(0x55C88D);
        int i = GameEngine.halfScreenWidth - GameEngine.screenWidth / 2;
        int j = GameEngine.halfScreenHeight / 2;
        int k = GameEngine.screenWidth;
        int l = GameState.hud.lineHeight();
        graphics.fillRect(i, j + menuSelection * afterLevelRowHeight, k, l);
        GameState.hud.drawString(graphics, GameEngine.getString(570360083), GameEngine.halfScreenWidth, GameEngine.halfScreenHeight / 2, 17);
        GameState.hud.drawString(graphics, GameEngine.getString(570360123), GameEngine.halfScreenWidth, GameEngine.halfScreenHeight / 2 + afterLevelRowHeight, 17);
        GameState.hud.drawString(graphics, GameEngine.getString(570360213), GameEngine.halfScreenWidth, GameEngine.halfScreenHeight / 2 + (afterLevelRowHeight << 1), 17);
    }

    public static int updateAfterLevelMenu() {
        boolean flag = GameEngine.isKeyPressed(GameEngine.KEY_UP);
        boolean flag1 = GameEngine.isKeyPressed(GameEngine.KEY_DOWN);
        boolean flag2 = GameEngine.isKeyPressed(GameEngine.KEY_POSITIVE);
        int i = 0;
        if (flag) {
            menuSelection = (menuSelection - 1 + 3) % 3;
        } else if (flag1) {
            menuSelection = (menuSelection + 1) % 3;
        } else if (flag2) {
            switch (menuSelection) {
                case 0:
                    i = GameEngine.STATE_LEAVE_LEVEL;
                    nextLevelChosen = true;
                    break;

                case 1:
                    i = 108;
                    break;

                case 2:
                    i = GameEngine.STATE_LEAVE_LEVEL;
                    nextLevelChosen = false;
                    break;
            }
            GameState.firstRun = false;
        }
        return i;
    }

    public static void initDialog(String s) {
        if (GameEngine.commandStackTop <= 0) {
            return;
        }
        int i = (GameEngine.screenWidth << 1) / 3;
        char ac[][] = null;
        ac = GameState.hud.wrap(s, i);
        headingChars = ac[0];
        headingStarts = ac[1];
        headingLengths = ac[2];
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
        int i = 0;
        for (int j = 0; j < GameState.world.nodeCount; j++) {
            i += SpriteManager.flags[j];
        }

        switch (GameState.world.nodeCount) {
            default:
                return 2;

            case 4:
                if (i == 20) {
                    return 0;
                }
                if (i >= 16 && i <= 19) {
                    return 1;
                } else {
                    return 2;
                }

            case 6:
                if (i == 30) {
                    return 0;
                }
                if (i >= 25 && i <= 29) {
                    return 1;
                } else {
                    return 2;
                }

            case 8:
                if (i == 40) {
                    return 0;
                }
                if (i >= 35 && i <= 39) {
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
        int i;
        if ((i = calcRating()) == 0) {
            GameState.hud.drawString(graphics, GameEngine.getString(570360175), GameEngine.halfScreenWidth, GameEngine.halfScreenHeight, 3);
        } else if (i == 1) {
            GameState.hud.drawString(graphics, GameEngine.getString(570360276), GameEngine.halfScreenWidth, GameEngine.halfScreenHeight, 3);
        } else {
            GameState.hud.drawString(graphics, GameEngine.getString(570360252), GameEngine.halfScreenWidth, GameEngine.halfScreenHeight, 3);
        }
    }

    public static void initConfirm(String s) {
        int i = (GameEngine.screenWidth << 1) / 3;
        char ac[][] = null;
        ac = GameState.hud.wrap(s, i);
        headingChars = ac[0];
        headingStarts = ac[1];
        headingLengths = ac[2];
        lowerButtonLabel = GameEngine.getString(570360236);
        upperButtonLabel = GameEngine.getString(570360141);
        dialogSize = (Math.min(GameEngine.screenWidth, GameEngine.screenHeight) << 1) / 3;
        dialogX = GameEngine.halfScreenWidth - dialogSize / 2;
        dialogY = GameEngine.halfScreenHeight - dialogSize / 2;
        upperButtonY = dialogY + 1 + (headingStarts.length * GameState.hud.lineHeight() << 1);
        lowerButtonY = dialogY + 1 + ((1 + headingStarts.length) * GameState.hud.lineHeight() << 1);
        buttonWidth = Math.max(GameState.hud.measure(lowerButtonLabel.toCharArray()), GameState.hud.measure(upperButtonLabel.toCharArray())) << 1;
        (hitRegions[47]) = Region.create(GameEngine.halfScreenWidth - buttonWidth / 2, upperButtonY, buttonWidth, GameState.hud.lineHeight() << 1);
        (hitRegions[48]) = Region.create(GameEngine.halfScreenWidth - buttonWidth / 2, lowerButtonY, buttonWidth, GameState.hud.lineHeight() << 1);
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
        int mapHeight = GameEngine.halfScreenHeight / (1 + GameEngine.localeCodes.length);
        int spaceHeight = GameEngine.localeCodes.length / 2 * (mapHeight + GameState.hud.lineHeight()) + GameEngine.localeCodes.length % 2 * (mapHeight + GameState.hud.lineHeight()) / 2;
        int halfWidth = GameEngine.halfScreenHeight - spaceHeight;
        GameEngine.fillScreen(graphics, 0);
        int retType = 0;
        for (int idx = 0; idx < GameEngine.localeCodes.length; idx++) {
            if (retType < GameState.hud.measure(GameEngine.localeNames[idx])) {
                retType = GameState.hud.measure(GameEngine.localeNames[idx]);
            }
        }
        int i6 = (retType * 3) / 2;
        graphics.setColor(0x55C88D);
        graphics.fillRect(GameEngine.halfScreenWidth - i6 / 2, halfWidth + GameEngine.selectedIndex * ((GameState.hud.lineHeight()) + mapHeight), i6, GameState.hud.lineHeight());
        for (int i5 = 0; i5 < GameEngine.localeCodes.length; i5++) {
            GameState.hud.drawString(graphics, GameEngine.localeNames[i5], GameEngine.halfScreenWidth, halfWidth + i5 * ((GameState.hud.lineHeight()) + mapHeight), 17);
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
        int i = GameEngine.screenWidth;
        String s = GameEngine.formatTemplate(GameEngine.demoInfoText, new String[]{(new StringBuffer()).append(GameEngine.demoPlayLimit - GameEngine.playCount).append("").toString()});
        char ac[][] = GameState.hud.wrap(s, (i << 1) / 3);
        char ac1[] = ac[0];
        char ac2[] = ac[1];
        char ac3[] = ac[2];
        int j = GameEngine.halfScreenHeight - ac2.length / 2 * GameState.hud.lineHeight() - ac2.length % 2 * GameState.hud.lineHeight() / 2;
        for (int k = 0; k < ac2.length; k++) {
            GameState.hud.drawGlyphs(graphics, ac1, ac2[k], ac3[k], GameEngine.halfScreenWidth, j + k * GameState.hud.lineHeight(), 0, 0, GameEngine.screenWidth, GameEngine.screenHeight, 17);
        }

        paintStartButton(graphics);
        paintOptionsButton(graphics);
    }

    public static void initTimeExpiredPrompt() {
        GameEngine.showCommands(3);
        int i = GameEngine.screenWidth;
        char ac[][] = GameState.hud.wrap(GameEngine.demoTimeExpPrompt, (i << 1) / 3);
        promptChars = ac[0];
        promptStarts = ac[1];
        promptLengths = ac[2];
        resultCode = GameEngine.STATE_UPGRADE;
    }

    public static void initUpgradePrompt(boolean flag) {
        GameEngine.showCommands(3);
        int i = GameEngine.screenWidth;
        char ac[][] = GameState.hud.wrap(GameEngine.demoUpgradePrompt, (i << 1) / 3);
        promptChars = ac[0];
        promptStarts = ac[1];
        promptLengths = ac[2];
        if (flag) {
            resultCode = GameEngine.STATE_UPGRADE;
        } else {
            resultCode = GameEngine.STATE_LEAVE_LEVEL;
        }
    }

    public static void initPlayExpiredPrompt() {
        GameEngine.showCommands(3);
        int i = GameEngine.screenWidth;
        char ac[][] = GameState.hud.wrap(GameEngine.demoPlayExpText, (i << 1) / 3);
        promptChars = ac[0];
        promptStarts = ac[1];
        promptLengths = ac[2];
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
        int i = GameEngine.halfScreenHeight - promptStarts.length / 2 * GameState.hud.lineHeight() - promptStarts.length % 2 * GameState.hud.lineHeight() / 2;
        for (int j = 0; j < promptStarts.length; j++) {
            GameState.hud.drawGlyphs(graphics, promptChars, promptStarts[j], promptLengths[j], GameEngine.halfScreenWidth, i + j * GameState.hud.lineHeight(), 0, 0, GameEngine.screenWidth, GameEngine.screenHeight, 17);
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
        int i = GameEngine.screenWidth;
        char ac[][] = GameState.hud.wrap(GameEngine.getString(570360189), (i * 3) >> 2);
        headingChars = ac[0];
        headingStarts = ac[1];
        headingLengths = ac[2];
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
        int i = GameEngine.screenWidth;
        char ac[][] = null;
        int ai[] = new int[6];
        ai[0] = 570360088;
        ai[1] = 570360203;
        ai[2] = 570360099;
        ai[3] = 570360237;
        ai[4] = 570360114;
        ai[5] = 570360156;
        ac = GameState.hud.wrap(GameEngine.getString(ai[GameState.scene.selectedIndex]), (i * 3) >> 2);
        headingChars = ac[0];
        headingStarts = ac[1];
        headingLengths = ac[2];
        dialogSize = (GameEngine.screenWidth * 3) >> 2;
        dialogX = GameEngine.halfScreenWidth - dialogSize / 2;
        dialogY = GameEngine.halfScreenHeight - dialogSize / 2;
    }

    public static int threeQuarters(int value) {
        return value * 3 >> 2;
    }

    public static int updateLevelStory(int p) {

        if (GameEngine.isKeyPressed(GameEngine.KEY_ANY))
        {
            return 108;
        }
        animTick += p;
        return 0;
    }

    public static void paintLevelStory(Graphics graphics) {
        for (int i = 0; i < headingStarts.length; i++) {
            GameState.hud.drawGlyphs(graphics, headingChars, headingStarts[i], headingLengths[i], GameEngine.halfScreenWidth, dialogY + 1 + i * GameState.hud.lineHeight(), 0, 0, GameEngine.screenWidth, GameEngine.screenHeight, 17);
        }

        if (GameController.loadState <= 100) {
            return;
        }
        boolean flag = animTick % 500 < 250;
        if (flag) {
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
