/*
 * Carries four page-supplied values and turns them into an explicit intent for the external app's
 * CyActivity once login succeeds.
 */
package com.telvanex.webview.lgt.strategy;

import android.content.Intent;

public class LdrkdjStrategy extends BaseLgtStrategy{
    private String jzwid;
    private String fjid;
    private String fjmc;    //房间地址
    private String gmsfhm;

    public LdrkdjStrategy(String jzwid, String fjid, String fjmc, String gmsfhm) {
        this.jzwid = jzwid;
        this.fjid = fjid;
        this.fjmc = fjmc;
        this.gmsfhm = gmsfhm;
    }

    @Override
    Intent assembleIntent() {
        Intent intent = new Intent();
        //传入的参数：建筑物ID     房间ID  房间地址
        intent.putExtra("_dsfxtjzwid", jzwid);
        intent.putExtra("_dsfxtfjid", fjid);
        // fjmc is sent under the key cydz rather than under its own name, and every launch from
        // this strategy carries thirdpart set to true.
        intent.putExtra("cydz", fjmc);
        intent.putExtra("_sfzh", gmsfhm);
        intent.putExtra("thirdpart", true);
        intent.setClassName("com.telvanex.zk.sx", "com.telvanex.zk.sx.CyActivity");
        return intent;
    }
}
