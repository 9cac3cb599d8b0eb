/*
 * Stand-in for the app server the main app talks to (R.string.app_host / the "host" preference):
 * the signed /<root_name>/wslogin page, /czz/login, /logout, /api/common/*, /api/version and
 * /api/map/*. It binds 127.0.0.1 only, answers from the data the run gives it (access keys, users,
 * work orders, places, overlay types, overlays, version, files served by path) and keeps every request
 * and form posted.
 */
package com.telvanex.webview.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AppServer {

    /** One request as it arrived: method, path, query and form parameters, session user. */
    public static class Hit {
        public final String method, path, user;
        public final Map<String, String> params;

        Hit(String method, String path, Map<String, String> params, String user) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.user = user;
        }
    }

    private final HttpServer server;
    private final JsonObject data;
    private final String rootName;
    /** sid -> user key (gmsfhm or imei) */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    public final List<Hit> hits = Collections.synchronizedList(new ArrayList<Hit>());
    /** Files the run gives (pictures, attachments, apks), served on GET by path. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();

    /**
     * data: {"accessKeys":{ak:sk}, "users":{gmsfhm:{...UserInfo...}}, "workOrders":{gmsfhm:[{url,txbt}] or "failure message"},
     * "places":[{lng,lat,pcs:{mc},zrq:{mc}}], "overlayDefine":{lastUpdate,overlayDefine:[...]},
     * "overlays":[{lng,lat,tier,...}], "version":{version,downloadUrl}}
     */
    public AppServer(String rootName, JsonObject data) throws IOException {
        this.rootName = rootName;
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** host[:port] as the app stores it. */
    public String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The requests that reached the given path, oldest first. */
    public List<Hit> hits(String path) {
        List<Hit> list = new ArrayList<>();
        synchronized (hits) {
            for (Hit h : hits) if (h.path.equals(path)) list.add(h);
        }
        return list;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> params = parse(ex.getRequestURI().getRawQuery());
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        params.putAll(type.startsWith("multipart/form-data") ? multipart(body, type) : parse(body));
        String sid = cookie(ex, "sid");
        if (sid == null) sid = cookie(ex, "JSESSIONID");
        String user = sid == null ? null : sessions.get(sid);
        hits.add(new Hit(ex.getRequestMethod(), path, params, user));
        try {
            if (path.equals("/" + rootName + "/wslogin")) {
                wslogin(ex, params);
            } else if (path.equals("/czz/login")) {
                startSession(ex, "imei:" + params.get("imei"));
                send(ex, 200, "text/html", page("login " + params.get("zxt")));
            } else if (path.equals("/logout")) {
                if (sid != null) sessions.remove(sid);
                send(ex, 200, "application/json", "{\"resultCode\":0}");
            } else if (path.equals("/api/version")) {
                send(ex, 200, "application/json", String.valueOf(data.get("version")));
            } else if (path.startsWith("/api/")) {
                api(ex, path, params, user);
            } else if (files.containsKey(path)) {
                ex.sendResponseHeaders(200, files.get(path).length);
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(files.get(path));
                }
            } else if (ex.getRequestMethod().equals("POST")) {
                send(ex, 200, "application/json", "{\"resultCode\":\"0\"}");
            } else {
                send(ex, 200, "text/html", page(path));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    private void wslogin(HttpExchange ex, Map<String, String> p) throws IOException {
        JsonObject keys = obj(data, "accessKeys");
        String ak = p.get("accessKey");
        String sig = p.get("signature");
        if (ak == null || sig == null || !keys.has(ak)
                || !sign("accessKey:" + ak + ";time:" + p.get("time") + ";", keys.get(ak).getAsString()).equals(sig.trim())) {
            send(ex, 403, "text/html", page("signature rejected"));
            return;
        }
        startSession(ex, p.get("gmsfhm"));
        send(ex, 200, "text/html", page("welcome " + p.get("welcomeUrl")));
    }

    private void api(HttpExchange ex, String path, Map<String, String> p, String user) throws IOException {
        JsonObject out = new JsonObject();
        out.addProperty("resultCode", 0);
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (name.equals("getUserInfo")) {
            JsonObject users = obj(data, "users");
            if (user == null || !users.has(user)) {
                out.addProperty("resultCode", 1);
                out.addProperty("message", "未登录");
            } else {
                out.add("data", users.get(user));
            }
        } else if (name.equals("getRemindInfo")) {
            JsonObject orders = obj(data, "workOrders");
            JsonElement mine = user != null && orders.has(user) ? orders.get(user) : new JsonArray();
            if (mine.isJsonPrimitive()) { // the run gives a failure message instead of orders
                out.addProperty("resultCode", 1);
                out.addProperty("message", mine.getAsString());
            } else {
                out.add("data", mine);
            }
        } else if (name.equals("getLocationInfo")) {
            out.add("data", nearest(arr(data, "places"), num(p.get("lng")), num(p.get("lat"))));
        } else if (name.equals("getOverlayDefine")) {
            JsonObject def = obj(data, "overlayDefine");
            String last = def.has("lastUpdate") ? def.get("lastUpdate").getAsString() : "";
            if (p.get("time") != null && p.get("time").compareTo(last) >= 0) {
                send(ex, 304, null, null);
                return;
            }
            out.add("data", def);
        } else if (name.equals("getOverlays")) {
            JsonArray in = new JsonArray();
            for (JsonElement e : arr(data, "overlays")) {
                JsonObject o = e.getAsJsonObject();
                double lng = o.get("lng").getAsDouble(), lat = o.get("lat").getAsDouble();
                if (lng >= num(p.get("minLng")) && lng <= num(p.get("maxLng"))
                        && lat >= num(p.get("minLat")) && lat <= num(p.get("maxLat"))) in.add(o);
            }
            out.add("data", in);
        }
        // recordTrack, recordStep and any other call: what was posted is kept in hits
        send(ex, 200, "application/json", new Gson().toJson(out));
    }

    private void startSession(HttpExchange ex, String user) {
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, String.valueOf(user));
        ex.getResponseHeaders().add("Set-Cookie", "sid=" + sid + "; Path=/");
        ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sid + "; Path=/");
    }

    private static JsonElement nearest(JsonArray places, double lng, double lat) {
        JsonElement best = new JsonObject();
        double bestD = Double.MAX_VALUE;
        for (JsonElement e : places) {
            JsonObject o = e.getAsJsonObject();
            double d = Math.pow(o.get("lng").getAsDouble() - lng, 2) + Math.pow(o.get("lat").getAsDouble() - lat, 2);
            if (d < bestD) {
                bestD = d;
                best = o;
            }
        }
        return best;
    }

    static String sign(String source, String securityKey) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(securityKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(source.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject obj(JsonObject o, String k) {
        return o.has(k) ? o.getAsJsonObject(k) : new JsonObject();
    }

    private static JsonArray arr(JsonObject o, String k) {
        return o.has(k) ? o.getAsJsonArray(k) : new JsonArray();
    }

    private static double num(String s) {
        return s == null ? Double.NaN : Double.parseDouble(s);
    }

    private static String page(String text) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + text + "</body></html>";
    }

    private static String cookie(HttpExchange ex, String name) {
        for (String h : ex.getRequestHeaders().getOrDefault("Cookie", Collections.<String>emptyList())) {
            for (String c : h.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name) && !kv[1].equals("null")) return kv[1];
            }
        }
        return null;
    }

    static Map<String, String> parse(String s) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    /** Fields by name; a file part as "<name>:<filename>" -> its content. */
    private static Map<String, String> multipart(String body, String type) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String part : body.split("--" + type.substring(type.indexOf("boundary=") + 9))) {
            int end = part.indexOf("\r\n\r\n");
            java.util.regex.Matcher n = java.util.regex.Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(part);
            if (end < 0 || !n.find()) continue;
            m.put(n.group(3) == null ? n.group(1) : n.group(1) + ":" + n.group(3), part.substring(end + 4, part.length() - 2));
        }
        return m;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        if (body == null) {
            ex.sendResponseHeaders(code, -1);
            ex.close();
            return;
        }
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }
}
