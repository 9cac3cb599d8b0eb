/*
 * Loopback stand-in for the residence-permit key server (R.string.jzz_key_url, in the first commit
 * the fixed address NfcConstants.URL_GET_JZZ_KEY), which cannot be had. A POST of the form
 * kpbh=<card number>&keyversion=<card type> answers {"jzzRWKey":{tranKeyIndex,dark,dack,damk}}
 * from the keys the run gives it, or {"jzzRWKey":null,"message":...} for a card it does not know.
 * It keeps every form posted.
 */
package com.telvanex.webview.server;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class JzzKeyServer {
    private final HttpServer server;
    private final Map<String, JsonObject> keys = new ConcurrentHashMap<>();
    public final List<Map<String, String>> posted = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    /** Listens on the host and port of the given URL (127.0.0.1 in runs) and serves its path. */
    public JzzKeyServer(String url) throws IOException {
        URI uri = URI.create(url);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", uri.getPort()), 0);
        server.createContext(uri.getPath(), ex -> {
            Map<String, String> form = AppServer.parse(new String(AppServer.readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
            posted.add(form);
            JsonObject out = new JsonObject();
            JsonObject key = keys.get(form.get("kpbh") + "/" + form.get("keyversion"));
            out.add("jzzRWKey", key == null ? JsonNull.INSTANCE : key);
            if (key == null) out.addProperty("message", "无此卡的读写密钥");
            byte[] b = out.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, b.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(b);
            }
        });
        server.start();
    }

    /** The read/write keys of one card, as the card office issued them (encrypted under a transport key). */
    public void addKey(String cardNo, String cardType, String tranKeyIndex, String dark, String dack, String damk) {
        JsonObject k = new JsonObject();
        k.addProperty("tranKeyIndex", tranKeyIndex);
        k.addProperty("dark", dark);
        k.addProperty("dack", dack);
        k.addProperty("damk", damk);
        keys.put(cardNo + "/" + cardType, k);
    }

    public void stop() {
        server.stop(0);
    }
}
