package com.fenvatia.android.bcr.other;

import android.content.Context;

import com.telvanex.webview.R;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Client of the recognition upload server (its address is the string setting bcr_upload_url).
 */
public class HttpUtils {

	/**
	 * Posts a card image with its type and recognised text; true when the server took it.
	 */
	public static boolean uploadData(Context context, String imagePath, int type, String text) {
		try {
			String url = context.getString(R.string.bcr_upload_url) + "?type=" + type + "&text="
					+ URLEncoder.encode(text == null ? "" : text, "UTF-8") + "&name="
					+ URLEncoder.encode(new File(imagePath).getName(), "UTF-8");
			byte[] image = FileUtil.getBytesFromFile(new File(imagePath));
			return HttpRequests.post(url, "image/jpeg", image) != null;
		} catch (UnsupportedEncodingException e) {
			return false;
		} catch (IOException e) {
			return false;
		}
	}
}
