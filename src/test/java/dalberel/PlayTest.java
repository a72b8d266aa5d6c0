/*
 * Drives levels frame by frame on the test thread after bootAndStop has ended the game's own loop,
 * so each assertion sees an exact frame count. Keys are held with Emulator.hold and read by the
 * next frame, and timers run on the wall clock, so Thread.sleep moves time forward. Level state
 * lives in static fields of DalbeRelLevel, which newGame resets. Wolves are placed by spawning a
 * batch and cutting the vector back to the one wanted.
 */
package dalberel;

import static dalberel.DalbeRelLevel.player;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.ImageCache;


/** Playing a level: darts, bullets, ladders, batches, level and bonus clears and the game's end. */
public class PlayTest {
    /**
     * One game serves the whole class; each test relies on newGame for a fresh start.
     */
    private static GameMain game;

    @BeforeClass
    public static void bootAndStop() throws Exception {
        game = Emulator.bootAndStop();
    }

    /** A new game as the home screen starts it, on the given level. */
    private static DalbeRelLevel newGame(int level) {
        game.startGame(false);
        // These are class-wide statics that keep their values from the previous test, so they are
        // overwritten after startGame.
        DalbeRelLevel.level = (short) level;
        DalbeRelLevel.inBonus = false;
        DalbeRelLevel.spawnIndex = 0;
        DalbeRelLevel.pendingRestart = false;
        DalbeRelLevel.boostReady = false;
        game.timeElapsed(0);
        return game.currentLevel;
    }

    /** One wolf of a level-1 batch, placed at x, y to drop at once; it hops at y hopY. */
    private static SpriteState wolf(int x, int y, int hopY, int type) {
        Vector sheep = game.currentLevel.spriteBank.sheep;
        int n = sheep.size();
        // spawnWave appends a whole batch; setSize keeps only its first wolf, which is then moved
        // and retyped.
        game.currentLevel.spriteBank.spawnWave(1, 1, 0);
        sheep.setSize(n + 1);
        SpriteState w = (SpriteState) sheep.elementAt(n);
        w.type = type;
        w.posX = x;
        w.posY = y;
        w.targetX = 0;
        w.targetY = hopY;
        return w;
    }

    /** A climbing wolf that has just reached the top of the fourth ladder. */
    private static void ladderWolf() {
        SpriteState w = wolf(430, 185, 0, GameConfig.typeA);
        w.state = 1;
        w.lane = 4;
    }

