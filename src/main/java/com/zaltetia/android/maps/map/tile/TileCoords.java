package com.zaltetia.android.maps.map.tile;

/**
 * A tile's place in the tile matrix: row, column and zoom level.
 */
public class TileCoords {
	private final int row;
	private final int col;
	private final int zoom;

	public TileCoords(int row, int col, int zoom) {
		this.row = row;
		this.col = col;
		this.zoom = zoom;
	}

	public int getRow() {
		return row;
	}

	public int getCol() {
		return col;
	}

	public int getZoom() {
		return zoom;
	}

	@Override
	public String toString() {
		return "zoom " + zoom + " row " + row + " col " + col;
	}
}
