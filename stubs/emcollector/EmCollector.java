// Stand-in for the Em SDK's analytics collector server (init, A/B config, events, in-app messages): serves on
// 127.0.0.1, answers from the data files beside it (apps, init, abtest, campaigns JSON) and keeps what it receives.
package emcollector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

public class EmCollector {
    private final JSONObject apps = json("apps.json"), init = json("init.json"), abtest = json("abtest.json"),
            campaigns = json("campaigns.json");
    private final Map<String, List<JSONObject>> received = new HashMap<>();
    private final List<JSONObject> batches = new ArrayList<>();
    private final Map<String, String> ssids = new HashMap<>();
    private HttpServer server;
    private int port;

    /** Serves on 127.0.0.1:port until stop(); what was received and the ids given out survive a restart. */
    public synchronized EmCollector start(int port) throws IOException {
        this.port = port;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    /** Closes the port: the SDK's calls then fail to connect (the server is "down"). */
    public void stop() {
        HttpServer running;
        synchronized (this) {
            running = server;
            server = null;
        }
        // not under the lock: stopping waits for a request in hand, whose handler takes the lock
        if (running != null) running.stop(0);
    }

    /** Forgets what was received (not the server ids given out). */
    public synchronized void clear() {
        received.clear();
        batches.clear();
    }

    /** Every event of every /e batch, in the order received. */
    public synchronized List<JSONObject> events() {
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject b : batches) {
            JSONArray evs = b.optJSONArray("events");
            for (int i = 0; evs != null && i < evs.length(); i++) all.add(evs.optJSONObject(i));
        }
        return all;
    }

    public List<JSONObject> events(String eid) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject e : events()) if (e != null && eid.equals(e.optString("eid"))) found.add(e);
        return found;
    }

    /** The common fields (appk, uid, cdid, session, ssid, bps, ...) of the last /e body, or null. */
    public synchronized JSONObject lastBody() {
        if (batches.isEmpty()) return null;
        JSONObject body = copy(batches.get(batches.size() - 1));
        body.remove("events");
        return body;
    }

    /** The bodies received at a path ("/init", "/e", "/abtest", "/iam/nc", "/iam/preview"), in order. */
    public synchronized List<JSONObject> bodies(String path) {
        return new ArrayList<>(received.getOrDefault(path, new ArrayList<>()));
    }

    /** The server id given to this device (uid) of this app, or null. */
    private synchronized String ssid(String appk, String uid) {
        return ssids.get(appk + "/" + uid);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            byte[] raw = ex.getRequestBody().readAllBytes();
            JSONObject body = raw.length == 0 ? new JSONObject() : new JSONObject(new String(unzip(raw), UTF_8));
            synchronized (this) {
                received.computeIfAbsent(path, k -> new ArrayList<>()).add(body);
            }
            if (path.equals("/iam/preview")) {
                JSONObject detail = detail(query.get("id"));
                reply(ex, detail == null ? 404 : 200, detail == null ? error(404, "no campaign " + query.get("id")) : detail);
            } else if (!ex.getRequestMethod().equals("POST")) {
                reply(ex, 405, error(405, "POST only"));
            } else if (!apps.has(body.optString("appk")) || !apps.getJSONObject(body.optString("appk")).optBoolean("enabled")) {
                reply(ex, 403, error(403, "app key unknown or disabled: " + body.optString("appk")));
            } else if (path.equals("/init")) {
                reply(ex, 200, copy(init).put("ssid", assignSsid(body)));
            } else if (path.equals("/e")) {
                if (body.optJSONArray("events") == null) {
                    reply(ex, 400, error(400, "no events"));
                    return;
                }
                String ssid;
                synchronized (this) {
                    batches.add(body);
                    ssid = ssid(body.optString("appk"), body.optString("uid"));
                }
                reply(ex, 200, ssid == null ? new JSONObject() : new JSONObject().put("ssid", ssid));
            } else if (path.equals("/abtest")) {
                String user = query.getOrDefault("cdid", "");
                reply(ex, 200, new JSONObject().put("data", variants(user.isEmpty() ? body.optString("uid") : user)));
            } else if (path.equals("/iam/nc")) {
                JSONObject detail = null;
                for (String id : query.getOrDefault("id", "").split(",")) {
                    if (detail == null) detail = detail(id.trim());
                }
                reply(ex, detail == null ? 204 : 200, detail);
            } else {
                reply(ex, 404, error(404, "no such path " + path));
            }
        } catch (Exception e) {
            reply(ex, 400, error(400, "bad request: " + e.getMessage()));
        }
    }

    /** A device keeps its server id; a device new to the collector keeps the one it sends, else gets a new one. */
    private synchronized String assignSsid(JSONObject body) {
        return ssids.computeIfAbsent(body.optString("appk") + "/" + body.optString("uid"),
                k -> body.optString("ssid").isEmpty() ? "ssid-" + (ssids.size() + 1) : body.optString("ssid"));
    }

    /** Each experiment of abtest.json gives this user one of its variants, always the same one. */
    private JSONObject variants(String user) throws JSONException {
        JSONObject data = new JSONObject();
        for (Iterator<String> it = abtest.keys(); it.hasNext(); ) {
            String param = it.next();
            JSONObject exp = abtest.getJSONObject(param);
            JSONArray vs = exp.getJSONArray("variants");
            JSONObject v = vs.getJSONObject(Math.floorMod((user + "/" + exp.getString("abid")).hashCode(), vs.length()));
            data.put(param, new JSONObject().put("vid", v.getString("vid")).put("abid", exp.getString("abid"))
                    .put("val", v.get("val")));
        }
        return data;
    }

    /** The detail of a campaign of campaigns.json, its page read into "html" and "base" set to this server. */
    private JSONObject detail(String id) throws JSONException {
        JSONObject c = id == null ? null : campaigns.optJSONObject(id);
        if (c == null) return null;
        JSONObject d = copy(c).put("id", Long.parseLong(id)).put("base", "http://127.0.0.1:" + port + "/iam/");
        return d.put("html", read((String) d.remove("page")));
    }

    private static void reply(HttpExchange ex, int code, JSONObject body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.toString().getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONObject error(int code, String msg) {
        try {
            return new JSONObject().put("code", code).put("msg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Bodies come gzip-compressed (Content-Encoding: gzip); plain ones are taken as they are. */
    private static byte[] unzip(byte[] raw) throws IOException {
        if (raw.length < 2 || (raw[0] & 0xff) != 0x1f || (raw[1] & 0xff) != 0x8b) return raw;
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(raw))) {
            return in.readAllBytes();
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        return q;
    }

    private static JSONObject copy(JSONObject o) {
        return parse(o.toString());
    }

    private static JSONObject json(String name) {
        return parse(read(name));
    }

    private static JSONObject parse(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(String name) {
        try (InputStream in = EmCollector.class.getResourceAsStream(name)) {
            return new String(in.readAllBytes(), UTF_8);
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("collector data file " + name, e);
        }
    }
}
