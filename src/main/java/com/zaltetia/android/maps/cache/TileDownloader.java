package com.zaltetia.android.maps.cache;

import android.content.Context;

import com.zaltetia.android.maps.map.tile.TileCoords;
import com.zaltetia.android.maps.unit.LayerInfo;
import com.zaltetia.android.maps.unit.Ut;

import java.io.IOException;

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
		try {
			return Ut.httpGet(url);
		} catch (IOException e) {
			throw new IOException(layerInfo.getLayerName() + " " + tile + ": " + e.getMessage(), e);
		}
	}
}
