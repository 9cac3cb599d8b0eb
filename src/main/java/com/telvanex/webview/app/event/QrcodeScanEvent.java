/*
 * Immutable event object holding one string, fixed at construction and read through its getter.
 */
package com.telvanex.webview.app.event;

public class QrcodeScanEvent {
    private String qrJsFnName;

    public QrcodeScanEvent(String qrJsFnName) {
        this.qrJsFnName = qrJsFnName;
    }

    public String getQrJsFnName() {
        return qrJsFnName;
    }

}
