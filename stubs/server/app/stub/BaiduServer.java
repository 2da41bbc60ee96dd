/*
 * Test stand-in for Baidu's web services, which can't be reached here: the OAuth token service
 * (GET oauth/2.0/token), plant classification (POST rest/2.0/image-classify/v1/plant) and general
 * translation (GET trans/vip/translate). Plant recognition is what no served package can do, so
 * an image is named by its mean colour from the small PLANTS table. Every answer is worked out
 * from the request it gets; JSON errors go out with HTTP 200 so the app still reads the body.
 */
package app.stub;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.*;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;
import static java.nio.charset.StandardCharsets.UTF_8;

public class BaiduServer {
    /** The app's placeholder translation credentials. */
    public static final String APP_ID = "YOUR_BAIDU_APP_ID", SECRET_KEY = "YOUR_BAIDU_SECRET_KEY";
    /** Chinese name, Chinese description, English name, English description, Japanese name, Japanese description. */
    public static final String[][] PLANTS = {
        {"玫瑰", "玫瑰是蔷薇科蔷薇属的落叶灌木，花色艳丽，香气浓郁。", "Rose",
            "The rose is a deciduous shrub with bright, fragrant flowers.", "バラ",
            "バラはバラ科バラ属の落葉低木で、花は色鮮やかで香りが豊かです。"},
        {"向日葵", "向日葵是菊科向日葵属的一年生草本植物，花盘随太阳转动。", "Sunflower",
            "The sunflower is an annual plant whose flower heads follow the sun.", "ヒマワリ",
            "ヒマワリはキク科ヒマワリ属の一年草で、花は太陽の方を向きます。"},
        {"绿萝", "绿萝是天南星科麒麟叶属的常绿藤本植物，叶片翠绿，耐阴易养。", "Pothos",
            "Pothos is an evergreen climbing vine with green, shade-tolerant leaves.", "ポトス",
            "ポトスはサトイモ科ハブカズラ属の常緑つる植物で、緑の葉を持ち日陰に強いです。"},
        {"非植物", "", "Non-plant", "", "非植物", ""}};
    private static final int ROSE = 0, SUNFLOWER = 1, POTHOS = 2, NON_PLANT = 3;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final AtomicLong counter = new AtomicLong();
    private HttpServer server;
    private String base;

    private interface Handler { Object answer(Map<String, String> p); }

    public BaiduServer() { }

    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        route("/oauth/2.0/token", "GET", this::token);
        route("/rest/2.0/image-classify/v1/plant", "POST", this::plant);
        route("/trans/vip/translate", "GET", this::translate);
        server.createContext("/", ex -> send(ex, 404, null));
        server.start();
        return base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() { if (server != null) server.stop(0); }

