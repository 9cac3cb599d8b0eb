package com.zaltetia.android.maps.cache;

import com.zaltetia.android.maps.map.tile.TileCoords;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The offline tiles of one layer: one file per tile, <folder>/<zoom>/<row>/<col>.png, for the
 * layer's zoom levels only.
 */
public class TileStore {
	private File folder;
	private int minLevel;
	private int maxLevel;

	public void init(File folder, int minLevel, int maxLevel) {
		this.folder = folder;
		this.minLevel = minLevel;
		this.maxLevel = maxLevel;
	}

	public File getFile(TileCoords tile) {
		return new File(folder, tile.getZoom() + "/" + tile.getRow() + "/" + tile.getCol() + ".png");
	}

	/** Stores (or replaces) a tile; a tile outside the layer's levels is refused. */
	public synchronized void put(TileCoords tile, byte[] image) throws IOException {
		if (tile.getZoom() < minLevel || tile.getZoom() > maxLevel) {
			throw new IOException(tile + " 不在图层级别 " + minLevel + "-" + maxLevel + " 内");
		}
		File file = getFile(tile);
		File dir = file.getParentFile();
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("无法创建 " + dir);
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(image);
		} finally {
			out.close();
		}
	}
}
