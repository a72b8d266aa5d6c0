/*
 * Checks that with nothing listening at the login address, the game still reaches state 1,
 * GameClient.init returns 1, and a later call fails with the no-session IOException.
 */
package dalberel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.Test;

import unnamed.GameClient;

/** With no platform to log in to, GameClient's init fails quietly and a call refuses. */
public class GameClientOfflineTest {

    @Test
    public void noPlatformMeansNoSessionAndACallThrows() throws Exception {
        // An ephemeral port is bound and closed again, so the boot points at a port where no
        // server listens.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        GameMain game = Emulator.boot("127.0.0.1:" + port);
        assertEquals(1, game.state);
        assertEquals(1, GameClient.init(DalbeRelMIDlet.getInstance()));
        try {
            GameClient.getBalance();
            fail("no IOException");
        } catch (IOException e) {
            assertEquals("SessionID is null,please login!", e.getMessage());
        }
    }
}
