package dalberel;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

import platform.PlatformServer;
import unnamed.DialogManager;
import unnamed.GameView;

/**
 * Test support: starts the platform stand-in and the MIDlet in MicroEmulator (headless, in this
 * JVM, on the system class loader so that tests see the game's classes), types keys the way the
 * emulator does and reads what the game shows.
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
        // "." doesn't match a line break, so only the rest of each loginurl line is replaced.
        String jad = new String(Files.readAllBytes(Paths.get("dalberel.jad")), StandardCharsets.UTF_8)
                .replaceAll("loginurl: .*", "loginurl: " + loginUrl);
        Path file = Files.createTempFile("dalberel", ".jad");
        file.toFile().deleteOnExit();
        Files.write(file, jad.getBytes(StandardCharsets.UTF_8));
        // With the system class loader, GameMain.instance and the game's statics are the very ones
        // the tests read.
        Headless.main(new String[] { "-d", "device/device.xml", "--usesystemclassloader",
                "dalberel.DalbeRelMIDlet", "--propertiesjad", file.toString() });
        // The wait only proves DialogManager exists. The fixed 500 ms gives the home screen time
        // to start.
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
        // State 2 is reached once the game runs. Setting 0 makes its loop end.
        waitFor(() -> game.state == 2);
        game.state = 0;
        // Every thread is checked, so no GameMain.run is left to race the test's own playFrame
        // calls.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> Arrays
                .stream(thread.getStackTrace()).anyMatch(frame -> frame.getClassName().equals(GameMain.class.getName())
                        && frame.getMethodName().equals("run"))));
        return game;
    }

    /**
     * A key pressed, held until a running screen loop has read it (no key bit left down, however
     * slow its frames), then released.
     */
    static void press(int keyCode) throws Exception {
        key("keyPressed", keyCode);
        // A mask of -1 covers every bit. This blocks until some loop has consumed the key, or
        // fails after 10 s if none reads it.
        waitFor(() -> !GameMain.instance.getKeyState().isDown(-1));
        key("keyReleased", keyCode);
    }

    /** A key pressed and released at once, for input the canvas itself handles (9958). */
    static void tap(int keyCode) throws Exception {
        // There's no wait, because the canvas acts on the key inside keyPressed itself.
        key("keyPressed", keyCode);
        key("keyReleased", keyCode);
    }

    /** A key pressed and left down, for code that a test runs itself. */
    static void hold(int keyCode) throws Exception {
        key("keyPressed", keyCode);
    }

    private static void key(String event, int keyCode) throws Exception {
        // keyPressed is protected in Canvas. invoke still dispatches to GameView's override.
        Method method = Canvas.class.getDeclaredMethod(event, int.class);
        method.setAccessible(true);
        method.invoke(GameMain.instance, keyCode);
    }

    /** A raw platform message to the stand-in at loginUrl, as another client sends it; the answer. */
    static String post(String loginUrl, String msgType, String fields) throws Exception {
        URL url = new URL("http://" + loginUrl + "/entry?msgType=" + msgType);
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "text/xml");
        try (OutputStream out = c.getOutputStream()) {
            // fields is pasted in as raw XML elements, so callers must write them well-formed.
            out.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><request><msgtype>" + msgType
                    + "</msgtype><sender>iptv</sender><gameid>1001</gameid><useridtype>3</useridtype>"
                    + "<authcode>local</authcode>" + fields + "</request>").getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection throws here on an error status, so a failed request surfaces as an
        // IOException.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The text last set on one of DialogManager's two dialogs, "plainDialog" or "labelDialog". */
    static String dialogText(String dialogField) throws Exception {
        // Private fields are read by name, so renaming either one fails only at run time.
        Object dialog = field(DialogManager.class, dialogField, DialogManager.getInstance());
        return (String) field(dialog.getClass(), "text", dialog);
    }

    /** The drawn frame's pixels (ARGB) in a rectangle, read until two reads agree. */
    static int[] pixels(int x, int y, int w, int h) throws Exception {
        Image buffer = (Image) field(GameView.class, "buffer", GameMain.instance);
        int[] a = new int[w * h];
        int[] b = new int[w * h];
        // The game draws on another thread. Two equal reads 40 ms apart rule out a half-drawn
        // frame, and the loop returns only once the region stays still.
        do {
            buffer.getRGB(a, 0, w, x, y, w, h);
            Thread.sleep(40);
            buffer.getRGB(b, 0, w, x, y, w, h);
        } while (!Arrays.equals(a, b));
        return b;
    }

    /** One pixel of the drawn frame, as RGB. */
    static int pixel(int x, int y) throws Exception {
        // The mask drops the alpha byte.
        return pixels(x, y, 1, 1)[0] & 0xFFFFFF;
    }

    private static Object field(Class<?> type, String name, Object owner) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Waits until the condition holds; fails after 10 s. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // This uses wall-clock time, polled every 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
