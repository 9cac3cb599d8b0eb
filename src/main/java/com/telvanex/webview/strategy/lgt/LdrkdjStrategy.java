/*
 * After a successful login, opens CyActivity in com.telvanex.zk.sx, passing the four constructor
 * values as extras.
 */
package com.telvanex.webview.strategy.lgt;

import android.content.Intent;

public class LdrkdjStrategy extends BaseLgtStrategy {

    private String jzwid;
    private String fjid;
    private String fjmc;
    private String gmsfhm;

    public LdrkdjStrategy(String jzwid,String fjid,String fjmc,String gmsfhm) {
        this.jzwid = jzwid;
        this.fjid = fjid;
        this.fjmc = fjmc;
        this.gmsfhm = gmsfhm;
    }

    @Override
    Intent assembleIntent() {
        Intent intent = new Intent();
        intent.putExtra("_dsfxtjzwid", jzwid);
        intent.putExtra("_dsfxtfjid", fjid);
        intent.putExtra("cydz", fjmc);
        intent.putExtra("_sfzh", gmsfhm);
        // The extras are read by the target activity, which is named explicitly below. The base
        // class confirms that its package is installed before starting it.
        intent.putExtra("thirdpart", true);
        intent.setClassName("com.telvanex.zk.sx", "com.telvanex.zk.sx.CyActivity");
        return intent;
    }
}
