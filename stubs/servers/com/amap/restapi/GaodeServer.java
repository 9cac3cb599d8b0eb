/*
 * Loopback stand-in for the Gaode location web APIs the pstore app's locationinfo row points at:
 * coordinate conversion (GPS -> GCJ-02, computed), address query (regeo: the nearest address of
 * the table the run gives it, within 1 km) and cell location ("position": the cell table the run
 * gives it, keyed by MCC,MNC,LAC,CID or SID,NID,BID). Answers in Gaode's JSON format.
 */
package com.amap.restapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GaodeServer {
    private final HttpServer server;
    private final Map<String, String[]> cells = new HashMap<>();
    private final List<Object[]> addresses = new ArrayList<>();

    public GaodeServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v3/assistant/coordinate/convert", e -> answer(e, convert(query(e))));
        server.createContext("/v3/geocode/regeo", e -> answer(e, regeo(query(e))));
        server.createContext("/position", e -> answer(e, position(query(e))));
        server.start();
    }

    /** A cell: key "mcc,mnc,lac,cid" (GSM) or "sid,nid,bid" (CDMA), its GCJ-02 point and description. */
    public synchronized void addCell(String key, double lon, double lat, String desc) {
        cells.put(key, new String[]{fmt(lon) + "," + fmt(lat), desc});
    }

    /** An address at a GCJ-02 point. */
    public synchronized void addAddress(double lon, double lat, String address) {
        addresses.add(new Object[]{lon, lat, address});
    }

    /** The three URL templates as the locationinfo row holds them (conversion, address, cell). */
    public String[] urlTemplates() {
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        return new String[]{
                base + "/v3/assistant/coordinate/convert?coordsys=gps&output=json&locations=%s",
                base + "/v3/geocode/regeo?output=json&location=%s,%s",
                base + "/position?accesstype=%s&imei=%s&cdma=%s&bts=%s&network=%s&output=json"};
    }

    public void stop() {
        server.stop(0);
    }

    private String convert(Map<String, String> q) {
        StringBuilder out = new StringBuilder();
        try {
            for (String pair : q.get("locations").split("[;|]")) {
                String[] lonLat = pair.split(",");
                double[] gcj = wgsToGcj(Double.parseDouble(lonLat[0]), Double.parseDouble(lonLat[1]));
                out.append(out.length() == 0 ? "" : ";").append(fmt(gcj[0])).append(",").append(fmt(gcj[1]));
            }
        } catch (RuntimeException e) {
            return error();
        }
        return "{\"status\":\"1\",\"info\":\"ok\",\"infocode\":\"10000\",\"locations\":\"" + out + "\"}";
    }

    private synchronized String regeo(Map<String, String> q) {
        double lon, lat;
        try {
            String[] lonLat = q.get("location").split(",");
            lon = Double.parseDouble(lonLat[0]);
            lat = Double.parseDouble(lonLat[1]);
        } catch (RuntimeException e) {
            return error();
        }
        String best = "";
        double bestMeters = 1000;
        for (Object[] a : addresses) {
            double meters = distance(lon, lat, (Double) a[0], (Double) a[1]);
            if (meters <= bestMeters) {
                bestMeters = meters;
                best = (String) a[2];
            }
        }
        return "{\"status\":\"1\",\"info\":\"OK\",\"infocode\":\"10000\",\"regeocode\":{\"formatted_address\":"
                + JSONObject.quote(best) + "}}";
    }

    private synchronized String position(Map<String, String> q) {
        String bts = q.get("bts");
        if (bts == null) {
            return error();
        }
        String[] f = bts.split(",", -1);
        boolean cdma = "1".equals(q.get("cdma"));
        int n = cdma ? 3 : 4;
        String[] cell = f.length > n ? cells.get(String.join(",", java.util.Arrays.copyOf(f, n))) : null;
        String result = cell == null ? "{\"type\":\"0\"}"
                : "{\"type\":\"4\",\"location\":\"" + cell[0] + "\",\"radius\":\"550\",\"desc\":" + JSONObject.quote(cell[1]) + "}";
        return "{\"status\":\"1\",\"info\":\"OK\",\"infocode\":\"10000\",\"result\":" + result + "}";
    }

    private static String error() {
        return "{\"status\":\"0\",\"info\":\"INVALID_PARAMS\",\"infocode\":\"20000\"}";
    }

    private static Map<String, String> query(HttpExchange e) {
        Map<String, String> q = new HashMap<>();
        String raw = e.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String p : raw.split("&")) {
                int i = p.indexOf('=');
                if (i > 0) q.put(p.substring(0, i), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static void answer(HttpExchange e, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        e.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        e.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = e.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String fmt(double v) {
        return String.format(Locale.US, "%.6f", v);
    }

    private static double distance(double lon1, double lat1, double lon2, double lat2) {
        double x = Math.toRadians(lon2 - lon1) * Math.cos(Math.toRadians((lat1 + lat2) / 2));
        double y = Math.toRadians(lat2 - lat1);
        return Math.sqrt(x * x + y * y) * 6371000;
    }

    /** WGS-84 to GCJ-02: the published offset formula, as the location SDK stand-in computes it. */
    public static double[] wgsToGcj(double lon, double lat) {
        double[] latLon = com.baidu.location.LocationClient.convert(lat, lon, "gcj02");
        return new double[]{latLon[1], latLon[0]};
    }
}
