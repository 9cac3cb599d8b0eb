/*
 * Declares afterLogin, a single callback with no arguments and no result.
 */
package com.telvanex.webview.observer.login;

public interface LoginObserver {
    void afterLogin();
}
