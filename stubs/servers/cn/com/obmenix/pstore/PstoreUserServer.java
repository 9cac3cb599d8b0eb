/*
 * Loopback stand-in for the pstore web server's user-info service
 * (GET /pstore/service/user/userInfo?client_id=&access_token=), reached at the ip:port of the
 * provider's linkinfo row. Answers the user JSON of the token the run gives it for that client; an
 * unknown token gets 401 with {"ret":"401.2","msg":...} as the server reports an expired token.
 */
package cn.com.obmenix.pstore;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class PstoreUserServer {
    private final HttpServer server;
    private final Map<String, String> users = new HashMap<>();

    public PstoreUserServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pstore/service/user/userInfo", e -> {
            Map<String, String> q = new HashMap<>();
            String raw = e.getRequestURI().getRawQuery();
            for (String p : raw == null ? new String[0] : raw.split("&")) {
                int i = p.indexOf('=');
                if (i > 0) q.put(p.substring(0, i), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
            }
            String user;
            synchronized (users) {
                user = users.get(q.get("client_id") + " " + q.get("access_token"));
            }
            byte[] body = (user != null ? user : "{\"ret\":\"401.2\",\"msg\":\"access token expired\"}")
                    .getBytes(StandardCharsets.UTF_8);
            e.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            e.sendResponseHeaders(user != null ? 200 : 401, body.length);
            try (OutputStream out = e.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** The user JSON answered for a token granted to a client. */
    public void grant(String clientId, String accessToken, String userJson) {
        synchronized (users) {
            users.put(clientId + " " + accessToken, userJson);
        }
    }

    /** The "raw" value of the linkinfo row that points at this server. */
    public String linkRaw() {
        return "{\"ip\":\"127.0.0.1\",\"port\":\"" + server.getAddress().getPort() + "\"}";
    }

    public void stop() {
        server.stop(0);
    }
}