    private static void frames(int n) {
        for (int i = 0; i < n; i++) {
            game.playFrame();
        }
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    @Test
    public void dartPopsBalloonScoresAndFiresTwiceThenWaits() throws Exception {
        DalbeRelLevel level = newGame(1);
        SpriteState w = wolf(300, 363, 0, GameConfig.typeA);
        // Select is held, so the first frame throws a dart into floaters and the next frame
        // resolves the hit.
        Emulator.hold(-5);
        game.playFrame();
        Object dart = level.objectBank.floaters.elementAt(0);
        // the dart, thrown at the sheep's x 365, meets the balloon (x 317, 45 wide) a frame later
        game.playFrame();
        assertEquals(-1, w.state);
        assertFalse(level.objectBank.floaters.contains(dart));
        assertEquals(200, DalbeRelLevel.scoreDisplay);
        assertEquals(1, DalbeRelLevel.hitNumDisplay);
        assertEquals(200, ((FloatingText[]) field(DalbeRelLevel.class, "scoreEffects").get(null))[0].kind);

        // the second dart comes 200 ms after the first; select does nothing for 1.5 s
        Thread.sleep(250);
        game.playFrame();
        // Sleeping 250 ms passes the 200 ms gap, so the second dart is out and the counter reads
        // 2.
        assertEquals(2, player.counter);
        Emulator.hold(-5);
        game.playFrame();
        assertEquals(2, player.counter);
        // 250 ms plus 1300 ms is past the 1.5 s wait, so the held select throws a third dart.
        Thread.sleep(1300);
        game.playFrame();
        Emulator.hold(-5);
        game.playFrame();
        assertEquals(3, player.counter);
    }

    @Test
    public void dartMeetingTypeCBalloonOrWolfBodyFallsAway() throws Exception {
        int[][] wolves = { { 363, GameConfig.typeC }, { 320, GameConfig.typeA } };
        // There are two cases, each on a fresh game: a typeC wolf at 363, where the dart meets its
        // balloon, and a typeA wolf at 320, where it meets the body. Neither counts as a hit.
        for (int[] spec : wolves) {
            DalbeRelLevel level = newGame(1);
            SpriteState w = wolf(300, spec[0], 0, spec[1]);
            Emulator.hold(-5);
            frames(2);
            EffectsLayer dart = (EffectsLayer) level.objectBank.floaters.elementAt(0);
            // After two frames the dart is in state 2 and falls away, its posX growing by its
            // drift of 40 each frame, while the wolf stays in state 0 and nothing is scored.
            assertEquals(2, dart.state);
            assertEquals(40, dart.drift);
            int y = dart.posX;
            game.playFrame();
            assertEquals(y + 40, dart.posX);
            assertEquals(0, w.state);
            assertEquals(0, player.scores);
        }
    }

    @Test
    public void wolfBulletIsShotDownOrCostsALifeAndTheSheepRevivesWithItsCounters() throws Exception {
        DalbeRelLevel level = newGame(1);
        // both wolves hop on the third frame; their bullets start at the wolves' centre, x 222,
        // and fly right 10 a frame
        wolf(200, 293, 298, GameConfig.typeA);
        wolf(200, 253, 258, GameConfig.typeA);
        frames(3);
        assertEquals(2, level.objectBank.flashes.size());
        // The first bullet starts at x 222 and, one frame later, is at 232.
        assertEquals(232, ((EffectsLayer) level.objectBank.flashes.elementAt(0)).posY);
        frames(9);
        // Select held after 12 frames shoots down one bullet, giving 200 points and one hitBooms.
        Emulator.hold(-5);
        frames(2);
        assertEquals(200, player.scores);
        assertEquals(1, player.hitBooms);

        SpriteState sheep = player;
        // The other bullet reaches the sheep two frames later: the sheep dies and the life display
        // shows 2.
        frames(2);
        assertEquals(-1, sheep.state);
        assertEquals(2, DalbeRelLevel.lifeDisplay);
        // player is reassigned when the sheep revives; up to 20 frames are allowed for this, while
        // the dead sheep falls below y 466.
        for (int i = 0; i < 20 && player == sheep; i++) {
            game.playFrame();
        }
        assertTrue(sheep.posY > 466);
        SpriteState revived = player;
        assertEquals(365, revived.posX);
        assertEquals(300, revived.posY);
        assertEquals(2, revived.lifeNum);
        // The revived sheep keeps the dead one's scores, level score and count of bullets shot
        // down.
        assertEquals(sheep.scores, revived.scores);
        assertEquals(sheep.levelScore, revived.levelScore);
        assertEquals(sheep.hitBooms, revived.hitBooms);
    }

    /** The y at which the newest wolf hops and shoots, or -1 when it has not within n frames. */
    private static int hopY(int n) {
        Vector sheep = game.currentLevel.spriteBank.sheep;
        Vector flashes = game.currentLevel.objectBank.flashes;
        SpriteState w = (SpriteState) sheep.elementAt(sheep.size() - 1);
        for (int i = 0; i < n; i++) {
            Object last = flashes.isEmpty() ? null : flashes.lastElement();
            game.playFrame();
            // A flash is compared by identity with the previous last one, so it counts as a new
            // shot even if the vector's size stayed the same.
            if (!flashes.isEmpty() && flashes.lastElement() != last) {
                return w.posY;
            }
        }
        return -1;
    }

    @Test
    public void formationAndBonusWolvesHopOnTheStepThatReachesTheirMark() throws Exception {
        // a formation wolf drops at 5 a frame like a batch wolf and hops on its mark
        newGame(1);
        Vector sheep = game.currentLevel.spriteBank.sheep;
        game.currentLevel.spriteBank.spawnFormation(1, 1, 0);
        sheep.setSize(1);
        SpriteState w = (SpriteState) sheep.elementAt(0);
        w.type = GameConfig.typeA;
        w.posX = 200;
        w.targetX = 0;
        w.targetY = 245;
        // 245 is met exactly, so the hop comes at the mark itself.
        assertEquals(245, hopY(60));

        // with the bonus on, wolves move 8 a frame: one from above hops on the step past its mark
        newGame(2);
        DalbeRelLevel.inBonus = true;
        wolf(200, 25, 245, GameConfig.typeA);
        // From y 25 at 8 a frame, 27 steps reach 241, still short of the mark, and the next step
        // reaches 249, where the wolf hops.
        assertEquals(249, hopY(60));
        // and one from below turns up at its ladder's x, then hops on the way up
        sheep = game.currentLevel.spriteBank.sheep;
        game.currentLevel.spriteBank.spawnWave(2, 0, -1);
        sheep.setSize(2);
        w = (SpriteState) sheep.elementAt(1);
        w.type = GameConfig.typeA;
        w.posX = -90;
        w.targetX = 60;
        w.targetY = 245;
        // The hop is read on the way up, at 244, the first step past 245 from below.
        assertEquals(244, hopY(80));
        assertEquals(0, w.mode);
    }

    @Test
    public void batchesComeEveryThreeSecondsOnlyOnceTheLastOneDrops() throws Exception {
        DalbeRelLevel level = newGame(1);
        Vector sheep = level.spriteBank.sheep;
        // At 2.5 s no batch has come; by 3.1 s the first batch of the level-1 table is out.
        Thread.sleep(2500);
        game.playFrame();
        assertEquals(0, sheep.size());
        Thread.sleep(600);
        game.playFrame();
        int batch = GameConfig.stageSpawns[0][0][0];
        assertEquals(batch, sheep.size());

        // Another 3.1 s brings nothing while the first batch is still up; moving every wolf to x
        // 400 lets the second batch come within two frames.
        Thread.sleep(3100);
        game.playFrame();
        assertEquals(batch, sheep.size());
        for (int i = 0; i < sheep.size(); i++) {
            ((SpriteState) sheep.elementAt(i)).posX = 400;
        }
        frames(2);
        assertEquals(batch + GameConfig.stageSpawns[0][1][0], sheep.size());
    }

    @Test
    public void wolfAtTopOfFourthLadderCostsALifeOrDropsTheHand() throws Exception {
        for (int level = 1; level <= 2; level++) {
            newGame(level);
            Vector sheep = game.currentLevel.spriteBank.sheep;
            ladderWolf();
            // The first frame flags a restart; the next one clears the flag and empties the field,
            // and on level 1 it also takes a life.
            game.playFrame();
            assertTrue(DalbeRelLevel.pendingRestart);
            game.playFrame();
            assertFalse(DalbeRelLevel.pendingRestart);
            assertEquals(0, sheep.size());
            assertEquals(level == 1 ? 2 : 3, player.lifeNum);
            // On level 2 the life is kept at first and is lost only when the hand lands, within 40
            // frames.
            if (level == 2) {
                // the hand slides right, then falls onto the sheep
                for (int i = 0; i < 40 && player.lifeNum == 3; i++) {
                    game.playFrame();
                }
                assertEquals(2, player.lifeNum);
            }
        }
    }

    @Test
    public void reachingTheTargetShowsLevelUpAndStartsTheNextLevel() throws Exception {
        DalbeRelLevel level = newGame(1);
        // 31 hits are one short of the level-1 target of 32; the score of 6400 is set so that the
        // level-up notice can be checked for it.
        player.hitNum = 31;
        player.scores = 6400;
        game.playFrame();
        assertEquals(1, DalbeRelLevel.level);
        player.hitNum = 32;
        game.playFrame();
        assertEquals(2, DalbeRelLevel.level);
        assertEquals(0, player.hitNum);

        // After 2.1 s the notice takes select; update runs on the test thread and shows the
        // dialog, which is read back by reflection.
        Thread.sleep(2100);
        Emulator.hold(-5);
        level.update();
        String text = Emulator.dialogText("plainDialog");
        assertTrue(text, text.contains("第2关") && text.contains("6400"));
        assertEquals(0, level.spriteBank.sheep.size());

        // level 2 offers the rapid-fire prop (back declines); its table's wolves come from below
        Thread.sleep(1000);
        // Back, held after another second, declines the offer, and the first level-2 batch
        // appears, starting at y 460.
        Emulator.hold(-7);
        level.update();
        assertEquals(GameConfig.stageSpawns[1][0][0], level.spriteBank.sheep.size());
        assertEquals(460, ((SpriteState) level.spriteBank.sheep.elementAt(0)).posY);
    }

    @Test
    public void clearingAnEvenLevelGivesABonusLevelThatEndsInTheNextLevel() throws Exception {
        DalbeRelLevel level = newGame(2);
        Vector sheep = level.spriteBank.sheep;
        // 36 hits clear level 2, which, being even, turns the bonus on.
        player.hitNum = 36;
        game.playFrame();
        assertTrue(DalbeRelLevel.inBonus);
        Thread.sleep(2100);
        Emulator.hold(-5);
        level.update();
        assertTrue(Emulator.dialogText("plainDialog").contains("奖励"));

        // the bonus level's own batches and target
        Thread.sleep(1000);
        level.update();
        assertEquals(GameConfig.stageRules[0][0][0], sheep.size());
        assertEquals(460, ((SpriteState) sheep.elementAt(0)).posY);
        // 15 hits keep the bonus going for two frames; 16 end it, and the next notice names level
        // 3.
        player.hitNum = 15;
        frames(2);
        assertTrue(DalbeRelLevel.inBonus);
        player.hitNum = 16;
        game.playFrame();
        assertFalse(DalbeRelLevel.inBonus);
        Thread.sleep(2100);
        Emulator.hold(-5);
        level.update();
        assertTrue(Emulator.dialogText("plainDialog").contains("第3关"));
        assertEquals(3, DalbeRelLevel.level);
        // level 3 brings the red wolf
        game.playFrame();
        assertNotNull(level.spriteBank.player);
    }

    @Test
    public void losingTheLastLifeShowsTheResultScreenThenANewGameOrHome() throws Exception {
        // There are two rounds: select alone restarts at level 1 with three lives in state 2,
        // while select with -4 also held goes home to state 1 and clears player.
        for (int button = 0; button < 2; button++) {
            DalbeRelLevel level = newGame(1);
            player.lifeNum = 1;
            ladderWolf();
            // With one life left, the ladder wolf takes it within two frames; 2.1 s later the
            // result screen reads the held keys.
            frames(2);
            assertEquals(0, player.lifeNum);
            Thread.sleep(2100);
            if (button == 1) {
                Emulator.hold(-4);
            }
            Emulator.hold(-5);
            level.update();
            if (button == 0) {
                assertEquals(2, game.state);
                assertEquals(3, player.lifeNum);
                assertEquals(1, DalbeRelLevel.level);
            } else {
                assertEquals(1, game.state);
                assertNull(player);
            }
        }
    }

    @Test
    public void resultScreenBackStripWrapsWithoutASeam() throws Exception {
        // a back strip whose every column has its own colour: its x
        int[] rgb = new int[960 * 46];
        // Each pixel's value is its column, so neighbouring screen pixels must differ by exactly 1
        // modulo 960, also across the seam where column 959 meets column 0.
        for (int i = 0; i < rgb.length; i++) {
            rgb[i] = i % 960;
        }
        // The cached back-strip image is replaced with this one through reflection before the
        // screen is built.
        Object cache = field(ImageBank.class, "CACHE").get(null);
        ((Object[]) field(ImageCache.class, "images").get(cache))[ImageBank.BACK_STRIP] = Image.createRGBImage(rgb, 960, 46, false);
        ResultScreen screen = new ResultScreen();
        // 620 columns scrolled: the wrapped strip's seam is near screen x 300, between balloons
        field(ResultScreen.class, "backStripBottom").set(screen, 620);
        // play blocks until a key is pressed, so it runs on its own thread; 300 ms later a
        // 179-pixel row is read, and then select ends the screen.
        Thread shown = new Thread(() -> screen.play(false, null));
        shown.start();
        Thread.sleep(300);
        int[] row = Emulator.pixels(260, 490, 179, 1);
        Emulator.press(-5);
        shown.join();
        for (int x = 1; x < row.length; x++) {
            // The alpha byte is masked off before the column values are compared.
            assertEquals(((row[x - 1] & 0xFFFFFF) + 1) % 960, row[x] & 0xFFFFFF);
        }
    }

    @Test
    public void upAndDownMoveTheSheepBetweenItsLimits() throws Exception {
        newGame(1);
        SpriteState sheep = player;
        Emulator.hold(-2);
        frames(30);
        // Down held for 30 frames stops the sheep's bottom edge at 452, within one step of its
        // speed.
        assertTrue(sheep.posY + sheep.height >= 452 && sheep.posY + sheep.height < 452 + sheep.speed);
        Emulator.hold(-1);
        frames(40);
        // Up held for 40 frames leaves the sheep's top less than one step above 176.
        assertTrue(sheep.posY < 176 && sheep.posY >= 176 - sheep.speed);
        // '*' ends the held direction, which later frames would read
        Emulator.hold(42);
    }

    @Test
    public void dartOnTheRedWolfsFruitOrAPowerUpScoresIt() throws Exception {
        DalbeRelLevel level = newGame(3);
        game.playFrame();
        // the red wolf's 5 s are over at once; its fruit is put in the dart's path
        field(SheepField.class, "lastTime").set(level.spriteBank, 0L);
        game.playFrame();
        EffectsLayer fruit = (EffectsLayer) level.objectBank.sheepSprites.elementAt(0);
        fruit.posY = 320;
        fruit.posX = 310;
        Emulator.hold(-5);
        frames(2);
        // The fruit, moved to x 310 and y 320, is hit by the dart, and the fruit's own score is
        // added.
        assertEquals(fruit.score, player.scores);
        assertEquals(1, player.hitFruits);

        level = newGame(4);
        // A powerUpTime of 0 brings the power-up on the next frame; it is placed where the dart
        // meets it, and the hit scores 200.
        level.spriteBank.powerUpTime = 0;
        game.playFrame();
        SpriteState up = (SpriteState) level.spriteBank.effects.elementAt(0);
        up.type = GameConfig.typeA;
        up.posX = 320;
        up.posY = 325;
        Emulator.hold(-5);
        frames(2);
        assertEquals(-1, up.state);
        assertEquals(200, player.scores);
    }
}
