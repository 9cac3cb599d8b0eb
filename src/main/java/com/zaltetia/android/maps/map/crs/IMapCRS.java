package com.zaltetia.android.maps.map.crs;

import com.zaltetia.android.maps.map.tile.MapPoint;
import com.zaltetia.android.maps.map.tile.TileCoords;

/**
 * A map's coordinate system and tile matrix.
 */
public interface IMapCRS {

	/** The tile that holds the point at the point's zoom level. */
	TileCoords toTileCoords(MapPoint point);
}
