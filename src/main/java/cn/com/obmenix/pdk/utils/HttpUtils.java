package cn.com.obmenix.pdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GET. Never returns null: a request that fails before a status arrives gives a Result
 * with status code -1 and the exception's text as its message.
 */
public class HttpUtils {
    private static final int TIMEOUT = 15 * 1000;

    public static Result get(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            return new Result(code, connection.getResponseMessage(), in == null ? null : read(in));
        } catch (Exception e) {
            e.printStackTrace();
            return new Result(-1, e.toString(), null);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    public static class Result {
        private final int statusCode;
        private final String statusMessage;
        private final String content;

        Result(int statusCode, String statusMessage, String content) {
            this.statusCode = statusCode;
            this.statusMessage = statusMessage;
            this.content = content;
        }

        /**
         * True for HTTP 200.
         */
        public boolean isOK() {
            return statusCode == HttpURLConnection.HTTP_OK;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public String getStatusMessage() {
            return statusMessage;
        }

        public String getContent() {
            return content;
        }
    }
}
