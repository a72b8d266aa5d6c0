package dalberel;

import static dalberel.DalbeRelLevel.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.GameClient;
import unnamed.LabeledValue;

/** The props, the boost, the in-game offers, the in-game menu and debug mode. */
public class PropsTest {
    /** The prop keys in the order of the slots they use: 1, 3, 5, 7, 2, 4, 6, 8. */
    private static final int[] KEYS = { 49, 51, 53, 55, 50, 52, 54, 56 };
    private static GameMain game;
    /**
     * This is written on the typist thread.
     */
    private static volatile int typed;

    @BeforeClass
    public static void bootAndStop() throws Exception {
        game = Emulator.bootAndStop();
    }

    /** A new game on level 1 with every prop count set, no batch due and no prop running. */
    private static DalbeRelLevel newGame(int count) {
        // Counts are set before startGame, which the game begins with.
        for (LevelInfo prop : game.props) {
            prop.setCount(count);
        }
        game.startGame(false);
        DalbeRelLevel.level = 1;
        // These statics outlive a game, so each one is reset here.
        inBonus = wolfEscaped1 = wolfEscaped2 = false;
        bombActive = bombArmed = lightningActive = false;
        freezeActive = boostReady = boostPending = false;
        boostAvailable = true;
        timerStart = 0;
        game.timeElapsed(0);
        return game.currentLevel;
    }

    private static void frame(int key) throws Exception {
        Emulator.hold(key);
        game.playFrame();
    }

    /** Types the keys on a helper thread while a screen blocks the test, each once it was read. */
    private static Thread typeLater(long delay, int... codes) {
        // Each press waits until a screen reads the key. A key never read throws after 10 s and
        // ends the typing, which typed then shows.
        typed = 0;
        Thread typist = new Thread(() -> {
            try {
                Thread.sleep(delay);
                for (int code : codes) {
                    Thread.sleep(150);
                    Emulator.press(code);
                    typed++;
                }
            } catch (Throwable e) {
                // a key left unread: typed tells the test
            }
        });
        typist.start();
        return typist;
    }

    /** A batch of wolves alone on the field, placed to drop from the next frame on. */
    private static SpriteState dropWolves(DalbeRelLevel level) {
        // With targetX as posX, each wolf starts dropping on the next frame.
        level.spriteBank.sheep.removeAllElements();
        level.spriteBank.spawnWave(1, 0, 0);
        for (Object wolf : level.spriteBank.sheep) {
            ((SpriteState) wolf).posX = ((SpriteState) wolf).targetX;
        }
        game.playFrame();
        return (SpriteState) level.spriteBank.sheep.firstElement();
    }

    @Test(timeout = 60000)
    public void eachPropWithStockIsUsedCountedAndScored() throws Exception {
        DalbeRelLevel level = newGame(1);
        // A wolf on the ladder together with wolfEscaped1 is what the harp, slot 4, acts on.
        level.spriteBank.addSheep(450, 300, 0, 1, 0);
        SpriteState escaped = (SpriteState) level.spriteBank.sheep.lastElement();
        wolfEscaped1 = true;
        int dropping = 0;
        for (int slot = 0; slot < 8; slot++) {
            // The magnet, slot 6, needs dropping wolves to take.
            if (slot == 6) {
                dropWolves(level);
                dropping = level.spriteBank.sheep.size();
            }
            int score = player.scores;
            int lives = player.lifeNum;
            Emulator.hold(KEYS[slot]);
            // handleInput runs once, so the held key uses each prop exactly once.
            level.handleInput(game.getKeyState());
            assertEquals(0, game.props[slot].getCount());
            assertEquals(slot + 1, player.useProps);
            assertEquals(score + 1000, scoreDisplay);
            // Slot 7 also adds a life.
            assertEquals(lives + (slot == 7 ? 1 : 0), lifeDisplay);
            game.timeElapsed(0); // no new batch joins the dropping wolves, however slow the run
            game.playFrame();
            if (slot == 4) {
                // the harp sent the wolf on the ladder away and reset the hand
                assertEquals(3, escaped.state);
                assertFalse(wolfEscaped1);
                level.spriteBank.sheep.removeElement(escaped);
            }
        }
        // the magnet took every dropping wolf
        assertTrue(dropping > 0 && level.spriteBank.sheep.isEmpty());
        assertEquals(dropping, player.hitTotalNum);
    }

