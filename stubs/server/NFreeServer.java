/*
 * Stand-in for the game's API server (NFreeConfig.GetAPIServer(), http://<zone>.gameapi.example:18001/nfree/v01/),
 * which cannot be had here. It is not that server rebuilt: a plain stand-in that keeps its state in memory and
 * computes every answer from the requests it got (players and game tokens, channel links, game log entries,
 * push settings, coupons, in-app transactions), so that the SDK can run against it.
 *
 * Requests are taken the way com.garnonex.sdk.utils.HttpUtil sends them: POST, parameters in the query string
 * (values URL-encoded), the request body ignored, path = any prefix, then "v01/", then the API name. Every API
 * answer is HTTP 200 with a JSON object holding "Result" (an NFreeResult code) and the fields the callers read.
 * JSON strings carry every character outside printable ASCII as a JSON unicode escape, and pages leave
 * markup characters out. The webView pages are
 * plain HTML, GET (webView/coupon also takes a redeem, PlayerID and Code, as a form POST or in the query).
 *
 * Standalone: java stubs/server/NFreeServer.java [port]   (127.0.0.1, default port 18001, runs until killed)
 * Tests: NFreeServer s = NFreeServer.start(0); nfree_config_set_custom_sdk_url(s.getBaseUrl()); ... s.stop();
 */
