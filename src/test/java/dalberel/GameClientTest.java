/*
 * Exercises GameClient's ranking, balance, tool order, recharge, save and date calls against the
 * local platform server, which is started once for the class. Answers are compared with values
 * seeded through the server or sent as raw XML by a second user.
 */
package dalberel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.GameClient;
import unnamed.ItemList;
import unnamed.LabeledValue;
import unnamed.StringPair;

/** The platform client's calls, made through GameClient itself against the stand-in. */
public class GameClientTest {
    private static String url;

    @BeforeClass
    public static void boot() throws Exception {
        Emulator.boot();
        // url lets the tests post raw messages to the same server as another client would.
        url = "127.0.0.1:" + Emulator.platform.port();
    }

    @Test
    public void reportedScoresAreRankedHighestFirst() throws Exception {
        String rankId = GameClient.config.rankId;
        assertEquals(0, GameClient.reportScore(rankId, 500));
        // player2 logs in with a raw Login post and reports 900 with its own session, so the
        // ranking holds two users.
        String session = field(Emulator.post(url, "Login", "<userlabel>player2</userlabel>"), "sessionid");
        String answer = Emulator.post(url, "ReportScore", "<userid>player2</userid><rankid>" + rankId
                + "</rankid><score>900</score><sessionid>" + session + "</sessionid>");
        assertEquals("0", field(answer, "result"));
        // player1 reports 700 after 500; the list below shows one entry for it, with 700 rather
        // than 500.
        assertEquals(0, GameClient.reportScore(rankId, 700));

        ItemList list = GameClient.getRankList(rankId, 0, 1, 10);
        assertEquals(0, list.getCode());
        assertEquals(2, list.items.length);
        assertEquals("player2", list.items[0].getTitle());
        assertEquals(900, list.items[0].getPriority());
        assertEquals(1, list.items[0].getOrder());
        assertEquals(Emulator.USER, list.items[1].getTitle());
        assertEquals(700, list.items[1].getPriority());
        assertEquals(2, list.items[1].getOrder());
        assertEquals(2, list.getColumns());        // totalnum
        assertEquals(2, list.getSelectedIndex());  // myrankno
        assertEquals(700, list.getScrollOffset()); // myscore

        // a page holds its curnum entries, while totalnum counts the whole ranking
        list = GameClient.getRankList(rankId, 0, 2, 1);
        // Page 2 with a size of 1 holds only the second-ranked entry, player1.
        assertEquals(1, list.items.length);
        assertEquals(Emulator.USER, list.items[0].getTitle());
        assertEquals(2, list.getColumns());
    }

    @Test
    public void ordersAToolFromTheBalanceOnlyWhenItIsEnough() throws Exception {
        Emulator.platform.setBalance(Emulator.USER, 0);
        LabeledValue balance = GameClient.getBalance();
        assertEquals(0, balance.getCode());
        assertEquals(0, balance.getValue());
        // With a balance of 0 the server refuses the order with code 2019.
        assertEquals(2019, GameClient.orderTool("consumecode200", "prop").getCode());

        Emulator.platform.setBalance(Emulator.USER, 100);
        LabeledValue order = GameClient.orderTool("consumecode200", "prop");
        assertEquals(0, order.getCode());
        // From a balance of 100 the order leaves 80, so this tool costs 20 on the server, and the
        // server's own record agrees.
        assertEquals(80, order.getValue());
        balance = GameClient.getBalance();
        assertEquals(0, balance.getCode());
        assertEquals(80, balance.getValue());
        assertEquals(80, Emulator.platform.balance(Emulator.USER));
    }

    @Test
    public void rechargeReportsUnpaidAndKeepsTheBalance() throws Exception {
        Emulator.platform.setBalance(Emulator.USER, 30);
        LabeledValue answer = GameClient.recharge(GameClient.config.fee100, "recharge", "");
        // The server reports the recharge as unpaid in its label, with the unchanged 30 both in
        // the value and in its own record.
        assertNotEquals(0, answer.getCode());
        assertTrue(answer.getLabel(), answer.getLabel().contains("未支付"));
        assertEquals(30, answer.getValue());
        assertEquals(30, Emulator.platform.balance(Emulator.USER));
    }

    @Test
    public void savedDataLoadsBackAndAnUnknownSaveFails() throws Exception {
        assertEquals(0, GameClient.saveGameData("1", "desc", "3,0,1,0,0,2,0,1"));
        StringPair saved = GameClient.loadGameData("1");
        assertEquals(0, saved.getCode());
        assertEquals("1", saved.getFirst());
        assertEquals("3,0,1,0,0,2,0,1", saved.getSecond());

        // Slot 99 was never saved, so loading it gives a non-zero code.
        assertNotEquals(0, GameClient.loadGameData("99").getCode());
    }

    @Test
    public void serviceDateIsTheServersNow() throws Exception {
        LocalDateTime date = LocalDateTime.parse(GameClient.getServiceDate(),
                DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        // The 60-second margin allows for skew between the server's answer and the moment of this
        // check.
        assertTrue(Math.abs(Duration.between(date, LocalDateTime.now()).getSeconds()) < 60);
    }

    private static String field(String xml, String name) {
        // The match is non-greedy and only the first one is taken; the assertion message is the
        // whole answer, so a missing tag shows what came back.
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">").matcher(xml);
        assertTrue(xml, m.find());
        return m.group(1);
    }
}