    private void route(String path, String method, Handler h) {
        server.createContext(path, ex -> {
            if (!ex.getRequestURI().getPath().equals(path)) { send(ex, 404, null); return; }
            if (!ex.getRequestMethod().equalsIgnoreCase(method)) { send(ex, 405, null); return; }
            Map<String, String> p = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), p);
            if (method.equals("POST")) parse(new String(ex.getRequestBody().readAllBytes(), UTF_8), p);
            send(ex, 200, GSON.toJson(h.answer(p)));
        });
    }

    private static void parse(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            p.put(URLDecoder.decode(k, UTF_8), URLDecoder.decode(v, UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String json) throws IOException {
        if (json == null) { ex.sendResponseHeaders(code, -1); ex.close(); return; }
        byte[] b = json.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(b); }
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String md5(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8)));
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    private static boolean empty(String s) { return s == null || s.isEmpty(); }

    private Object token(Map<String, String> p) {
        String id = p.get("client_id");
        if (!"client_credentials".equals(p.get("grant_type")) || empty(id) || empty(p.get("client_secret")))
            return map("error", "invalid_client", "error_description", "bad grant_type or client");
        String t = "24." + md5(id) + "." + counter.incrementAndGet() + "." + System.currentTimeMillis();
        tokens.add(t);
        // Issued tokens stay valid for the life of the server and expires_in is never enforced,
        // unlike the real service, whose tokens lapse after that many seconds.
        return map("access_token", t, "expires_in", 2592000);
    }

    private Object plant(Map<String, String> p) {
        if (!tokens.contains(p.getOrDefault("access_token", "")))
            return map("error_code", 110, "error_msg", "Access token invalid or no longer valid");
        BufferedImage img = null;
        try {
            if (!empty(p.get("image"))) img = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(p.get("image"))));
        } catch (IOException | RuntimeException e) { }
        if (img == null) return map("error_code", 216201, "error_msg", "image format error");
        int w = img.getWidth(), h = img.getHeight(), sx = Math.max(1, w / 100), sy = Math.max(1, h / 100);
        double r = 0, g = 0, b = 0, n = 0;
        for (int y = 0; y < h; y += sy)
            for (int x = 0; x < w; x += sx, n++) {
                int c = img.getRGB(x, y);
                r += c >> 16 & 255; g += c >> 8 & 255; b += c & 255;
            }
        r /= n; g /= n; b /= n;
        double mx = Math.max(r, Math.max(g, b)), mn = Math.min(r, Math.min(g, b)), sat = mx == 0 ? 0 : (mx - mn) / mx;
        double rg = Math.min(r, g), s;
        int k;
        if (mx < 64 || sat < 0.25) { k = NON_PLANT; s = Math.max(1 - sat, 1 - mx / 255); }
        else if (b >= r && b >= g) { k = NON_PLANT; s = sat; }  // blue: not in the table
        else if (rg >= 0.6 * mx && b < 0.5 * rg) { k = SUNFLOWER; s = (rg - b) / 255; }
        else if (r >= g) { k = ROSE; s = (r - Math.max(g, b)) / 255; }
        else { k = POTHOS; s = (g - Math.max(r, b)) / 255; }
        Map<String, Object> res = map("name", PLANTS[k][0], "score", Math.round(Math.min(1, Math.max(0, s)) * 1e4) / 1e4);
        int baike;
        try { baike = Integer.parseInt(p.getOrDefault("baike_num", "0").trim()); } catch (NumberFormatException e) { baike = 0; }
        // image_url points at an img/ path on this server, which has no route for it and answers
        // 404, whereas the real service gives a reachable picture.
        if (baike > 0 && !PLANTS[k][1].isEmpty())
            res.put("baike_info", map("description", PLANTS[k][1],
                    "image_url", base + "img/" + PLANTS[k][2].toLowerCase(Locale.ROOT) + ".jpg"));
        return map("log_id", ThreadLocalRandom.current().nextLong(1L << 52), "result", List.of(res));
    }

    private Object translate(Map<String, String> p) {
        String q = p.get("q"), salt = p.get("salt"), to = p.get("to"), appid = p.get("appid"), sign = p.get("sign");
        if (empty(q) || empty(salt) || empty(to) || empty(appid) || empty(sign))
            return map("error_code", "54000", "error_msg", "PARAM_FROM_TO_OR_Q_EMPTY");
        if (!APP_ID.equals(appid) || !md5(appid + q + salt + SECRET_KEY).equals(sign))
            return map("error_code", "54001", "error_msg", "Invalid Sign");
        int col = "en".equals(to) ? 2 : "jp".equals(to) ? 4 : -1;
        if (col < 0) return map("error_code", "58001", "error_msg", "INVALID_TO_LANGUAGE");
        Map<String, String> dict = new HashMap<>();
        for (String[] row : PLANTS) {
            dict.put(row[0], row[col]);
            if (!row[1].isEmpty()) dict.put(row[1], row[col + 1]);
        }
        String alt = dict.keySet().stream().sorted(Comparator.comparingInt(String::length).reversed())
                .map(Pattern::quote).collect(Collectors.joining("|"));  // longest first
        // Only text found in PLANTS is replaced and anything else comes back untranslated. q also
        // always returns as one trans_result entry, whereas the real service translates any text
        // and gives one entry per line of q.
        String dst = Pattern.compile(alt).matcher(q).replaceAll(m -> Matcher.quoteReplacement(dict.get(m.group())));
        return map("from", p.getOrDefault("from", "zh"), "to", to, "trans_result", List.of(map("src", q, "dst", dst)));
    }
}
