package com.fenvatia.android.bcr.other;

import android.content.Context;

import com.telvanex.webview.R;

import java.io.UnsupportedEncodingException;

/**
 * Client of the usage-statistics server (its address is the string setting bcr_stats_url).
 */
public class SrvOperate {

	/** Posts one batch of actions ("<m>...</m>"); true when the server took it. */
	public static boolean uploadActions(Context context, String xml) {
		try {
			return HttpRequests.post(context.getString(R.string.bcr_stats_url),
					"text/xml; charset=UTF-8", xml.getBytes("UTF-8")) != null;
		} catch (UnsupportedEncodingException e) {
			return false;
		}
	}
}
