/*
 * Wraps one page-supplied value and builds the explicit intent for the external app's
 * RyxxActivity, passing the value under the key zzzh along with the thirdpart flag.
 */
package com.telvanex.webview.lgt.strategy;

import android.content.Intent;

public class ViewLdrkDetailStrategy extends BaseLgtStrategy {
    private String zzzh;

    public ViewLdrkDetailStrategy(String zzzh) {
        this.zzzh = zzzh;
    }

    @Override
    Intent assembleIntent() {
        Intent intent = new Intent();
        intent.putExtra("zzzh", zzzh);
        intent.putExtra("thirdpart", true);
        intent.setClassName("com.telvanex.zk.sx", "com.telvanex.zk.sx.RyxxActivity");
        return intent;
    }
}
