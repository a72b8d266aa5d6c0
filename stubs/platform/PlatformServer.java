/*
 * PlatformServer: a stand-in for the IPTV game platform that unnamed.GameClient talks to,
 * used for local runs and tests. The real platform (game server with billing) is not rebuilt.
 *
 * It keeps real state in memory (sessions, best scores, coin balances, saved game data) and
 * answers the client's XML messages from that state. Billing always answers unpaid: Recharge
 * never adds coins. Coins only appear through setBalance(...), called by a test.
 *
 * Run: java stubs/platform/PlatformServer.java [port]   (default port 18080, binds 127.0.0.1)
 */
package platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

public class PlatformServer {

    // Result codes.
    private static final int OK = 0;
    private static final int FAILED = 1;          // malformed body, missing/bad field, unknown msgType
    private static final int NO_SESSION = 2;      // unknown session id, or not the session of that user
    private static final int NOT_FOUND = 3;       // LoadGameData: nothing saved under that saveid
    private static final int BAD_CONSUMEID = 4;   // OrderTool: consumeid is not consumecodeNNN
    private static final int UNPAID = 5;          // Recharge: billing always answers unpaid
    private static final int LOW_BALANCE = 2019;  // OrderTool: balance too low

    /** The messages that need a session (all but Login). */
    private static final Set<String> MESSAGES = Set.of("ReportScore", "GetRankList", "GetBalance",
            "Recharge", "OrderTool", "SaveGameData", "LoadGameData", "GetServiceDate");
    private static final Pattern CONSUME_CODE = Pattern.compile("consumecode(\\d{1,9})");
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final int requestedPort;
    private HttpServer server;
    private boolean verbose;

    private final Map<String, String> sessionUser = new HashMap<>();   // sessionid -> userid
    private final Map<String, Integer> balances = new HashMap<>();     // userid -> coins
    private final Map<String, Map<String, Integer>> scores = new HashMap<>();  // rankid -> userid -> best
    private final Map<String, Map<String, String>> saves = new HashMap<>();    // userid -> saveid -> data

    public PlatformServer(int port) {
        this.requestedPort = port;
    }

