// Stand-in for the app's lottery server (draws, push-token registration) and its
// stats server (numbers shared by users), neither of which can be had here.
// Every answer is computed from the data files draws.txt and shared.txt.
// Run from /work/main (or from stubs/): java stubs/LotteryServer.java PORT
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import static java.nio.charset.StandardCharsets.UTF_8;

public class LotteryServer {
    static final List<Integer> ids = new ArrayList<>();
    static final List<String> lines = new ArrayList<>();
    static final int[] sharedMain = new int[51], sharedBonus = new int[13];
    static final Set<String> tokens = ConcurrentHashMap.newKeySet();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path dir = Files.exists(Path.of("stubs", "draws.txt")) ? Path.of("stubs") : Path.of(".");
        loadDraws(dir.resolve("draws.txt"));
        for (String l : Files.readAllLines(dir.resolve("shared.txt"))) {
            if (l.isBlank()) continue;
            String[] f = l.trim().split("\\s+");
            for (int i = 0; i < 7; i++) (i < 5 ? sharedMain : sharedBonus)[Integer.parseInt(f[i])]++;
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", LotteryServer::handle);
        server.start();
        System.out.println("listening on " + port);
    }

    // Builds one answer line per draw, with statistics over the history up to that draw.
    // delay of a number at draw k = draws since its last appearance before k (k-1 if none).
    static void loadDraws(Path p) throws IOException {
        int[] last = new int[51], total = new int[51], delaySum = new int[51], delay = new int[51];
        int[] bLast = new int[13], bTotal = new int[13], bDelay = new int[13];
        int k = 0;
        for (String l : Files.readAllLines(p)) {
            if (l.isBlank()) continue;
            String[] f = l.trim().split("\\s+");
            int[] n = new int[7];
            for (int i = 0; i < 7; i++) n[i] = Integer.parseInt(f[i + 2]);
            k++;
            for (int x = 1; x <= 50; x++) delay[x] = k - 1 - last[x];
            for (int x = 1; x <= 12; x++) bDelay[x] = k - 1 - bLast[x];
            for (int i = 0; i < 5; i++) { total[n[i]]++; delaySum[n[i]] += delay[n[i]]; last[n[i]] = k; }
            for (int i = 5; i < 7; i++) { bTotal[n[i]]++; bLast[n[i]] = k; }
            StringBuilder b = new StringBuilder(f[0] + "#" + f[1]);
            for (int i = 5; i < 7; i++) b.append("#" + n[i] + "," + bDelay[n[i]] + "," + bTotal[n[i]]);
            for (int i = 0; i < 5; i++) {
                int x = n[i];
                b.append(String.format(Locale.ROOT, "#%d,%d,%d,%.2f,%d,%d,%.2f", x, delay[x], rank(delay, x),
                        (double) delaySum[x] / total[x], total[x], rank(total, x), total[x] * 100.0 / (5 * k)));
            }
            ids.add(Integer.parseInt(f[0]));
            lines.add(b.toString());
        }
    }

    // 0-based position of x among 1..50 ordered by v ascending, ties by number.
    static int rank(int[] v, int x) {
        int r = 0;
        for (int y = 1; y <= 50; y++) if (v[y] < v[x] || v[y] == v[x] && y < x) r++;
        return r;
    }

    static void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = form(new String(ex.getRequestBody().readAllBytes(), UTF_8));
        int code = 200;
        StringBuilder b = new StringBuilder("{");
        switch (ex.getRequestURI().getPath()) {
            case "/getdraws.php" -> {
                String v = q.getOrDefault("lastDrawID", "");
                int from = v.matches("\\d{1,9}") ? Integer.parseInt(v) : 0;
                StringJoiner j = new StringJoiner(",", "\"draws\":[", "]");
                for (int i = 0; i < ids.size(); i++) if (ids.get(i) > from) j.add(str(lines.get(i)));
                b.append(j);
            }
            case "/register.php" -> {
                String id = q.getOrDefault("regID", "");
                if (id.isEmpty()) b.append("\"success\":0");
                else { tokens.add(id); b.append("\"success\":1,\"regID\":").append(str(id)); }
            }
            case "/getusrnumsstat.php" -> {
                b.append("\"JsonRespDrawID\":[{\"drawID\":").append(str("" + ids.get(ids.size() - 1))).append("}],");
                b.append("\"numbers\":").append(counts(sharedMain)).append(",\"bonus\":").append(counts(sharedBonus));
            }
            default -> { code = 404; b.append("\"error\":\"not found\""); }
        }
        byte[] out = b.append("}").toString().getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    static String counts(int[] c) {
        StringJoiner j = new StringJoiner(",", "{", "}");
        for (int x = 1; x < c.length; x++) j.add("\"" + x + "\":" + c[x]);
        return j.toString();
    }

    static Map<String, String> form(String body) {
        Map<String, String> m = new HashMap<>();
        for (String kv : body.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
        return m;
    }

    static String str(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray())
            b.append(c == '"' || c == '\\' ? "\\" + c : c < 32 ? String.format("\\u%04x", (int) c) : "" + c);
        return b.append('"').toString();
    }
}
