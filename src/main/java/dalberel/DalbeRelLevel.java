/*
 * Runs one gameplay screen of a shooting game: handleInput turns key bits into player movement,
 * shots and prop use, update advances the timers, spawns waves and runs the collision and cleanup
 * passes each frame, and paint draws the scene, HUD, actors and floating effects and also steps
 * the tutorial script. Nearly all game state is static and shared by the three entry points: the
 * level counters, the player SpriteState, the prop timers, the escape flags, the HUD mirror
 * counters and four ring buffers of FloatingText. Timers are wall-clock based, mostly in whole
 * seconds from System.currentTimeMillis, so opening the pause menu shifts their start times to
 * hide the paused span. A level clear or game over is detected in update and handled after a delay
 * of more than one second, when a level-up or result screen runs and the shared state is reset.
 */
package dalberel;

import javax.microedition.lcdui.Image;

import unnamed.BannerPanel;
import unnamed.ConfirmDialog;
import unnamed.DialogManager;
import unnamed.GameUi;
import unnamed.KeyState;
import unnamed.RandomUtil;
import unnamed.TranslatedGraphics;

/**
 * Implements GameConfig to read shared constants such as SCREEN_WIDTH, SCREEN_HEIGHT, typeC and
 * the per-level spawn tables stageSpawns and stageRules.
 */
public final class DalbeRelLevel implements GameConfig {
    /**
     * Owner argument handed to spawnFloater, spawnHitMark and spawnDust for everything the player
     * launches.
     */
    private static final int OWNER_PLAYER = 0;

    /**
     * Player state in which handleInput accepts fire and prop keys; loseLife moves the player to
     * -1, which blocks them and freezes the side panel geometry in paint.
     */
    private static final int STATE_IDLE = 0;
    /**
     * Capacity of each of the four effect ring buffers below. Writers advance their index from 0
     * to 11 and then wrap to 0, so the 13th effect of a kind overwrites the oldest one still
     * shown.
     */
    private static final int MAX_BUBBLE_COUNT = 12;
    /**
     * Slots stay null until first written; paint skips nulls, and only a level change or resetGame
     * nulls them again.
     */
    private static FloatingText[] bubbleEffects = new FloatingText[MAX_BUBBLE_COUNT];
    private static FloatingText[] scoreEffects = new FloatingText[MAX_BUBBLE_COUNT];
    private static FloatingText[] deadSheepEffects = new FloatingText[MAX_BUBBLE_COUNT];
    private static FloatingText[] propEffects = new FloatingText[MAX_BUBBLE_COUNT];
    /**
     * Cumulative escape flags: the flag for n escapes is only set together with all lower ones.
     * paint picks the hand animation from them, update asks about a prop at level 1 when the first
     * two are set, and loseLife, handleDeath, resetWolfFlags and each level change clear all four
     * together.
     */
    public static boolean wolfEscaped1 = false;
    public static boolean wolfEscaped2 = false;
    public static boolean wolfEscaped3 = false;
    public static boolean wolfEscaped4 = false;
    /**
     * Consumed by handleDeath, which clears it on the same frame it reacts to it, so each set
     * triggers exactly one death handling.
     */
    public static boolean pendingRestart = false;
    /**
     * Guards the game-over and win branches in update so saveScore and finishGame run once;
     * levelWon tells the result screen which outcome to show.
     */
    private static boolean levelEnded = false;
    private static boolean levelWon = false;
    private GameMain main;
    public SheepActor world;
    public SheepField spriteBank;
    public EffectsLayer objectBank;
    /**
     * Shared player record; resetGame sets it to null, so any path that calls resetGame and then
     * keeps playing must assign a new SheepActor.newState() before the next update or paint.
     */
    public static SpriteState player;
    private int bubbleEffectIndex;
    private int scoreEffectIndex;
    private int deadEffectIndex;
    private int propEffectIndex;
    /**
     * One-based normal level. Row level - 1 of levelTable is read each frame, and clearing level
     * 15 moves it to 16, which update treats as the win.
     */
    public static short level = 1;
    /**
     * One-based bonus round; checkLevelEnd only advances it while it is below 6, so the highest
     * value it reaches is 6.
     */
    private static short bonusLevel = 1;
    public static boolean inBonus = false;
    public static boolean bonusEnded = false;
    /**
     * Counted by removeOffscreen during a bonus round, one for each sheep it removes in state 1;
     * odd bonus rounds subtract it from their target together with hitNum.
     */
    public static int bonusKills;
    /**
     * Index of the next wave pattern. update advances it modulo the length of the current level's
     * stageSpawns or stageRules row, and level changes reset it to 0.
     */
    public static short spawnIndex;
    public static boolean bonusFailed = false;
    public static boolean reviving;
    public static long reviveTime;
    /** Points of the completed achievements. */
    public static int totalPoints;
    /**
     * Number of playable normal levels; checkLevelEnd tests levels 1 to 15 and the transition
     * block runs only while level is at most 15.
     */
    private static final int LEVEL_TABLE_LENGTH = 15;
    /**
     * Column indices into levelTable and bonusTable rows. Column 0 repeats the row number, column
     * 1 is the hit target, column 2 is the wave interval in seconds and column 3 is passed through
     * as the last argument of spawnWave or spawnFormation.
     */
    private static final int LEVEL_TARGET_SCORE_INDEX = 1;
    private static final int LEVEL_RAIN_INTERVAL_SECONDS_INDEX = 2;
    private static final int LEVEL_RAIN_WOLF_COUNT_INDEX = 3;
    /**
     * The 16th row, with target 0, keeps levelTable[level - 1] in range for paint once level has
     * moved to 16 after the final clear.
     */
    private static final int[][] levelTable;
    private static final int[][] bonusTable;
    /**
     * Second at which a clear or the game end was detected; both the transition in checkLevelEnd
     * and the result screen in update wait until nowSeconds is more than one second past it.
     */
    private long levelEndTime;
    private long nowSeconds;
    /**
     * True from the frame a level or bonus round is cleared until checkLevelEnd runs the
     * transition; paint shows finished numbers and zero remaining hits during that window.
     */
    private boolean levelClear;

    /**
     * Shot timing in milliseconds. After a shot canSpawnWolf stays false for wolfSpawnInterval
     * (1500 ms), and without the rapid-fire prop a second dart follows after wolfSpawnDelay (200
     * ms), so one press launches two darts 200 ms apart.
     */
    private long spawnStartTime;
    private long nowMillis;
    private boolean canSpawnWolf = true;
    private int wolfSpawnInterval = 1500;
    private int wolfSpawnDelay = 200;
    private boolean spawnPending;

    /**
     * Rapid-fire chain: while freezeActive, a shot sets freezeExtend instead of spawnPending, and
     * update then fires three more darts at shotInterval (100 ms) steps through shotPendingA and
     * shotPendingB. One press thus yields four darts at 0, 100, 200 and 300 ms.
     */
    private long shotStartTime;
    private long nowMillis2;
    private int shotInterval = 100;
    public static boolean freezeActive;
    public static boolean freezeExtend;
    private boolean shotPendingA;
    private boolean shotPendingB;

    /**
     * The bomb prop sets bombActive and bombArmed together; update clears both once 10 seconds
     * have passed since bombStartTime, and paint shows the countdown 10 down to 1.
     */
    public static boolean bombActive;
    public static boolean bombArmed;
    public static long bombStartTime;

    /**
     * Second sampled by update and reused by paint and the menu timer shift, so both see the same
     * clock value as the last update.
     */
    public static long nowSecs2;
    private int bombDuration = 10;
    public static int bombLevel = 0;

    /**
     * Lightning runs while update finds at most 30 seconds elapsed since lightningStartTime; with
     * the strict comparison the icon can show 0 in its last second. While it runs, checkWolfHouse
     * skips the player penalty.
     */
    public static long nowSecs1;
    public static long lightningStartTime;
    private int lightningDuration = 30;
    public static boolean lightningActive;
    public static int lightningLevel = 0;

    /**
     * The prop in slot itemCodes[4] keeps resetActive on while no more than resetDuration (3)
     * seconds have passed; resetWolfFlags acts every frame of that window.
     */
    private long resetStart;
    private long resetNow;
    private int resetDuration = 3;
    private static boolean resetActive;

    /**
     * The prop in slot itemCodes[6] keeps collectActive on while no more than one second has
     * passed; collectLooseSheep removes qualifying sheep on each of those frames.
     */
    private long collectStart;
    private long collectNow;
    private int collectDuration = 1;
    private static boolean collectActive;

    /**
     * Boost cycle: boostAvailable starts the wait, after boostDelay (20) seconds update sets
     * boostPending, and once the player is at posY 190 or above boostReady arms the next fire
     * press. Because resetGame and the level transition set timerStart to 0, the first wait ends
     * on the very next eligible update.
     */
    public static boolean boostReady;
    public static boolean boostPending;
    public static boolean boostAvailable;
    public static long timerNow;
    public static long timerStart;
    public static int timerValue;
    private int boostDelay = 20;
    /**
     * Starts the falling hand in paint; handleDeath sets it on even normal levels and in bonus
     * rounds, and it is cleared when the hand leaves the screen or loseLife runs.
     */
    private boolean showLoseHint;
    /**
     * Mirrors of the player counters kept for the HUD and the logScores printout; each writer
     * updates the mirror right after the player field.
     */
    public static int lifeDisplay = 0;
    public static int scoreDisplay = 0;
    public static int levelScoreDisplay = 0;
    public static int hitNumDisplay = 0;
    public static int hitTotalDisplay = 0;
    public static int usePropsDisplay = 0;
    public static int fruitsDisplay = 0;
    public static int hitRatioDisplay = 0;
    public static int boomsDisplay = 0;
    public static int wolfLostDisplay = 0;
    public static int missDisplay = 0;
    public static int dropDisplay = 0;
    public static int wolfCountDisplay = 0;
    public static int sheepCountDisplay = 0;
    public static int trapDisplay = 0;
    public static int bubbleDisplay = 0;

    /**
     * Tutorial script flags: each tutorialStep flag shows one banner once, and the matching
     * waitStep flag with its start second decides when the next step is raised.
     */
    private static boolean tutorialStep1;
    private static boolean tutorialStep2;
    private static boolean tutorialStep3;
    private static boolean tutorialStep4;
    private static boolean tutorialStep5;
    private static boolean waitStep1;
    private static boolean waitStep2;
    private static boolean waitStep3;
    private static boolean waitStep4;
    /**
     * Blink hints next to the two prop slots the tutorial asks for; using that prop in tutorial
     * mode hides its hint.
     */
    private static boolean showHintUpper;
    private static boolean showHintLower;
    private long step1Start;
    private long step1Now;
    private long step2Start;
    private long step2Now;
    private long step3Start;
    private long step3Now;
    private long step4Start;
    private long step4Now;

    /**
     * Both clouds start at the right edge and drift left; once fully off screen they restart there
     * at a new random height.
     */
    private int cloudX1 = SCREEN_WIDTH;
    private int cloudY1 = 20;
    private int cloudX2 = SCREEN_WIDTH;
    private int cloudY2 = 30;

    /**
     * Height of the side panel pieces in paint, recomputed only while the player is idle, so the
     * panel holds its last shape while the player is in state -1.
     */
    private int sceneTop;
    private int sceneBottom;

    /**
     * Level-1 prop prompt flag: it starts true and update clears it the first time it asks, so the
     * prompt appears at most once for this object. hintShownB starts false and each level
     * transition sets it true, arming the level-2 prompt.
     */
    private boolean hintShownA = true;
    private boolean hintShownB;

    /**
     * Scroll offsets of the bonus background: the two wave bands, the two hill bands and three
     * fence strips that start at different x values so they are spread across the screen.
     */
    private int hillOffset1;
    private int grassOffset1;
    private int hillOffset2;
    private int grassOffset2;
    private int fenceOffset1 = 20;
    private int fenceOffset2 = 550;
    private int fenceOffset3 = 424;

    /**
     * Home position of the hand sprite; the idle hand is put back here every frame, so its offsets
     * never accumulate.
     */
    private int bannerX = 256;
    private int bannerY = 27;
    private int animTick;
    private int cloudFrame = 0;

    /**
     * flashFrame counts 0 to 3 and then resets, so flashPhase is 1 on one frame out of four and
     * selects the bright half of the tutorial hint.
     */
    private int flashFrame;
    private int flashPhase;

