package com.zaltetia.android.maps.cache;

import android.content.Context;

import com.zaltetia.android.maps.map.tile.TileCoords;
import com.zaltetia.android.maps.unit.LayerInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches tile images of a layer from its tile server. The URL template takes column, row and
 * zoom (three %d, in that order).
 */
public class TileDownloader {
	private final Context context;
	private final LayerInfo layerInfo;
	private final String urlTemplate;

	public TileDownloader(Context context, LayerInfo layerInfo, String urlTemplate) {
		this.context = context;
		this.layerInfo = layerInfo;
		this.urlTemplate = urlTemplate;
	}

	public byte[] download(TileCoords tile) throws IOException {
		String url = String.format(urlTemplate, tile.getCol(), tile.getRow(), tile.getZoom());
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException(layerInfo.getLayerName() + " " + tile + ": HTTP "
						+ conn.getResponseCode());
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
