package com.fenvatia.android.bcr.other;

import com.fenvatia.android.bcr.base.Debug;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Plain HTTP posts of the card reader's server clients.
 */
public class HttpRequests {

	/**
	 * Posts the parameters (may be null) form-encoded and returns the response body, or "" when
	 * the server cannot be reached or answers with an error.
	 */
	public static String doPost(String url, Map<String, String> params) {
		byte[] body = null;
		try {
			body = formEncode(params).getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		byte[] resp = post(url, "application/x-www-form-urlencoded; charset=UTF-8", body);
		if (resp == null) {
			return "";
		}
		try {
			return new String(resp, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	static String formEncode(Map<String, String> params) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
		}
		return sb.toString();
	}

	/**
	 * Posts the body; returns the response body of a 2xx answer, else null.
	 */
	static byte[] post(String url, String contentType, byte[] body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", contentType);
			OutputStream os = conn.getOutputStream();
			if (body != null) {
				os.write(body);
			}
			os.close();
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			is.close();
			return bos.toByteArray();
		} catch (IOException e) {
			Debug.e("HttpRequests", e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
