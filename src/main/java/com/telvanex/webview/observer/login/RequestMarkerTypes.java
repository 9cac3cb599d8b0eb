/*
 * Loads the marker types shown on the map and their icons when notified. It fetches definitions
 * newer than a stored timestamp, and on success writes each icon as a png into the marker icon
 * dir. It also caches each icon as a bitmap scaled by 3.0 and rebuilds the readable and writeable
 * type lists on the application object. Those lists are persisted to SharedPreferences, followed
 * by the server's lastUpdate. Every error reply, including a 304, and every exception while
 * handling a reply falls back to initMarkerTypesByLocal, which rebuilds the same state from the
 * files and preferences saved by an earlier successful run.
 */
package com.telvanex.webview.observer.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvanex.webview.JcApplication;
import com.telvanex.webview.map.MarkerType;
import com.telvanex.webview.util.ImageUtil;
import com.telvanex.webview.util.SecurityUtil;
import com.telvanex.webview.util.web.JcRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 请求在地图上marker的种类信息
 * 
 */
public class RequestMarkerTypes implements Observer {
	private static final String TAG = "requestMarkerTypes";

	private JcApplication jcApplication;
	private Context context;

	public RequestMarkerTypes(Context context) {
		this.context = context;
		// The context's application context must be a JcApplication, or the cast throws.
		this.jcApplication = (JcApplication) context.getApplicationContext();
	}

	/**
	 * 判断文件是否位于指定目录之内
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		// Canonical paths resolve ".." and links, so the prefix test compares real locations.
		String base = dir.getCanonicalPath();
		// The trailing separator keeps a sibling from passing: with dir "/a/icons", the path
		// "/a/icons2/x.png" does not start with "/a/icons/".
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * 从本地文件系统中获取marker类型数据
	 */
	private void initMarkerTypesByLocal() {
		Log.i(TAG, "initMarkerTypesByLocal");
		SharedPreferences sharedPreferences = jcApplication
				.getSharedPreferences();
		if (jcApplication.getMarkerIconDir().exists()) {
			File[] icons = jcApplication.getMarkerIconDir().listFiles();
			// Icons are keyed by type, the file name without ".png" (as those from the server),
			// and scaled by 3.0 like them.
			for (File icon : icons) {
				Bitmap resizeBitmap = ImageUtil.resizeImage(
						ImageUtil.readImageFile(icon.getAbsolutePath(), null,
								null), 3.0);
				// "pole.png" becomes key "pole"; the regex strips ".png" only at the end of the
				// name.
				jcApplication.getMarkerIconMap().put(icon.getName().replaceFirst("\\.png$", ""),
						resizeBitmap);
			}
		}
		// 将可读marker类型json文本转换为对象
		String readableJsonStr = sharedPreferences.getString(
				"readable_marker_types", "");
		// With nothing saved, the current lists are left as they are.
		if (!readableJsonStr.isEmpty()) {
			List<MarkerType> markerTypes = new Gson().fromJson(
					readableJsonStr, new TypeToken<List<MarkerType>>() {
					}.getType());
			jcApplication.setReadableTypeList(markerTypes);
		}
		// 将可写marker类型json文本转换为对象
		String writeableJsonStr = sharedPreferences.getString(
				"writeable_marker_types", "");
		if (!writeableJsonStr.isEmpty()) {
			List<MarkerType> markerTypes = new Gson().fromJson(
					writeableJsonStr, new TypeToken<List<MarkerType>>() {
					}.getType());
			jcApplication.setWriteableTypeList(markerTypes);
		}
	}

