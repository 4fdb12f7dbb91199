// Stand-in for the GA account and pay server: a local HTTP server that keeps users, codes, roles and orders in memory.
package gaserver;

import com.ga.sdk.common.utils.SignUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers the SDK's signed form POSTs on 127.0.0.1 with {"code":0,"msg":"ok","data":...}, or a non-zero code and
 * the reason when a request is refused, and serves the few web pages that the SDK opens. Its data files (apps, init
 * config, products, pay channels) lie beside it on the class path; "{host}" in them stands for this server's base URL.
 */
public class GAServer {
    public static final int REFUSED = 1, UNKNOWN_APP = 1001, BAD_SIGN = 1002, NOT_FOUND = 404;
    public static final int CHECK_SUCCESS = 1, CHECK_FAILED = 2, CHECK_EXISTS = 4;

    /** A user account: email users have an email and password, platform users one or more bound accounts. */
    public static class User {
        public final String uid, token;
        public String loginName, email, password;
        /** accountType (1 guest, 3 Google, 4 Facebook, ...) → account ID on that platform. */
        public final Map<Integer, String> platforms = new LinkedHashMap<>();
        /** 2 while a removal is pending, else 0; expectedRemovedTime in epoch ms. */
        public int removed;
        public long expectedRemovedTime;

        User(String uid, String token) {
            this.uid = uid;
            this.token = token;
        }
    }

    /** An order made by /order/create; complete once /order/complete/google has accepted a purchase for it. */
    public static class Order {
        public final String orderID, productID, realProductID;
        /** The form fields the SDK sent to /order/create (without appID, timestamp, sign). */
        public final Map<String, String> params;
        public boolean complete;
        public String purchaseToken, platformOrderID;

        Order(String orderID, String productID, String realProductID, Map<String, String> params) {
            this.orderID = orderID;
            this.productID = productID;
            this.realProductID = realProductID;
            this.params = params;
        }
    }

    private static class Refused extends Exception {
        final int code;

