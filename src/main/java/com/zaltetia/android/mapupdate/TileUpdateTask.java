package com.zaltetia.android.mapupdate;

import android.os.Handler;
import android.os.Message;

import com.zaltetia.android.maps.cache.TileDownloader;
import com.zaltetia.android.maps.cache.TileStore;
import com.zaltetia.android.maps.map.tile.TileCoords;

import java.io.IOException;

/**
 * Downloads one tile into the offline store, then tells the handler: MSG_TILE_DONE or
 * MSG_TILE_FAILED (arg: the reason), with the tile as obj.
 */
class TileUpdateTask implements Runnable {
	private final TileDownloader downloader;
	private final TileStore store;
	private final TileCoords tile;
	private final Handler handler;

	TileUpdateTask(TileDownloader downloader, TileStore store, TileCoords tile, Handler handler) {
		this.downloader = downloader;
		this.store = store;
		this.tile = tile;
		this.handler = handler;
	}

	@Override
	public void run() {
		Message msg;
		try {
			store.put(tile, downloader.download(tile));
			msg = Message.obtain(handler, UpdateHandler.MSG_TILE_DONE, tile);
		} catch (IOException e) {
			msg = Message.obtain(handler, UpdateHandler.MSG_TILE_FAILED, tile);
			msg.getData().putString(UpdateHandler.KEY_REASON, "瓦片更新失败: " + e.getMessage());
		}
		handler.sendMessage(msg);
	}
}
