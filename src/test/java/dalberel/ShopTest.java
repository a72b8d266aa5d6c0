package dalberel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

import platform.PlatformServer;
import unnamed.GameClient;

/** The shop sells props for platform coins, offers the recharge flow and the props are saved. */
public class ShopTest {

    private static final String FLAGS = "1,1,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,1,0,0,0,0";
    private static GameMain game;
    private static String bootCounts;
    private static boolean[] bootFlags;
    private static int bootPoints;

    /**
     * A stand-in already holding the user's saved props and achievements (a previous run), then
     * the MIDlet started against it; a game is started and its thread parked in the in-game menu.
     * The game's own thread runs the screens: once the MIDlet has quit, MicroEmulator no longer
     * paints, and flushGraphics on the test thread would wait for ever.
     */
    @BeforeClass
    public static void bootWithSavedData() throws Exception {
        // Port 0 lets the system choose a free port, and port() reports the bound one.
        PlatformServer server = new PlatformServer(0);
        server.start();
        Emulator.platform = server;
        String url = "127.0.0.1:" + server.port();
        // Every message except Login needs the session id and user id, or the platform answers 2.
        Matcher m = Pattern.compile("<sessionid>(\\w+)</sessionid>")
                .matcher(Emulator.post(url, "Login", "<userlabel>" + Emulator.USER + "</userlabel>"));
        assertTrue(m.find());
        String user = "<userid>" + Emulator.USER + "</userid><sessionid>" + m.group(1) + "</sessionid>";
        // Saved before boot, so the game reads these props and flags at start.
        assertTrue(Emulator.post(url, "SaveGameData",
                user + "<saveid>1</saveid><datavalue>3,0,1,0,0,2,0,1</datavalue>").contains("<result>0</result>"));
        assertTrue(Emulator.post(url, "SaveGameData",
                user + "<saveid>2</saveid><datavalue>" + FLAGS + "</datavalue>").contains("<result>0</result>"));

        game = Emulator.boot(url);
        // Select starts a game and back parks it in the in-game menu, which every test begins
        // from.
        keys(-5, -7);
        StringBuilder counts = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            counts.append(i == 0 ? "" : ",").append(game.props[i].getCount());
        }
        bootCounts = counts.toString();
        bootFlags = new boolean[] { game.entries[0][1].isFlag(), game.entries[0][2].isFlag(),
                game.entries[5][0].isFlag() };
        bootPoints = DalbeRelLevel.totalPoints;
    }

    @Test(timeout = 60000)
    public void buyingWithCoinsFromTheInGameMenuRaisesTheCountAtOnce() throws Exception {
        Emulator.platform.setBalance(Emulator.USER, 100);
        int before = game.props[0].getCount();
        // menu: down, select opens the shop; select the alarm clock, yes, close the success
        // dialog; back to the game
        keys(-2, -5, -5, -5, -5, -7);
        assertEquals("购买时光闹钟成功", Emulator.dialogText("plainDialog"));
        assertEquals(before + 1, game.props[0].getCount());
        assertEquals(0, game.itemStats[0].getKills());
        // The price is 20 coins: 100 becomes 80.
        assertEquals(80, Emulator.platform.balance(Emulator.USER));
        // saved to the platform at once
        assertTrue(GameClient.loadGameData("1").getSecond().startsWith((before + 1) + ","));

        // key 1 uses it in the game
        DalbeRelLevel.bombActive = false;
        keys(49);
        Emulator.waitFor(() -> DalbeRelLevel.bombActive);
        assertEquals(before, game.props[0].getCount());
        keys(-7);
    }

    @Test(timeout = 60000)
    public void tooFewCoinsOrARefusedOrderOfferTheRechargeAndCountNothing() throws Exception {
        Emulator.platform.setBalance(Emulator.USER, 0);
        int[] before = { game.props[0].getCount(), game.props[1].getCount() };
        // the net: select, yes to buying, yes to recharging, back out of the recharge flow
        keys(-2, -5, -2, -5, -5, -5, -7);
        assertEquals("游戏币不足,是否充值", Emulator.dialogText("labelDialog"));
        assertEquals(before[1], game.props[1].getCount());
        assertEquals(0, game.itemStats[1].getKills());
        keys(-7, -7);

        // the shop is told 100 coins, then the platform holds 10 and refuses: the same offer, "no"
        Emulator.platform.setBalance(Emulator.USER, 100);
        keys(-2, -5);
        // Waits until the shop has read 100 coins before the platform drops to 10. The order is
        // then refused with 2019.
        Emulator.waitFor(() -> game.orderResult.getValue() == 100);
        Emulator.platform.setBalance(Emulator.USER, 10);
        keys(-5, -5, -4, -5, -7, -7);
        assertEquals(2019, game.orderResult.getCode());
        assertEquals("游戏币不足,是否充值", Emulator.dialogText("labelDialog"));
        assertEquals(before[0], game.props[0].getCount());
        assertEquals(0, game.itemStats[0].getKills());
        // A refused order leaves the balance as it was.
        assertEquals(10, Emulator.platform.balance(Emulator.USER));
    }

    @Test(timeout = 60000)
    public void theRechargeButtonShowsThePlatformsUnpaidAnswer() throws Exception {
        Emulator.platform.setBalance(Emulator.USER, 0);
        // shop; right twice to the side column, select recharge, down to 200, select, close the
        // answer; back to the game and the menu again
        keys(-2, -5, -4, -4, -5, -2, -5, -5, -7, -7);
        assertEquals("充值未支付", Emulator.dialogText("plainDialog"));
        // Recharge never adds coins on this platform.
        assertEquals(0, Emulator.platform.balance(Emulator.USER));
    }

    @Test
    public void savedPropsAndAchievementsComeBackAtStart() throws Exception {
        assertEquals("3,0,1,0,0,2,0,1", bootCounts);
        assertTrue(bootFlags[0]);
        assertFalse(bootFlags[1]);
        assertTrue(bootFlags[2]);
        // 35 is the points of the three saved flags.
        assertEquals(10 + 15 + 10, bootPoints);
        // and the game saves them in the form it reads back
        game.saveItems();
        // The string written back must equal the one read, value for value.
        assertEquals(FLAGS, GameClient.loadGameData("2").getSecond());
    }

    /** Presses the keys one after another, each once the game thread has read the one before. */
    private static void keys(int... codes) throws Exception {
        for (int code : codes) {
            // A fixed pause, not a check. A slower game thread could miss a key.
            Thread.sleep(150);
            Emulator.press(code);
        }
    }
}