    @Test(timeout = 60000)
    public void propKeysWithoutStockDoNothing() throws Exception {
        DalbeRelLevel level = newGame(0);
        for (int slot = 0; slot < 8; slot++) {
            frame(KEYS[slot]);
            assertEquals(0, game.props[slot].getCount());
        }
        assertEquals(0, player.useProps);
        assertEquals(0, player.scores);
        assertEquals(3, player.lifeNum);
        assertFalse(bombActive || lightningActive || freezeActive);
        assertTrue(level.objectBank.hitMarks.isEmpty() && level.objectBank.dusts.isEmpty());
    }

    @Test(timeout = 60000)
    public void clockSuitNetWaveAndRapidFireActAndEndOnTime() throws Exception {
        DalbeRelLevel level = newGame(1);
        EffectsLayer bullet = new EffectsLayer();
        bullet.posY = 200;
        bullet.posX = player.posY;
        bullet.width = 14;
        bullet.height = 22;
        bullet.speed = 10;
        level.objectBank.flashes.addElement(bullet);
        // the alarm clock stops the bullet for 10 s
        frame(49);
        game.playFrame();
        assertEquals(200, bullet.posY);
        bombStartTime -= 10;
        game.playFrame();
        assertFalse(bombActive);
        assertEquals(210, bullet.posY);
        // the suit takes the bullet without a life, for 30 s
        frame(53);
        bullet.posY = player.posX;
        game.playFrame();
        assertEquals(3, player.lifeNum);
        assertFalse(level.objectBank.flashes.contains(bullet));
        lightningStartTime -= 31;
        game.playFrame();
        assertFalse(lightningActive);
        // the net flies left, stops by the ladders and catches a wolf on it for a second
        frame(51);
        EffectsLayer net = (EffectsLayer) level.objectBank.hitMarks.firstElement();
        for (int i = 0; i < 20 && !net.started; i++) {
            game.playFrame();
        }
        assertTrue(net.started && net.posY < 180);
        SpriteState wolf = dropWolves(level);
        wolf.posX = net.posY;
        wolf.posY = net.posX;
        level.update();
        assertEquals(-1, wolf.state);
        // This takes one second off, so the caught wolf's second is over.
        EffectsLayer.lastTimeA -= 1;
        level.update();
        assertTrue(level.objectBank.hitMarks.isEmpty());
        // the light wave sweeps left along the sheep's row and takes the wolf it meets
        wolf = dropWolves(level);
        wolf.posX = 100;
        wolf.posY = player.posY;
        frame(55);
        for (int i = 0; i < 10 && wolf.state == 0; i++) {
            game.playFrame();
        }
        assertEquals(-1, wolf.state);
        assertFalse(level.spriteBank.sheep.contains(wolf));
        // rapid fire: one select throws four darts
        frame(52);
        int darts = player.counter;
        frame(-5);
        // Ten frames at least 60 ms apart give the four darts time to be thrown.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(60);
            game.playFrame();
        }
        assertEquals(darts + 4, player.counter);
    }

    @Test(timeout = 60000)
    public void boostIsReadyOnlyAtTheTopAndFiresTwoSweeps() throws Exception {
        DalbeRelLevel level = newGame(0);
        game.playFrame();
        // The boost is pending from the first frame, but ready only once the sheep is up at y 190.
        assertTrue(boostPending);
        Emulator.hold(-1);
        while (player.posY > 190) {
            assertFalse(boostReady);
            game.playFrame();
        }
        assertTrue(boostReady);
        frame(-5);
        game.playFrame();
        assertEquals(2, level.objectBank.effectSprites.size());
        // The two sweeps replace the dart: none is thrown.
        assertEquals(0, player.counter);
        assertFalse(boostReady || boostPending);
        // none in a bonus level
        timerStart = 0;
        inBonus = true;
        level.update();
        assertFalse(boostPending || boostReady);
    }

    @Test(timeout = 60000)
    public void offersHarpOnLevelOneAndRapidFireOnLevelTwo() throws Exception {
        // yes with a harp uses it
        DalbeRelLevel level = newGame(1);
        // Both flags together bring the harp offer, and select answers yes.
        wolfEscaped1 = wolfEscaped2 = true;
        Emulator.hold(-5);
        level.update();
        assertEquals(0, game.props[4].getCount());
        assertEquals(1, player.useProps);
        assertFalse(wolfEscaped1 || wolfEscaped2);
        // no keeps it, and the offer is not made again
        level = newGame(1);
        wolfEscaped1 = wolfEscaped2 = true;
        // The held back key answers no. The second update shows the offer isn't repeated.
        Emulator.hold(-4);
        Emulator.hold(-5);
        level.update();
        level.update();
        assertEquals(1, game.props[4].getCount());
        assertTrue(wolfEscaped2);
        // yes without one asks about the shop; yes there opens it
        level = newGame(0);
        wolfEscaped1 = wolfEscaped2 = true;
        LabeledValue balance = game.orderResult;
        // The key sequence is yes to the offer, yes to the shop, then back out of the shop. A new
        // orderResult shows the shop ran.
        Thread typist = typeLater(0, -5, -5, -7);
        level.update();
        typist.join();
        assertEquals(3, typed);
        assertNotSame(balance, game.orderResult);
        // level 2, reached by clearing level 1 (select closes the notice), offers rapid fire
        level = newGame(1);
        player.hitNum = 32;
        Emulator.hold(-5);
        // The loop updates until the notice has consumed the held select.
        while (game.getKeyState().isDown(131072)) {
            level.update();
            Thread.sleep(50);
        }
        assertEquals(2, DalbeRelLevel.level);
        Emulator.hold(-5);
        level.update();
        assertTrue(freezeActive);
        assertEquals(0, game.props[5].getCount());
    }

    @Test(timeout = 60000)
    public void menuResumesWithoutItsTimeShowsHelpAndExitSavesAndReports() throws Exception {
        newGame(2);
        // The clock and the suit start here. Time spent in the menu moves their start times later.
        frame(49);
        frame(53);
        long clock = bombStartTime;
        long suit = lightningStartTime;
        // back opens the menu; a second later select resumes
        Thread typist = typeLater(1100, -5);
        frame(-7);
        typist.join();
        assertEquals(1, typed);
        assertEquals(2, game.state);
        assertTrue(bombStartTime > clock && lightningStartTime > suit);
        // key 0 opens it too; the third entry shows help until back
        typist = typeLater(0, -2, -2, -5, -7);
        frame(48);
        typist.join();
        assertEquals(4, typed);
        // up wraps to the last entry: exit
        typist = typeLater(0, -1, -5);
        frame(-7);
        typist.join();
        assertEquals(1, game.state);
        assertEquals("1,2,1,2,2,2,2,2", GameClient.loadGameData("1").getSecond());
        assertEquals(2000, GameClient.getRankList(GameClient.config.rankId, 0, 1, 10).getScrollOffset());
    }

    @Test(timeout = 60000)
    public void typing9958TogglesDebugMode() throws Exception {
        DalbeRelLevel level = newGame(0);
        // These are the codes for '9', '9', '5', '8'. tap is enough, since the canvas handles them
        // itself.
        for (int key : new int[] { 57, 57, 53, 56 }) {
            Emulator.tap(key);
        }
        assertTrue(game.isDebugMode());
        // the overlay: a black strip along the bottom
        game.playFrame();
        // This is opaque black in ARGB.
        assertEquals(0xFF000000, Emulator.pixels(5, 520, 1, 1)[0]);
        // a prop at a count of 0, none used up; 3 hits clear the level
        frame(49);
        assertTrue(bombActive);
        assertEquals(0, game.props[0].getCount());
        assertEquals(0, player.useProps);
        player.hitNum = 3;
        level.update();
        assertEquals(2, DalbeRelLevel.level);
        for (int key : new int[] { 57, 57, 53, 56 }) {
            Emulator.tap(key);
        }
        assertFalse(game.isDebugMode());
        // With debug mode off, 3 hits leave level 1 in place.
        level = newGame(0);
        game.playFrame();
        assertNotEquals(0xFF000000, Emulator.pixels(5, 520, 1, 1)[0]);
        player.hitNum = 3;
        level.update();
        assertEquals(1, DalbeRelLevel.level);
    }
}
