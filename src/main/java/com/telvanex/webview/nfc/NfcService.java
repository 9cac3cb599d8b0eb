/*
 * Contract for an NFC reader: start and stop tag dispatch, and pass each delivered tag intent to
 * readIntent.
 */
package com.telvanex.webview.nfc;

import android.content.Intent;

/**
 * NFC 服务处理接口
 */

public interface NfcService {
    void start();

    void stop();

    void readIntent(Intent intent);

}
