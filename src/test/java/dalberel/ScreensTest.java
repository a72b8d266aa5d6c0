/*
 * Drives the booted game through its help screen, achievements list and tutorial, and checks the
 * rich-text renderer against a recording Graphics. In most tests, drive runs game code on a
 * separate daemon thread while the test thread presses keys. The test thread learns where the game
 * is by reading that thread's stack trace through in, waitIn and step. The game instance and
 * DalbeRelLevel's static fields carry over from one test to the next, so each game test sets the
 * level and starts a game first. Results are read back as pixel colours, screen-area hashes,
 * dialog text and game fields.
 */
package dalberel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.RichTextRenderer;
import unnamed.TranslatedGraphics;

/** Help, achievements and tutorial, driven through the game. */
public class ScreensTest {
    private static GameMain game;
    /**
     * The thread that drive last started; in() reads its stack, so in() only means something while
     * a drive is running.
     */
    private static Thread screen;

    /**
     * Like Runnable, but allowed to throw checked exceptions, so both sides of drive can call
     * emulator and game methods directly.
     */
    interface Steps {
        void run() throws Exception;
    }

    @BeforeClass
    public static void boot() throws Exception {
        game = Emulator.bootAndStop();
    }

    /** Runs the game on a thread of its own while this thread takes the steps; first failure wins. */
    private static void drive(Steps steps, Steps play) throws Throwable {
        // A one-slot array because the lambda can only capture effectively final locals; it
        // carries the game thread's exception back to this thread.
        Throwable[] failure = new Throwable[1];
        screen = new Thread(() -> {
            try {
                play.run();
            } catch (Throwable e) {
                failure[0] = e;
            }
        });
        // A daemon thread does not keep the JVM alive, so a game thread still stuck after the join
        // timeout cannot hang the test run.
        screen.setDaemon(true);
        screen.start();
        try {
            steps.run();
        } catch (Throwable e) {
            // If the game side has already failed, the steps' own exception is dropped and the
            // game's exception is thrown below. Otherwise the steps' exception ends the test at
            // once, without the join.
            if (failure[0] == null) {
                throw e;
            }
        }
        screen.join(60000);
        if (failure[0] != null) {
            throw failure[0];
        }
        assertFalse("the game returned", screen.isAlive());
    }

