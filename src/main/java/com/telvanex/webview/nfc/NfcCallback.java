/*
 * Receives the decoded result of a card read, one method for each result type.
 */
package com.telvanex.webview.nfc;

public interface NfcCallback {
	void onIdcardResult(SfzDTO sfzDTO);
    void onJzzResult(JzzDTO jzzDTO);
}
