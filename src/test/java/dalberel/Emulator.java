package dalberel;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

import platform.PlatformServer;
import unnamed.DialogManager;

/**
 * Test support: starts the platform stand-in and the MIDlet in MicroEmulator (headless, in this
 * JVM, on the system class loader so that tests see the game's classes), and types keys the way
 * the emulator does.
 */
final class Emulator {
    static final String USER = "player1";
    static PlatformServer platform;

    private Emulator() {
    }

    /** Starts the stand-in and the MIDlet from the project's JAD; returns at the home screen. */
    static GameMain boot() throws Exception {
        platform = new PlatformServer(0);
        platform.start();
        return boot("127.0.0.1:" + platform.port());
    }

    /** Starts the MIDlet with the JAD's loginurl replaced; returns once the home screen runs. */
    static GameMain boot(String loginUrl) throws Exception {
        String jad = new String(Files.readAllBytes(Paths.get("dalberel.jad")), StandardCharsets.UTF_8)
                .replaceAll("loginurl: .*", "loginurl: " + loginUrl);
        Path file = Files.createTempFile("dalberel", ".jad");
        file.toFile().deleteOnExit();
        Files.write(file, jad.getBytes(StandardCharsets.UTF_8));
        Headless.main(new String[] { "-d", "device/device.xml", "--usesystemclassloader",
                "dalberel.DalbeRelMIDlet", "--propertiesjad", file.toString() });
        waitFor(() -> DialogManager.getInstance() != null);
        Thread.sleep(500);
        return GameMain.instance;
    }

    /**
     * Boots, starts a game from the home screen, then ends the game's own loop (the MIDlet stays
     * up), so that a test can run the game's frames itself on its own thread.
     */
    static GameMain bootAndStop() throws Exception {
        GameMain game = boot();
        press(-5);
        waitFor(() -> game.state == 2);
        game.state = 0;
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> Arrays
                .stream(thread.getStackTrace()).anyMatch(frame -> frame.getClassName().equals(GameMain.class.getName())
                        && frame.getMethodName().equals("run"))));
        return game;
    }

    /** A key press and release, held long enough for a running screen loop to read it. */
    static void press(int keyCode) throws Exception {
        key("keyPressed", keyCode);
        Thread.sleep(300);
        key("keyReleased", keyCode);
    }

    /** A key pressed and left down, for code that a test runs itself. */
    static void hold(int keyCode) throws Exception {
        key("keyPressed", keyCode);
    }

    private static void key(String event, int keyCode) throws Exception {
        Method method = Canvas.class.getDeclaredMethod(event, int.class);
        method.setAccessible(true);
        method.invoke(GameMain.instance, keyCode);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
