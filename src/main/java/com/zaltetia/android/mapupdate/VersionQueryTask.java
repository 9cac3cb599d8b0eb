package com.zaltetia.android.mapupdate;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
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
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			try {
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + conn.getResponseCode());
				}
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				in.close();
				UpdateInfoEntity[] versions = new Gson().fromJson(out.toString("UTF-8"),
						UpdateInfoEntity[].class);
				handler.sendMessage(Message.obtain(handler, what, versions == null
						? new ArrayList<UpdateInfoEntity>()
						: new ArrayList<UpdateInfoEntity>(Arrays.asList(versions))));
			} finally {
				conn.disconnect();
			}
		} catch (IOException | JsonParseException e) {
			handler.sendMessage(Message.obtain(handler, UpdateHandler.MSG_ERROR,
					"地图" + mapPath + "版本查询失败: " + e.getMessage()));
		}
	}
}
