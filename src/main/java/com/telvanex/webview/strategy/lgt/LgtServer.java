/*
 * Holds the login binder, the context and the current user's id, and hands all three to whichever
 * strategy is set. The strategy then performs the login and picks the activity to open.
 */
package com.telvanex.webview.strategy.lgt;

import android.content.Context;

import com.telvanex.zk.sx.aidlservice.IThirdpartLogin;

public class LgtServer {

    private BaseLgtStrategy lgtStrategy;
    private IThirdpartLogin thirdpartLogin;
    private Context context;
    private String curUserSfzh;

    public LgtServer(IThirdpartLogin thirdpartLogin, Context context, String curUserSfzh) {
        this.thirdpartLogin = thirdpartLogin;
        this.context = context;
        this.curUserSfzh = curUserSfzh;
    }

    public void startLgtActivity() {
        // When no strategy has been set this does nothing, so setLgtStrategy must be called before
        // startLgtActivity.
        if (lgtStrategy != null) {
            lgtStrategy.jumpToLgtApp(thirdpartLogin, context, curUserSfzh);
        }
    }

    public BaseLgtStrategy getLgtStrategy() {
        return lgtStrategy;
    }

    public void setLgtStrategy(BaseLgtStrategy lgtStrategy) {
        this.lgtStrategy = lgtStrategy;
    }
}