package com.garnonex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NFreeServer {

    // NFreeResult codes used here
    static final int OK = 0, PARAMETER_ERROR = 9, API_NOT_REGISTERED = 10002, FAILED_INQUIRY_CHANNEL = 10004,
            NOT_CONNECTED_CHANNEL = 10006, IAP_FAILED_VERIFY_RECEIPT = 10008, IAP_ALREADY_CONSUME = 10009,
            COUPON_INVALID_CODE = 10010, COUPON_ALREADY_USED = 10011, COUPON_INVALID_PLAYERID = 10012;

    /** The game's products: key -> store code, the same for both stores (1 Google Play, 2 Cafe Bazaar). */
    public static final Map<String, String> PRODUCTS = new LinkedHashMap<>();
    /** Valid coupon codes: code -> {mailbox index, message}. Each player can redeem each code once. */
    public static final Map<String, Object[]> COUPON_CODES = new LinkedHashMap<>();
    static {
        PRODUCTS.put("gem100", "com.garnonex.ninestones.gem100");
        PRODUCTS.put("gem500", "com.garnonex.ninestones.gem500");
        PRODUCTS.put("gem1200", "com.garnonex.ninestones.gem1200");
        COUPON_CODES.put("WELCOME100", new Object[] {1, "Welcome pack: 100 gems"});
        COUPON_CODES.put("STONEDAY", new Object[] {2, "Stone day gift: 5 stones"});
        COUPON_CODES.put("FRIENDGIFT", new Object[] {3, "Friend gift: 1 rare stone"});
    }
    /** The promotions: TableSeq -> title; the last one has no go-to page (empty Url). */
    static final String[] PROMOTIONS = {"Spring festival", "Double gems weekend", "New stone set"};

    static final class Player {
        final String id;
        String gameToken = "", appToken = "";
        final Map<Integer, String> channels = new TreeMap<>();   // channel type -> channel ID
        final Map<String, Long> redeemed = new HashMap<>();       // coupon code -> key
        Player(String id) { this.id = id; }
    }
    static final class Coupon {
        final long key; final String playerID, code; boolean used;
        Coupon(long key, String playerID, String code) { this.key = key; this.playerID = playerID; this.code = code; }
    }
    static final class Transaction {
        final String tid, playerID, productID; final int storeType; String token; boolean consumed;
        Transaction(String tid, int storeType, String playerID, String productID) {
            this.tid = tid; this.storeType = storeType; this.playerID = playerID; this.productID = productID;
        }
    }
    static final class BadParameter extends Exception {
        private static final long serialVersionUID = 1L;
        BadParameter(String name) { super(name); }
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final boolean verbose;
    private final Map<String, Player> players = new HashMap<>();
    private final Map<String, String> channelOwners = new HashMap<>();   // "type:channelID" -> PlayerID
    private final List<String[]> gameLog = new ArrayList<>();
    private final Map<String, Boolean> usePush = new HashMap<>();        // AppToken -> setting
    private final Map<Long, Coupon> coupons = new TreeMap<>();
    private final Map<String, Transaction> transactions = new HashMap<>();
    private long nextCouponKey = 7000000001L;
    private int nextTid = 1;
    private String notice = "Welcome to Nine Stones. The servers are up and running.";

    public NFreeServer(int port) throws IOException { this(port, false); }

    private NFreeServer(int port, boolean verbose) throws IOException {
        this.verbose = verbose;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "NFreeServer"); t.setDaemon(true); return t; });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Binds 127.0.0.1 on the port (0 = a free port) and starts serving. */
    public static NFreeServer start(int port) throws IOException { return new NFreeServer(port); }

    public int getPort() { return server.getAddress().getPort(); }

    /** What nfree_config_set_custom_sdk_url takes: NFreeConfig.SetCustomURL appends "v01/" itself. */
    public String getBaseUrl() { return "http://127.0.0.1:" + getPort() + "/nfree/"; }

    public void stop() { server.stop(0); executor.shutdownNow(); }

    /** The game log entries kept, in order: {Database, Collection, Log}. */
    public synchronized List<String[]> getGameLog() { return new ArrayList<>(gameLog); }

    /** The push setting kept for a device's AppToken (true until set, as push/get answers). */
    public synchronized boolean getUsePush(String appToken) { return usePush.getOrDefault(appToken, true); }

    /** The PlayerID a channel ID is linked to, or null. */
    public synchronized String getChannelOwner(int channelType, String channelID) { return channelOwners.get(linkKey(channelType, channelID)); }

    /** The notice text; null or empty means no notice (notice answers an empty NoticeURL). */
    public synchronized void setNotice(String text) { notice = text; }

    public static void main(String[] args) throws Exception {
        NFreeServer s = new NFreeServer(args.length > 0 ? Integer.parseInt(args[0]) : 18001, true);
        System.out.println("NFreeServer stand-in on " + s.getBaseUrl() + " (API under " + s.getBaseUrl() + "v01/)");
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String method = ex.getRequestMethod();
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded"))
                parseForm(new String(body, StandardCharsets.UTF_8), p);   // HttpUtil's own body (the URL) is ignored
            int at = path.lastIndexOf("/v01/");
            if (verbose) System.out.println(method + " " + ex.getRequestURI());
            if (at < 0) { send(ex, 404, "text/plain", "not found"); return; }
            String api = path.substring(at + 5);
            String host = ex.getRequestHeaders().getFirst("Host");
            String prefix = "http://" + (host != null ? host : "127.0.0.1:" + getPort()) + path.substring(0, at + 5);
            if (api.startsWith("webView/")) {
                if (!method.equals("GET") && !(method.equals("POST") && api.equals("webView/coupon"))) { send(ex, 405, "text/plain", "method not allowed"); return; }
                String[] page;
                synchronized (this) { page = page(api, p, prefix); }
                if (page == null) send(ex, 404, "text/plain", "not found");
                else send(ex, Integer.parseInt(page[0]), "text/html; charset=utf-8", page[1]);
                return;
            }
            if (!method.equals("POST")) { send(ex, 405, "text/plain", "method not allowed"); return; }
            String json;
            try {
                synchronized (this) { json = api(api, p, prefix); }
            } catch (BadParameter e) {
                json = obj("Result", PARAMETER_ERROR, "Error", "missing or wrong parameter: " + e.getMessage());
            }
            if (json == null) send(ex, 404, "text/plain", "not found");
            else send(ex, 200, "application/json; charset=utf-8", json);
        } catch (IOException e) {
            // the client went away (or the server is stopping): nothing to answer
        } catch (RuntimeException e) {
            e.printStackTrace();
            try { send(ex, 500, "text/plain", "server error"); } catch (IOException | RuntimeException ignored) { }
        } finally {
            ex.close();
        }
    }

    private String api(String api, Map<String, String> p, String prefix) throws BadParameter {
        switch (api) {
            case "session/signIn": return signIn(p);
            case "channel/inquiry": {
                String owner = channelOwners.get(channelKey(p));
                return owner != null ? obj("Result", OK, "PlayerID", owner) : obj("Result", FAILED_INQUIRY_CHANNEL, "PlayerID", "");
            }
            case "channel/load": {
                String owner = channelOwners.get(channelKey(p));
                return owner != null ? obj("Result", OK, "PlayerID", owner) : obj("Result", NOT_CONNECTED_CHANNEL);
            }
            case "channel/connect": return connect(p);
            case "channel/disconnect": {
                String key = channelKey(p);
                Player pl = players.get(req(p, "PlayerID"));
                if (pl == null || !pl.id.equals(channelOwners.get(key))) return obj("Result", NOT_CONNECTED_CHANNEL);
                channelOwners.remove(key);
                pl.channels.remove(intParam(p, "ChannelType"));
                return obj("Result", OK, "PlayerID", pl.id);
            }
            case "channel/inquiries": {
                int type = intParam(p, "ChannelType");
                List<String> users = new ArrayList<>();
                for (String cid : req(p, "ChannelIDList").split(",")) {
                    String owner = channelOwners.get(linkKey(type, cid.trim()));
                    if (!cid.trim().isEmpty() && owner != null) users.add(obj("PID", owner, "CID", cid.trim()));
                }
                return obj("Result", OK, "ChannelUserList", arr(users));   // read with getString: an array in a string
            }
            case "log/write":
                gameLog.add(new String[] {req(p, "Database"), req(p, "Collection"), req(p, "Log")});
                return obj("Result", OK, "Count", gameLog.size());
            case "push/send": {
                String pid = req(p, "PlayerID");
                req(p, "nfree_push_msg"); intParam(p, "nfree_push_id");
                for (String k : new String[] {"nfree_push_title", "nfree_push_snd", "nfree_push_vib"})
                    if (!p.containsKey(k)) throw new BadParameter(k);
                if (!players.containsKey(pid)) return obj("Result", API_NOT_REGISTERED);
                return obj("Result", OK);
            }
            case "push/set": {
                String token = req(p, "AppToken"), use = req(p, "Use");
                if (!use.equals("true") && !use.equals("false")) throw new BadParameter("Use");
                usePush.put(token, Boolean.valueOf(use));
                return obj("Result", OK);
            }
            case "push/get":
                return obj("Result", OK, "Use", usePush.getOrDefault(req(p, "AppToken"), true));
            case "notice":
                return obj("Result", OK, "NoticeURL", notice == null || notice.isEmpty() ? "" : prefix + "webView/notice");
            case "promotions": {
                List<String> list = new ArrayList<>();
                for (int i = 1; i <= PROMOTIONS.length; i++)
                    list.add(obj("TableSeq", i, "Url", i < PROMOTIONS.length ? prefix + "webView/promotion/goto/" + i : "",
                            "View", prefix + "webView/promotion/view/" + i));
                return obj("Result", OK, "NoticeList", arr(list));
            }
            case "coupon/remain": {
                String pid = req(p, "PlayerID");
                if (!players.containsKey(pid)) return obj("Result", API_NOT_REGISTERED, "CouponList", "[]");
                List<String> keys = new ArrayList<>();
                for (Coupon c : coupons.values()) if (c.playerID.equals(pid) && !c.used) keys.add(obj("KEY", c.key));
                return obj("Result", OK, "CouponList", arr(keys));
            }
            case "coupon/verify": case "coupon/consume": {
                String pid = req(p, "PlayerID");
                Coupon c = coupons.get(longParam(p, "Key"));
                if (c == null) return obj("Result", COUPON_INVALID_CODE, "KEY", longParam(p, "Key"));
                if (!c.playerID.equals(pid)) return obj("Result", COUPON_INVALID_PLAYERID, "KEY", c.key);
                if (c.used) return obj("Result", COUPON_ALREADY_USED, "KEY", c.key);
                if (api.equals("coupon/consume")) c.used = true;
                Object[] reward = COUPON_CODES.get(c.code);
                return obj("Result", OK, "KEY", c.key, "MailBoxIndex", reward[0], "Message", reward[1]);
            }
            case "inapp/status":
                storeType(p);
                return obj("Result", OK);
            case "inapp/skulist": {
                storeType(p);
                List<String> list = new ArrayList<>();
                for (Map.Entry<String, String> e : PRODUCTS.entrySet()) list.add(obj("Key", e.getKey(), "StoreCode", e.getValue()));
                return obj("Result", OK, "SkuList", arr(list));   // read with getString: an array in a string
            }
            case "inapp/register": {
                int store = storeType(p);
                String pid = req(p, "PlayerID"), product = req(p, "ProductID");
                if (!PRODUCTS.containsValue(product)) throw new BadParameter("ProductID");
                if (!players.containsKey(pid)) return obj("Result", API_NOT_REGISTERED);
                String tid = String.format("TID%d%06d", store, nextTid++);
                transactions.put(tid, new Transaction(tid, store, pid, product));
                return obj("Result", OK, "TID", tid);
            }
            case "inapp/buy": {
                int store = storeType(p);
                String pid = req(p, "PlayerID"), product = req(p, "ProductID"), token = p.getOrDefault("Token", "");
                Transaction t = transactions.get(req(p, "TID"));
                if (t == null || t.storeType != store || !t.playerID.equals(pid) || !t.productID.equals(product)
                        || token.isEmpty() || (t.token != null && !t.token.equals(token)))
                    return obj("Result", IAP_FAILED_VERIFY_RECEIPT);
                t.token = token;   // a purchase reported again with the same token is answered 0 again
                return obj("Result", OK, "TID", t.tid);
            }
            case "inapp/verify": case "inapp/consume": {
                int store = storeType(p);
                Transaction t = transactions.get(req(p, "TID"));
                if (t == null || t.storeType != store || t.token == null) return obj("Result", IAP_FAILED_VERIFY_RECEIPT);
                if (api.equals("inapp/verify")) return obj("Result", OK, "TID", t.tid, "ProductID", t.productID);
                if (t.consumed) return obj("Result", IAP_ALREADY_CONSUME);
                t.consumed = true;
                return obj("Result", OK, "TID", t.tid);
            }
            default: return null;
        }
    }

    private String signIn(Map<String, String> p) throws BadParameter {
        String pid = p.getOrDefault("PlayerID", "").trim();
        String first = req(p, "IsFirstCreated");
        if (!first.matches("0|1|true|false")) throw new BadParameter("IsFirstCreated");
        String appToken = req(p, "AppToken");
        intParam(p, "OSType");
        if (pid.isEmpty()) pid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        Player pl = players.computeIfAbsent(pid, Player::new);
        pl.gameToken = UUID.randomUUID().toString().replace("-", "");
        pl.appToken = appToken;
        List<String> info = new ArrayList<>();
        for (Map.Entry<Integer, String> e : pl.channels.entrySet()) info.add(obj("ChannelNum", e.getKey(), "ChannelID", e.getValue()));
        return obj("Result", OK, "PlayerID", pl.id, "GameToken", pl.gameToken, "ChannelInfo", arr(info));   // ChannelInfo: getString
    }

    private String connect(Map<String, String> p) throws BadParameter {
        int type = intParam(p, "ChannelType");
        String cid = req(p, "ChannelID");
        Player pl = players.get(req(p, "PlayerID"));
        if (pl == null) return obj("Result", API_NOT_REGISTERED);
        String oldOwner = channelOwners.get(linkKey(type, cid));          // that ID linked elsewhere
        if (oldOwner != null && players.containsKey(oldOwner)) players.get(oldOwner).channels.remove(type);
        String oldID = pl.channels.get(type);                            // that player's earlier ID of the channel
        if (oldID != null) channelOwners.remove(linkKey(type, oldID));
        pl.channels.put(type, cid);
        channelOwners.put(linkKey(type, cid), pl.id);
        return obj("Result", OK, "PlayerID", pl.id);
    }

    // ------------------------------------------------------------------ pages

    /** {status, html} of a webView page, or null when there is none. */
    private String[] page(String api, Map<String, String> p, String prefix) {
        if (api.equals("webView/notice"))
            return notice == null || notice.isEmpty() ? null : new String[] {"200", html("Notice", "<p>" + text(notice) + "</p>")};
        if (api.equals("webView/inquiries"))
            return new String[] {"200", html("Customer service", "<p>Inquiry for player " + text(p.get("PlayerID")) + "</p><p>Device "
                    + text(p.get("Device")) + ", OS " + text(p.get("Oversion")) + ", game " + text(p.get("Gversion")) + "</p>")};
        if (api.startsWith("webView/promotion/")) {
            String[] parts = api.substring("webView/promotion/".length()).split("/");
            int seq = parts.length == 2 && parts[1].matches("[1-9]") ? Integer.parseInt(parts[1]) : 0;
            if (seq < 1 || seq > PROMOTIONS.length || !(parts[0].equals("view") || parts[0].equals("goto"))) return null;
            return new String[] {"200", html(PROMOTIONS[seq - 1], parts[0].equals("view")
                    ? "<p>Promotion " + seq + ": " + PROMOTIONS[seq - 1] + "</p>" : "<p>Event page of promotion " + seq + "</p>")};
        }
        if (api.equals("webView/coupon")) {
            String pid = p.getOrDefault("PlayerID", ""), code = p.getOrDefault("Code", "").trim().toUpperCase();
            String form = "<form method=\"post\" action=\"" + prefix + "webView/coupon\"><input type=\"hidden\" name=\"PlayerID\" value=\""
                    + text(pid) + "\"><input type=\"text\" name=\"Code\"><input type=\"submit\" value=\"Redeem\"></form>";
            if (!p.containsKey("Code")) return new String[] {"200", html("Coupon", "<p>Enter a coupon code.</p>" + form)};
            Player pl = players.get(pid);
            if (pid.isEmpty() || code.isEmpty()) return new String[] {"400", html("Coupon", "<p id=\"result\">Missing player or code.</p>" + form)};
            if (pl == null) return new String[] {"404", html("Coupon", "<p id=\"result\">Unknown player.</p>" + form)};
            Object[] reward = COUPON_CODES.get(code);
            if (reward == null) return new String[] {"404", html("Coupon", "<p id=\"result\">Invalid coupon code.</p>" + form)};
            if (pl.redeemed.containsKey(code)) return new String[] {"409", html("Coupon", "<p id=\"result\">This code was already redeemed.</p>" + form)};
            Coupon c = new Coupon(nextCouponKey++, pl.id, code);
            coupons.put(c.key, c);
            pl.redeemed.put(code, c.key);
            return new String[] {"200", html("Coupon", "<p id=\"result\">Coupon accepted: " + text((String) reward[1])
                    + ". Key <span id=\"key\">" + c.key + "</span>, see your mailbox.</p>" + form)};
        }
        return null;
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
    }

    /** Text for HTML without any markup character. */
    private static String text(String s) { return s == null ? "" : s.replaceAll("[<>&\"']", " "); }

    // ------------------------------------------------------------------ parameters

    private static String req(Map<String, String> p, String name) throws BadParameter {
        String v = p.get(name);
        if (v == null || v.trim().isEmpty()) throw new BadParameter(name);
        return v.trim();
    }

    private static int intParam(Map<String, String> p, String name) throws BadParameter {
        try { return Integer.parseInt(req(p, name)); } catch (NumberFormatException e) { throw new BadParameter(name); }
    }

    private static long longParam(Map<String, String> p, String name) throws BadParameter {
        try { return Long.parseLong(req(p, name)); } catch (NumberFormatException e) { throw new BadParameter(name); }
    }

    private static String channelKey(Map<String, String> p) throws BadParameter { return linkKey(intParam(p, "ChannelType"), req(p, "ChannelID")); }

    private static String linkKey(int channelType, String channelID) { return channelType + ":" + channelID; }

    private static int storeType(Map<String, String> p) throws BadParameter {
        int t = intParam(p, "StoreType");
        if (t != 1 && t != 2) throw new BadParameter("StoreType");
        return t;
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq)), v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            into.putIfAbsent(k, v);
        }
    }

    private static String decode(String s) {
        try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
    }

    // ------------------------------------------------------------------ JSON and I/O

    /** A JSON object from name/value pairs: String is quoted, Number and Boolean written as they are. */
    static String obj(Object... kv) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            if (i > 0) sb.append(',');
            sb.append(quote((String) kv[i])).append(':');
            Object v = kv[i + 1];
            sb.append(v instanceof Number || v instanceof Boolean ? v.toString() : quote(String.valueOf(v)));
        }
        return sb.append('}').toString();
    }

    /** A JSON array of already written elements, returned as text (callers put it in as a string). */
    static String arr(List<String> elements) { return "[" + String.join(",", elements) + "]"; }

    static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20 || c > 0x7e) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (in) { return in.readAllBytes(); }
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }
}
