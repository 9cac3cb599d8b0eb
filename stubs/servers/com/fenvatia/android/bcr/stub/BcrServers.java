// Loopback stand-ins of the card reader's outside servers: the update server
// (www.update-server.example), the app download server (203.0.113.10:8080, a setting pointed at
// 127.0.0.1:8080), the PIM server (pim.example) and the statistics, upload and share-mail servers
// (their settings point at 127.0.0.1:8080/bcr/...). One HTTP server on an ephemeral loopback port;
// while it runs, this JVM's proxy selector sends requests for those hosts to it (any other
// request goes direct), so each request reaches it by host and path.
package com.fenvatia.android.bcr.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BcrServers {
    /** Update server: package name -> published version code. */
    public final Map<String, String> versions = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Download server: package name -> published apk bytes. */
    public final Map<String, byte[]> apks = Collections.synchronizedMap(new LinkedHashMap<>());
    /** PIM server: user name -> password of the users it created. */
    public final Map<String, String> pimUsers = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Statistics, upload and share-mail servers: path -> bodies posted to it. */
    public final Map<String, List<String>> posts = Collections.synchronizedMap(new LinkedHashMap<>());

    private final HttpServer server;
    private ProxySelector previous;

    private BcrServers() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    public static BcrServers start() throws IOException {
        BcrServers s = new BcrServers();
        s.server.start();
        s.previous = ProxySelector.getDefault();
        Proxy self = new Proxy(Proxy.Type.HTTP, s.server.getAddress());
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                boolean ours = "www.update-server.example".equals(uri.getHost()) || "pim.example".equals(uri.getHost())
                        || ("127.0.0.1".equals(uri.getHost()) && uri.getPort() == 8080);
                return ours ? List.of(self) : s.previous.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        return s;
    }

    public void stop() {
        ProxySelector.setDefault(previous);
        server.stop(0);
    }

    public List<String> posted(String path) {
        return posts.computeIfAbsent(path, k -> Collections.synchronizedList(new ArrayList<>()));
    }

    private void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
        String path = uri.getPath();
        byte[] body = readAll(ex.getRequestBody());
        if ("www.update-server.example".equals(host) && path.equals("/publicfiles/versionCode.txt")) {
            StringBuilder sb = new StringBuilder();
            synchronized (versions) {
                versions.forEach((pkg, code) -> sb.append(sb.length() > 0 ? "," : "").append(pkg)
                        .append(code == null ? "" : "," + code));
            }
            reply(ex, 200, sb.toString().getBytes(StandardCharsets.UTF_8));
        } else if ("127.0.0.1".equals(host) && path.startsWith("/resources/3d_resources/")) {
            byte[] apk = apks.get(path.substring("/resources/3d_resources/".length()).replace(".apk", ""));
            reply(ex, apk == null ? 404 : 200, apk == null ? new byte[0] : apk);
        } else if ("pim.example".equals(host) && path.equals("/setclient/autouser")) {
            String user = "u" + (pimUsers.size() + 1);
            String password = UUID.randomUUID().toString().substring(0, 8);
            pimUsers.put(user, password);
            reply(ex, 200, ("<response><xml><username>" + user + "</username><password>" + password
                    + "</password><gateway>pim.example</gateway><specode>1</specode></xml></response>")
                    .getBytes(StandardCharsets.UTF_8));
        } else if ("127.0.0.1".equals(host) && path.startsWith("/bcr/") && "POST".equals(ex.getRequestMethod())) {
            posted(path).add(new String(body, StandardCharsets.UTF_8));
            reply(ex, 200, "ok".getBytes(StandardCharsets.UTF_8));
        } else {
            reply(ex, 404, new byte[0]);
        }
    }

    private static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        is.transferTo(bos);
        return bos.toByteArray();
    }

    private static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
        ex.close();
    }
}
