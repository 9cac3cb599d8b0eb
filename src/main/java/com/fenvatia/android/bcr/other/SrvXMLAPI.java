package com.fenvatia.android.bcr.other;

import android.app.Activity;

import com.telvanex.webview.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Client of the card-sharing mail server (its address is the string setting bcr_share_mail_url):
 * asks it to mail my card (vCard text) to the recipient. Runs off the calling thread.
 */
public class SrvXMLAPI {

	public static void doUpload(Activity activity, String to, String subject, String vcard,
			String recvName, String myName, String myCompany, String myTitle) {
		final String url = activity.getString(R.string.bcr_share_mail_url);
		final Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("to", to);
		params.put("subject", subject);
		params.put("vcard", vcard);
		params.put("recvName", recvName);
		params.put("myName", myName);
		params.put("myCompany", myCompany);
		params.put("myTitle", myTitle);
		new Thread() {
			@Override
			public void run() {
				HttpRequests.doPost(url, params);
			}
		}.start();
	}
}