        Refused(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>(), lastCodes = new HashMap<>();
    private final Map<String, Map<String, String>> roles = new LinkedHashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final List<Map<String, String>> requests = new ArrayList<>();
    private JSONObject apps, config;
    private JSONArray products, channels;
    private HttpServer server;
    private String base;
    private int nextUid = 100001, nextOrder = 1;

    public synchronized GAServer start(int port) throws IOException {
        base = "http://127.0.0.1:" + port;
        try {
            apps = new JSONObject(load("apps.json"));
            config = new JSONObject(load("init.json"));
            products = new JSONArray(load("products.json"));
            channels = new JSONArray(load("channels.json"));
        } catch (JSONException e) {
            throw new IOException("bad data file", e);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    /** Not under the lock: stopping waits for a request in hand, and handling one takes the lock. */
    public void stop() {
        HttpServer s;
        synchronized (this) {
            s = server;
            server = null;
        }
        if (s != null) s.stop(0);
    }

    public String baseUrl() {
        return base;
    }

    /** The config answered by /user/init; a test may change it before the SDK asks. */
    public JSONObject config() {
        return config;
    }

    /** The last email code sent to this address (any validType), or null. */
    public synchronized String lastEmailCode(String email) {
        return lastCodes.get(email);
    }

    public synchronized List<User> users() {
        return new ArrayList<>(users.values());
    }

    public synchronized User user(String uid) {
        return users.get(uid);
    }

    /** Uploaded roles by "uid/serverID/roleID", each the form fields of its last upload. */
    public synchronized Map<String, Map<String, String>> roles() {
        return new LinkedHashMap<>(roles);
    }

    public synchronized List<Order> orders() {
        return new ArrayList<>(orders.values());
    }

    /** The form fields (with "path") of every signed request received on this path, oldest first. */
    public synchronized List<Map<String, String>> requests(String path) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> r : requests) {
            if (path.equals(r.get("path"))) list.add(r);
        }
        return list;
    }

    private String load(String name) throws IOException {
        try (InputStream in = GAServer.class.getResourceAsStream(name)) {
            if (in == null) throw new IOException("missing data file " + name);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{host}", base);
        }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String page = page(path);
        if (page != null) {
            send(ex, "text/html; charset=utf-8", page);
            return;
        }
        if (!"POST".equals(ex.getRequestMethod())) {
            notFound(ex);
            return;
        }
        JSONObject answer = new JSONObject();
        try {
            Map<String, String> p = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String key = apps.optString(p.getOrDefault("appID", ""), null);
            if (key == null) throw new Refused(UNKNOWN_APP, "unknown appID");
            String sign = p.remove("sign");
            if (sign == null || !sign.equals(SignUtils.sign(p, key))) throw new Refused(BAD_SIGN, "bad sign");
            Map<String, String> logged = new LinkedHashMap<>(p);
            logged.put("path", path);
            requests.add(Collections.unmodifiableMap(logged));
            Object data = api(path, p);
            answer.put("code", 0).put("msg", "ok");
            if (data != null) answer.put("data", data);
        } catch (Refused r) {
            if (r.code == NOT_FOUND) {
                notFound(ex);
                return;
            }
            answer = new JSONObject();
            put(answer, "code", r.code);
            put(answer, "msg", r.getMessage());
        } catch (JSONException e) {
            throw new IOException(e);
        }
        send(ex, "application/json; charset=utf-8", answer.toString());
    }

    private Object api(String path, Map<String, String> p) throws Refused, JSONException {
        switch (path) {
            case "/user/init":
                return config;
            case "/user/emailCode": {
                String email = need(p, "email"), type = need(p, "validType");
                boolean taken = emailUser(email) != null;
                if ("2".equals(type) && taken) throw new Refused(REFUSED, "email already registered");
                if ("1".equals(type) && !taken) throw new Refused(REFUSED, "no account with this email");
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(email + "#" + type, code);
                lastCodes.put(email, code);
                return null;
            }
            case "/user/register": {
                String email = need(p, "email"), password = need(p, "password");
                if (emailUser(email) != null) throw new Refused(REFUSED, "email already registered");
                useCode(email, "2", need(p, "code"));
                User u = newUser(email);
                u.email = email;
                u.password = password;
                return login(u, 1);
            }
            case "/user/login": {
                User u = emailUser(need(p, "email"));
                if (u == null || !u.password.equals(need(p, "password"))) throw new Refused(REFUSED, "wrong email or password");
                return login(u, 0);
            }
            case "/user/autoLogin":
                return login(user(p), 0);
            case "/user/platformLogin": {
                int type = num(p, "accountType");
                String id = need(p, "accountID");
                User u = platformUser(type, id);
                if (u != null) return login(u, 0);
                u = newUser(p.getOrDefault("loginName", p.get("email")));
                u.platforms.put(type, id);
                return login(u, 1);
            }
            case "/user/bind": {
                User u = user(p);
                int type = num(p, "accountType");
                String id = need(p, "name");
                User owner = platformUser(type, id);
                if (owner == u) return login(u, 0);
                if (owner != null) throw new Refused(REFUSED, "this account is bound to another user");
                if (u.platforms.containsKey(type)) throw new Refused(REFUSED, "an account of this type is already bound");
                u.platforms.put(type, id);
                return login(u, 0);
            }
            case "/user/resetPassword": {
                String email = need(p, "email"), password = need(p, "password");
                User u = emailUser(email);
                if (u == null) throw new Refused(REFUSED, "no account with this email");
                useCode(email, "1", need(p, "code"));
                u.password = password;
                return null;
            }
            case "/user/userInfo": {
                User u = user(p);
                JSONArray platforms = new JSONArray();
                platforms.put(platform("Google", 3, u)).put(platform("Facebook", 4, u));
                return new JSONObject().put("uid", u.uid).put("loginName", u.loginName)
                        .put("unreadTicket", 0).put("workOrderOpen", 0).put("platforms", platforms);
            }
            case "/user/removeProtocol":
                return base + "/protocol/remove";
            case "/user/remove": {
                User u = user(p);
                int days = config.optInt("accountRemoveBuffer") == 1 ? config.optInt("accountRemoveBufferDays") : 0;
                u.removed = 2;
                u.expectedRemovedTime = System.currentTimeMillis() + days * 86400000L;
                return null;
            }
            case "/user/cancelRemovedAccount": {
                User u = users.get(need(p, "uid"));
                if (u == null || gone(u)) throw new Refused(REFUSED, "unknown user");
                if (u.removed != 2) throw new Refused(REFUSED, "account is not being removed");
                u.removed = 0;
                u.expectedRemovedTime = 0;
                return null;
            }
            case "/user/role/upload": {
                String uid = p.getOrDefault("uid", "");
                if (!uid.isEmpty() && users.get(uid) == null) throw new Refused(REFUSED, "unknown user");
                String key = uid + "/" + need(p, "serverID") + "/" + need(p, "roleID");
                // type 5 deletes the role: it may land before or after /user/role/delete
                if ("5".equals(p.get("type"))) roles.remove(key);
                else roles.put(key, Collections.unmodifiableMap(new LinkedHashMap<>(p)));
                return null;
            }
            case "/user/role/delete":
                if (roles.remove(need(p, "uid") + "/" + need(p, "serverID") + "/" + need(p, "roleID")) == null)
                    throw new Refused(REFUSED, "unknown role");
                return null;
            case "/product/all":
                return products;
            case "/pay/channels":
                return channels;
            case "/order/create": {
                User u = users.get(need(p, "uid"));
                if (u == null || gone(u)) throw new Refused(REFUSED, "unknown user");
                String productID = need(p, "productID"), channel = need(p, "payChannelCode");
                JSONObject product = find(products, "localProductID", productID);
                if (product == null) throw new Refused(REFUSED, "unknown product");
                if (find(channels, "channelCode", channel) == null) throw new Refused(REFUSED, "unknown pay channel");
                Order o = new Order(String.format("GA%08d", nextOrder++), productID, product.optString("platformProductID"),
                        Collections.unmodifiableMap(new LinkedHashMap<>(p)));
                orders.put(o.orderID, o);
                return new JSONObject().put("orderID", o.orderID).put("productID", o.productID)
                        .put("realProductID", o.realProductID).put("orderResult", "created");
            }
            case "/order/complete/google": {
                Order o = orders.get(need(p, "orderID"));
                String token = need(p, "purchaseToken"), product = p.getOrDefault("realProductID", "0");
                int state;
                if (o == null || (!"0".equals(product) && !product.equals(o.realProductID))) state = CHECK_FAILED;
                else if (o.complete || tokenUsed(token)) state = CHECK_EXISTS;
                else {
                    o.complete = true;
                    o.purchaseToken = token;
                    o.platformOrderID = p.get("platformOrderID");
                    state = CHECK_SUCCESS;
                }
                return new JSONObject().put("checkState", state);
            }
            default:
                throw new Refused(NOT_FOUND, "unknown path");
        }
    }

    private static String need(Map<String, String> p, String name) throws Refused {
        String v = p.get(name);
        if (v == null || v.isEmpty()) throw new Refused(REFUSED, "missing " + name);
        return v;
    }

    private static int num(Map<String, String> p, String name) throws Refused {
        try {
            return Integer.parseInt(need(p, name));
        } catch (NumberFormatException e) {
            throw new Refused(REFUSED, "bad " + name);
        }
    }

    /** The user that the request's uid and token name; refused when they do not match or the user is gone. */
    private User user(Map<String, String> p) throws Refused {
        User u = users.get(need(p, "uid"));
        if (u == null || !u.token.equals(need(p, "token"))) throw new Refused(REFUSED, "invalid login, please log in again");
        if (gone(u)) throw new Refused(REFUSED, "account removed");
        return u;
    }

    /** A pending removal whose time has come removes the account for good. */
    private boolean gone(User u) {
        if (u.removed == 2 && u.expectedRemovedTime <= System.currentTimeMillis()) {
            users.remove(u.uid);
            return true;
        }
        return false;
    }

    private User emailUser(String email) {
        for (User u : new ArrayList<>(users.values())) {
            if (email.equalsIgnoreCase(u.email) && !gone(u)) return u;
        }
        return null;
    }

    private User platformUser(int type, String id) {
        for (User u : new ArrayList<>(users.values())) {
            if (id.equals(u.platforms.get(type))) return gone(u) ? null : u;
        }
        return null;
    }

    private User newUser(String loginName) {
        byte[] t = new byte[16];
        random.nextBytes(t);
        StringBuilder token = new StringBuilder();
        for (byte b : t) token.append(String.format("%02x", b));
        User u = new User(String.valueOf(nextUid++), token.toString());
        u.loginName = loginName == null ? u.uid : loginName;
        users.put(u.uid, u);
        return u;
    }

    private void useCode(String email, String type, String code) throws Refused {
        if (!code.equals(codes.get(email + "#" + type))) throw new Refused(REFUSED, "wrong verification code");
        codes.remove(email + "#" + type);
    }

    private boolean tokenUsed(String token) {
        for (Order o : orders.values()) {
            if (token.equals(o.purchaseToken)) return true;
        }
        return false;
    }

    private static JSONObject find(JSONArray list, String field, String value) {
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            if (o != null && value.equals(o.optString(field))) return o;
        }
        return null;
    }

