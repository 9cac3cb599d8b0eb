package cn.com.obmenix.pdk.api;

import android.content.Context;

import cn.com.obmenix.models.User;

public interface IPstoreAPI {
    /**
     * @deprecated Use {@link #requestUserInfo(Context, String, String, boolean, OnQueryUserListener)}
     */
    @Deprecated
    void requestUserInfo(Context context, IPstoreHandler.Response res, String clientId, String accessToken);

    /**
     * With isGetRawData the listener gets the server's JSON text, else the parsed User.
     */
    void requestUserInfo(Context context, String clientId, String accessToken, boolean isGetRawData,
                         OnQueryUserListener onQueryUserListener);

    interface OnQueryUserListener {
        void onSuccessful(String raw);

        void onSuccessful(User user);

        void onFailed(String error);
    }
}
