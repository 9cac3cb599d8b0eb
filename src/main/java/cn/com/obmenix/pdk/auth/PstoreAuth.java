package cn.com.obmenix.pdk.auth;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;

import cn.com.obmenix.pdk.constant.PSConstants;

import java.security.MessageDigest;

/**
 * The calling app's registration (app key, redirect URI, scope) that SSO hands to the pstore app.
 */
public class PstoreAuth {
    private final AuthInfo mAuthInfo;

    public PstoreAuth(Context context, String appKey, String redirectUrl, String scope) {
        mAuthInfo = new AuthInfo(context, appKey, redirectUrl, scope);
    }

    public AuthInfo getAuthInfo() {
        return mAuthInfo;
    }

    public static class AuthInfo {
        private final String appKey;
        private final String packageName;
        private final String keyHash;
        private final String redirectUrl;
        private final String scope;

        public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
            this.appKey = appKey;
            this.packageName = context.getPackageName();
            this.keyHash = signatureMd5(context);
            this.redirectUrl = redirectUrl;
            this.scope = scope;
        }

        public Bundle getAuthBundle() {
            Bundle bundle = new Bundle();
            bundle.putString(PSConstants.KEY_SSO_APP_KEY, appKey);
            bundle.putString(PSConstants.KEY_SSO_PACKAGE_NAME, packageName);
            bundle.putString(PSConstants.KEY_SSO_KEY_HASH, keyHash);
            bundle.putString(PSConstants.KEY_SSO_REDIRECT_URL, redirectUrl);
            bundle.putString(PSConstants.KEY_SSO_USER_SCOPE, scope);
            return bundle;
        }

        /**
         * MD5 (hex) of the app's first signing certificate, "" when it has none.
         */
        @SuppressWarnings("deprecation")
        private static String signatureMd5(Context context) {
            try {
                Signature[] signatures = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
                if (signatures == null || signatures.length == 0) {
                    return "";
                }
                StringBuilder hex = new StringBuilder();
                for (byte b : MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray())) {
                    hex.append(String.format("%02x", b));
                }
                return hex.toString();
            } catch (Exception e) {
                return "";
            }
        }
    }
}
