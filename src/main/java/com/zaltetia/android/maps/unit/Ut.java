package com.zaltetia.android.maps.unit;

import android.graphics.drawable.Drawable;

import com.zaltetia.android.maps.map.crs.GeographicCRS;
import com.zaltetia.android.maps.map.crs.IMapCRS;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Map utilities: images from the class path, offline map folders, CRS names, the map server's answers.
 */
public class Ut {
	private static final Pattern GEOG_CRS = Pattern.compile("(Geog2010|GeogTdt)(?:\\((\\d+)\\))?",
			Pattern.CASE_INSENSITIVE);

	/** An image from the class path (e.g. "/assets/ic_locate.png"); null if it is not there. */
	public static Drawable getDrawable(String path) {
		InputStream in = Ut.class.getResourceAsStream(path);
		if (in == null) {
			return null;
		}
		try {
			return Drawable.createFromStream(in, path);
		} finally {
			try {
				in.close();
			} catch (IOException ignored) {
			}
		}
	}

	/** The folder of one layer's offline tiles. */
	public static File getMapsFile(String offlineLocation, String layerName) {
		return new File(offlineLocation, layerName);
	}

	/** The CRS a layer names ("Geog2010(256)", "GeogTdt(256)"; the number is the tile size). */
	public static IMapCRS parseCRS(String crs, String flatMatrix) {
		Matcher m = GEOG_CRS.matcher(crs == null ? "" : crs.trim());
		if (!m.matches()) {
			throw new IllegalArgumentException("不支持的坐标系: " + crs);
		}
		return new GeographicCRS(m.group(2) == null ? 256 : Integer.parseInt(m.group(2)));
	}

	/** The body of a GET of the map server; an answer other than 200 is an IOException "HTTP <code>". */
	public static byte[] httpGet(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toByteArray();
		} finally {
			conn.disconnect();
		}
	}
}
