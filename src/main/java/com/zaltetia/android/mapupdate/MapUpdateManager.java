package com.zaltetia.android.mapupdate;

import android.content.Context;
import android.os.Handler;

import com.zaltetia.android.maps.cache.TileDownloader;
import com.zaltetia.android.maps.cache.TileStore;
import com.zaltetia.android.maps.map.crs.IMapCRS;
import com.zaltetia.android.maps.map.tile.MapPoint;
import com.zaltetia.android.maps.map.tile.TileCoords;
import com.zaltetia.android.maps.unit.LayerInfo;
import com.zaltetia.android.maps.unit.Ut;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * <p style="font-weight:bold;">MapUpdateManager</p>
 * <p style="font-style:italic;color:red;">地图更新管理类
 */
public class MapUpdateManager {
	/**
	 * The layer this manager updates, set by the constructor.
	 */
	private LayerInfo layerInfo;
	List<TileCoords> pendingTiles;
	private String baseUrl;
	private Context context;
	String latestVersion;
	String mapPath;// 地图文件夹的名称
	MapUpdateListener listener;
	private ExecutorService executor;// 线程池对象
	private final Handler handler = new UpdateHandler(this);

	private TileDownloader downloader;
	com.zaltetia.android.maps.unit.ResourceLoader resourceLoader;
	TileStore mapStore;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            Activity上下文对象
	 * @param layerInfo
	 *            当前要更新的地图信息
	 * @param baseURL
	 *            请求更新的ＵＲＬ
	 * @throws MapUpdateException
	 *             构造参数不能为null或者""
	 */
	public MapUpdateManager(Context context, LayerInfo layerInfo, String baseURL)
			throws MapUpdateException {
		if (context == null) {
			throw new MapUpdateException("传入参数不合法，不允许传入null或者值为空的参数！");
		}
		if (layerInfo == null) {
			throw new MapUpdateException("传入参数不合法，不允许传入null或者值为空的参数！");
		}
		if (baseURL == null || baseURL.equals("")) {
			throw new MapUpdateException("传入参数不合法，不允许传入null或者值为空的参数！");
		}

		// Must be set before extractPath, which reads the layer's online URL.
		this.layerInfo = layerInfo;
		// 地图标识
		mapPath = extractPath(layerInfo.getOnlineURL());

		// Five threads run both the version query and every tile task. Nothing shuts the pool
		// down, so a thread ends after a second without work.
		ThreadPoolExecutor pool = new ThreadPoolExecutor(5, 5, 1L, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>());
		pool.allowCoreThreadTimeOut(true);
		executor = pool;
		baseUrl = baseURL;
		this.context = context;
		resourceLoader = new com.zaltetia.android.maps.unit.ResourceLoader(
				this.context);

	}

	/**
	 * What follows the last '/', e.g. ".../tiles/road" gives "road"; a URL without '/' gives all of it.
	 */
	private final String extractPath(String url) {
		String onlineUrl = layerInfo.getOnlineURL();
		int i = onlineUrl.lastIndexOf("/");
		return onlineUrl.substring(i + 1);
	}

	/**
	 * Adds a missing trailing '/' to baseUrl, as isUpdateVersion does. The three %d placeholders
	 * stay open for column, row and zoom.
	 */
	private final String buildTileUrl(String p) {
		// 更新瓦片URL
		String s = baseUrl + (baseUrl.endsWith("/") ? "" : "/") + "Maps/" + p
				+ "/EzMap?Service=getImage&Type=RGB&Col=%d&Row=%d&Zoom=%d&V="
				+ "0.3";
		return s;
	}

	/**
	 * 请求更新信息
	 * 
	 * @param curVersion
	 *            当前地图版本
	 */
	public void isUpdateVersion(int curVersion) {
		StringBuilder stringBuilder = new StringBuilder(baseUrl);
		// Adds a missing trailing '/' so "Maps/" is not glued onto the host or path.
		if (!baseUrl.endsWith("/")) {
			stringBuilder.append("/");
		}
		stringBuilder.append("Maps/").append(mapPath);
		stringBuilder
				.append("/EzMap?Service=getVersionMetadata&Version=");
		stringBuilder.append(curVersion).append("&Merge=false");
		// Runs on the pool; the result comes back through handler tagged 1000.
		executor.execute(new VersionQueryTask(handler, 1000, stringBuilder
				.toString(), mapPath));

	}

	/**
	 * 设置请求结果监听的回调接口
	 * 
	 * @param listener
	 */
	public void setMapUpdateListener(MapUpdateListener listener) {
		// 空指针判断
		if (listener != null) {
			// A null listener is ignored and the earlier one is kept.
			this.listener = listener;
		}

	}

	/**
	 * 设置请求URL地址
	 * 
	 * @param URL
	 *            请求地址
	 */
	public void setURLAdress(String URL) {
		if (URL != null && !URL.equals("")) {
			baseUrl = URL;
		}
	}

	/**
	 * 更新地图
	 * 
	 * @param list
	 *            需要更新的地图版本列表
	 */
	public void updateMap(List<UpdateInfoEntity> list) {
		if (list != null) {
			// Each call replaces the list, but tasks queued by earlier calls keep running.
			pendingTiles = new ArrayList<TileCoords>();
			File mapFile = Ut.getMapsFile(
					layerInfo.getOfflineLocation(),
					layerInfo.getLayerName());
			IMapCRS iMapCRS = Ut.parseCRS(layerInfo.getCrs(), "");
			downloader = new TileDownloader(context, layerInfo,
					buildTileUrl(mapPath));
			mapStore = new TileStore();
			mapStore.init(mapFile, layerInfo.getMinLevel(),
					layerInfo.getMaxLevel());
			// Versions are numbers (isUpdateVersion sends one): "10" is newer than "9".
			latestVersion = "";
			for (UpdateInfoEntity entity : list) {
				if (latestVersion.equals("") || Long.parseLong(latestVersion) < Long.parseLong(entity.versionName)) {
					latestVersion = entity.versionName;
				}
				// Each entity needs non-null regions, and each region a non-empty zooms string, or
				// the loops throw.
				for (UpdateRegionEntity region : entity.getRegions()) {
					double[] bounder = region.getBounder();
					for (int zoom : region.getZomms()) {
						TileCoords tLeft = iMapCRS
								.toTileCoords(new MapPoint(
										bounder[0], bounder[1], zoom));
						TileCoords bRight = iMapCRS
								.toTileCoords(new MapPoint(
										bounder[2], bounder[3], zoom));
						// Corner order in tile space depends on the CRS axes, so min/max fixes the
						// range either way.
						int minCol = Math.min(tLeft.getCol(), bRight.getCol());
						int maxCol = Math.max(tLeft.getCol(), bRight.getCol());
						int minRow = Math.min(tLeft.getRow(), bRight.getRow());
						int maxRow = Math.max(tLeft.getRow(), bRight.getRow());
						// Bounds are inclusive: columns 4..6 and rows 2..3 queue six tasks for
						// that zoom.
						for (int row = minRow; row <= maxRow; row++) {
							for (int col = minCol; col <= maxCol; col++) {
								TileCoords newtile = new TileCoords(row,
										col, zoom);
								pendingTiles.add(newtile);
								executor.execute(new TileUpdateTask(
										downloader, mapStore, newtile, handler));
							}
						}
					}
				}
			}

		}
	}

}