    public synchronized void start() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/entry", this::handle);
        server.start();
    }

    public synchronized int port() {
        return server != null ? server.getAddress().getPort() : requestedPort;
    }

    /** The only way coins appear. */
    public synchronized void setBalance(String userId, int coins) {
        balances.put(userId, coins);
    }

    public synchronized int balance(String userId) {
        return balances.getOrDefault(userId, 0);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        String msgType = queryParam(ex.getRequestURI().getRawQuery(), "msgType");
        Map<String, String> req = null;
        try (InputStream in = ex.getRequestBody()) {
            byte[] body = in.readAllBytes();
            if ("POST".equals(ex.getRequestMethod())) {
                req = parse(body);
            }
        }
        StringBuilder out = new StringBuilder();
        int result;
        if (req == null) {
            result = FAILED; // malformed body
        } else {
            result = dispatch(msgType, req, out);
        }
        if (verbose) {
            String user = req == null ? null : req.containsKey("userlabel") ? req.get("userlabel") : req.get("userid");
            System.out.println("PlatformServer: " + msgType + " user=" + user + " result=" + result);
        }
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><result>" + result + "</result>"
                + out + "</response>";
        byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static String queryParam(String query, String name) {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    /** Parses {@code <request><field>text</field>...</request>} into a map; null if malformed. */
    private static Map<String, String> parse(byte[] body) {
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            builder.setErrorHandler(new DefaultHandler()); // fail quietly instead of printing to stderr
            Element root = builder.parse(new ByteArrayInputStream(body)).getDocumentElement();
            if (!"request".equals(root.getTagName())) {
                return null;
            }
            Map<String, String> fields = new HashMap<>();
            for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    String name = n.getNodeName().toLowerCase();
                    String text = n.getTextContent();
                    fields.put(name, name.equals("datavalue") ? text : text.trim()); // saved data kept as is
                }
            }
            return fields;
        } catch (Exception e) {
            return null;
        }
    }

    // ---- Messages ----

    private synchronized int dispatch(String msgType, Map<String, String> req, StringBuilder out) {
        if ("Login".equals(msgType)) {
            return login(req, out);
        }
        if (!MESSAGES.contains(String.valueOf(msgType))) {
            return FAILED;
        }
        String user = req.get("userid");
        String session = req.get("sessionid");
        if (user == null || session == null || !user.equals(sessionUser.get(session))) {
            return NO_SESSION;
        }
        try {
            switch (msgType) {
                case "ReportScore": return reportScore(user, req);
                case "GetRankList": return rankList(user, req, out);
                case "GetBalance":
                    field(out, "balance", balance(user));
                    return OK;
                case "Recharge":
                    field(out, "desc", "充值未支付");
                    field(out, "balance", balance(user));
                    return UNPAID;
                case "OrderTool": return orderTool(user, req, out);
                case "SaveGameData": return saveGameData(user, req);
                case "LoadGameData": return loadGameData(user, req, out);
                default: // GetServiceDate
                    field(out, "datetime", LocalDateTime.now().format(DATE_TIME));
                    return OK;
            }
        } catch (NumberFormatException e) {
            return FAILED; // a missing or non-numeric number field
        }
    }

    private int login(Map<String, String> req, StringBuilder out) {
        String user = req.get("userlabel");
        if (user == null || user.isEmpty()) {
            return FAILED;
        }
        String session = UUID.randomUUID().toString().replace("-", "");
        sessionUser.put(session, user);
        field(out, "sessionid", session);
        return OK;
    }

    private int reportScore(String user, Map<String, String> req) {
        String rankId = req.get("rankid");
        int score = Integer.parseInt(req.get("score"));
        if (rankId == null) {
            return FAILED;
        }
        scores.computeIfAbsent(rankId, k -> new HashMap<>()).merge(user, score, Math::max);
        return OK;
    }

    /** One page of the ranking of rankid, highest score first (ties by user id). ranktype is ignored. */
    private int rankList(String user, Map<String, String> req, StringBuilder out) {
        String rankId = req.get("rankid");
        int pageNum = Integer.parseInt(req.get("pagenum"));
        int pageCount = Integer.parseInt(req.get("pagecount"));
        if (rankId == null || pageNum < 1 || pageCount < 1) {
            return FAILED;
        }
        List<Map.Entry<String, Integer>> ranked = new ArrayList<>(scores.getOrDefault(rankId, Map.of()).entrySet());
        ranked.sort((a, b) -> !a.getValue().equals(b.getValue())
                ? Integer.compare(b.getValue(), a.getValue()) : a.getKey().compareTo(b.getKey()));
        int myRank = 0;
        int myScore = 0;
        for (int i = 0; i < ranked.size(); i++) {
            if (ranked.get(i).getKey().equals(user)) {
                myRank = i + 1;
                myScore = ranked.get(i).getValue();
            }
        }
        long from = (long) (pageNum - 1) * pageCount;
        int start = (int) Math.min(from, ranked.size());
        int end = (int) Math.min(from + pageCount, ranked.size());
        field(out, "myrankno", myRank);
        field(out, "myscore", myScore);
        field(out, "rankid", rankId);
        field(out, "gameid", req.get("gameid"));
        field(out, "totalnum", ranked.size());
        field(out, "pagenum", pageNum);
        field(out, "curnum", end - start);
        for (int i = start; i < end; i++) {
            out.append("<rankinfo>");
            field(out, "userid", ranked.get(i).getKey());
            field(out, "username", ranked.get(i).getKey());
            field(out, "rankno", i + 1);
            field(out, "score", ranked.get(i).getValue());
            out.append("</rankinfo>");
        }
        return OK;
    }

    /** Price is NNN / 10 coins for consumecodeNNN. */
    private int orderTool(String user, Map<String, String> req, StringBuilder out) {
        Matcher m = CONSUME_CODE.matcher(String.valueOf(req.get("consumeid")));
        int code = m.matches() ? Integer.parseInt(m.group(1)) : 0;
        if (code <= 0) {
            return BAD_CONSUMEID;
        }
        int price = code / 10;
        int coins = balance(user);
        if (coins < price) {
            field(out, "balance", coins);
            return LOW_BALANCE;
        }
        balances.put(user, coins - price);
        field(out, "balance", coins - price);
        return OK;
    }

    private int saveGameData(String user, Map<String, String> req) {
        String saveId = req.get("saveid");
        String data = req.get("datavalue");
        if (saveId == null || data == null) {
            return FAILED;
        }
        saves.computeIfAbsent(user, k -> new HashMap<>()).put(saveId, data);
        return OK;
    }

    private int loadGameData(String user, Map<String, String> req, StringBuilder out) {
        String saveId = req.get("saveid");
        String data = saves.getOrDefault(user, Map.of()).get(saveId);
        if (saveId == null || data == null) {
            return NOT_FOUND;
        }
        field(out, "saveid", saveId);
        field(out, "datavalue", data);
        return OK;
    }

    private static void field(StringBuilder out, String name, Object value) {
        out.append('<').append(name).append('>').append(escape(value == null ? "" : value.toString()))
                .append("</").append(name).append('>');
    }

    private static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        PlatformServer s = new PlatformServer(port);
        s.verbose = true;
        s.start();
        System.out.println("PlatformServer: listening on http://127.0.0.1:" + s.port() + "/entry");
    }
}
