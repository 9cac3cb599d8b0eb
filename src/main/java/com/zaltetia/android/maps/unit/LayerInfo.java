/*
 * Describes one map tile layer: its name, coordinate reference system, zoom range, tile source,
 * online address, offline location, extra properties, optional points and an optional nested notes
 * layer. Each constructor first fills in defaults, then overwrites them with the arguments it
 * accepts: name and crs only when non-blank, the others when non-null. The zoom levels are copied
 * without any check. addTDTNotesInformation builds the nested layer from this layer's crs, zoom
 * range and tile source. After construction, only zoomOffset and the nested layer can change.
 */
package com.zaltetia.android.maps.unit;

import java.util.Properties;

/**
 * Layer information Base
 *
 */
public class LayerInfo {
	private TileSourceType tileSourceType;
	private String crs;
	private String flatMatrix;
	private String layerName;
	private int maxLevel;
	private int minLevel;
	private String onlineURL;
	private String offlineLocation;
	/**
	 * Starts at 0 and changes only through setZoomOffset.
	 */
	private int zoomOffset;
	/**
	 * True only when the layer is built by the constructor that takes points.
	 */
	private boolean displayType;
	private Properties props;

	/**
	 * Stays null unless the points constructor gets a non-empty array.
	 */
	private GeoPoint geoPoints[];

	/**
	 * Null until addTDTNotesInformation accepts this layer's crs.
	 */
	private LayerInfo tdtNotesLayerInfo;

	public LayerInfo(String layerName, String crs, int minLevel, int maxLevel,
			TileSourceType tileSourceType, String onlineURL,
			String offlineLocation, Properties props) {
		this.tdtNotesLayerInfo = null;
		this.layerName = "defautName";
		this.crs = "Geog2010(256)";
		this.flatMatrix = "Geog2010(256)";
		this.minLevel = 0;
		this.maxLevel = 21;
		this.tileSourceType = TileSourceType.zaltetia;
		this.onlineURL = "";
		this.offlineLocation = "";
		this.zoomOffset = 0;
		this.props = new Properties();
		this.displayType = false;
		// A blank name such as "  " keeps the default name.
		if (layerName != null && layerName.trim().length() > 0)
			this.layerName = layerName;
		if (crs != null && crs.trim().length() > 0)
			this.crs = crs;
		this.minLevel = minLevel;
		this.maxLevel = maxLevel;
		// Overwrites the earlier default, so layers built this way always have an empty
		// flatMatrix.
		this.flatMatrix = "";
		this.displayType = false;
		if (tileSourceType != null)
			this.tileSourceType = tileSourceType;
		if (onlineURL != null)
			this.onlineURL = onlineURL;
		if (offlineLocation != null)
			this.offlineLocation = offlineLocation;
		if (props != null)
			this.props = props;
	}

	/**
	 * The points array must not be null because its length is read; an empty array leaves
	 * getPoints returning null.
	 */
	public LayerInfo(String layerName, String crs, int minLevel, int maxLevel,
			TileSourceType tileSourceType, String onlineURL,
			String offlineLocation, GeoPoint[] points, Properties props) {
		this.tdtNotesLayerInfo = null;
		this.layerName = "defautName";
		this.crs = "Geog2010(256)";
		this.flatMatrix = "Geog2010(256)";
		this.minLevel = 0;
		this.maxLevel = 21;
		this.tileSourceType = TileSourceType.zaltetia;
		this.onlineURL = "";
		this.offlineLocation = "";
		this.zoomOffset = 0;
		this.props = new Properties();
		this.displayType = false;
		if (layerName != null && layerName.trim().length() > 0)
			this.layerName = layerName;
		if (crs != null && crs.trim().length() > 0)
			this.crs = crs;
		this.minLevel = minLevel;
		this.maxLevel = maxLevel;
		this.flatMatrix = "";
		// The only constructor that sets displayType to true.
		this.displayType = true;
		if (tileSourceType != null)
			this.tileSourceType = tileSourceType;
		if (onlineURL != null)
			this.onlineURL = onlineURL;
		if (offlineLocation != null)
			this.offlineLocation = offlineLocation;
		if (props != null)
			this.props = props;
		if (points.length > 0)
			geoPoints = points;
	}

	/**
	 * A null flatMatrix becomes an empty string rather than the default.
	 */
	public LayerInfo(String layerName, String crs, String flatMatrix,
			int minLevel, int maxLevel, TileSourceType tileSourceType,
			String onlineURL, String offlineLocation, Properties props) {
		this.tdtNotesLayerInfo = null;
		this.layerName = "defautName";
		this.crs = "Geog2010(256)";
		this.flatMatrix = "Geog2010(256)";
		this.minLevel = 0;
		this.maxLevel = 21;
		this.tileSourceType = TileSourceType.zaltetia;
		this.onlineURL = "";
		this.offlineLocation = "";
		this.zoomOffset = 0;
		this.props = new Properties();
		this.displayType = false;
		if (layerName != null && layerName.trim().length() > 0)
			this.layerName = layerName;
		if (crs != null && crs.trim().length() > 0)
			this.crs = crs;
		this.minLevel = minLevel;
		this.maxLevel = maxLevel;
		this.flatMatrix = flatMatrix == null ? "" : flatMatrix;
		this.displayType = false;
		if (tileSourceType != null)
			this.tileSourceType = tileSourceType;
		if (onlineURL != null)
			this.onlineURL = onlineURL;
		if (offlineLocation != null)
			this.offlineLocation = offlineLocation;
		if (props != null)
			this.props = props;
	}

	/**
	 * add tdt notes information
	 *
	 * @param layerName
	 * @param onlineURL
	 * @param offlineLocation
	 */
	public void addTDTNotesInformation(String layerName, String onlineURL,
			String offlineLocation) {
		// Only these two crs names, compared ignoring case, create the nested layer; for any other
		// crs the call does nothing. A second call replaces the earlier nested layer, which gets
		// fresh empty properties because null is passed.
		if (this.crs.equalsIgnoreCase("GeogTdt")
				|| this.crs.equalsIgnoreCase("GeogTdt(256)")) {
			this.tdtNotesLayerInfo = new LayerInfo(layerName, this.crs,
					this.minLevel, this.maxLevel, this.tileSourceType,
					onlineURL, offlineLocation, null);
		}
	}

	public String getCrs() {
		return crs;
	}

	public String getFlatMatrix() {
		return this.flatMatrix;
	}

	public String getLayerName() {
		return layerName;
	}

	public int getMaxLevel() {
		return maxLevel;
	}

	public int getMinLevel() {
		return minLevel;
	}

	public String getOfflineLocation() {
		return offlineLocation;
	}

	public int getOffsetLevel() {
		// Turns a negative minimum level into a positive offset, e.g. minLevel -2 gives 2, while
		// minLevel 3 gives 0.
		return this.minLevel < 0 ? -this.minLevel : 0;
	}

	public String getOnlineURL() {
		return onlineURL;
	}

	public GeoPoint[] getPoints() {
		// Returns the stored array itself, which may be null.
		return this.geoPoints;
	}

	public Properties getProps() {
		// Never null, because every constructor defaults it to an empty Properties.
		return props;
	}

	public LayerInfo getTDTNotesLayerInfo() {
		return this.tdtNotesLayerInfo;
	}

	public TileSourceType getTileSourceType() {
		return this.tileSourceType;
	}

	public int getZoomOffset() {
		return this.zoomOffset;
	}

	public boolean isDisplayType() {
		return this.displayType;
	}

	public void setZoomOffset(int zoomOffset) {
		this.zoomOffset = zoomOffset;
	}
}
