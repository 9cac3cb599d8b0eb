package cn.com.obmenix.pdk.auth;

import cn.com.obmenix.pdk.exception.PstoreAuthException;

public interface PstoreAuthListener {
    void onComplete(Oauth2AccessToken accessToken);

    void onPstoreException(PstoreAuthException e);

    void onCancel();
}
