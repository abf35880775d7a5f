/*
 * Stand-in for the theme server: every "/api/apk/..." path that app/util/HttpUrlUtils.java builds.
 * A small HTTP server on a loopback port that serves the catalogue in catalogue.json beside this
 * file and the placeholder files under files/ (at /files/<name>, with HTTP Range support). It does
 * the server's work in memory: paging, sorting, filtering and keyword search, praise and download
 * counts and records, per-user trial history, orders and the server clock. Payment answers unpaid:
 * only a test's own call to markPaid marks a purchase.
 */
package themeserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThemeServer {

    private static final String[][] SECTIONS = {
            {"themes", "theme"}, {"ugc", "ugc"}, {"wallpapers", "wallpaper"},
            {"videoShows", "videoShow"}, {"iconPacks", "icon"}, {"globalResources", null}};

    private final File dir;
    private final Map<Integer, JsonObject> byId = new LinkedHashMap<>();
    private final Map<String, Set<Integer>> praises = new HashMap<>();
    private final Map<String, Map<Integer, Long>> trials = new HashMap<>();
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private final Map<String, Set<Integer>> purchases = new HashMap<>();
    private final Map<String, Integer> searches = new HashMap<>();
    private JsonObject catalogue;
    private HttpServer server;
    private ExecutorService executor;
    private String baseUrl;
    private long clockOffset;

    /** Serves stubs/themeserver of the working directory (the project root under Maven). */
    public ThemeServer() {
        this(new File("stubs/themeserver"));
    }

    public ThemeServer(File dir) {
        this.dir = dir;
    }

    /** Loads the catalogue, starts listening on a free loopback port and returns the base URL. */
    public synchronized String start() throws IOException {
        load();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "theme-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        return baseUrl;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** For tests only: records that userId bought resourceId, as the billing side would. */
    public synchronized void markPaid(String userId, int resourceId) {
        purchases.computeIfAbsent(userId, k -> new LinkedHashSet<>()).add(resourceId);
    }

    /** For tests only: moves the server clock forward (never back), e.g. past a trial's end. */
    public synchronized void advanceClock(long millis) {
        clockOffset += Math.max(0, millis);
    }

    private long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    private void load() throws IOException {
        catalogue = JsonParser.parseString(Files.readString(new File(dir, "catalogue.json").toPath()))
                .getAsJsonObject();
        byId.clear();
        addCopies("wallpapers", "wallpaperCopies", 2100);
        addCopies("videoShows", "videoShowCopies", 3100);
        for (String[] section : SECTIONS) {
            for (JsonElement e : catalogue.getAsJsonArray(section[0])) {
                JsonObject o = e.getAsJsonObject();
                if (section[1] != null) o.addProperty("moduleCode", section[1]);
                if (!o.has("isFree")) o.addProperty("isFree", 1);
                if (o.has("typeId")) {
                    JsonObject type = find(catalogue.getAsJsonObject("types").getAsJsonArray(section[1]), "tyId",
                            o.get("typeId").getAsInt());
                    String name = type.get("enType").getAsString();
                    o.addProperty("type", name);
                    o.addProperty("category", name);
                    o.addProperty("categoryName", name);
                }
                if (o.has("file")) {
                    File file = new File(dir, "files/" + o.get("file").getAsString());
                    o.addProperty("filePath", "/files/" + file.getName());
                    o.addProperty("size", file.length());
                    o.addProperty("md5", md5(file));
                }
                if ("wallpaper".equals(section[1])) o.addProperty("coverImgPath", o.get("filePath").getAsString());
                if ("videoShow".equals(section[1])) o.addProperty("videoPath", o.get("filePath").getAsString());
                byId.put(o.get("id").getAsInt(), o);
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring("/files/".length()));
                return;
            }
            JsonObject params = params(ex);
            JsonObject reply;
            synchronized (this) {
                reply = path.startsWith("/api/apk/") ? route(path.substring(4), params, ex.getRequestHeaders()) : null;
            }
            if (reply == null) reply = status(404, "no such path");
            byte[] body = new Gson().toJson(absolute(reply)).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(reply.get("status").getAsInt(), body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private JsonObject route(String path, JsonObject p, Headers headers) {
        String auth = headers.getFirst("Authorization");
        boolean signedIn = auth != null && !auth.trim().isEmpty();
        String user = p.has("userId") ? str(p, "userId") : auth;
        int level = "1".equals(headers.getFirst("resolution")) || "1".equals(str(p, "resolution")) ? 1 : 0;
        if (path.startsWith("/apk/public/checkConfig")) return with("config", catalogue.get("config"));
        if (path.startsWith("/apk/public/config")) return with("data", catalogue.get("remoteConfig"));
        if (path.startsWith("/apk/public/queryTypeList")) {
            String owner = p.has("typeOwner") ? str(p, "typeOwner") : path.substring("/apk/public/queryTypeList".length());
            JsonArray types = catalogue.getAsJsonObject("types").getAsJsonArray(owner);
            return with("data", types != null ? types : new JsonArray());
        }
        if (path.startsWith("/apk/public/querySingleResource")) return single(num(p, "id", 0));
        if (path.startsWith("/apk/public/queryIconList")) return page(select("iconPacks", p), p, "iconList", "count");
        if (path.startsWith("/apk/public/downloadRecord")) return download(num(p, "resId", 0));
        if (path.startsWith("/apk/weekly/query")) return page(weekly(), p, "weeklyList", "count");
        if (path.startsWith("/apk/theme/query")) return page(select("themes", p), p, "themeList", "count");
        if (path.startsWith("/apk/wallpaper/query")) return page(select("wallpapers", p), p, "wallpaperList", "count");
        if (path.startsWith("/apk/ugc/query")) return page(select("ugc", p), p, "ugcList", "count");
        if (path.startsWith("/apk/videoShow/query")) return page(select("videoShows", p), p, "list", "count");
        if (path.startsWith("/apk/topic/queryById")) return topic(num(p, "id", 0));
        if (path.startsWith("/apk/topic/query")) {
            String type = p.has("type") ? str(p, "type") : path.substring("/apk/topic/query".length());
            JsonArray list = new JsonArray();
            for (JsonElement e : catalogue.getAsJsonArray("topics")) {
                JsonObject t = e.getAsJsonObject().deepCopy();
                if (type.equals(t.get("moduleCode").getAsString())) {
                    t.remove("resources");
                    list.add(t);
                }
            }
            return with("data", list);
        }
        if (path.startsWith("/apk/search/getSearchRank")) return hotWords(str(p, "type"));
        if (path.startsWith("/apk/search/resource")) return search(p);
        if (path.startsWith("/apk/resource/query")) return resources(p);
        if (path.startsWith("/apk/userHty/systemTime")) return with("data", new JsonPrimitive(String.valueOf(now())));
        if (path.startsWith("/apk/payment/update")) {
            JsonObject order = orders.get(str(p, "orderNo"));
            if (order == null) return status(404, "no such order");
            order.addProperty("submittedStatus", num(p, "status", 0));
            return status(200, "success");
        }
        // Everything below needs the account token.
        if (!path.startsWith("/apk/userHty/") && !path.startsWith("/apk/payment/")) return null;
        if (!signedIn) return status(401, "unauthorized");
        switch (path) {
            case "/apk/userHty/queryUserId":
                return praiseHistory(user);
            case "/apk/userHty/putPraise":
            case "/apk/userHty/CancelPraise": {
                JsonObject res = byId.get(num(p, "resId", 0));
                if (res == null) return status(404, "no such resource");
                Set<Integer> mine = praises.computeIfAbsent(user, k -> new LinkedHashSet<>());
                int id = res.get("id").getAsInt();
                boolean put = path.endsWith("putPraise");
                if (put ? mine.add(id) : mine.remove(id)) {
                    res.addProperty("praiseCount", Math.max(0, num(res, "praiseCount", 0) + (put ? 1 : -1)));
                }
                return praiseHistory(user);
            }
            case "/apk/userHty/putDownload":
                return download(num(p, "resId", 0));
            case "/apk/userHty/putTrialHistory": {
                JsonObject res = byId.get(num(p, "resId", 0));
                if (res == null) return status(404, "no such resource");
                // A trial starts once; asking again keeps the first start time.
                trials.computeIfAbsent(user, k -> new LinkedHashMap<>()).putIfAbsent(res.get("id").getAsInt(), now());
                return trialHistory(user, level);
            }
            case "/apk/userHty/getTrialHistory":
                return trialHistory(user, level);
            case "/apk/payment/order/generate": {
                JsonObject res = byId.get(num(p, "resourceId", 0));
                if (res == null || num(res, "isFree", 1) != 0) return status(404, "no such paid resource");
                String orderNo = "NO" + now() + (orders.size() + 1);
                JsonObject order = new JsonObject();
                order.addProperty("orderNo", orderNo);
                order.addProperty("userId", user);
                order.addProperty("resourceId", res.get("id").getAsInt());
                order.addProperty("price", res.get("price").getAsDouble());
                order.addProperty("currency", res.get("currency").getAsString());
                orders.put(orderNo, order);
                JsonObject data = new JsonObject();
                data.addProperty("orderNo", orderNo);
                return with("data", data);
            }
            case "/apk/payment/check": {
                int resourceId = num(p, "resourceId", 0);
                JsonObject data = new JsonObject();
                data.addProperty("resourceId", resourceId);
                // 0: bought; 1: not bought, so the app asks the user to pay.
                data.addProperty("status", purchases.getOrDefault(user, Set.of()).contains(resourceId) ? 0 : 1);
                return with("data", data);
            }
            case "/apk/payment/record": {
                List<JsonObject> list = new ArrayList<>();
                for (int id : purchases.getOrDefault(user, Set.of())) {
                    JsonObject res = byId.get(id);
                    String resourceType = str(p, "resourceType");
                    if (res == null || (!resourceType.isEmpty() && !resourceType.equals(str(res, "moduleCode")))) continue;
                    JsonObject item = new JsonObject();
                    item.addProperty("goodId", id);
                    item.add("name", res.get("name"));
                    item.addProperty("resourceType", str(res, "moduleCode"));
                    item.addProperty("resolution", level == 1 ? "1920*1080" : "1280*720");
                    item.addProperty("status", 0);
                    item.add("thumbnailPath", res.get("thumbnailPath"));
                    list.add(item);
                }
                return page(list, p, "list", "count");
            }
            default:
                return null;
        }
    }

    private JsonObject single(int id) {
        JsonObject res = byId.get(id);
        if (res == null) return status(404, "no such resource");
        JsonObject o = res.deepCopy();
        JsonElement previews = o.has("previews") ? o.remove("previews") : new JsonArray();
        // The theme detail reads flUrl, cvURL and dtURL; the DIY detail reads filePath and detailImgPath.
        o.add("detailImgPath", previews);
        o.add("dtURL", previews);
        o.add("flUrl", o.get("filePath"));
        o.add("cvURL", o.get("coverImgPath"));
        return with("data", o);
    }

    private JsonObject topic(int id) {
        JsonObject t = find(catalogue.getAsJsonArray("topics"), "id", id);
        if (t == null) return status(404, "no such topic");
        JsonObject data = t.deepCopy();
        JsonArray list = new JsonArray();
        for (JsonElement e : data.remove("resources").getAsJsonArray()) {
            JsonObject res = byId.get(e.getAsInt());
            if (res != null) list.add(item(res));
        }
        data.addProperty("count", list.size());
        data.add("list", list);
        return with("data", data);
    }

    private List<JsonObject> weekly() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : catalogue.getAsJsonArray("weekly")) {
            JsonObject w = e.getAsJsonObject().deepCopy();
            w.addProperty("isNew", 1);
            if (w.has("topicId")) {
                JsonObject t = find(catalogue.getAsJsonArray("topics"), "id", w.remove("topicId").getAsInt());
                JsonObject topic = new JsonObject();
                for (String key : new String[]{"id", "moduleCode", "name", "coverImgPath"}) topic.add(key, t.get(key));
                w.add("topic", topic);
            }
            if (w.has("resourceId")) w.add("resource", resourceInfo(byId.get(w.remove("resourceId").getAsInt())));
            out.add(w);
        }
        return out;
    }

    private JsonObject search(JsonObject p) {
        String keyWord = str(p, "keyWord").trim().toLowerCase();
        String resType = p.has("resType") ? str(p, "resType") : "theme";
        String section = "wallpaper".equals(resType) ? "wallpapers" : "ugc".equals(resType) ? "ugc" : "themes";
        if (!keyWord.isEmpty()) searches.merge(resType + "/" + keyWord, 1, Integer::sum);
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject o : select(section, p)) {
            boolean match = str(o, "name").toLowerCase().contains(keyWord);
            for (JsonElement tag : o.getAsJsonArray("tag")) match |= tag.getAsString().toLowerCase().contains(keyWord);
            if (match) hits.add(o);
        }
        return page(hits, p, "list", "total");
    }

    /** The catalogue's hot words of that type, the most searched first. */
    private JsonObject hotWords(String type) {
        List<String> words = new ArrayList<>();
        JsonArray seeds = catalogue.getAsJsonObject("hotWords").getAsJsonArray(type);
        if (seeds != null) seeds.forEach(w -> words.add(w.getAsString()));
        words.sort(Comparator.comparing(w -> -searches.getOrDefault(type + "/" + w, 0)));
        JsonArray data = new JsonArray();
        for (String w : words) {
            JsonObject o = new JsonObject();
            o.addProperty("keyWord", w);
            data.add(o);
        }
        return with("data", data);
    }

    private JsonObject resources(JsonObject p) {
        Set<String> uuids = new LinkedHashSet<>();
        if (p.has("resourceUuidList")) p.getAsJsonArray("resourceUuidList").forEach(u -> uuids.add(u.getAsString()));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : byId.values()) {
            if (!o.has("resourceUuid")) continue;
            if (p.has("resourceUuidList") && !uuids.contains(str(o, "resourceUuid"))) continue;
            if (p.has("moduleCode") && !str(p, "moduleCode").equals(str(o, "moduleCode"))) continue;
            if (p.has("isBuiltIn") && num(p, "isBuiltIn", 0) != num(o, "isBuiltIn", 0)) continue;
            list.add(resourceInfo(o));
        }
        return page(list, p, "resourceList", "count");
    }

    private JsonObject download(int resId) {
        JsonObject res = byId.get(resId);
        if (res == null) return status(404, "no such resource");
        res.addProperty("downloadCount", num(res, "downloadCount", 0) + 1);
        res.addProperty("weeklyDownloadCount", num(res, "weeklyDownloadCount", 0) + 1);
        return status(200, "success");
    }

    private JsonObject praiseHistory(String user) {
        JsonArray ids = new JsonArray();
        praises.getOrDefault(user, Set.of()).forEach(ids::add);
        JsonObject data = new JsonObject();
        data.add("praiseList", ids);
        return with("data", data);
    }

    private JsonObject trialHistory(String user, int level) {
        JsonArray history = new JsonArray();
        for (Map.Entry<Integer, Long> trial : trials.getOrDefault(user, Map.of()).entrySet()) {
            JsonObject res = byId.get(trial.getKey());
            JsonObject detail = new JsonObject();
            detail.add("id", res.get("id"));
            detail.add("name", res.get("name"));
            detail.addProperty("resolution", level);
            detail.add("thumbnailPath", res.get("thumbnailPath"));
            JsonObject entry = new JsonObject();
            entry.add("resType", res.get("moduleCode"));
            entry.addProperty("startTime", trial.getValue());
            entry.add("detail", new JsonArray());
            entry.getAsJsonArray("detail").add(detail);
            history.add(entry);
        }
        JsonObject data = new JsonObject();
        data.add("trialHistory", history);
        return with("data", data);
    }

    /** The entries of a section that pass the type, tag, typeId and isFree filters, sorted. */
    private List<JsonObject> select(String section, JsonObject p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : catalogue.getAsJsonArray(section)) {
            JsonObject o = e.getAsJsonObject();
            if (!str(p, "type").isEmpty() && !str(p, "type").equalsIgnoreCase(str(o, "type"))) continue;
            if (num(p, "typeId", 0) > 0 && num(p, "typeId", 0) != num(o, "typeId", 0)) continue;
            // isFree=0 asks for paid resources only; the app always sends 1 and lists both.
            if ("0".equals(str(p, "isFree")) && num(o, "isFree", 1) != 0) continue;
            if (!str(p, "tag").isEmpty()) {
                boolean tagged = false;
                for (JsonElement tag : o.has("tag") ? o.getAsJsonArray("tag") : new JsonArray()) {
                    tagged |= tag.getAsString().equalsIgnoreCase(str(p, "tag"));
                }
                if (!tagged) continue;
            }
            out.add(o);
        }
        String sort = str(p, "sort");
        String key = sort.equals("download_count") || sort.equals("byDownload") ? "downloadCount"
                : sort.equals("cycle_time_dlcount") || sort.equals("byWeeklyDownload") ? "weeklyDownloadCount"
                : sort.equals("newest") || sort.equals("byNewest") ? "publishTime"
                : sort.equals("praise_count") || sort.equals("byPraise") ? "praiseCount" : null;
        if (key != null) out.sort(Comparator.comparingLong((JsonObject o) -> o.has(key) ? o.get(key).getAsLong() : 0).reversed());
        return out;
    }

    private JsonObject page(List<JsonObject> items, JsonObject p, String listKey, String countKey) {
        int pageNum = Math.max(1, num(p, "pageNum", 1));
        int pageSize = num(p, "pageSize", 30);
        if (pageSize <= 0) pageSize = Math.max(1, items.size());
        JsonArray list = new JsonArray();
        for (int i = (pageNum - 1) * pageSize; i < Math.min(items.size(), pageNum * pageSize); i++) {
            list.add(item(items.get(i)));
        }
        JsonObject data = new JsonObject();
        data.addProperty(countKey, items.size());
        data.add(listKey, list);
        return with("data", data);
    }

    /** A list entry: the resource as the catalogue holds it, less its preview list. */
    private static JsonObject item(JsonObject res) {
        JsonObject o = res.deepCopy();
        o.remove("previews");
        return o;
    }

    /** The bean/ResourceInfo shape: detailImgPath holds the preview URLs as JSON text. */
    private JsonObject resourceInfo(JsonObject res) {
        JsonObject o = item(res);
        JsonArray previews = new JsonArray();
        if (res.has("previews")) res.getAsJsonArray("previews").forEach(u -> previews.add(baseUrl + u.getAsString()));
        o.addProperty("detailImgPath", previews.toString());
        return o;
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        File file = new File(dir, "files/" + name);
        if (name.contains("/") || name.contains("..") || !file.isFile()) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        long start = 0;
        long end = data.length - 1;
        int code = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        Headers out = ex.getResponseHeaders();
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String[] bounds = range.substring("bytes=".length()).trim().split("-", 2);
            try {
                if (bounds[0].isEmpty()) {
                    start = Math.max(0, data.length - Long.parseLong(bounds[1]));
                } else {
                    start = Long.parseLong(bounds[0]);
                    if (!bounds[1].isEmpty()) end = Math.min(end, Long.parseLong(bounds[1]));
                }
                if (start > end) {
                    out.set("Content-Range", "bytes */" + data.length);
                    ex.sendResponseHeaders(416, -1);
                    return;
                }
                code = 206;
                out.set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
            } catch (NumberFormatException ignored) {
                // An unreadable range is ignored and the whole file is sent.
            }
        }
        String lower = name.toLowerCase();
        out.set("Content-Type", lower.endsWith(".png") ? "image/png" : lower.endsWith(".mp4") ? "video/mp4"
                : "application/octet-stream");
        out.set("Accept-Ranges", "bytes");
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head ? -1 : end - start + 1);
        if (!head) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(data, (int) start, (int) (end - start + 1));
            }
        }
    }

    /** Query, form, multipart and JSON body parameters, merged into one object. */
    private static JsonObject params(HttpExchange ex) throws IOException {
        JsonObject p = new JsonObject();
        form(p, ex.getRequestURI().getRawQuery());
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (body.trim().startsWith("{")) {
            JsonParser.parseString(body).getAsJsonObject().entrySet().forEach(e -> p.add(e.getKey(), e.getValue()));
        } else if (type.startsWith("multipart/form-data") && type.contains("boundary=")) {
            for (String part : body.split("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", ""))) {
                int nameAt = part.indexOf("name=\"");
                int valueAt = part.indexOf("\r\n\r\n");
                if (nameAt < 0 || valueAt < 0) continue;
                String value = part.substring(valueAt + 4);
                p.addProperty(part.substring(nameAt + 6, part.indexOf('"', nameAt + 6)),
                        value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
            }
        } else {
            form(p, body);
        }
        return p;
    }

    private static void form(JsonObject p, String encoded) {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            p.addProperty(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** Extra entries are copies of the listed ones, so a list has several pages. */
    private void addCopies(String section, String countKey, int firstId) {
        JsonArray entries = catalogue.getAsJsonArray(section);
        int base = entries.size();
        for (int n = 1; n <= catalogue.get(countKey).getAsInt(); n++) {
            JsonObject copy = entries.get((n - 1) % base).getAsJsonObject().deepCopy();
            copy.addProperty("id", firstId + n);
            copy.addProperty("name", copy.get("name").getAsString() + " " + ((n - 1) / base + 2));
            if (copy.has("downloadCount")) {
                copy.addProperty("downloadCount", copy.get("downloadCount").getAsInt() * 10 / (10 + n));
                copy.addProperty("weeklyDownloadCount", (copy.get("weeklyDownloadCount").getAsInt() * 7 + n * 13) % 97);
            }
            copy.addProperty("publishTime", copy.get("publishTime").getAsLong() - n * 86400000L);
            entries.add(copy);
        }
    }

    /** Copies the element with every "/files/..." string made an absolute URL on this server. */
    private JsonElement absolute(JsonElement e) {
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/files/")) {
            return new JsonPrimitive(baseUrl + e.getAsString());
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            e.getAsJsonArray().forEach(x -> a.add(absolute(x)));
            return a;
        }
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            e.getAsJsonObject().entrySet().forEach(x -> o.add(x.getKey(), absolute(x.getValue())));
            return o;
        }
        return e;
    }

    private static JsonObject status(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject with(String key, JsonElement value) {
        JsonObject o = status(200, "success");
        o.add(key, value.deepCopy());
        return o;
    }

    private static JsonObject find(JsonArray array, String key, int value) {
        for (JsonElement e : array) {
            if (e.getAsJsonObject().get(key).getAsInt() == value) return e.getAsJsonObject();
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int num(JsonObject o, String key, int fallback) {
        try {
            return Integer.parseInt(str(o, key).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String md5(File file) throws IOException {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