    static {
        // Per-level rows of {level, hit target, wave interval in seconds, column 3}; the target
        // grows by 4 per level from 32 to 88. Example: level 7 needs 56 hits and a wave may start
        // every 2 seconds.
        levelTable = new int[][]{{1, 32, 3, 0}, {2, 36, 3, -1}, {3, 40, 3, 0}, {4, 44, 3, -1}, {5, 48, 3, 0}, {6, 52, 3, -1}, {7, 56, 2, 0}, {8, 60, 2, -1}, {9, 64, 1, 0}, {10, 68, 1, -1}, {11, 72, 3, 0}, {12, 76, 3, -1}, {13, 80, 2, 0}, {14, 84, 2, -1}, {15, 88, 2, 0}, {16, 0, 5, -1}};
        // Bonus rows all need 16 hits; rounds 6 and 7 use a 2-second wave interval instead of 3.
        bonusTable = new int[][]{{1, 16, 3, -1}, {2, 16, 3, -1}, {3, 16, 3, -1}, {4, 16, 3, -1}, {5, 16, 3, -1}, {6, 16, 2, -1}, {7, 16, 2, -1}};
        // Makes the first boost cycle start on the first update of a fresh run.
        boostAvailable = true;
        tutorialStep1 = true;
    }

    /**
     * Keeps the GameMain used for props, fonts, saving and switching the screen state.
     */
    public DalbeRelLevel(GameMain main) {
        this.main = main;
        // Each visit to the tutorial starts again from its welcome banner.
        tutorialStep1 = true;
        tutorialStep2 = tutorialStep3 = tutorialStep4 = tutorialStep5 = false;
        waitStep1 = waitStep2 = waitStep3 = waitStep4 = false;
        showHintUpper = showHintLower = false;
    }

    /**
     * Only one action runs per call: the chain tests the key bits in a fixed order and stops at
     * the first one that is tapped or consumed. Prop keys work only while the player is in state
     * 0, and each prop branch reads its slot as itemCodes[n] - 53 into main.props.
     */
    public final void handleInput(KeyState keys) {
        // Bit 4096 calls applyKey(0), which moves the player up, and bit 8192 calls applyKey(1),
        // which moves it down.
        if (keys.isTapped(4096)) {
            applyKey(0);
        } else if (keys.isTapped(8192)) {
            applyKey(1);
        } else if (keys.consume(131072) && player.state == STATE_IDLE) {
            if (boostReady) {
                // The boost launches two effects at vertical offsets 4 and 30 from the player and
                // restarts the 20-second boost wait from now.
                objectBank.spawnEffect(player, 0, player.posY + 4);
                objectBank.spawnEffect(player, 1, player.posY + 30);
                boostReady = false;
                boostAvailable = true;
                timerStart = System.currentTimeMillis() / 1000L;
            } else if (canSpawnWolf) {
                // The first dart leaves at once and counter counts every dart launched; update
                // fires the follow-up darts from spawnStartTime or shotStartTime.
                objectBank.spawnFloater(player, OWNER_PLAYER);
                player.counter++;
                canSpawnWolf = false;
                spawnStartTime = System.currentTimeMillis();
                if (!freezeActive) {
                    spawnPending = true;
                } else {
                    freezeExtend = true;
                }
                shotStartTime = System.currentTimeMillis();
            }
        } else if (keys.consume(2) && player.state == 0) {
            // In debug mode the prop fires even with a count of 0 and no stock is spent; otherwise
            // loseLifeIndexed takes one unit and adds its score bonus.
            int slot = main.shopMenu.itemCodes[0] - 53;
            if (main.props[slot].getCount() > 0 || main.isDebugMode()) {
                bombActive = true;
                bombArmed = true;
                bombStartTime = System.currentTimeMillis() / 1000L;
                if (!main.isDebugMode()) {
                    loseLifeIndexed(slot);
                }
                addPropEffect(slot);
            }
        } else if (keys.consume(8) && player.state == 0) {
            int slot = main.shopMenu.itemCodes[1] - 53;
            if (main.props[slot].getCount() > 0 || main.isDebugMode()) {
                // Launches a hit mark; checkTrapCollisions scores it against sheep, wolves and
                // sheep effects while it is started.
                objectBank.spawnHitMark(player, OWNER_PLAYER);
                if (!main.isDebugMode()) {
                    loseLifeIndexed(slot);
                }
                addPropEffect(slot);
            }
        } else if (keys.consume(32) && player.state == 0) {
            int slot = main.shopMenu.itemCodes[2] - 53;
            if (main.props[slot].getCount() > 0 || main.isDebugMode()) {
                // Lightning reads its start second in update and paint; the player is shielded
                // from falling bombs until 30 seconds have passed.
                lightningActive = true;
                lightningStartTime = System.currentTimeMillis() / 1000L;
                if (!main.isDebugMode()) {
                    loseLifeIndexed(slot);
                }
            }
        } else if (keys.consume(128) && player.state == 0) {
            int slot = main.shopMenu.itemCodes[3] - 53;
            if (main.props[slot].getCount() > 0 || main.isDebugMode()) {
                // Launches a dust sweep; checkWolfCollisions removes the sheep and wolves it
                // touches before it starts.
                objectBank.spawnDust(player, OWNER_PLAYER);
                if (!main.isDebugMode()) {
                    loseLifeIndexed(slot);
                }
            }
        } else if (keys.consume(4) && player.state == 0) {
            int slot = main.shopMenu.itemCodes[4] - 53;
            // Tutorial mode also lets this prop fire without stock and without spending, since the
            // tutorial asks the player to use it.
            if (main.props[slot].getCount() > 0 || main.isDebugMode() || GameMain.tutorialMode) {
                resetActive = true;
                resetStart = System.currentTimeMillis() / 1000L;
                if (!main.isDebugMode() && !GameMain.tutorialMode) {
                    loseLifeIndexed(slot);
                }
                addPropEffect(slot);
                if (GameMain.tutorialMode) {
                    showHintLower = false;
                }
            }
        } else if (keys.consume(16) && player.state == 0) {
            int slot = main.shopMenu.itemCodes[5] - 53;
            // && binds tighter than ||, so the freezeActive check applies only to the stocked
            // case; in debug or tutorial mode the prop fires again while rapid fire is already on.
            if (!freezeActive && main.props[slot].getCount() > 0 || main.isDebugMode() || GameMain.tutorialMode) {
                freezeActive = true;
                if (!main.isDebugMode() && !GameMain.tutorialMode) {
                    loseLifeIndexed(slot);
                }
                addPropEffect(slot);
                if (GameMain.tutorialMode) {
                    showHintUpper = false;
                }
            }
        } else if (keys.consume(64) && player.state == 0) {
            int slot = main.shopMenu.itemCodes[6] - 53;
            if (main.props[slot].getCount() > 0 || main.isDebugMode()) {
                collectStart = System.currentTimeMillis() / 1000L;
                collectActive = true;
                if (!main.isDebugMode()) {
                    loseLifeIndexed(slot);
                }
                addPropEffect(slot);
            }
        } else if (keys.consume(256) && player.state == 0) {
            int slot = main.shopMenu.itemCodes[7] - 53;
            if (main.props[slot].getCount() > 0 || main.isDebugMode()) {
                // The life prop adds one life immediately and updates the HUD mirror.
                player.lifeNum++;
                lifeDisplay = player.lifeNum;
                if (!main.isDebugMode()) {
                    loseLifeIndexed(slot);
                }
                addPropEffect(slot);
            }
        } else if (keys.consume(512)) {
        } else if (keys.consume(262145)) {
            if (GameMain.tutorialMode) {
                GameMain.tutorialMode = false;
                resetGame();
                main.state = 1;
                releaseImages();
            } else {
                MenuScreen menu = new MenuScreen();
                int choice = menu.runMenu();
                if (choice != 0) {
                    if (choice == 1) {
                        main.prepareShop();
                        ShopScreen shop = new ShopScreen(main);
                        shop.runShopLoop();
                    } else if (choice == 2) {
                        InfoScreen info = new InfoScreen();
                        info.run();
                    } else if (choice == 3) {
                        System.out.println("\u9000\u51fa\u6e38\u620f");
                        logScores();
                        // Sheep still in state 1 are counted before the run is saved, and the
                        // matching number of escape flags is set: for example 3 escapes set the
                        // first three flags, while 0 or more than 4 set none.
                        int escaped = 0;
                        for (int i = spriteBank.sheep.size() - 1; i >= 0; i--) {
                            SpriteState s;
                            if ((s = (SpriteState) spriteBank.sheep.elementAt(i)).state == 1) {
                                escaped++;
                            }
                        }
                        if (escaped == 1) {
                            wolfEscaped1 = true;
                        } else if (escaped == 2) {
                            wolfEscaped1 = true;
                            wolfEscaped2 = true;
                        } else if (escaped == 3) {
                            wolfEscaped1 = true;
                            wolfEscaped2 = true;
                            wolfEscaped3 = true;
                        } else if (escaped == 4) {
                            wolfEscaped1 = true;
                            wolfEscaped2 = true;
                            wolfEscaped3 = true;
                            wolfEscaped4 = true;
                        }
                        // Saving runs before resetGame, which clears the player and the display
                        // counters that saving could read.
                        main.saveScore();
                        main.saveItems();
                        main.finishGame();
                        resetGame();
                        main.state = 1;
                        releaseImages();
                    }
                }
                // shift the running timers so the time spent in the menu is not counted
                if (bombActive && bombArmed) {
                    // Example: a bomb started at second 100, the last update saw 104, and the menu
                    // closes at 160, so the start becomes 156 and the bomb keeps its 4 spent
                    // seconds. The lightning and boost timers below are shifted the same way.
                    long elapsed = nowSecs2 - bombStartTime;
                    bombStartTime = (System.currentTimeMillis() / 1000L) - elapsed;
                }
                if (lightningActive) {
                    long elapsed = nowSecs1 - lightningStartTime;
                    lightningStartTime = (System.currentTimeMillis() / 1000L) - elapsed;
                }
                if (!boostReady && boostAvailable) {
                    long elapsed = timerNow - timerStart;
                    timerStart = (System.currentTimeMillis() / 1000L) - elapsed;
                }
            }
        }
    }

    /**
     * Spends one unit of a prop: lowers its stored count, counts the use, and adds 1000 points to
     * both the run total and the level score.
     */
    private void loseLifeIndexed(int slot) {
        main.props[slot].setCount(main.props[slot].getCount() - 1);
        player.useProps++;
        usePropsDisplay = player.useProps;
        player.scores += 1000;
        player.levelScore += 1000;
        scoreDisplay = player.scores;
        levelScoreDisplay = player.levelScore;
    }

