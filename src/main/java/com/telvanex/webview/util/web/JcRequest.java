/*
 * Volley string request that chooses GET or POST from whether form parameters were given, attaches
 * cookie and gzip headers on each send, and decodes the body itself. Volley calls getHeaders and
 * getParams while sending, parseNetworkResponse on a worker thread to turn bytes into text, and
 * deliverResponse to hand that text to the listener.
 */
package com.telvanex.webview.util.web;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

//volley post请求需要实现的自定义request
public class JcRequest extends Request<String> {
    private Response.Listener<String> mListener;
    private Map<String, String> mMap;
    private static final String PROTOCOL_CHARSET = "utf-8";

    private String cookie;

    public JcRequest(Map<String, String> params, String url, Response.ErrorListener errorListener,
                     Response.Listener<String> listener) {
        // Method 0 is GET and 1 is POST in Volley, so a null or empty map makes a GET; a null map
        // is replaced by an empty one so getParams never returns null.
        super(params == null || params.isEmpty() ? 0 : 1, url, errorListener);
        mListener = listener;
        mMap = params == null ? new HashMap<String, String>() : params;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = getRealString(response.data);
            return Response.success(jsonString,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (IOException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(String response) {
        mListener.onResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Charset", PROTOCOL_CHARSET);
        headers.put("accept-encoding", "gzip");
        // Both values are read from CookieManager through CookieUtil.getSid() each time the
        // headers are built.
        headers.put("Cookie", "JSESSIONID=" + CookieUtil.getSid() + "; sid=" + CookieUtil.getSid());

        return headers;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return mMap;
    }

    /**
     * An empty body returns "" at once, which also keeps data[0] in range below; lines are joined
     * without their line breaks.
     */
    private String getRealString(byte[] data) throws IOException {
        if (data.length == 0) {
            return "";
        }
        // 服务器端返回的数据可能是GZIP压缩过的，对其解压
        StringBuilder sb = new StringBuilder();
        boolean gZip = false;
        byte[] h = new byte[2];
        h[0] = (data)[0];
        h[1] = data.length > 1 ? data[1] : 0;
        // Example: a gzip body starts 0x1f 0x8b, so getShort gives 0x1f00 | 0x8b = 8075 and the
        // body is unzipped; any other first two bytes are read as plain text, and a one-byte body
        // pads the second byte with 0.
        int head = getShort(h);
        // 0x1f8b 为GZIP文件头
        if (head == 8075) {
            gZip = true;
        }
        ByteArrayInputStream bis = new ByteArrayInputStream(data);
        InputStream in = bis;
        if (gZip) {
            in = new GZIPInputStream(bis);
        }
        BufferedReader r = new BufferedReader(new InputStreamReader(in), 1000);
        for (String line = r.readLine(); line != null; line = r.readLine()) {
            sb.append(line);
        }
        in.close();
        return sb.toString();
    }

    private int getShort(final byte[] data) {
        return ((data[0] << 8) | data[1] & 0xFF);
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }
}