    /** Plays frames every 125 ms, with no wolf batches, until done holds or 60 s pass. */
    private static void playUntil(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        // About 8 frames a second of wall time. At the deadline the loop simply stops without
        // failing, so the caller's later assertions must catch a condition that never came true.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            game.timeElapsed(0);
            game.playFrame();
            Thread.sleep(125);
        }
    }

    /** True while the game thread runs inside a method whose class.method contains name. */
    private static boolean in(String name) {
        // A thread that has ended has an empty stack trace, so this returns false. Matching is by
        // substring, so MenuScreen.runMenu also matches the package-qualified class name.
        for (StackTraceElement e : screen.getStackTrace()) {
            if ((e.getClassName() + "." + e.getMethodName()).contains(name)) {
                return true;
            }
        }
        return false;
    }

    /** Waits until the game thread is inside name and has drawn a frame there. */
    private static void waitIn(String name) throws Exception {
        Emulator.waitFor(() -> in(name));
        // This second wait does not recheck name; it only needs the thread to reach a sleep after
        // name was first seen.
        Emulator.waitFor(() -> in("java.lang.Thread.sleep"));
    }

    /** A key, then the frame that shows its effect. */
    private static void step(int code) throws Exception {
        Emulator.press(code);
        Emulator.waitFor(() -> in("java.lang.Thread.sleep"));
    }

    private static int stock() {
        // The sum of getCount over every prop. The tutorial test expects 0 both before and after,
        // so the tutorial must neither grant stock nor use it up.
        return Arrays.stream(game.props).mapToInt(LevelInfo::getCount).sum();
    }

    @Test(timeout = 90000)
    public void helpPagesStopAtBothEndsAndBackReturnsToTheGame() throws Throwable {
        // As the steps here use them, the key codes are -1 up, -2 down, -3 left, -4 right, -5
        // select and -7 back.
        DalbeRelLevel.level = 1;
        game.startGame(false);
        int[] pages = new int[7];
        boolean[] open = new boolean[1];
        Emulator.hold(-7);
        drive(() -> {
            waitIn("MenuScreen.runMenu");
            Emulator.press(-2);
            Emulator.press(-2);
            Emulator.press(-5);
            waitIn("InfoScreen.run");
            // the text area of pages 1, 2, 3, 3 (right once too often), 2, 1, 1 (left once too often)
            for (int i = 0; i < 7; i++) {
                if (i > 0) {
                    step(i < 4 ? -4 : -3);
                }
                // One int per page: two pages count as the same when the pixel hashes of this
                // screen area match.
                pages[i] = Arrays.hashCode(Emulator.pixels(160, 135, 360, 305));
            }
            // Checked before back is pressed, so it shows help was still open after the extra
            // presses at both ends.
            open[0] = in("InfoScreen.run");
            Emulator.press(-7);
        }, () -> game.playFrame());
        assertTrue("help stays open at both ends", open[0]);
        // Three distinct hashes rule out all pages looking alike, which would let the order check
        // below pass trivially.
        assertEquals(3, Arrays.stream(pages).distinct().count());
        int[] expected = { pages[0], pages[1], pages[2], pages[2], pages[1], pages[0], pages[0] };
        assertEquals("paging stops at pages 3 and 1", Arrays.toString(expected), Arrays.toString(pages));
        // State 2 is the playing state, as StartTest sees after starting a game.
        assertEquals(2, game.state);
    }

    /** What rich text in the default font, width wide, draws: each string with its x and y. */
    private static List<String> drawn(String text, int width) throws Exception {
        List<String> calls = new ArrayList<>();
        // Records every drawString as text@x,y and reports colour 0 and the default font; other
        // drawing calls keep Graphics' own behaviour.
        Graphics recorder = new Graphics() {
            @Override
            public int getColor() {
                return 0;
            }

            @Override
            public Font getFont() {
                return Font.getDefaultFont();
            }

            @Override
            public void drawString(String str, int x, int y, int anchor) {
                calls.add(str + "@" + x + "," + y);
            }
        };
        // The (Graphics, int, int) constructor is not public, so it is reached by reflection.
        Constructor<TranslatedGraphics> wrap = TranslatedGraphics.class.getDeclaredConstructor(Graphics.class, int.class, int.class);
        wrap.setAccessible(true);
        RichTextRenderer.drawRichText(wrap.newInstance(recorder, 0, 0), text, 0, 0, 0, width, 100);
        return calls;
    }

    @Test
    public void richTextKeepsTheLetterAfterAMarkerAndWrapsAFullBuffer() throws Exception {
        // The marker draws nothing, and both letters after it come out together as one string at
        // the origin.
        assertEquals(Arrays.asList("ab@0,0"), drawn("#sx12Eab", 100));
        // the 64th letter both fills the buffer and passes the width: it starts the next line
        Font font = Font.getDefaultFont();
        char[] letters = new char[64];
        Arrays.fill(letters, 'a');
        // The width is one pixel short of 64 letters. With a letter width of 8 it is 511: 63
        // letters take 504 and fit, while 64 would take 512, so the last letter starts a second
        // line at y = font height.
        assertEquals(Arrays.asList(new String(letters, 0, 63) + "@0,0", "a@0," + font.getHeight()),
                drawn(new String(letters), 64 * font.charWidth('a') - 1));
    }

    @Test(timeout = 90000)
    public void finishedGameCompletesAchievementsShownWithTheirTotal() throws Throwable {
        DalbeRelLevel.level = 2;
        game.startGame(false);
        DalbeRelLevel.player.scores = 60000;
        DalbeRelLevel.player.hitBooms = 10;
        // in-game menu > quit ends the game
        Emulator.hold(-7);
        drive(() -> {
            waitIn("MenuScreen.runMenu");
            Emulator.press(-1);
            Emulator.press(-5);
        }, () -> game.playFrame());
        // State 1 is home, as in StartTest.
        assertEquals(1, game.state);
        // The total must equal the summed counts of the flagged entries only, so each completed
        // achievement adds its count and each open one adds nothing.
        assertEquals(Arrays.stream(game.entries).flatMap(Arrays::stream).filter(LevelInfo::isFlag)
                .mapToInt(LevelInfo::getCount).sum(), DalbeRelLevel.totalPoints);

        // home > achievements: entry backgrounds by slot; back home, start a game, end the loop
        int[] seen = new int[8];
        boolean[] open = new boolean[1];
        drive(() -> {
            waitIn("GameMain.runHome");
            Emulator.press(-2);
            Emulator.press(-2);
            Emulator.press(-5);
            waitIn("LevelSelectScreen.run");
            // One pixel at x 265 in each slot's background; slots sit 80 px apart at y 130, 210
            // and 290.
            seen[0] = Emulator.pixel(265, 130);
            seen[1] = Emulator.pixel(265, 210);
            step(-2);
            step(-2);
            // row 2 (bullets hit): slots 1 and 2, then page 2 (the fifth entry) and back
            seen[2] = Emulator.pixel(265, 210);
            seen[3] = Emulator.pixel(265, 290);
            step(-4);
            step(-4);
            seen[4] = Emulator.pixel(265, 130);
            step(-3);
            seen[5] = Emulator.pixel(265, 130);
            step(-3);
            for (int i = 0; i < 4; i++) {
                step(-2);
            }
            // row 5 (levels passed), after one press past the last row
            seen[6] = Emulator.pixel(265, 130);
            seen[7] = Emulator.pixel(265, 210);
            open[0] = in("LevelSelectScreen.run");
            Emulator.press(-7);
            Emulator.waitFor(() -> !in("LevelSelectScreen.run"));
            Emulator.press(-1);
            Emulator.press(-1);
            Emulator.press(-5);
            // After the game is seen running, state is set to 0, the value StartTest sees after
            // quitting. This lets game.run(), the game side here, come back within drive's join.
            Emulator.waitFor(() -> game.state == 2);
            game.state = 0;
        }, () -> game.run());
        // Background colours of a completed entry and of an open one.
        int done = 0xC5E1A5;
        int todo = 0xFFF8E1;
        assertTrue("the list stops at its sixth row", open[0]);
        assertEquals(Arrays.toString(new int[] { done, todo, done, todo, todo, done, done, todo }),
                Arrays.toString(seen));
    }

    @Test(timeout = 150000)
    public void tutorialLeftWithZeroThenTakenStepByStepIntoANormalGame() throws Throwable {
        DalbeRelLevel.level = 1;
        assertEquals(0, stock());
        // Vector's methods are synchronized; the banner thread appends to these lists while the
        // game thread reads their sizes in playUntil.
        List<Long> times = new Vector<>();
        List<String> texts = new Vector<>();
        // Set by the game side in its finally, so the banner loop ends whether the play passes or
        // fails.
        boolean[] stop = new boolean[1];
        SpriteState[] trainee = new SpriteState[1];
        // answers each banner with select, noting when it came and its text
        drive(() -> {
            while (!stop[0]) {
                // Each banner is recorded once, because the loop waits for render to be left
                // before it polls again.
                if (in("BannerPanel.render")) {
                    texts.add(Emulator.dialogText("plainDialog"));
                    times.add(System.currentTimeMillis());
                    Emulator.press(-5);
                    Emulator.waitFor(() -> !in("BannerPanel.render"));
                }
                Thread.sleep(20);
            }
        }, () -> {
            try {
                game.startGame(true);
                playUntil(() -> times.size() == 1);
                // 48 is the MIDP key code for 0 (Canvas.KEY_NUM0); 52 below is key 4 and 50 is key
                // 2.
                Emulator.hold(48);
                game.playFrame();
                assertEquals("0 leaves the tutorial for home", 1, game.state);
                assertFalse(GameMain.tutorialMode);

                game.startGame(true);
                // Kept so the end of the test can check that the normal game uses a different
                // player object.
                trainee[0] = DalbeRelLevel.player;
                playUntil(() -> times.size() == 2);
                assertEquals("the tutorial starts again from its welcome", texts.get(0), texts.get(1));
                playUntil(() -> times.size() == 4);
                Emulator.hold(52);
                game.timeElapsed(0);
                game.playFrame();
                assertTrue("key 4 fires rapidly without stock", DalbeRelLevel.freezeActive);
                playUntil(() -> times.size() == 5);
                // Set by hand, so a false value after the frame shows that key 2 cleared it.
                DalbeRelLevel.wolfEscaped1 = true;
                Emulator.hold(50);
                game.timeElapsed(0);
                game.playFrame();
                assertFalse("key 2 plays the harp without stock", DalbeRelLevel.wolfEscaped1);
                playUntil(() -> !GameMain.tutorialMode);
            } finally {
                stop[0] = true;
            }
        });
        // One banner from the first, abandoned run plus five from the second run.
        assertEquals(6, times.size());
        assertTrue(texts.get(3).contains("4"));
        assertTrue(texts.get(4).contains("2"));
        // Minimum gaps between consecutive banners of the second run: at least 5 s between
        // times[1] and times[2], then 7 s, 10 s and 10 s.
        long[] waits = { 5000, 7000, 10000, 10000 };
        for (int i = 0; i < 4; i++) {
            assertTrue("wait before step " + (i + 2), times.get(i + 2) - times.get(i + 1) >= waits[i]);
        }
        assertEquals(0, stock());
        assertEquals(2, game.state);
        assertEquals(1, DalbeRelLevel.level);
        assertNotSame(trainee[0], DalbeRelLevel.player);
        assertEquals(3, DalbeRelLevel.player.lifeNum);
    }
}