    /**
     * Draws one frame. The background has two forms: the scrolling bonus scene while a bonus round
     * runs or its end delay lasts, and the cloud scene otherwise. Shared HUD, props, actors and
     * effects follow, and the tutorial script runs at the end because it depends on the frame
     * clock.
     */
    public final void paint(TranslatedGraphics gfx) {
        Image skyBackground = Assets.getImage(Assets.SKY_BACKGROUND);
        Image topBar = Assets.getImage(Assets.TOP_BAR);
        Image cloudA = Assets.getImage(Assets.CLOUD_A);
        Image cloudB = Assets.getImage(Assets.CLOUD_B);
        Image bottomBar = Assets.getImage(Assets.BOTTOM_BAR);
        Image slotFrame = Assets.getImage(Assets.SLOT_FRAME);
        Image titleBar = Assets.getImage(Assets.TITLE_BAR);
        Image panelTop = Assets.getImage(Assets.PANEL_TOP);
        Image panelLeft = Assets.getImage(Assets.PANEL_LEFT);
        Image panelBottom = Assets.getImage(Assets.PANEL_BOTTOM);
        Image panelBack = Assets.getImage(Assets.PANEL_BACK);
        Image rowIcon = Assets.getImage(Assets.ROW_ICON);
        Image slotIconB = Assets.getImage(Assets.SLOT_ICON);
        Image levelIcon = Assets.getImage(Assets.LEVEL_ICON);
        Image bonusIcon = Assets.getImage(Assets.BONUS_ICON);
        Image scoreIcon = Assets.getImage(Assets.SCORE_ICON);
        Image timerIcon = Assets.getImage(Assets.TIMER_ICON);
        Image counterIcon = Assets.getImage(Assets.COUNTER_ICON);
        Image waveBack = Assets.getImage(Assets.WAVE_BACK);
        Image strip = Assets.getImage(Assets.STRIP);
        Image grassTuft = Assets.getImage(Assets.GRASS_TUFT);
        Image hillStrip = Assets.getImage(Assets.HILL_STRIP);
        Image handSprite = Assets.getImage(Assets.HAND_SPRITE);
        Image digitSheet = Assets.getImage(Assets.PROP_ICONS);
        Image hintPanel = Assets.getImage(Assets.HINT_PANEL);
        Image sceneStrip = Assets.getImage(Assets.SCENE_STRIP);
        Image pauseIcon = Assets.getImage(Assets.PAUSE_ICON);
        Image tutorialHint = Assets.getImage(Assets.TUTORIAL_HINT);
        gfx.drawImage(skyBackground, 0, 0, 20);
        // The hand sheet holds 5 frames side by side, and the scene strip holds two halves: the
        // left one drawn in normal play and the right one in tutorial mode.
        int handWidth = handSprite.getWidth() / 5;
        int handHeight = handSprite.getHeight();
        int footerHalf = sceneStrip.getWidth() / 2;
        int footerHeight = sceneStrip.getHeight();
        // bonusEnded keeps the bonus scene up during the one-second delay after a bonus round
        // ends, when inBonus is already false.
        if (inBonus && !levelClear || bonusEnded) {
            gfx.drawImage(strip, 50, 80, 20);
            gfx.drawImage(strip, 216, 80, 20);
            gfx.drawImage(strip, 404, 140, 20);
            for (int i = 0; i < 4; i++) {
                gfx.drawImage(grassTuft, 0 + i * 60, 90, 20);
                gfx.drawImage(strip, 0 + i * 60, 80, 20);
            }
            int width = waveBack.getWidth();
            int height2 = waveBack.getHeight();
            // wrap is the last offset at which a single SCREEN_WIDTH-wide slice still fits inside
            // the image.
            int wrap = width - SCREEN_WIDTH;
            // Example for an 800 px image on a 600 px screen: wrap is 200; at offset 150 one slice
            // is copied from x 50, and at offset 300 the tail from x 700, 100 px wide, is drawn at
            // 0 and the head from 0, 500 px wide, follows at x 100. The source x falls as the
            // offset grows, so the band moves right.
            grassOffset1 = (grassOffset1 + 1) % width;
            if (grassOffset1 <= wrap) {
                gfx.drawRegion(waveBack, wrap - grassOffset1, 0, SCREEN_WIDTH, height2, 0, 0, -6, 20);
            } else {
                gfx.drawRegion(waveBack, wrap + width - grassOffset1, 0, SCREEN_WIDTH - (width - grassOffset1), height2, 0, 0, -6, 20);
                gfx.drawRegion(waveBack, 0, 0, width - grassOffset1, height2, 0, SCREEN_WIDTH - (width - grassOffset1), -6, 20);
            }
            // Second wave band, same scroll at y 484.
            grassOffset2 = (grassOffset2 + 1) % width;
            if (grassOffset2 <= wrap) {
                gfx.drawRegion(waveBack, wrap - grassOffset2, 0, SCREEN_WIDTH, height2, 0, 0, 484, 20);
            } else {
                gfx.drawRegion(waveBack, wrap + width - grassOffset2, 0, SCREEN_WIDTH - (width - grassOffset2), height2, 0, 0, 484, 20);
                gfx.drawRegion(waveBack, 0, 0, width - grassOffset2, height2, 0, SCREEN_WIDTH - (width - grassOffset2), 484, 20);
            }
            int stripWidth = strip.getWidth();
            // Each fence strip scrolls left 1 px per frame. Once it is fully off the left edge it
            // re-enters at x = SCREEN_WIDTH.
            if (fenceOffset1 + stripWidth <= 0) {
                fenceOffset1 = SCREEN_WIDTH;
            } else {
                fenceOffset1--;
            }
            if (fenceOffset2 + stripWidth <= 0) {
                fenceOffset2 = SCREEN_WIDTH;
            } else {
                fenceOffset2--;
            }
            if (fenceOffset3 + stripWidth <= 0) {
                fenceOffset3 = SCREEN_WIDTH;
            } else {
                fenceOffset3--;
            }
            gfx.drawImage(strip, fenceOffset1, 152, 20);
            gfx.drawImage(strip, fenceOffset2, 180, 20);
            gfx.drawImage(strip, fenceOffset3, 265, 20);
            int hillWidth = hillStrip.getWidth();
            int hillHeight = hillStrip.getHeight();
            // Unlike the waves the hill source x grows with the offset, so the hills scroll left.
            // Past hillWidth - SCREEN_WIDTH the tail from the offset is drawn first and the head
            // from 0 follows at x hillWidth - hillOffset1.
            hillOffset1 = (hillOffset1 + 1) % hillWidth;
            if (hillOffset1 <= hillWidth - SCREEN_WIDTH) {
                gfx.drawRegion(hillStrip, hillOffset1, 0, SCREEN_WIDTH, hillHeight, 0, 0, -23, 20);
            } else {
                gfx.drawRegion(hillStrip, hillOffset1, 0, hillWidth - hillOffset1, hillHeight, 0, 0, -23, 20);
                gfx.drawRegion(hillStrip, 0, 0, hillOffset1, hillHeight, 0, hillWidth - hillOffset1, -23, 20);
            }
            hillOffset2 = (hillOffset2 + 1) % hillWidth;
            if (hillOffset2 <= hillWidth - SCREEN_WIDTH) {
                gfx.drawRegion(hillStrip, hillOffset2, 0, SCREEN_WIDTH, hillHeight, 0, 0, 496, 20);
            } else {
                gfx.drawRegion(hillStrip, hillOffset2, 0, hillWidth - hillOffset2, hillHeight, 0, 0, 496, 20);
                gfx.drawRegion(hillStrip, 0, 0, hillOffset2, hillHeight, 0, hillWidth - hillOffset2, 496, 20);
            }
            gfx.drawImage(topBar, 491, 0, 20);
            gfx.drawImage(bonusIcon, 503, 18, 20);
            gfx.drawRegion(sceneStrip, 0, 0, footerHalf, footerHeight, 0, 527, 476, 20);
            // checkLevelEnd has already advanced the counter when it sets levelClear, so
            // subtracting one keeps the finished round's number on screen during the delay.
            if (levelClear) {
                drawNumber(gfx, bonusLevel - 1, 523 + levelIcon.getWidth() + 30, 18);
            } else {
                drawNumber(gfx, bonusLevel, 523 + levelIcon.getWidth() + 30, 18);
            }
            drawNumber(gfx, player.lifeNum, 557 + counterIcon.getWidth() + 10, 147);
            gfx.drawImage(counterIcon, 557, 147, 20);
            // Odd bonus rounds count down hits: remaining = target - hitNum - bonusKills, clamped
            // at 0. Example: target 16 with 10 hits and 4 kills shows 2. Even rounds count the
            // darts of spriteBank.player against 16.
            if (bonusLevel % 2 == 1) {
                if (!levelClear) {
                    int remain;
                    if ((remain = bonusTable[bonusLevel - 1][LEVEL_TARGET_SCORE_INDEX] - player.hitNum - bonusKills) < 0) {
                        remain = 0;
                    }
                    gfx.drawImage(counterIcon, 50, 12, 20);
                    drawNumber(gfx, remain, 55 + counterIcon.getWidth(), 12);
                    gfx.drawImage(timerIcon, 12, 10, 20);
                } else {
                    gfx.drawImage(counterIcon, 50, 12, 20);
                    drawNumber(gfx, 0, 55 + counterIcon.getWidth(), 12);
                    gfx.drawRegion(hintPanel, 0, 0, hintPanel.getWidth() / 3, hintPanel.getHeight(), 0, 12, 2, 20);
                }
            } else {
                int remain = 0;
                if (!levelClear) {
                    // Without a spriteBank.player the remaining count stays 0.
                    if (spriteBank.player != null && (remain = 16 - spriteBank.player.counter) < 0) {
                        remain = 0;
                    }
                    gfx.drawImage(counterIcon, 50, 12, 20);
                    drawNumber(gfx, remain, 55 + counterIcon.getWidth(), 12);
                    gfx.drawRegion(hintPanel, 0, 0, hintPanel.getWidth() / 3, hintPanel.getHeight(), 0, 12, 2, 20);
                } else {
                    gfx.drawImage(counterIcon, 50, 12, 20);
                    drawNumber(gfx, 0, 55 + counterIcon.getWidth(), 12);
                    gfx.drawImage(timerIcon, 12, 10, 20);
                }
            }
        } else {
            // cloudA moves 1 px per frame and cloudB moves 2. Off the left edge, each cloud
            // restarts at SCREEN_WIDTH at a random height from 0 to 114.
            if (cloudX1 + cloudA.getWidth() > 0) {
                cloudX1--;
            } else {
                cloudY1 = RandomUtil.randomIntBounded(0, 114);
                cloudX1 = SCREEN_WIDTH;
            }
            gfx.drawRegion(cloudA, 0, 0, cloudA.getWidth(), cloudA.getHeight(), 0, cloudX1, cloudY1, 20);
            if (cloudX2 + cloudB.getWidth() > 0) {
                cloudX2 -= 2;
            } else {
                cloudY2 = RandomUtil.randomIntBounded(0, 114);
                cloudX2 = SCREEN_WIDTH;
            }
            gfx.drawRegion(cloudB, 0, 0, cloudB.getWidth(), cloudB.getHeight(), 0, cloudX2, cloudY2, 20);
            gfx.drawImage(bottomBar, 0, 499, 20);
            gfx.drawImage(titleBar, 0, 72, 20);
            for (int i = 0; i < 4; i++) {
                gfx.drawImage(slotFrame, 377, 153 + i * 89, 20);
                gfx.drawImage(slotIconB, 426, 183 + i * 89, 20);
            }
            gfx.drawImage(topBar, 491, 0, 20);
            if (!GameMain.tutorialMode) {
                gfx.drawRegion(sceneStrip, 0, 0, footerHalf, footerHeight, 0, 527, 476, 20);
            }
            if (GameMain.tutorialMode) {
                gfx.drawImage(pauseIcon, 523, 18, 20);
            } else {
                gfx.drawImage(levelIcon, 523, 18, 20);
                if (levelClear) {
                    drawNumber(gfx, level - 1, 523 + levelIcon.getWidth() + 10, 18);
                } else {
                    drawNumber(gfx, level, 523 + levelIcon.getWidth() + 10, 18);
                }
            }
            drawNumber(gfx, player.lifeNum, 557 + counterIcon.getWidth() + 10, 147);
            gfx.drawImage(counterIcon, 557, 147, 20);
            // The hand shows on even levels during play and, during the clear delay, on odd levels
            // above 1; since level has already been advanced, that is the even level just
            // finished.
            if (level % 2 == 0 && !levelClear || level != 1 && level % 2 == 1 && levelClear) {
                if (showLoseHint) {
                    // The drop moves 10 px right and 5 px down per frame until x reaches 310. From
                    // 256 this takes six frames, with frame 2 up to x 276, frame 3 up to 296 and
                    // frame 4 after that; then it falls 10 px per frame.
                    if (bannerX < 310) {
                        bannerX += 10;
                        bannerY += 5;
                        if (bannerX <= 276) {
                            cloudFrame = 2;
                        } else if (bannerX <= 296) {
                            cloudFrame = 3;
                        } else {
                            cloudFrame = 4;
                        }
                    } else {
                        bannerY += 10;
                        cloudFrame = 4;
                        // Below the screen the drop is over and the idle hand shows again.
                        if (bannerY >= SCREEN_HEIGHT) {
                            showLoseHint = false;
                            cloudFrame = 0;
                        }
                    }
                    gfx.drawRegion(handSprite, cloudFrame * handWidth, 0, handWidth, handHeight, 0, bannerX, bannerY, 20);
                    // Touching the idle player during the drop costs a life, and loseLife also
                    // stops the drop and resets the frame.
                    if (player.state == 0 && GameUi.intersectsRect(player.posX, player.posY, player.width, player.height, bannerX, bannerY, handWidth, handHeight)) {
                        SpriteState hitPlayer = player;
                        loseLife();
                    }
                } else {
                    // The idle hand is reset to its home each frame before any offset, so a frame
                    // with bannerX += 5 always draws at 261, never further.
                    bannerX = 256;
                    bannerY = 27;
                    if (wolfEscaped1 && !wolfEscaped2 && !wolfEscaped3 && !wolfEscaped4) {
                        cloudFrame = 0;
                    }
                    // Two escapes toggle frames 0 and 1, holding each for five frames while
                    // animTick counts 0 to 4; three escapes cycle through frames 0, 1 and 2. With
                    // four flags set no branch changes the frame.
                    if (wolfEscaped1 && wolfEscaped2 && !wolfEscaped3 && !wolfEscaped4) {
                        if (animTick < 4) {
                            animTick++;
                        } else {
                            cloudFrame = (cloudFrame + 1) % 2;
                            animTick = 0;
                        }
                        if (cloudFrame == 1) {
                            bannerX += 5;
                        } else {
                            bannerX = 256;
                        }
                    }
                    if (wolfEscaped1 && wolfEscaped2 && wolfEscaped3 && !wolfEscaped4) {
                        if (animTick < 4) {
                            animTick++;
                        } else {
                            cloudFrame = (cloudFrame + 1) % 3;
                            animTick = 0;
                        }
                        if (cloudFrame > 0) {
                            bannerX += 5;
                        } else {
                            bannerX = 256;
                        }
                    }
                    gfx.drawRegion(handSprite, cloudFrame * handWidth, 0, handWidth, handHeight, 0, bannerX, bannerY, 20);
                }
            }
            // Remaining hits for the current normal level, clamped at 0. Example: level 3 needs
            // 40, so 33 hits leave 7 on screen.
            int remain;
            if ((remain = levelTable[level - 1][LEVEL_TARGET_SCORE_INDEX] - player.hitNum) < 0) {
                remain = 0;
            }
            if (!levelClear) {
                gfx.drawImage(counterIcon, 45, 12, 20);
                drawNumber(gfx, remain, 55 + counterIcon.getWidth(), 12);
                gfx.drawImage(timerIcon, 12, 10, 20);
            } else {
                gfx.drawImage(counterIcon, 45, 12, 20);
                drawNumber(gfx, 0, 55 + counterIcon.getWidth(), 12);
                gfx.drawImage(timerIcon, 12, 10, 20);
            }
        }
        // The side panel height follows the player's posY, 160 above for the top and 10 above for
        // the bottom piece.
        if (player.state == 0) {
            sceneTop = player.posY - 160;
            sceneBottom = player.posY - 10;
        }
        gfx.drawImage(panelBack, 399, 135, 20);
        gfx.drawRegion(panelLeft, 0, 0, panelLeft.getWidth(), sceneTop, 0, 379, 154, 20);
        gfx.drawRegion(panelBottom, 0, 0, panelBottom.getWidth(), panelBottom.getHeight(), 0, 342, sceneBottom, 20);
        gfx.drawImage(panelTop, 374, 132, 20);
        // The score's x position shifts with its digit count: below 1000 at 541, up to 99999 at
        // 534 and six or more digits at 521.
        if (player.scores > 99999) {
            drawNumber(gfx, player.scores, 521, 89);
        } else if (player.scores < 1000) {
            drawNumber(gfx, player.scores, 541, 89);
        } else {
            drawNumber(gfx, player.scores, 534, 89);
        }
        gfx.drawImage(scoreIcon, 517, 142, 20);
        int rowHeight = rowIcon.getHeight();
        // The prop icon sheet has 8 columns: row i shows icon 2i on the left and 2i + 1 on the
        // right, labelled by small numbers i and i + 4.
        int digitWidth = digitSheet.getWidth() / 8;
        int digitHeight = digitSheet.getHeight();
        for (int i = 0; i < 4; i++) {
            gfx.drawImage(rowIcon, 500, 189 + i * (4 + rowHeight), 20);
            drawSmallNumber(gfx, i, 507, 197 + i * (4 + rowHeight));
            gfx.drawRegion(digitSheet, (i + i) * digitWidth, 0, digitWidth, digitHeight, 0, 505, rowHeight + 183 - 13 + i * (rowHeight + 4), 20);
            gfx.drawImage(rowIcon, 568, 189 + i * (4 + rowHeight), 20);
            drawSmallNumber(gfx, i + 4, 575, 197 + i * (4 + rowHeight));
            gfx.drawRegion(digitSheet, (i + i + 1) * digitWidth, 0, digitWidth, digitHeight, 0, 573, rowHeight + 183 - 13 + i * (rowHeight + 4), 20);
        }
        if (GameMain.tutorialMode) {
            int hintHalf = tutorialHint.getWidth() / 2;
            int hintHeight = tutorialHint.getHeight();
            gfx.drawRegion(sceneStrip, footerHalf, 0, footerHalf, footerHeight, 0, 527, 476, 20);
            // A four-frame blink: flashPhase is 0 for three frames and 1 on the fourth, selecting
            // one of the hint's two halves.
            if (flashFrame < 3) {
                flashFrame++;
                flashPhase = 0;
            } else {
                flashFrame = 0;
                flashPhase = 1;
            }
            if (showHintUpper) {
                gfx.drawRegion(tutorialHint, flashPhase * hintHalf, 0, hintHalf, hintHeight, 0, 555, 226, 20);
            }
            if (showHintLower) {
                gfx.drawRegion(tutorialHint, flashPhase * hintHalf, 0, hintHalf, hintHeight, 0, 555, 166, 20);
            }
        }
        // Stock counts of the eight props, with column j of row i showing slot toSlot(i, j) = i +
        // 4j. Counts below 10 get a 10 px black box; larger ones a 16 px box shifted 7 px left.
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 2; j++) {
                String countText = String.valueOf(main.props[toSlot(i, j)].getCount());
                // Colour and font are saved and restored for each cell so the next drawing starts
                // from the previous state.
                int savedColor = gfx.getColor();
                main.setFont(19, true);
                if (main.props[toSlot(i, j)].getCount() < 10) {
                    gfx.setColor(0);
                    GameUi.drawCornerFrame(gfx, 548 + j * 67, 186 + i * 71 + 3, 10, 13);
                    gfx.setColor(16777215);
                    gfx.drawString(countText, 548 + j * 67, 186 + i * 71, 20);
                } else {
                    gfx.setColor(0);
                    GameUi.drawCornerFrame(gfx, 548 + j * 67 - 7, 186 + i * 71 + 3, 16, 13);
                    gfx.setColor(16777215);
                    gfx.drawString(countText, 548 + j * 67 - 7, 186 + i * 71, 20);
                }
                gfx.setColor(savedColor);
                main.restoreFont();
            }
        }
        // Draw order sets stacking: the world and sheep first, then darts, flashes, hit marks,
        // dusts, the second player, the combo and the effects layer, then the four effect buffers
        // on top.
        this.world.draw(gfx, player);
        this.spriteBank.drawEffects(gfx);
        this.spriteBank.drawSheep(gfx, this.objectBank);
        this.objectBank.drawSheep(gfx);
        this.objectBank.drawFloaters(gfx);
        EffectsLayer effects = this.objectBank;
        SpriteState playerRef = player;
        effects.drawFlashes(gfx);
        this.objectBank.drawHitMarks(gfx);
        EffectsLayer effects1 = this.objectBank;
        EffectsLayer.drawBadge(gfx, player);
        EffectsLayer effects2 = this.objectBank;
        SpriteState playerRef2 = player;
        SheepField spriteField = this.spriteBank;
        effects2.drawDusts(gfx, playerRef2);
        if (this.spriteBank.player != null) {
            this.spriteBank.drawPlayer(gfx, this.objectBank);
        }
        this.objectBank.drawCombo(gfx, player);
        EffectsLayer effects3 = this.objectBank;
        SpriteState playerRef3 = player;
        effects3.drawEffects(gfx);
        Object unusedSink = null;
        // Each buffer is drawn fully every frame; entries stay in place until overwritten on wrap
        // or nulled by a level change or resetGame.
        for (int i = 0; i < bubbleEffects.length; i++) {
            if (bubbleEffects[i] != null) {
                FloatingText effect;
                (effect = bubbleEffects[i]).drawRise(gfx);
            }
        }
        for (int i = 0; i < scoreEffects.length; i++) {
            if (scoreEffects[i] != null) {
                FloatingText effect;
                (effect = scoreEffects[i]).showScore(main, gfx, effect.kind);
            }
        }
        for (int i = 0; i < deadSheepEffects.length; i++) {
            if (deadSheepEffects[i] != null) {
                FloatingText effect;
                (effect = deadSheepEffects[i]).drawBurst(gfx);
            }
        }
        for (int i = 0; i < propEffects.length; i++) {
            if (propEffects[i] != null) {
                FloatingText effect;
                (effect = propEffects[i]).drawFall(gfx, effect.variant);
            }
        }
        Image skillIcons = Assets.getImage(Assets.SKILL_ICONS);
        main.setFont(30, true);
        int savedColor = gfx.getColor();
        gfx.setColor(16711680);
        int skillWidth = skillIcons.getWidth() / 8;
        int skillHeight = skillIcons.getHeight();
        // Skill icons are placed so that active ones do not overlap: rapid fire is always at 430.
        // The bomb moves from 430 alone to 370 next to one other icon and to 310 with both, while
        // lightning sits at 430 unless rapid fire takes that place.
        int skillX1 = 370;
        int skillX2 = 370;
        if (bombActive && bombArmed) {
            if (freezeActive && lightningActive) {
                skillX1 = 310;
            } else if (freezeActive && !lightningActive) {
                skillX1 = 370;
            } else if (!freezeActive && !lightningActive) {
                skillX1 = 430;
            } else if (!freezeActive && lightningActive) {
                skillX1 = 370;
            }
            int textOffset;
            // Single-digit countdowns get a larger x offset so the digit stays roughly centred
            // under the icon; the long remainder is turned into an int through its text form for
            // drawNumber.
            if (bombDuration - (nowSecs2 - bombStartTime) < 10L) {
                textOffset = 15;
            } else {
                textOffset = 5;
            }
            gfx.drawRegion(skillIcons, 0, 0, skillWidth, skillHeight, 0, skillX1, 4, 20);
            drawNumber(gfx, Integer.parseInt(String.valueOf(bombDuration - (nowSecs2 - bombStartTime))), skillX1 + textOffset, 46);
        }
        if (lightningActive) {
            if (freezeActive && bombActive) {
                skillX2 = 370;
            } else if (freezeActive && !bombActive) {
                skillX2 = 370;
            } else if (!freezeActive && !bombActive) {
                skillX2 = 430;
            } else if (!freezeActive && bombActive) {
                skillX2 = 430;
            }
            int textOffset;
            if (lightningDuration - (nowSecs1 - lightningStartTime) < 10L) {
                textOffset = 10;
            } else {
                textOffset = 5;
            }
            gfx.drawRegion(skillIcons, 2 * skillWidth, 0, skillWidth, skillHeight, 0, skillX2, 5, 20);
            drawNumber(gfx, Integer.parseInt(String.valueOf(lightningDuration - (nowSecs1 - lightningStartTime))), skillX2 + textOffset, 46);
        }
        if (freezeActive) {
            gfx.drawRegion(skillIcons, 5 * skillWidth, 0, skillWidth, skillHeight, 0, 430, 5, 20);
        }
        main.restoreFont();
        gfx.setColor(savedColor);
        // Tutorial script: each step's banner is shown once, then its wait flag and start second
        // are set. The next step is raised after more than 5, 7, 10 and 10 seconds, and because
        // the checks come after the banner blocks a raised step shows on the following frame.
        if (GameMain.tutorialMode) {
            step1Now = System.currentTimeMillis() / 1000L;
            step2Now = System.currentTimeMillis() / 1000L;
            step3Now = System.currentTimeMillis() / 1000L;
            step4Now = System.currentTimeMillis() / 1000L;
            BannerPanel banner = DialogManager.getInstance().getPlainDialog();
            if (tutorialStep1) {
                banner.setText("\u6b22\u8fce\u8fdb\u5165\u6559\u5b66\u5173\u5361\uff0c#R\u6309\u786e\u8ba4\u952e#W\u7ee7\u7eed\u6559\u5b66\uff0c#R\u63090\u952e#W\u9000\u51fa\u6559\u5b66\u5173\u5361\u3002");
                banner.render();
                tutorialStep1 = false;
                waitStep1 = true;
                step1Start = System.currentTimeMillis() / 1000L;
            }
            if (tutorialStep2) {
                banner.setText("#R\u6309\u4e0a\u4e0b\u952e#W\u79fb\u52a8\u559c\u7f8a\u7f8a\uff0c#R\u6309\u786e\u8ba4\u952e#W\u53d1\u5c04\u98de\u9556\uff0c\u51fb\u4e2d\u7070\u592a\u72fc\u8eab\u4e0a\u7684\u6c14\u7403\u963b\u6b62\u7070\u592a\u72fc\u964d\u843d");
                banner.render();
                tutorialStep2 = false;
                waitStep1 = false;
                waitStep2 = true;
                step2Start = System.currentTimeMillis() / 1000L;
            }
            if (tutorialStep3) {
                banner.setText("\u60f3\u8ba9\u98de\u9556\u7684\u5a01\u529b\u66f4\u5927\u5417\uff1f#R\u6309\u6570\u5b57\u952e4#W\u4f7f\u7528\u9053\u5177\u8fde\u53d1\u3002");
                banner.render();
                tutorialStep3 = false;
                waitStep2 = false;
                // Step three turns on the upper blink hint, which the rapid-fire prop branch in
                // handleInput turns off again.
                showHintUpper = true;
                waitStep3 = true;
                step3Start = System.currentTimeMillis() / 1000L;
            }
            if (tutorialStep4) {
                banner.setText("\u68af\u5b50\u4e0a\u722c\u6ee1\u7070\u592a\u72fc\u4f1a\u5a01\u80c1\u5230\u559c\u7f8a\u7f8a\u7684\u5b89\u5168\u3002#R\u6309\u6570\u5b57\u952e2#W\u4f7f\u7528\u9053\u5177\u9a71\u72fc\u7ad6\u7434\u6e05\u9664\u6389\u6210\u529f\u964d\u843d\u7684\u7070\u592a\u72fc\u3002");
                banner.render();
                tutorialStep4 = false;
                waitStep3 = false;
                showHintLower = true;
                waitStep4 = true;
                step4Start = System.currentTimeMillis() / 1000L;
            }
            // The last step leaves tutorial mode and rebuilds the game objects and a new player,
            // since resetGame leaves player null, before switching main to state 2.
            if (tutorialStep5) {
                banner.setText("\u606d\u559c\u4f60\uff0c\u4f60\u5df2\u7ecf\u53ef\u4ee5\u72ec\u81ea\u9762\u5bf9\u63a5\u4e0b\u6765\u7684\u6311\u6218\u4e86\u3002#R\u6309\u6570\u5b57\u952e#W\u4f7f\u7528\u5b83\u4eec\u3002\u8bb0\u4f4f\uff0c\u9053\u5177\u6ca1\u6709\u4e86\u53ef\u4ee5\u53bb\u5546\u57ce\u53bb\u8d2d\u4e70\u3002");
                banner.render();
                tutorialStep5 = false;
                waitStep4 = false;
                GameMain.tutorialMode = false;
                resetGame();
                objectBank = new EffectsLayer(this);
                world = new SheepActor();
                spriteBank = new SheepField();
                player = SheepActor.newState();
                main.state = 2;
            }
            if (waitStep4 && step4Now - step4Start > 10L) {
                tutorialStep5 = true;
            }
            if (waitStep3 && step3Now - step3Start > 10L) {
                tutorialStep4 = true;
            }
            if (waitStep2 && step2Now - step2Start > 7L) {
                tutorialStep3 = true;
            }
            if (waitStep1 && step1Now - step1Start > 5L) {
                tutorialStep2 = true;
            }
        }
    }

    /**
     * One frame of game logic. Optional prop prompts come first, then the dart, boost and prop
     * timers, wave and second-player spawning, the collision passes and removal, the game-end
     * check, and finally the dead-sheep and escape-flag cleanup.
     */
    public final void update() {
        // Level-1 prompt, shown at most once: after two escapes it offers the prop in slot
        // itemCodes[4], and if the stock is empty it offers the shop instead.
        if (!GameMain.tutorialMode && !inBonus && level == 1 && !levelClear && hintShownA && wolfEscaped1 && wolfEscaped2) {
            ConfirmDialog confirm;
            (confirm = DialogManager.getInstance().getLabelDialog()).setText("\u5df2\u7ecf\u6709\u591a\u53ea\u72fc\u9003\u8131\uff0c\u662f\u5426\u4f7f\u7528\u9053\u5177\u9a71\u72fc\u7ad6\u7434\u6e05\u9664\u6389\u6210\u529f\u964d\u843d\u7684\u7070\u592a\u72fc?");
            int choice;
            // An answer of 0 takes the offered path; any other answer skips it, and in both cases
            // the prompt is marked as shown.
            if ((choice = confirm.ask()) == 0) {
                int slot = main.shopMenu.itemCodes[4] - 53;
                System.out.println("propNum:" + main.props[slot].getCount());
                if (main.props[slot].getCount() > 0) {
                    resetActive = true;
                    resetStart = System.currentTimeMillis() / 1000L;
                    loseLifeIndexed(slot);
                    addPropEffect(slot);
                } else {
                    confirm.setText("\u9053\u5177\u6570\u91cf\u4e0d\u8db3\uff0c\u662f\u5426\u53bb\u5546\u57ce\u8d2d\u4e70?");
                    int choice2;
                    if ((choice2 = confirm.ask()) == 0) {
                        main.prepareShop();
                        ShopScreen shop;
                        (shop = new ShopScreen(main)).runShopLoop();
                    }
                }
            }
            hintShownA = false;
        }
        // Level-2 prompt offering rapid fire, shown once per level entry while it is not already
        // on; hintShownB is set again by every level transition.
        if (!GameMain.tutorialMode && !inBonus && level == 2 && !levelClear && hintShownB && !freezeActive) {
            ConfirmDialog confirm;
            (confirm = DialogManager.getInstance().getLabelDialog()).setText("\u662f\u5426\u4f7f\u7528\u8fde\u53d1\u9053\u5177\uff0c\u8ba9\u98de\u9556\u53d1\u6325\u66f4\u5927\u7684\u5a01\u529b\u3002");
            int choice;
            if ((choice = confirm.ask()) == 0) {
                int slot = main.shopMenu.itemCodes[5] - 53;
                if (main.props[slot].getCount() > 0) {
                    freezeActive = true;
                    loseLifeIndexed(slot);
                    addPropEffect(slot);
                } else {
                    confirm.setText("\u9053\u5177\u6570\u91cf\u4e0d\u8db3\uff0c\u662f\u5426\u53bb\u5546\u57ce\u8d2d\u4e70?");
                    int choice2;
                    if ((choice2 = confirm.ask()) == 0) {
                        main.prepareShop();
                        ShopScreen shop;
                        (shop = new ShopScreen(main)).runShopLoop();
                    }
                }
            }
            hintShownB = false;
        }
        nowMillis = System.currentTimeMillis();
        // Reopens firing 1500 ms after the last shot and fires the delayed second dart once 200 ms
        // have passed.
        if (!canSpawnWolf && nowMillis - spawnStartTime >= wolfSpawnInterval) {
            canSpawnWolf = true;
        }
        if (spawnPending && nowMillis - spawnStartTime >= wolfSpawnDelay) {
            objectBank.spawnFloater(player, OWNER_PLAYER);
            player.counter++;
            spawnPending = false;
        }
        nowMillis2 = System.currentTimeMillis();
        // The three stages share shotStartTime, which each stage resets, so the darts leave 100 ms
        // apart, one stage per elapsed interval.
        if (freezeActive && freezeExtend && nowMillis2 - shotStartTime >= shotInterval) {
            objectBank.spawnFloater(player, OWNER_PLAYER);
            player.counter++;
            shotPendingA = true;
            freezeExtend = false;
            shotStartTime = System.currentTimeMillis();
        }
        if (freezeActive && shotPendingA && nowMillis2 - shotStartTime >= shotInterval) {
            objectBank.spawnFloater(player, OWNER_PLAYER);
            player.counter++;
            shotPendingB = true;
            shotPendingA = false;
            shotStartTime = System.currentTimeMillis();
        }
        if (freezeActive && shotPendingB && nowMillis2 - shotStartTime >= shotInterval) {
            objectBank.spawnFloater(player, OWNER_PLAYER);
            player.counter++;
            shotPendingB = false;
            shotStartTime = System.currentTimeMillis();
        }
        timerNow = System.currentTimeMillis() / 1000L;
        // The boost cycle runs only in normal play, not in the tutorial or a bonus round, and a
        // pending boost is armed only once the player is at posY 190 or above.
        if (!GameMain.tutorialMode && !inBonus && boostAvailable && timerNow - timerStart >= boostDelay) {
            boostPending = true;
            boostAvailable = false;
        }
        if (boostPending && player.posY <= 190) {
            boostReady = true;
            boostPending = false;
        }
        nowSecs2 = System.currentTimeMillis() / 1000L;
        // Bomb ends once 10 whole seconds have passed since its start.
        if (bombArmed && bombActive && nowSecs2 - bombStartTime >= bombDuration) {
            bombActive = false;
            bombArmed = false;
        }
        // The assignment inside the test also refreshes nowSecs1 for paint. A lightning start of 0
        // makes the elapsed time huge, so it stays off until a prop sets it.
        if ((nowSecs1 = System.currentTimeMillis() / 1000L) - lightningStartTime > lightningDuration) {
            lightningActive = false;
        }
        // A bomb flagged active without being armed is cleared once more than 3 seconds have
        // passed since bombStartTime.
        if (!bombArmed && bombActive && nowSecs2 - bombStartTime > 3L) {
            bombActive = false;
        }
        resetNow = System.currentTimeMillis() / 1000L;
        if (resetNow - resetStart > resetDuration) {
            resetActive = false;
        }
        collectNow = System.currentTimeMillis() / 1000L;
        if (collectNow - collectStart > collectDuration) {
            collectActive = false;
        }
        nowSeconds = System.currentTimeMillis() / 1000L;
        // A new wave may start only when no sheep has moveState 0 and no clear is pending. Normal
        // levels use the level's interval in milliseconds, for example 3000 at level 1; only odd
        // bonus rounds spawn formations.
        if (allSheepSafe() && !levelClear) {
            if (!inBonus) {
                if (main.timeElapsed(levelTable[level - 1][LEVEL_RAIN_INTERVAL_SECONDS_INDEX] * 1000)) {
                    System.out.println("\u666e\u901a\u5173\u5361\u521b\u5efa\u4e00\u6279\u72fc");
                    spriteBank.spawnWave(level, spawnIndex, levelTable[level - 1][LEVEL_RAIN_WOLF_COUNT_INDEX]);
                    spawnIndex = (short) ((spawnIndex + 1) % stageSpawns[level - 1].length);
                }
            } else if (main.timeElapsed(bonusTable[bonusLevel - 1][LEVEL_RAIN_INTERVAL_SECONDS_INDEX] * 1000) && bonusLevel % 2 != 0) {
                System.out.println("\u5956\u52b1\u5173\u5361\u521b\u5efa\u4e00\u6279\u72fc");
                spriteBank.spawnFormation(bonusLevel, spawnIndex, bonusTable[bonusLevel - 1][LEVEL_RAIN_WOLF_COUNT_INDEX]);
                spawnIndex = (short) ((spawnIndex + 1) % stageRules[bonusLevel - 1].length);
            }
        }
        // A second player is created on odd normal levels above 1 and on even bonus rounds
        // whenever it is missing.
        if (!levelClear) {
            if (inBonus) {
                if (bonusLevel % 2 == 0 && spriteBank.player == null) {
                    System.out.println("\u5956\u52b1\u5173\u5361\u521b\u5efa\u7ea2\u592a\u72fc");
                    spriteBank.player = spriteBank.createPlayer();
                }
            } else if (level % 2 != 0 && level != 1 && spriteBank.player == null) {
                System.out.println("\u666e\u901a\u5173\u5361\u521b\u5efa\u7ea2\u592a\u72fc");
                spriteBank.player = spriteBank.createPlayer();
            }
        }
        // checkLevelEnd runs before the collision passes, so hits scored in this frame are counted
        // toward the target on the next frame.
        checkLevelEnd();
        checkDropCollisions();
        checkBubbleCollisions();
        checkTrapCollisions();
        checkWolfHouse();
        checkWolfCollisions();
        collectLooseSheep();
        removeOffscreen();
        handleDeath();
        spriteBank.powerUpNow = System.currentTimeMillis() / 1000L;
        // From level 4, even normal levels add a power-up each time more than 3 seconds have
        // passed since the last one.
        if (!inBonus && level >= 4 && level % 2 == 0 && spriteBank.powerUpNow - spriteBank.powerUpTime > 3L) {
            spriteBank.addPowerUp();
            spriteBank.powerUpTime = System.currentTimeMillis() / 1000L;
        }
        // Game over when lives reach 0, and a win once level passes 15; levelEnded makes saving
        // and finishing run once.
        if (player.lifeNum <= 0 && !levelEnded) {
            System.out.println("\u6e38\u620f\u5931\u8d25:");
            levelEnded = true;
            levelWon = false;
            levelEndTime = System.currentTimeMillis() / 1000L;
            main.saveScore();
            main.finishGame();
        } else if (level > 15 && !levelEnded) {
            System.out.println("\u6e38\u620f\u6210\u529f\uff1a");
            levelEnded = true;
            levelWon = true;
            levelEndTime = System.currentTimeMillis() / 1000L;
            main.saveScore();
            main.finishGame();
        }
        // More than one second later the result screen runs; choice 1 leaves to main state 1 and
        // frees the images, and any other choice starts a new run in state 2 with fresh objects.
        if (levelEnded && nowSeconds - levelEndTime > 1L) {
            levelEnded = false;
            ResultScreen result;
            int choice;
            if ((choice = (result = new ResultScreen()).play(levelWon, player)) == 1) {
                main.state = 1;
                resetGame();
                releaseImages();
            } else {
                resetGame();
                objectBank = new EffectsLayer(this);
                world = new SheepActor();
                spriteBank = new SheepField();
                player = SheepActor.newState();
                main.state = 2;
            }
        }
        removeDeadSheep();
        resetWolfFlags();
    }

    /**
     * While the reset prop window is open, every sheep in state 1 is moved to state 3 and all
     * escape flags are cleared, on each frame of the window. Nothing happens without a player or
     * while it is in state -1.
     */
    private void resetWolfFlags() {
        if (player != null && player.state != -1) {
            if (!resetActive) {
                return;
            }
            for (int i = spriteBank.sheep.size() - 1; i >= 0; i--) {
                SpriteState s;
                if ((s = (SpriteState) spriteBank.sheep.elementAt(i)).state == 1) {
                    s.state = 3;
                }
            }
            wolfEscaped1 = false;
            wolfEscaped2 = false;
            wolfEscaped3 = false;
            wolfEscaped4 = false;
        }
    }

    /**
     * Queues a falling prop icon at the player's position in the prop ring buffer, wrapping its
     * index after slot 11.
     */
    private void addPropEffect(int slot) {
        FloatingText effect = new FloatingText(player.posX, player.posY, slot);
        propEffects[propEffectIndex] = effect;
        if (propEffectIndex < propEffects.length - 1) {
            propEffectIndex++;
        } else {
            propEffectIndex = 0;
        }
    }

    /**
     * While collectActive, every sheep with moveState 1 that is not in state 1 is scored as a
     * kill, shown with a burst and removed. The list is walked backwards so removing the current
     * element does not skip the next one.
     */
    private void collectLooseSheep() {
        for (int i = spriteBank.sheep.size() - 1; i >= 0; i--) {
            SpriteState s;
            if ((s = (SpriteState) spriteBank.sheep.elementAt(i)).moveState == 1 && s.state != 1 && collectActive) {
                FloatingText effect = new FloatingText(s.posX, s.posY);
                deadSheepEffects[deadEffectIndex] = effect;
                if (deadEffectIndex < deadSheepEffects.length - 1) {
                    deadEffectIndex++;
                } else {
                    deadEffectIndex = 0;
                }
                onSheepKilled(s, null);
                spriteBank.sheep.removeElement(s);
                logStats();
            }
        }
    }

    /**
     * While the player is in state -1, sheep still in state 1 are removed so they do not count
     * after the death.
     */
    private void removeDeadSheep() {
        if (player != null && player.state == -1) {
            for (int i = spriteBank.sheep.size() - 1; i >= 0; i--) {
                SpriteState s;
                if ((s = (SpriteState) spriteBank.sheep.elementAt(i)).state == 1) {
                    spriteBank.sheep.removeElement(s);
                }
            }
        }
    }

    /**
     * Handles one pendingRestart. On odd normal levels the life is lost at once; on even levels
     * and in bonus rounds the hand drop starts instead and costs a life only if it touches the
     * player. Sheep in lanes 1 to 4 are then removed and the escape flags cleared.
     */
    private void handleDeath() {
        if (pendingRestart) {
            pendingRestart = false;
            if (!inBonus) {
                if (level % 2 != 0) {
                    SpriteState s = player;
                    loseLife();
                } else {
                    showLoseHint = true;
                }
            } else {
                showLoseHint = true;
            }
            for (int i = spriteBank.sheep.size() - 1; i >= 0; i--) {
                SpriteState s;
                if ((s = (SpriteState) spriteBank.sheep.elementAt(i)).lane == 1 || s.lane == 2 || s.lane == 3 || s.lane == 4) {
                    s.state = -1;
                    wolfEscaped1 = false;
                    wolfEscaped2 = false;
                    wolfEscaped3 = false;
                    wolfEscaped4 = false;
                    spriteBank.sheep.removeElement(s);
                }
            }
        }
    }

    /**
     * Detects a clear and, after more than one second, runs the transition. Bonus state is not
     * changed in the transition, so a round flagged by a normal clear starts only after it.
     */
    private void checkLevelEnd() {
        if (!levelClear) {
            if (!inBonus) {
                for (int i = 1; i < LEVEL_TABLE_LENGTH + 1; i++) {
                    // Only the iteration with i equal to level can match the target test, while
                    // the debug shortcut matches with 3 hits. The body zeroes hitNum, and every
                    // row up to 15 needs at least 32 hits, so no later iteration in the same call
                    // fires again.
                    if (level == i && player.hitNum >= levelTable[level - 1][LEVEL_TARGET_SCORE_INDEX] || main.isDebugMode() && player.hitNum >= 3) {
                        System.out.println("\u8fc7\u5173");
                        levelEndTime = System.currentTimeMillis() / 1000L;
                        player.hitNum = 0;
                        hitNumDisplay = 0;
                        levelClear = true;
                        // Clearing an even level queues a bonus round: for example clearing level
                        // 2 moves level to 3 with inBonus set, and the bonus round runs before
                        // level 3 is played.
                        if (level % 2 == 0) {
                            inBonus = true;
                            System.out.println("\u4e0b\u4e00\u5173\u4e3a\u5956\u52b1\u5173\u5361");
                        }
                        level = (short) (level + 1);
                    }
                }
            } else if (bonusLevel % 2 == 1 && bonusTable[bonusLevel - 1][LEVEL_TARGET_SCORE_INDEX] - player.hitNum - bonusKills <= 0 || bonusLevel % 2 == 0 && spriteBank.player.counter >= 16
                    || main.isDebugMode() && (spawnIndex > 1 || bonusLevel % 2 == 0 && spriteBank.player.counter > 1) || bonusFailed) {
                System.out.println("\u5956\u52b1\u5173\u5361\u7ed3\u675f");
                levelEndTime = System.currentTimeMillis() / 1000L;
                levelClear = true;
                bonusEnded = true;
                spawnIndex = 0;
                player.hitNum = 0;
                hitNumDisplay = 0;
                inBonus = false;
                if (bonusLevel < 6) {
                    bonusLevel = (short) (bonusLevel + 1);
                }
                if (spriteBank.player != null) {
                    spriteBank.player.counter = 0;
                }
            }
        }
        // After the clear delay the level-up screen runs, then all prop timers, counters, escape
        // flags, lists and effect buffers are reset for the next level while the run total in
        // scores is kept.
        if (level <= 15 && levelClear && nowSeconds - levelEndTime > 1L) {
            levelClear = false;
            bonusEnded = false;
            LevelUpScreen levelUp;
            (levelUp = new LevelUpScreen()).show(player);
            bombActive = false;
            bombArmed = false;
            boostReady = false;
            boostPending = false;
            timerStart = 0L;
            canSpawnWolf = false;
            lightningActive = false;
            resetActive = false;
            collectActive = false;
            boostAvailable = true;
            freezeActive = false;
            bonusFailed = false;
            // levelScore holds the score for the current level only. The running total in scores is
            // kept.
            player.levelScore = 0;
            levelScoreDisplay = 0;
            player.hitNum = 0;
            hitNumDisplay = 0;
            if (spriteBank.player != null) {
                spriteBank.player.counter = 0;
            }
            bonusKills = 0;
            spawnIndex = 0;
            cloudFrame = 0;
            wolfEscaped1 = false;
            wolfEscaped2 = false;
            wolfEscaped3 = false;
            wolfEscaped4 = false;
            objectBank.clearAll();
            spriteBank.clear();
            for (int i = 0; i < scoreEffects.length; i++) {
                scoreEffects[i] = null;
            }
            for (int i = 0; i < bubbleEffects.length; i++) {
                bubbleEffects[i] = null;
            }
            for (int i = 0; i < deadSheepEffects.length; i++) {
                deadSheepEffects[i] = null;
            }
            for (int i = 0; i < propEffects.length; i++) {
                propEffects[i] = null;
            }
            hintShownB = true;
        }
    }

    /**
     * Bubbles are not removed on a hit, so one can pass through several targets. Its timer counts
     * the sheep it has hit and sets their score in onSheepKilled. EffectsLayer objects pass posY
     * in the x slot of intersectsRect and posX in the y slot, here and in every other pass of this
     * class.
     */
    private void checkBubbleCollisions() {
        // bubble hits sheep
        for (int i = objectBank.effectSprites.size() - 1; i >= 0; i--) {
            EffectsLayer bubble = (EffectsLayer) objectBank.effectSprites.elementAt(i);
            for (int j = spriteBank.sheep.size() - 1; j >= 0; j--) {
                SpriteState sheep;
                SpriteState sheepRef;
                // The hit box is the sheep's shadow, with the sheep's height plus 30 as its
                // height.
                if ((sheepRef = (sheep = (SpriteState) spriteBank.sheep.elementAt(j)).shadow) != null && sheep.state == 0 && sheep.moveState == 1
                        && GameUi.intersectsRect(bubble.posY, bubble.posX, bubble.width, bubble.height, sheepRef.posX, sheepRef.posY, sheepRef.width, sheep.height + 30) && sheep.moveState != 0) {
                    bubble.timer++;
                    onSheepKilled(sheep, bubble);
                    logStats();
                }
            }

            for (int j = objectBank.sheepSprites.size() - 1; j >= 0; j--) {
                EffectsLayer wolf = (EffectsLayer) objectBank.sheepSprites.elementAt(j);
                if (GameUi.intersectsRect(bubble.posY, bubble.posX, bubble.width, bubble.height, wolf.posY, wolf.posX, wolf.width, wolf.height)) {
                    onWolfHit(wolf);
                    logStats();
                }
            }

            for (int j = spriteBank.effects.size() - 1; j >= 0; j--) {
                SpriteState effect = (SpriteState) spriteBank.effects.elementAt(j);
                if (GameUi.intersectsRect(bubble.posY, bubble.posX, bubble.width, bubble.height, effect.posX, effect.posY, effect.width, 30)) {
                    onSheepScored(effect);
                    logStats();
                }
            }

            for (int j = objectBank.flashes.size() - 1; j >= 0; j--) {
                EffectsLayer flash = (EffectsLayer) objectBank.flashes.elementAt(j);
                if (GameUi.intersectsRect(bubble.posY, bubble.posX, bubble.width, bubble.height, flash.posY, flash.posX, flash.width, flash.height)) {
                    onBoomHit(flash);
                    logStats();
                }
            }
            // A bubble is dropped once it is fully past the left edge or at posX 466 or beyond.
            if (bubble.posY + bubble.width <= 0 || bubble.posX >= 466) {
                objectBank.effectSprites.removeElement(bubble);
            }
        }
    }

    /**
     * Dusts act only before they start: they remove the sheep they touch with a bubble effect, and
     * score flashes, sheep effects and wolves, removing each wolf they hit. A dust is dropped once
     * it is fully off the left edge.
     */
    private void checkWolfCollisions() {
        for (int i = objectBank.dusts.size() - 1; i >= 0; i--) {
            EffectsLayer dust;
            if (!(dust = (EffectsLayer) objectBank.dusts.elementAt(i)).started) {
                for (int j = spriteBank.sheep.size() - 1; j >= 0; j--) {
                    SpriteState sheep;
                    if ((sheep = (SpriteState) spriteBank.sheep.elementAt(j)).state == 0
                            && GameUi.intersectsRect(sheep.posX, sheep.posY, sheep.width, sheep.height, dust.posY, dust.posX, dust.width, dust.height) && sheep.moveState == 1) {
                        FloatingText effect = new FloatingText(sheep.posX, sheep.posY);
                        bubbleEffects[bubbleEffectIndex] = effect;
                        if (bubbleEffectIndex < bubbleEffects.length - 1) {
                            bubbleEffectIndex++;
                        } else {
                            bubbleEffectIndex = 0;
                        }
                        // The sheep is removed by index before scoring; the backwards walk keeps
                        // the remaining indices valid.
                        spriteBank.sheep.removeElementAt(j);
                        onSheepKilled(sheep, null);
                        logStats();
                    }
                }
                for (int j = objectBank.flashes.size() - 1; j >= 0; j--) {
                    EffectsLayer flash;
                    if (GameUi.intersectsRect((flash = (EffectsLayer) objectBank.flashes.elementAt(j)).posY, flash.posX, flash.width, flash.height, dust.posY, dust.posX, dust.width, dust.height)) {
                        onBoomHit(flash);
                        logStats();
                    }
                }
                for (int j = spriteBank.effects.size() - 1; j >= 0; j--) {
                    SpriteState effect;
                    if (GameUi.intersectsRect((effect = (SpriteState) spriteBank.effects.elementAt(j)).posX, effect.posY, effect.width, 30, dust.posY, dust.posX, dust.width, dust.height)) {
                        onSheepScored(effect);
                        logStats();
                    }
                }
                for (int j = objectBank.sheepSprites.size() - 1; j >= 0; j--) {
                    EffectsLayer wolf;
                    if (GameUi.intersectsRect((wolf = (EffectsLayer) objectBank.sheepSprites.elementAt(j)).posY, wolf.posX, wolf.width, wolf.height, dust.posY, dust.posX, dust.width, dust.height)) {
                        onWolfHit(wolf);
                        objectBank.sheepSprites.removeElement(wolf);
                        logStats();
                    }
                }
            }
            if (dust.posY + dust.width <= 0) {
                objectBank.dusts.removeElement(dust);
            }
        }
    }

    /**
     * Prints the player's hit, score, ratio, life and prop counters to standard output after each
     * scoring event.
     */
    private static void logStats() {
        System.out.println("own.hitBuble:" + player.hitBubble);
        System.out.println("own.hitFruits:" + player.hitFruits);
        System.out.println("own.hitNum:" + player.hitNum);
        System.out.println("own.hitTotalNum:" + player.hitTotalNum);
        System.out.println("own.scores:" + player.scores);
        System.out.println("own.levelScore:" + player.levelScore);
        System.out.println("own.hitRatio:" + player.hitRatio);
        System.out.println("own.lifeNum:" + player.lifeNum);
        System.out.println("own.useProps:" + player.useProps);
    }

    /**
     * Flashes that touch the idle player are removed; without lightning and outside the tutorial
     * they fail a bonus round or cost a life in normal play. Flashes at posY 490 or beyond are
     * dropped as well, and removeElement of an absent element has no effect.
     */
    private void checkWolfHouse() {
        for (int i = objectBank.flashes.size() - 1; i >= 0; i--) {
            EffectsLayer flash = (EffectsLayer) objectBank.flashes.elementAt(i);
            if (player.state == 0 && GameUi.intersectsRect(flash.posY, flash.posX, flash.width, flash.height, player.posX, player.posY, player.width, player.height)) {
                if (!lightningActive && !GameMain.tutorialMode) {
                    if (inBonus) {
                        bonusFailed = true;
                        System.out.println("\u5956\u52b1\u5173\u5361\u6e38\u620f\u5931\u8d25");
                    } else {
                        SpriteState s = player;
                        loseLife();
                    }
                }
                objectBank.flashes.removeElement(flash);
            }
            if (flash.posY >= 490) {
                objectBank.flashes.removeElement(flash);
            }
        }
    }

    /**
     * Started hit marks score against sheep, wolves and sheep effects every frame they last. Each
     * is removed once EffectsLayer.lastTimeB - EffectsLayer.lastTimeA reaches EffectsLayer.level.
     */
    private void checkTrapCollisions() {
        for (int i = objectBank.hitMarks.size() - 1; i >= 0; i--) {
            EffectsLayer dust;
            if ((dust = (EffectsLayer) objectBank.hitMarks.elementAt(i)).started) {
                for (int j = spriteBank.sheep.size() - 1; j >= 0; j--) {
                    SpriteState sheep;
                    if ((sheep = (SpriteState) spriteBank.sheep.elementAt(j)).state == 0
                            && GameUi.intersectsRect(sheep.posX, sheep.posY, sheep.width, sheep.height, dust.posY, dust.posX, dust.width, dust.height) && sheep.state != 1 && sheep.moveState != 0) {
                        onSheepKilled(sheep, null);
                        logStats();
                    }
                }
                for (int j = objectBank.sheepSprites.size() - 1; j >= 0; j--) {
                    EffectsLayer wolf;
                    if (GameUi.intersectsRect((wolf = (EffectsLayer) objectBank.sheepSprites.elementAt(j)).posY, wolf.posX, wolf.width, wolf.height, dust.posY, dust.posX, dust.width, dust.height)) {
                        onWolfHit(wolf);
                        logStats();
                    }
                }
                for (int j = spriteBank.effects.size() - 1; j >= 0; j--) {
                    SpriteState effect;
                    if (GameUi.intersectsRect((effect = (SpriteState) spriteBank.effects.elementAt(j)).posX, effect.posY, effect.width, 30, dust.posY, dust.posX, dust.width, dust.height)) {
                        onSheepScored(effect);
                        logStats();
                    }
                }
                EffectsLayer.lastTimeB = System.currentTimeMillis() / 1000L;
                if (dust.started && EffectsLayer.lastTimeB - EffectsLayer.lastTimeA >= EffectsLayer.level) {
                    dust.started = false;
                    objectBank.hitMarks.removeElement(dust);
                }
            }
        }
    }

    /**
     * True when no sheep has moveState 0, including when the list is empty, which lets update
     * start the first wave.
     */
    private boolean allSheepSafe() {
        int size;
        for (int i = (size = spriteBank.sheep.size()) - 1; i >= 0; i--) {
            SpriteState s;
            if ((s = (SpriteState) spriteBank.sheep.elementAt(i)).moveState == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Removes sheep in state -1 at posY 446 or lower on screen, sheep at posX 490 or beyond, and
     * mode-2 sheep fully past the left edge. In bonus rounds every sheep in state 1 is also
     * removed and counted in bonusKills, and sheep effects fully off the top are dropped.
     */
    private void removeOffscreen() {
        for (int i = spriteBank.sheep.size() - 1; i >= 0; i--) {
            SpriteState s;
            if ((s = (SpriteState) spriteBank.sheep.elementAt(i)).state == -1 && s.posY >= 446) {
                spriteBank.sheep.removeElement(s);
            } else if (s.posX >= 490) {
                spriteBank.sheep.removeElement(s);
            } else if (s.mode == 2 && s.posX + s.width <= 0) {
                spriteBank.sheep.removeElement(s);
            }
        }
        for (int i = objectBank.sheepSprites.size() - 1; i >= 0; i--) {
            EffectsLayer wolf;
            if ((wolf = (EffectsLayer) objectBank.sheepSprites.elementAt(i)).posY >= 490 || wolf.posY + wolf.width <= 0 || wolf.posX >= SCREEN_HEIGHT) {
                objectBank.sheepSprites.removeElement(wolf);
            }
        }
        if (inBonus) {
            for (int i = spriteBank.sheep.size() - 1; i >= 0; i--) {
                SpriteState s;
                if ((s = (SpriteState) spriteBank.sheep.elementAt(i)).state == 1) {
                    bonusKills++;
                    spriteBank.sheep.removeElement(s);
                }
            }
        }
        for (int i = spriteBank.effects.size() - 1; i >= 0; i--) {
            SpriteState s;
            if ((s = (SpriteState) spriteBank.effects.elementAt(i)).posY + s.width <= 0) {
                spriteBank.effects.removeElement(s);
            }
        }
    }

    /**
     * Darts that hit a shadow of a type other than typeC kill its sheep and are removed; a typeC
     * shadow or a hit on the sheep's body sends the dart into its falling state instead. A dart
     * removed early is still checked against the later lists in the same pass.
     */
    private void checkDropCollisions() {
        for (int i = objectBank.floaters.size() - 1; i >= 0; i--) {
            EffectsLayer floater = (EffectsLayer) objectBank.floaters.elementAt(i);
            for (int j = spriteBank.sheep.size() - 1; j >= 0; j--) {
                SpriteState sheep;
                SpriteState sheepRef;
                if ((sheepRef = (sheep = (SpriteState) spriteBank.sheep.elementAt(j)).shadow) != null && sheep.state == 0 && sheep.moveState == 1) {
                    if (GameUi.intersectsRect(floater.posY, floater.posX, floater.width, floater.height, sheepRef.posX, sheepRef.posY, sheepRef.width, 30)) {
                        if (sheepRef.type != typeC) {
                            onSheepKilled(sheep, null);
                            logStats();
                            objectBank.floaters.removeElement(floater);
                        } else {
                            // The deflection puts the dart in its falling state 2, at speed + 10.
                            floater.state = 2;
                            floater.drift = floater.speed + 10;
                        }
                    } else if (GameUi.intersectsRect(floater.posY, floater.posX, floater.width, floater.height, sheep.posX, sheep.posY, sheep.width, sheep.height) && sheep.state != 1) {
                        floater.state = 2;
                        floater.drift = floater.speed + 10;
                    }
                }
            }
            for (int j = objectBank.sheepSprites.size() - 1; j >= 0; j--) {
                EffectsLayer wolf = (EffectsLayer) objectBank.sheepSprites.elementAt(j);
                if (GameUi.intersectsRect(floater.posY, floater.posX, floater.width, floater.height, wolf.posY, wolf.posX, wolf.width, wolf.height)) {
                    onWolfHit(wolf);
                    logStats();
                    objectBank.floaters.removeElement(floater);
                }
            }
            for (int j = spriteBank.effects.size() - 1; j >= 0; j--) {
                SpriteState effect = (SpriteState) spriteBank.effects.elementAt(j);
                if (GameUi.intersectsRect(floater.posY, floater.posX, floater.width, floater.height, effect.posX, effect.posY, effect.width, 30)) {
                    if (effect.type != typeC) {
                        onSheepScored(effect);
                        logStats();
                        objectBank.floaters.removeElement(floater);
                    } else {
                        floater.state = 2;
                        floater.drift = floater.speed + 10;
                    }
                }
            }
            for (int j = objectBank.flashes.size() - 1; j >= 0; j--) {
                EffectsLayer flash = (EffectsLayer) objectBank.flashes.elementAt(j);
                if (GameUi.intersectsRect(floater.posY, floater.posX, floater.width, floater.height, flash.posY, flash.posX, flash.width, flash.height)) {
                    onBoomHit(flash);
                    logStats();
                    objectBank.floaters.removeElement(floater);
                }
            }
            if (floater.posY + floater.width <= 0 || floater.posX >= 466) {
                objectBank.floaters.removeElement(floater);
            }
        }
    }

    /**
     * Maps a prop cell to its slot as column + 4 * row; any cell outside 4 columns and 2 rows
     * gives -1.
     */
    private static int toSlot(int column, int row) {
        if (column == 0 && row == 0) {
            return 0;
        }
        if (column == 1 && row == 0) {
            return 1;
        }
        if (column == 2 && row == 0) {
            return 2;
        }
        if (column == 3 && row == 0) {
            return 3;
        }
        if (column == 0 && row == 1) {
            return 4;
        }
        if (column == 1 && row == 1) {
            return 5;
        }
        if (column == 2 && row == 1) {
            return 6;
        }
        if (column == 3 && row == 1) {
            return 7;
        }
        return -1;
    }

    /**
     * Moves the player by its speed: up only while posY is at least 176 and down only while its
     * bottom edge is above 452. Example with speed 8: posY 176 steps to 168, and the next up key
     * is ignored.
     */
    private static void applyKey(int key) {
        switch (key) {
            case 0:
                if (player.posY >= 176) {
                    player.posY -= player.speed;
                    return;
                }
                break;
            case 1:
                player.mode = 1;
                if (player.posY + player.height < 452) {
                    player.posY += player.speed;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws a number from a 10-glyph digit sheet, taking glyph char - '0' and spacing glyphs 1 px
     * apart; drawSmallNumber uses an 8-glyph sheet, which covers the labels 0 to 7 drawn by paint.
     */
    private static void drawNumber(TranslatedGraphics graphics, int value, int x, int y) {
        Image digits = Assets.getImage(Assets.DIGITS);
        String text = String.valueOf(value);
        int digitWidth = digits.getWidth() / 10;
        int digitHeight = digits.getHeight();
        for (byte index = 0; index < text.length(); index++) {
            graphics.drawRegion(digits, (text.charAt(index) - 48) * digitWidth, 0, digitWidth, digitHeight, 0, x + index * (digitWidth + 1), y, 0);
        }
    }

    private static void drawSmallNumber(TranslatedGraphics graphics, int value, int x, int y) {
        Image digits = Assets.getImage(Assets.SMALL_DIGITS);
        String text = String.valueOf(value);
        int digitWidth = digits.getWidth() / 8;
        int digitHeight = digits.getHeight();
        for (byte index = 0; index < text.length(); index++) {
            graphics.drawRegion(digits, (text.charAt(index) - 48) * digitWidth, 0, digitWidth, digitHeight, 0, x + index * (digitWidth + 1), y, 0);
        }
    }

    /**
     * Adds the wolf's score on every hit but shows the score popup only for the first hit, while
     * type is 0, since the type is then set to 1.
     */
    private void onWolfHit(EffectsLayer wolf) {
        player.scores += wolf.score;
        player.levelScore += wolf.score;
        player.hitFruits++;
        player.hitRatio++;
        scoreDisplay = player.scores;
        levelScoreDisplay = player.levelScore;
        fruitsDisplay = player.hitFruits;
        hitRatioDisplay = player.hitRatio;
        if (wolf.type == 0) {
            FloatingText effect;
            (effect = new FloatingText(wolf.posY, wolf.posX, (byte) 0)).kind = wolf.score;
            scoreEffects[scoreEffectIndex] = effect;
            if (scoreEffectIndex < scoreEffects.length - 1) {
                scoreEffectIndex++;
            } else {
                scoreEffectIndex = 0;
            }
        }
        wolf.type = 1;
        logScores();
    }

    /**
     * Adds the sheep effect's score, shows a popup only while its state is 0 (typeC popups read
     * 1000), then marks it -1 so it is not drawn as live again.
     */
    private void onSheepScored(SpriteState sheep) {
        player.scores += sheep.scores;
        player.levelScore += sheep.scores;
        player.hitRatio++;
        scoreDisplay = player.scores;
        levelScoreDisplay = player.levelScore;
        hitRatioDisplay = player.hitRatio;
        if (sheep.state == 0) {
            if (sheep.type == typeC) {
                sheep.scores = 1000;
            }
            FloatingText effect;
            (effect = new FloatingText(sheep.posX, sheep.posY, (byte) 0)).kind = sheep.scores;
            scoreEffects[scoreEffectIndex] = effect;
            if (scoreEffectIndex < scoreEffects.length - 1) {
                scoreEffectIndex++;
            } else {
                scoreEffectIndex = 0;
            }
        }
        sheep.state = -1;
        logScores();
    }

    /**
     * Same pattern for flashes: the score is added on every hit, the popup only while type is 0.
     */
    private void onBoomHit(EffectsLayer flash) {
        player.scores += flash.score;
        player.levelScore += flash.score;
        scoreDisplay = player.scores;
        levelScoreDisplay = player.levelScore;
        player.hitBooms++;
        boomsDisplay = player.hitBooms;
        if (flash.type == 0) {
            FloatingText effect;
            (effect = new FloatingText(flash.posY, flash.posX, (byte) 0)).kind = flash.score;
            scoreEffects[scoreEffectIndex] = effect;
            if (scoreEffectIndex < scoreEffects.length - 1) {
                scoreEffectIndex++;
            } else {
                scoreEffectIndex = 0;
            }
        }
        flash.type = 1;
        logScores();
    }

    /**
     * Puts the player into state -1, takes a life, stops the hand drop and clears the escape
     * flags; update's game-over check reacts when lives reach 0.
     */
    private void loseLife() {
        showLoseHint = false;
        cloudFrame = 0;
        player.state = -1;
        player.lifeNum--;
        lifeDisplay = player.lifeNum;
        wolfEscaped1 = false;
        wolfEscaped2 = false;
        wolfEscaped3 = false;
        wolfEscaped4 = false;
        System.out.println("\u751f\u547d\u6570\u51cf\u4e00");
    }

    /**
     * Kills a sheep: marks it -1, speeds its fall by 10, and counts the hit. Without a bubble the
     * shadow's score is added (1000 for typeC); with a bubble the score comes from the bubble's
     * hit count: the first hit scores 400 (1000 for typeC), the second 800 and any later one 2000.
     */
    private void onSheepKilled(SpriteState sheep, EffectsLayer bubble) {
        sheep.state = -1;
        sheep.speed += 10;
        player.hitNum++;
        player.hitTotalNum++;
        player.hitBubble++;
        player.hitRatio++;
        hitNumDisplay = player.hitNum;
        hitTotalDisplay = player.hitTotalNum;
        int bubbles = player.hitBubble;
        hitRatioDisplay = player.hitRatio;
        if (bubble == null) {
            if (sheep.shadow != null) {
                if (sheep.shadow.type == typeC) {
                    sheep.shadow.scores = 1000;
                }
                player.scores += sheep.shadow.scores;
                player.levelScore += sheep.shadow.scores;
                scoreDisplay = player.scores;
                levelScoreDisplay = player.levelScore;
                FloatingText effect;
                (effect = new FloatingText(sheep.posX, sheep.posY, (byte) 0)).kind = sheep.shadow.scores;
                scoreEffects[scoreEffectIndex] = effect;
                if (scoreEffectIndex < scoreEffects.length - 1) {
                    scoreEffectIndex++;
                } else {
                    scoreEffectIndex = 0;
                }
            }
        } else {
            if (sheep.shadow != null) {
                if (bubble.timer <= 1) {
                    if (sheep.shadow.type == typeC) {
                        sheep.shadow.scores = 1000;
                    } else {
                        sheep.shadow.scores = 400;
                    }
                } else if (bubble.timer == 2) {
                    sheep.shadow.scores = 800;
                } else {
                    sheep.shadow.scores = 2000;
                }
                player.scores += sheep.shadow.scores;
                player.levelScore += sheep.shadow.scores;
                scoreDisplay = player.scores;
                levelScoreDisplay = player.levelScore;
            }
            FloatingText effect;
            (effect = new FloatingText(sheep.posX, sheep.posY, (byte) 0)).kind = sheep.shadow.scores;
            scoreEffects[scoreEffectIndex] = effect;
            if (scoreEffectIndex < scoreEffects.length - 1) {
                scoreEffectIndex++;
            } else {
                scoreEffectIndex = 0;
            }
        }
        logScores();
    }

    /**
     * Prints the HUD mirrors and the level to standard output.
     */
    public static void logScores() {
        System.out.println("scores:" + scoreDisplay);
        System.out.println("levelScore:" + levelScoreDisplay);
        System.out.println("hitTotalNum:" + hitTotalDisplay);
        System.out.println("hitBooms:" + boomsDisplay);
        System.out.println("useProps:" + usePropsDisplay);
        System.out.println("hitFruits:" + fruitsDisplay);
        System.out.println("level:" + level);
    }

    /**
     * Returns all run state to a fresh game at level 1 and bonus round 1, clears the effect
     * buffers and the object lists, and sets player to null. Callers that keep playing must create
     * a new player before the next frame.
     */
    private void resetGame() {
        hitNumDisplay = 0;
        lifeDisplay = 0;
        scoreDisplay = 0;
        levelScoreDisplay = 0;
        fruitsDisplay = 0;
        hitTotalDisplay = 0;
        hitRatioDisplay = 0;
        usePropsDisplay = 0;
        for (int i = 0; i < scoreEffects.length; i++) {
            scoreEffects[i] = null;
        }
        for (int i = 0; i < bubbleEffects.length; i++) {
            bubbleEffects[i] = null;
        }
        for (int i = 0; i < deadSheepEffects.length; i++) {
            deadSheepEffects[i] = null;
        }
        for (int i = 0; i < propEffects.length; i++) {
            propEffects[i] = null;
        }
        bombActive = false;
        bombArmed = false;
        boostReady = false;
        boostPending = false;
        timerStart = 0L;
        canSpawnWolf = false;
        lightningActive = false;
        resetActive = false;
        collectActive = false;
        boostAvailable = true;
        freezeActive = false;
        bonusFailed = false;
        boostPending = false;
        level = 1;
        bonusLevel = 1;
        spawnIndex = 0;
        cloudFrame = 0;
        inBonus = false;
        bonusEnded = false;
        levelClear = false;
        bonusKills = 0;
        wolfEscaped1 = false;
        wolfEscaped2 = false;
        wolfEscaped3 = false;
        wolfEscaped4 = false;
        player = null;
        this.objectBank.clearAll();
        this.spriteBank.clear();
    }

    /**
     * Frees every image the screen loads, including the actor sheets drawn by the object layers,
     * so a later return to this screen loads them again.
     */
    private static void releaseImages() {
        Assets.freeImage(Assets.TOP_BAR);
        Assets.freeImage(Assets.CLOUD_A);
        Assets.freeImage(Assets.HAND_SPRITE);
        Assets.freeImage(Assets.CLOUD_B);
        Assets.freeImage(Assets.BOTTOM_BAR);
        Assets.freeImage(Assets.SLOT_FRAME);
        Assets.freeImage(Assets.TITLE_BAR);
        Assets.freeImage(Assets.SKY_BACKGROUND);
        Assets.freeImage(Assets.PANEL_TOP);
        Assets.freeImage(Assets.PANEL_LEFT);
        Assets.freeImage(Assets.PANEL_BOTTOM);
        Assets.freeImage(Assets.PANEL_BACK);
        Assets.freeImage(Assets.ROW_ICON);
        Assets.freeImage(Assets.DIGITS);
        Assets.freeImage(Assets.SMALL_DIGITS);
        Assets.freeImage(Assets.PLAYER_SHEET);
        Assets.freeImage(Assets.WOLF_SHEET);
        Assets.freeImage(Assets.WOLF_FALL_SHEET);
        Assets.freeImage(Assets.BALLOON_SHEET);
        Assets.freeImage(Assets.DART_SHEET);
        Assets.freeImage(Assets.FRUIT_SHEET);
        Assets.freeImage(Assets.BOMB_SHEET);
        Assets.freeImage(Assets.LADDER_IMAGE);
        Assets.freeImage(Assets.BOOM_SHEET);
        Assets.freeImage(Assets.SCORE_SHEET);
        Assets.freeImage(Assets.HARP_SHEET);
        Assets.freeImage(Assets.NET_SHEET);
        Assets.freeImage(Assets.SHIELD_SHEET);
        Assets.freeImage(Assets.MAGNET_SHEET);
        Assets.freeImage(Assets.LIGHTNING_SHEET);
        Assets.freeImage(Assets.SPEED_SHEET);
        Assets.freeImage(Assets.SLOT_ICON);
        Assets.freeImage(Assets.LEVEL_ICON);
        Assets.freeImage(Assets.BONUS_ICON);
        Assets.freeImage(Assets.BONUS_BACKGROUND);
        Assets.freeImage(Assets.SCORE_ICON);
        Assets.freeImage(Assets.TIMER_ICON);
        Assets.freeImage(Assets.COUNTER_ICON);
        Assets.freeImage(Assets.WAVE_BACK);
        Assets.freeImage(Assets.HILL_STRIP);
        Assets.freeImage(Assets.GRASS_TUFT);
        Assets.freeImage(Assets.STRIP);
        Assets.freeImage(Assets.HINT_PANEL);
        Assets.freeImage(Assets.PROP_FALL_SHEET);
        Assets.freeImage(Assets.SKILL_ICONS);
        Assets.freeImage(Assets.PROP_ICONS);
        Assets.freeImage(Assets.SCENE_STRIP);
        Assets.freeImage(Assets.PAUSE_ICON);
        Assets.freeImage(Assets.TUTORIAL_HINT);
    }
}
