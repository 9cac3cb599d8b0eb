// Loopback stand-ins of the card reader's feedback mail server (mail.example:6068, SrvEmail), its
// log server (log.example, LogApi) and the host its own update apk is downloaded from
// (www.server.example, /publicfiles/<pkg>.apk). stubs/hosts maps the names to 127.0.0.1; the
// servers listen on the ports the code names (6068 and 80). The version list is BcrServers'.
package com.fenvatia.android.bcr.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MailLogServers {
    /** Mails the mail server took: form field -> value. */
    public final List<Map<String, String>> mails = Collections.synchronizedList(new ArrayList<>());
    /** Logs the log server took. */
    public final List<String> logs = Collections.synchronizedList(new ArrayList<>());
    /** Download host: package name -> apk bytes. */
    public final Map<String, byte[]> apks = Collections.synchronizedMap(new LinkedHashMap<>());

    private final HttpServer mail;
    private final HttpServer web;

    private MailLogServers() throws IOException {
        mail = HttpServer.create(new InetSocketAddress("127.0.0.1", 6068), 0);
        web = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        mail.createContext("/", this::handle);
        web.createContext("/", this::handle);
    }

    public static MailLogServers start() throws IOException {
        MailLogServers s = new MailLogServers();
        s.mail.start();
        s.web.start();
        return s;
    }

    public void stop() {
        mail.stop(0);
        web.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
        String path = ex.getRequestURI().getPath();
        Map<String, String> form = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        if ("mail.example".equals(host) && path.equals("/SrvEmail") && "POST".equals(ex.getRequestMethod())) {
            boolean complete = form.keySet().containsAll(List.of("emails", "title", "content", "t", "n"))
                    && form.getOrDefault("v", "").matches("[0-9A-F]{32}");
            if (complete) {
                mails.add(form);
            }
            reply(ex, 200, complete ? "<count>" + mails.size() + "</count>" : "<error>incomplete</error>");
        } else if ("log.example".equals(host) && path.equals("/LogApi") && "POST".equals(ex.getRequestMethod())) {
            boolean ok = "1".equals(form.get("type")) && form.getOrDefault("log", "").length() > 0;
            if (ok) {
                logs.add(form.get("log"));
            }
            reply(ex, 200, String.valueOf(ok));
        } else if ("www.server.example".equals(host) && path.matches("/publicfiles/.+\\.apk")) {
            byte[] apk = apks.get(path.substring("/publicfiles/".length(), path.length() - 4));
            ex.sendResponseHeaders(apk == null ? 404 : 200, apk == null ? -1 : apk.length);
            if (apk != null) {
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(apk);
                }
            }
            ex.close();
        } else {
            ex.sendResponseHeaders(404, -1);
            ex.close();
        }
    }

    private static Map<String, String> parse(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
        ex.close();
    }
}
