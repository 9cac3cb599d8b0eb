/*
 * Keeps the current user and the base connection settings in static fields shared by the whole
 * app. cacheCurUser fills the shared UserInfo from the pdk user-info map, from the launch Intent's
 * extras, or from both, depending on the mode constant. cacheBaseConfig chooses the protocol
 * prefix and host from resources or SharedPreferences, builds the white list and writes all of
 * them back. The getters read these fields, and getWhiteList returns null until cacheBaseConfig
 * has run.
 */
package com.telvanex.webview.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.telvanex.webview.R;
import com.telvanex.webview.entity.UserInfo;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 安全配置工具类（主要是缓存警员信息）
 */
public class SecurityUtil {

    /**
     * Mode values for cacheCurUser's of_pstore; any other value reaches the default branch and
     * leaves userInfo unchanged.
     */
    public static final int PSTORE_WZ = 1;
    public static final int PSTORE_ST = 2;
    public static final int PSTORE_NB = 3;
    // 用户信息
    private static UserInfo userInfo = new UserInfo();
    // host
    private static String host = "";
    // url协议前缀
    private static String urlProtocolPrefix = "";
    // 白名单
    private static Set<String> whiteList;

    public static void cacheCurUser(Context context, Intent intent, int of_pstore) {
        // Fetched before the switch for every mode, including PSTORE_NB, which never reads it; it
        // may be null, so the branches that use it check first.
        Map<String, String> PstoreinUserinfo = cn.com.obmenix.pdk.UserInfo
                .getUserInfo(context);
        switch (of_pstore){
            case PSTORE_ST:
                if (PstoreinUserinfo != null) {
                    String gmsfhm = PstoreinUserinfo.get("extra_1"); // 公民身份号码
                    String szbm = PstoreinUserinfo.get("dept_id"); // 所在部门
                    szbm = Services.TruncateTailZero(szbm); // 截取字符串去除尾部0值“0000”
                    // Keeps at most the first four characters of the trimmed value, so "123456"
                    // becomes "1234".
                    if (szbm.length() > 4) {
                        szbm = szbm.substring(0, 4); // 截取前四位有效值
                    }
                    userInfo.setSzbm(szbm);
                    userInfo.setSfzh(gmsfhm);
                }
                Log.i("stPstore", "cacheCurUser: " + userInfo.toString());
                break;
            case PSTORE_NB:
                // This mode reads only Intent extras, so szbm keeps whatever value was cached
                // earlier.
                if (intent.hasExtra("SFZH")) {
                    String sfzh = intent.getStringExtra("SFZH"); // 身份证号
                    userInfo.setSfzh(sfzh);
                    Log.i("温州警务通", "传入的身份证号：" + sfzh);
                }
                if (intent.hasExtra("POLICE_STORE")) {
                    String jh = intent.getStringExtra("POLICE_STORE");
                    userInfo.setJh(jh);
                }
                break;
            // The steps run in order and later ones overwrite sfzh: _gmsfhm, then SFZH, then the
            // map's extra_1 whenever the map is non-null, even if extra_1 is null.
            case PSTORE_WZ:
                // 缓存警员信息：身份证号码
                if (intent.hasExtra("_gmsfhm")) {
                    String gmsfhm = intent.getStringExtra("_gmsfhm");
                    userInfo.setSfzh(gmsfhm);
                    Log.i("温州警务通", "传入的身份证号：" + gmsfhm);
                }
                if (intent.hasExtra("SFZH")) {
                    String sfzh = intent.getStringExtra("SFZH"); // 身份证号
                    userInfo.setSfzh(sfzh);
                    Log.i("温州警务通", "传入的身份证号：" + sfzh);
                }
                if (intent.hasExtra("POLICE_STORE")) {
                    String jh = intent.getStringExtra("POLICE_STORE");
                    userInfo.setJh(jh);
                }
                if (PstoreinUserinfo != null) {
                    String gmsfhm = PstoreinUserinfo.get("extra_1"); // 公民身份号码
                    String szbm = PstoreinUserinfo.get("dept_id"); // 所在部门
                    szbm = Services.TruncateTailZero(szbm); // 截取字符串去除尾部0值“0000”
                    if (szbm.length() > 4) {
                        szbm = szbm.substring(0, 4); // 截取前四位有效值
                    }
                    userInfo.setSzbm(szbm);
                    userInfo.setSfzh(gmsfhm);
                }
                Log.i("温州警务通", "cacheCurUser: " + userInfo.toString());
                break;
            default:
                break;
        }
    }
    /**
     * 缓存基础配置
     */
    public static void cacheBaseConfig(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);

