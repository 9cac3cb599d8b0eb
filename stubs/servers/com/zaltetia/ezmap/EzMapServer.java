// Loopback stand-in for the EzMap tile server (EzServer): <base>/Maps/<map>/EzMap answers
// Service=getVersionMetadata&Version=N with the JSON list of the versions a run added that are newer
// than N, and Service=getImage&Col=&Row=&Zoom= with the tile image a run put; anything else is 404.
package com.zaltetia.ezmap;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EzMapServer {
	private final HttpServer server;
	private final String map;
	private final List<Map<String, Object>> versions = new ArrayList<>();
	private final Map<String, byte[]> tiles = new HashMap<>();

	public EzMapServer(String map) throws IOException {
		this.map = map;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/Maps/", this::handle);
		server.start();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Adds a version updating the regions "x1,y1,x2,y2" at the zoom levels "z,z,..." given pairwise. */
	public synchronized void addVersion(int version, String description, String... boundsAndZooms) {
		List<Map<String, String>> regions = new ArrayList<>();
		for (int i = 0; i + 1 < boundsAndZooms.length; i += 2) {
			Map<String, String> r = new LinkedHashMap<>();
			r.put("bounds", boundsAndZooms[i]);
			r.put("zooms", boundsAndZooms[i + 1]);
			regions.add(r);
		}
		Map<String, Object> v = new LinkedHashMap<>();
		v.put("versionName", String.valueOf(version));
		v.put("versionDescription", description);
		v.put("regions", regions);
		versions.add(v);
	}

	public synchronized void putTile(int zoom, int row, int col, byte[] image) {
		tiles.put(zoom + "/" + row + "/" + col, image);
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<>();
		String query = ex.getRequestURI().getQuery();
		for (String kv : (query == null ? "" : query).split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) q.put(kv.substring(0, i), kv.substring(i + 1));
		}
		byte[] body = null;
		if (ex.getRequestURI().getPath().equals("/Maps/" + map + "/EzMap")) {
			if ("getVersionMetadata".equals(q.get("Service"))) {
				int current = Integer.parseInt(q.getOrDefault("Version", "0"));
				List<Map<String, Object>> newer = new ArrayList<>();
				for (Map<String, Object> v : versions)
					if (Integer.parseInt((String) v.get("versionName")) > current) newer.add(v);
				body = new Gson().toJson(newer).getBytes(StandardCharsets.UTF_8);
			} else if ("getImage".equals(q.get("Service"))) {
				body = tiles.get(q.get("Zoom") + "/" + q.get("Row") + "/" + q.get("Col"));
			}
		}
		ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
		ex.close();
	}
}
