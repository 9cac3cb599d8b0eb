package cn.com.obmenix.pdk.api;

import android.os.Bundle;

import cn.com.obmenix.pdk.exception.PstoreUserException;

public interface IPstoreHandler {
    interface Response {
        void onResponse(Bundle values);

        void onPstoreException(PstoreUserException e);
    }
}