        // When the ssl resource flag is true, the prefix and host always come from resources and
        // any stored values are ignored.
        if (context.getResources().getBoolean(R.bool.ssl)) {
            urlProtocolPrefix = "https://";
            host = context.getString(R.string.app_host_ssl);
        } else {
            // Defaults to true, so the first launch uses the resource host over plain http.
            boolean initializeFirstTime = sharedPreferences.getBoolean("initialize_first_time", true);

            if (initializeFirstTime) {
                urlProtocolPrefix = "http://";
                host = context.getString(R.string.app_host);
            } else {
                // Later launches reuse the stored prefix, and the fallback host resource is picked
                // to match it.
                urlProtocolPrefix = sharedPreferences.getString("url_protocol_prefix", "http://");
                if (urlProtocolPrefix.equals("http://")) {
                    host = sharedPreferences.getString("host", context.getString(R.string.app_host));
                } else {
                    host = sharedPreferences.getString("host", context.getString(R.string.app_host_ssl));
                }
            }
        }

        // 复制一份，SharedPreferences返回的集合不能直接修改
        whiteList = new HashSet<String>(sharedPreferences.getStringSet("whiteList", new HashSet<String>()));
        // 百度地图
        whiteList.add("data:image/png;base64");
        whiteList.add("baidu");
        whiteList.add("bdimg.com");

        // Adds the configured host so that the app's own pages pass the white list.
        whiteList.add(host);
        // With https and an explicit ":443", the part before the first colon is also added, so
        // "a.b:443" adds "a.b".
        if(urlProtocolPrefix.equals("https://") && host.endsWith(":443")) {
            whiteList.add(host.split(":")[0]);
        }

        // Read and stored again unchanged, so the key exists after the first run.
        String favorFont = sharedPreferences.getString("font_css_class", "large");

        // apply() writes asynchronously; clearing initialize_first_time sends the next non-ssl run
        // to the stored-settings branch.
        sharedPreferences.edit()
                .putString("url_protocol_prefix", urlProtocolPrefix)
                .putString("host", host)
                .putStringSet("whiteList", whiteList)
                .putString("font_css_class", favorFont)
                .putBoolean("initialize_first_time", false)
                .apply();
    }

    /**
     * Returns the shared instance itself, so a caller's changes are seen by every caller.
     */
    public static UserInfo getUserInfo() {
        return userInfo;
    }

    public static void setUserInfo(UserInfo userInfo) {
        SecurityUtil.userInfo = userInfo;
    }

    public static String getHost() {
        return host;
    }

    /**
     * Changes only the in-memory value; the next cacheBaseConfig replaces it with the stored or
     * resource host.
     */
    public static void setHost(String host) {
        SecurityUtil.host = host;
    }

    /**
     * Returns the cached set itself, not a copy, and returns null before cacheBaseConfig has run.
     */
    public static Set<String> getWhiteList() {
        return whiteList;
    }

    public static String getUrlProtocolPrefix() {
        return urlProtocolPrefix;
    }

    /**
     * Not saved to SharedPreferences here; cacheBaseConfig writes back only the prefix it computes
     * itself.
     */
    public static void setUrlProtocolPrefix(String urlProtocolPrefix) {
        SecurityUtil.urlProtocolPrefix = urlProtocolPrefix;
    }
}
