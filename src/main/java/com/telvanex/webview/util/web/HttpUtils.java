package com.telvanex.webview.util.web;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

/**
 * 带附件的表单提交（multipart/form-data）
 */
public class HttpUtils {
    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";
    private static final int TIMEOUT = 30000;

    /**
     * POST参数和文件，返回响应正文（UTF-8）；响应码不是2xx时抛出IOException
     */
    public static String post(String url, Map<String, String> headers, Map<String, String> params, List<File> files)
            throws IOException {
        String boundary = UUID.randomUUID().toString();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            OutputStream out = conn.getOutputStream();
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    out.write((TWO_HYPHENS + boundary + LINE_END
                            + "Content-Disposition: form-data; name=\"" + param.getKey() + "\"" + LINE_END
                            + "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END
                            + param.getValue() + LINE_END).getBytes(StandardCharsets.UTF_8));
                }
            }
            if (files != null) {
                for (File file : files) {
                    String contentType = URLConnection.guessContentTypeFromName(file.getName());
                    out.write((TWO_HYPHENS + boundary + LINE_END
                            + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END
                            + "Content-Type: " + (contentType == null ? "application/octet-stream" : contentType)
                            + LINE_END + LINE_END).getBytes(StandardCharsets.UTF_8));
                    copy(new FileInputStream(file), out);
                    out.write(LINE_END.getBytes(StandardCharsets.UTF_8));
                }
            }
            out.write((TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END).getBytes(StandardCharsets.UTF_8));
            out.flush();
            out.close();

            int code = conn.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " " + conn.getResponseMessage() + ": " + url);
            }
            InputStream in = conn.getInputStream();
            if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
                in = new GZIPInputStream(in);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            copy(in, body);
            return new String(body.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            conn.disconnect();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
        }
    }
}
