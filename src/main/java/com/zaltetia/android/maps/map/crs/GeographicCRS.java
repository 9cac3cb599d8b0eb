package com.zaltetia.android.maps.map.crs;

import com.zaltetia.android.maps.map.tile.MapPoint;
import com.zaltetia.android.maps.map.tile.TileCoords;

/**
 * Longitude/latitude in degrees, tiles counted from (-180, 90) to the east and south; a tile spans
 * 360 / 2^zoom degrees each way (zoom 1: two tiles of 180 degrees).
 */
public class GeographicCRS implements IMapCRS {
	private final int tileSize;

	public GeographicCRS(int tileSize) {
		this.tileSize = tileSize;
	}

	public int getTileSize() {
		return tileSize;
	}

	@Override
	public TileCoords toTileCoords(MapPoint point) {
		double span = 360.0 / (1L << point.getZoom());
		int col = (int) Math.floor((point.getX() + 180.0) / span);
		int row = (int) Math.floor((90.0 - point.getY()) / span);
		return new TileCoords(row, col, point.getZoom());
	}
}
