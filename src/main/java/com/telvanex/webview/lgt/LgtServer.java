/*
 * Holds the login service binder, a context, the current user's ID number and a replaceable
 * strategy that decides which external screen opens after login. Callers set a strategy and then
 * call startLgtActivity.
 */
package com.telvanex.webview.lgt;

import android.content.Context;

import com.telvanex.webview.lgt.strategy.BaseLgtStrategy;
import com.telvanex.zk.sx.aidlservice.IThirdpartLogin;

//和流管通的交互采用策略模式
public class LgtServer {
    private Context context;
    private IThirdpartLogin thirdpartLogin;

    private String curUserSfzh;
    private BaseLgtStrategy lgtStrategy;

    public LgtServer(IThirdpartLogin thirdpartLogin, Context context, String curUserSfzh) {
        this.thirdpartLogin = thirdpartLogin;
        this.context = context;
        this.curUserSfzh = curUserSfzh;
    }

    /**
     * Does nothing until a strategy has been set.
     */
    public void startLgtActivity(){
        if(lgtStrategy != null){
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