	@Override
	public void update(Observable observable, Object data) {

		Log.i(TAG, "开始获取坐标类型数据...");

		SharedPreferences sharedPreferences = jcApplication
				.getSharedPreferences();
		// 获取本地sharedPreferences中的时间戳
		String localTimestamp = sharedPreferences.getString("timestamp",
				"20160308000000");
		// 构建请求数据
		String url = SecurityUtil.getUrlProtocolPrefix()
				+ sharedPreferences.getString("host", "")
				+ "/api/map/getOverlayDefine";
		Map<String, String> params = new HashMap<String, String>();
		// The server compares this with its own data; the error listener treats a 304 reply as no
		// change.
		params.put("time", localTimestamp);

		// 构建请求
		JcRequest request = new JcRequest(params, url,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Volley leaves networkResponse null when no HTTP reply arrived, such as
						// on a timeout, so those cases are logged as failures.
						if (error.networkResponse != null
								&& error.networkResponse.statusCode == 304) {
							Log.i(TAG,
									"坐标类型数据无需更新,将从本地读取...");
						} else {
							Log.e(TAG, "获取坐标类型数据失败：" + error.getMessage());
						}
						// 本地读取
						initMarkerTypesByLocal();
					}

				}, new Response.Listener<String>() {
					@Override
					public void onResponse(final String response) {
						Log.i(TAG, "response:" + response);
						try {
							// Every exception thrown in this block, including the two thrown on
							// purpose below, ends in the catch and the local fallback.
							JSONObject rootObject = new JSONObject(response);
							// JSON解析正常
							// 判断是否存在resultCode
							if (!rootObject.has("resultCode")) {
								throw new Exception("返回的JSON字符串中无resultCode");
							}
							// resultCode为0时正常，否则查看message
							if (rootObject.getInt("resultCode") != 0) {
								String message = rootObject
										.getString("message");
								throw new Exception(message);
							}
							// 将最新的时间戳记录到本地
							JSONObject data = rootObject.optJSONObject("data");
							// optJSONObject returns null when "data" is absent; the call on it
							// then throws, which also lands in the catch.
							String lastUpdate = data.getString("lastUpdate");

							// 解析marker type定义
							JSONArray overlayDefine = data
									.getJSONArray("overlayDefine");

							List<MarkerType> markerTypes = new Gson().fromJson(
									overlayDefine.toString(),
									new TypeToken<List<MarkerType>>() {
									}.getType());

							// 清理之前的marker类型数据
							jcApplication.getReadableTypeList().clear();
							// The lists are emptied before refilling, so an exception mid-loop
							// leaves them partial until the fallback reloads the saved ones.
							jcApplication.getWriteableTypeList().clear();

							for (MarkerType markerType : markerTypes) {
								// 将图标buffer转存到本地文件中
								if (markerType.getIcon() != null) {
									// Flag 0 is Base64.DEFAULT.
									byte[] iconBytes = Base64.decode(
											markerType.getIcon(), 0);
									// The file name is the type plus ".png", the same form the
									// local loader strips back off.
									File icon = new File(
											jcApplication.getMarkerIconDir(),
											markerType.getType() + ".png");
									// A type such as "../x" resolves outside the icon dir; the
									// exception aborts the whole reply and triggers the local
									// fallback.
									if (!isInsideDir(jcApplication.getMarkerIconDir(), icon)) {
										throw new IOException("marker type 不是合法的文件名："
												+ markerType.getType());
									}
									// FileOutputStream truncates an existing file, so icons from
									// earlier runs are overwritten.
									icon.createNewFile();
									FileOutputStream outputStream = new FileOutputStream(
											icon);
									// The finally block closes the stream even when the write
									// fails.
									try {
										outputStream.write(iconBytes);
									} finally {
										outputStream.close();
									}

									// 将图标数据转换为bitmap对象缓存到内存
									Bitmap bitmap = ImageUtil.bytesToBitmap(
											iconBytes, 3.0);
									// Keyed by type, matching the keys that the local loader
									// builds from file names.
									jcApplication.getMarkerIconMap().put(
											markerType.getType(), bitmap);
								}

								// sharedPreferences中不缓存图标数据
								markerType.setIcon(null);
								// A type can be both readable and writeable, and is then added to
								// both lists.
								if (markerType.getReadable()) {
									jcApplication.getReadableTypeList().add(
											markerType);
								}
								if (markerType.getWriteable()) {
									jcApplication.getWriteableTypeList().add(
											markerType);
								}
							}
							// 将marker类型报存到sharedPreferences中
							// 保存可读marker类型
							String jsonStr1 = new Gson()
									.toJson(jcApplication
											.getReadableTypeList());
							// 保存可写marker类型
							String jsonStr2 = new Gson()
									.toJson(jcApplication
											.getWriteableTypeList());
							// The timestamp is saved in the same commit as the lists, so the next
							// request asks only for changes after this set.
							sharedPreferences.edit()
									.putString("readable_marker_types", jsonStr1)
									.putString("writeable_marker_types", jsonStr2)
									.putString("timestamp", lastUpdate)
									.commit();

							Log.i(TAG, "获取marker类型数据完成");
						} catch (Exception e) {
							Log.e(TAG, "error:" + e.getMessage());
							// 本地读取
							initMarkerTypesByLocal();
						}
					}
				});

		// The tag lets callers cancel this request with any others that share it.
		request.setTag("volley");
		jcApplication.getRequestQueue().add(request);
	}
}
