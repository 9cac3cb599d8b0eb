package com.zaltetia.android.mapupdate;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zaltetia.android.maps.map.tile.TileCoords;

import java.util.List;

/**
 * Hands the update tasks' results to the manager's listener on the main thread: 1000 the version
 * list, then one message per tile; when no tile is pending any more, onUpdateMap(true only if
 * every tile was stored, latest version). Errors go to onException.
 */
class UpdateHandler extends Handler {
	static final int MSG_VERSIONS = 1000;
	static final int MSG_TILE_DONE = 1001;
	static final int MSG_TILE_FAILED = 1002;
	static final int MSG_ERROR = 1003;
	static final String KEY_REASON = "reason";

	private final MapUpdateManager manager;
	private int failedTiles;

	UpdateHandler(MapUpdateManager manager) {
		super(Looper.getMainLooper());
		this.manager = manager;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
		MapUpdateListener listener = manager.listener;
		switch (msg.what) {
			case MSG_VERSIONS:
				List<UpdateInfoEntity> list = (List<UpdateInfoEntity>) msg.obj;
				if (listener != null)
					listener.onIsUpdateVersion(!list.isEmpty(), list);
				break;
			case MSG_TILE_FAILED:
				failedTiles++;
				if (listener != null)
					listener.onException(msg.getData().getString(KEY_REASON));
				// fall through: the tile is no longer pending
			case MSG_TILE_DONE:
				List<TileCoords> pending = manager.pendingTiles;
				if (pending != null && pending.remove(msg.obj) && pending.isEmpty()) {
					boolean complete = failedTiles == 0;
					failedTiles = 0;
					if (listener != null)
						listener.onUpdateMap(complete, manager.latestVersion);
				}
				break;
			case MSG_ERROR:
				if (listener != null)
					listener.onException((String) msg.obj);
				break;
		}
	}
}