    private static JSONObject platform(String name, int type, User u) throws JSONException {
        return new JSONObject().put("name", name).put("accountType", type).put("bindingState", u.platforms.containsKey(type) ? 1 : 0);
    }

    /** The login object that UserApi.parseLoginResult reads. */
    private static JSONObject login(User u, int newAccount) throws JSONException {
        long left = u.removed == 2 ? Math.max(0, (u.expectedRemovedTime - System.currentTimeMillis()) / 1000) : 0;
        boolean social = false;
        for (int type : u.platforms.keySet()) social |= type != 1;
        return new JSONObject().put("uid", u.uid).put("token", u.token).put("loginName", u.loginName)
                .put("newAccount", newAccount).put("unreadTicket", 0).put("workOrderOpen", 0).put("bindSocial", social ? 1 : 0)
                .put("removed", u.removed).put("expectedRemovedTime", u.expectedRemovedTime).put("expectedRemovedTimeSeconds", left);
    }

    private static Map<String, String> form(String body) {
        Map<String, String> p = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return p;
    }

    private static void put(JSONObject o, String k, Object v) {
        try {
            o.put(k, v);
        } catch (JSONException ignored) {
        }
    }

    /** The web pages that CustomWebActivity opens; the customer-service ones take the SDK's setUserInfo(s) call. */
    private String page(String path) {
        String title;
        switch (path) {
            case "/customerServiceV2/list": title = "Customer service"; break;
            case "/customerService/cancellation": title = "Account deletion"; break;
            case "/protocol/user": title = "User agreement"; break;
            case "/protocol/privacy": title = "Privacy policy"; break;
            case "/protocol/remove": title = "Account deletion terms"; break;
            case "/probe": title = "Network probe"; break;
            default: return null;
        }
        String script = path.startsWith("/customerService")
                ? "<p id=\"user\"></p><script>function setUserInfo(s){document.getElementById('user').textContent=s?atob(s):'';}</script>" : "";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1><p>Local stand-in page.</p>" + script + "</body></html>";
    }

    private static void notFound(HttpExchange ex) throws IOException {
        ex.sendResponseHeaders(NOT_FOUND, -1);
        ex.close();
    }

    private static void send(HttpExchange ex, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
