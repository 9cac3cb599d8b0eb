package com.zaltetia.android.mapupdate;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import com.zaltetia.android.maps.unit.Ut;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Asks the map server for the versions newer than the current one. The answer is a JSON array of
 * {versionName, versionDescription, regions: [{bounds: "x1,y1,x2,y2", zooms: "z,z,..."}]}; it is
 * sent to the handler as {@code what} with a List of UpdateInfoEntity, or as
 * UpdateHandler.MSG_ERROR with the reason.
 */
class VersionQueryTask implements Runnable {
	private final Handler handler;
	private final int what;
	private final String url;
	private final String mapPath;

	VersionQueryTask(Handler handler, int what, String url, String mapPath) {
		this.handler = handler;
		this.what = what;
		this.url = url;
		this.mapPath = mapPath;
	}

	@Override
	public void run() {
		try {
			UpdateInfoEntity[] versions = new Gson().fromJson(new String(Ut.httpGet(url), "UTF-8"),
					UpdateInfoEntity[].class);
			handler.sendMessage(Message.obtain(handler, what, versions == null
					? new ArrayList<UpdateInfoEntity>()
					: new ArrayList<UpdateInfoEntity>(Arrays.asList(versions))));
		} catch (IOException | JsonParseException e) {
			handler.sendMessage(Message.obtain(handler, UpdateHandler.MSG_ERROR,
					"地图" + mapPath + "版本查询失败: " + e.getMessage()));
		}
	}
}
