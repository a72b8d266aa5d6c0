package dalberel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.Test;

import unnamed.GameClient;

/** With no platform to log in to, GameClient's init fails quietly and every call refuses. */
public class GameClientOfflineTest {

    interface Call {
        void run() throws Exception;
    }

    @Test
    public void noPlatformMeansNoSessionAndEveryCallThrows() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        GameMain game = Emulator.boot("127.0.0.1:" + port);
        assertEquals(1, game.state);
        assertEquals(1, GameClient.init(DalbeRelMIDlet.getInstance()));

        String rankId = GameClient.config.rankId;
        assertNoSession(() -> GameClient.reportScore(rankId, 10));
        assertNoSession(() -> GameClient.getRankList(rankId, 0, 1, 10));
        assertNoSession(() -> GameClient.getBalance());
        assertNoSession(() -> GameClient.recharge(GameClient.config.fee100, "recharge", ""));
        assertNoSession(() -> GameClient.orderTool("consumecode200", "prop"));
        assertNoSession(() -> GameClient.saveGameData("1", "desc", "0"));
        assertNoSession(() -> GameClient.loadGameData("1"));
        assertNoSession(() -> GameClient.getServiceDate());
    }

    private static void assertNoSession(Call call) throws Exception {
        try {
            call.run();
            fail("no IOException");
        } catch (IOException e) {
            assertEquals("SessionID is null,please login!", e.getMessage());
        }
    }
}
