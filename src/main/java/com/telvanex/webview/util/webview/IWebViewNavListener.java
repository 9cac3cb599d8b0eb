package com.telvanex.webview.util.webview;

/**
 * 接口实现类(不可理解为view的接口实现类)，来处理view重载的url跳转
 *
 */
public interface IWebViewNavListener {
    /**
     *
     * 返回值为true的情况下，不执行原来的回退
     * 调用此接口方法的时候，js的回退栈顶(实现方式1)已经弹出了顶部元素。
     * 如果想要回退到上一个页面，需要执行：
     * function back(){
     *     if (history.length>1){
     *        history.back();
     *    }else{
     *        window.close();
     *    }
     * }
     *
     * */
    boolean onGoback(String nowUrl);
}
