package dalberel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import unnamed.GameClient;

/**
 * The MIDlet started through the emulator logs in, shows the home screen, plays, returns home
 * through the in-game menu and quits.
 */
public class StartTest {

    @Test
    public void startsLogsInAndWalksHomeGameMenuAndQuit() throws Exception {
        GameMain game = Emulator.boot();
        // GetBalance answers 0 only for a valid session, and 2 without one.
        assertEquals(0, GameClient.getBalance().getCode()); // the platform knows the session init got
        assertEquals(1, game.state);
        assertEquals(640, game.getWidth());
        assertEquals(530, game.getHeight());

        Emulator.press(-5);
        Emulator.waitFor(() -> game.state == 2);
        assertNotNull(DalbeRelLevel.player);
        assertEquals(3, DalbeRelLevel.player.lifeNum);
        assertEquals(1, DalbeRelLevel.level);

        // back opens the in-game menu; up wraps to its last entry, which goes home
        Emulator.press(-7);
        // Up from the first entry wraps to the last, which goes home.
        Emulator.press(-1);
        Emulator.press(-5);
        Emulator.waitFor(() -> game.state == 1);

        // At home, up and select quits and sets state 0.
        Emulator.press(-1);
        Emulator.press(-5);
        Emulator.waitFor(() -> game.state == 0);
    }
}
