package cn.com.obmenix.pdk;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

/**
 * 通过Uri方式启动“应用商店”客户端机制
 */
public class PstoreUriUtils {
    private static final String TAG = PstoreUriUtils.class.getSimpleName();

    public static enum Scheme {
        PSTORE("pstore", "pstore", "");

        private String value;
        private String desc;
        private String descCN;

        private Scheme(String value, String desc, String descCN) {
            this.value = value;
            this.desc = desc;
            this.descCN = descCN;
        }

        public String getValue() {
            return value;
        }

        public String getDesc() {
            return desc;
        }

        public String getDescCN() {
            return descCN;
        }
    }

    public static enum Host {
        MYAPPS("myapps", "my apps", "我的应用"),
        MYAPPS_REMOTE("myapps-remote", "my apps remote", "我的应用-服务器"),
        SHOP("shop", "shop", "应用商店");

        private String value;
        private String desc;
        private String descCN;

        private Host(String value, String desc, String descCN) {
            this.value = value;
            this.desc = desc;
            this.descCN = descCN;
        }

        public String getValue() {
            return value;
        }

        public String getDesc() {
            return desc;
        }

        public String getDescCN() {
            return descCN;
        }
    }

    public static enum Param {
        FROM("from", "package name", "包名");

        private String value;
        private String desc;
        private String descCN;

        private Param(String value, String desc, String descCN) {
            this.value = value;
            this.desc = desc;
            this.descCN = descCN;
        }

        public String getValue() {
            return value;
        }

        public String getDesc() {
            return desc;
        }

        public String getDescCN() {
            return descCN;
        }
    }

    /**
     * The "from" value is the calling app's own package name, so the store can tell which app
     * opened it.
     */
    public static Uri generateMyAppsUri(Context context) {
        String uriStr = generateUri(Scheme.PSTORE.value,
                Host.MYAPPS.value,
                new String[]{Param.FROM.value, context.getPackageName()});
        return Uri.parse(uriStr);
    }

    /**
     * Each varargs element is one key/value pair; only its first two entries are used, and keys
     * and values are appended as given, with no URI encoding.
     */
    public static String generateUri(String scheme, String host, String[]... param) {
        // A null or empty scheme or host throws a RuntimeException rather than returning a partial
        // URI.
        if ((scheme != null && scheme.length() != 0)
                && (host != null && host.length() != 0)) {
            String s = "%1$s://%2$s";
            String uriStr = String.format(s, scheme, host);
            Log.i(TAG, "generateUri: > " + uriStr);
            if (param != null && param.length > 0) {
                StringBuilder params = new StringBuilder("?");
                for (String[] temp : param) {
                    // Pairs with fewer than two entries are skipped silently.
                    if (temp.length >= 2) {
                        params.append(temp[0]);
                        params.append("=");
                        params.append(temp[1]);
                        params.append("&");
                    }
                }
                uriStr += params.substring(0, params.lastIndexOf("&"));
            }
            Log.i(TAG, "generateUri: >> " + uriStr);
            return uriStr;
        } else {
            throw new RuntimeException("Illegal parameters: scheme = " + scheme + ", host = " + host);
        }
    }

}
