/*
 * After a successful login, opens RyxxActivity in com.telvanex.zk.sx, passing the single
 * constructor value as the zzzh extra along with the thirdpart flag.
 */
package com.telvanex.webview.strategy.lgt;

import android.content.Intent;

public class ViewLdrkDetailStrategy extends BaseLgtStrategy {

    private String zzzh;

    public ViewLdrkDetailStrategy(String zzzh) {
        this.zzzh = zzzh;
    }

    @Override
    Intent assembleIntent() {
        Intent intent = new Intent();
        intent.putExtra("zzzh",zzzh);
        intent.putExtra("thirdpart", true);
        intent.setClassName("com.telvanex.zk.sx","com.telvanex.zk.sx.RyxxActivity");
        return intent;
    }
}
