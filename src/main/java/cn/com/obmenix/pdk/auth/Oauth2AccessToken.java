package cn.com.obmenix.pdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * The OAuth2 token the pstore app returns (keys access_token, refresh_token, expires_in seconds).
 */
public class Oauth2AccessToken {
    private String token;
    private String refreshToken;
    private long expiresTime;

    /**
     * Returns null when the bundle carries no access token.
     */
    public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        if (bundle == null || TextUtils.isEmpty(bundle.getString("access_token"))) {
            return null;
        }
        Oauth2AccessToken accessToken = new Oauth2AccessToken();
        accessToken.token = bundle.getString("access_token");
        accessToken.refreshToken = bundle.getString("refresh_token");
        String expiresIn = bundle.getString("expires_in");
        if (!TextUtils.isEmpty(expiresIn)) {
            try {
                accessToken.expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    @Override
    public String toString() {
        return "access_token: " + token + ", refresh_token: " + refreshToken + ", expires_time: " + expiresTime;
    }
}
