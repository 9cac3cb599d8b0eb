/*
 * Reads session identifiers out of a cookie string: the string is split into a name-to-value map,
 * and the sid or JSESSIONID entry is returned. The no-argument getSid first fetches the WebView
 * cookies stored for the configured protocol prefix plus host.
 */
package com.telvanex.webview.util.web;

import android.text.TextUtils;
import android.webkit.CookieManager;

import com.telvanex.webview.util.SecurityUtil;

import java.util.HashMap;
import java.util.Map;

public class CookieUtil {
    public static String getSid(){
        CookieManager cookieManager = CookieManager.getInstance();
        String cookieStr = cookieManager.getCookie(SecurityUtil.getUrlProtocolPrefix() + SecurityUtil.getHost());

        return getSid(cookieStr);
    }

    /**
     * Returns null for a null string, and also when no sid pair is present or its value is empty.
     */
    public static String getSid(String cookieStr){
        if(cookieStr == null){
            return null;
        }else{
            Map<String,String> cookieMap = getCookieMap(cookieStr);
            return cookieMap.get("sid");

        }
    }

    public static String getJsessionid(String cookieStr){
        if(cookieStr == null){
            return null;
        }else{
            Map<String,String> cookieMap = getCookieMap(cookieStr);
            return cookieMap.get("JSESSIONID");
        }
    }

    /**
     * Example: "sid=ab; k=x=y; flag" gives sid→"ab" and k→"x=y"; "flag" is skipped because it has
     * no '='. A repeated name keeps its last value, and "a=" stores null.
     */
    private static Map<String,String> getCookieMap(String cookieStr){
        Map<String,String> cookieMap = new HashMap<>();
        String[] cookies = cookieStr.split(";");

        for(String cookie : cookies){
            if(!TextUtils.isEmpty(cookie) && cookie.indexOf("=")>=0){
                String[] cookieKeyAndValue = cookie.split("=", 2);
                String key = cookieKeyAndValue[0].trim();
                String value = null;
                if(cookieKeyAndValue.length>1 && cookieKeyAndValue[1].length()>0){
                    value = cookieKeyAndValue[1].trim();
                }
                cookieMap.put(key,value);
            }
        }

        return cookieMap;
    }
}
