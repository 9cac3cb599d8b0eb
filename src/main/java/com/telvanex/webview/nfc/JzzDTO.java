/*
 * Groups the card, personal and living records so that NfcCallback.onJzzResult receives them as
 * one object.
 */
package com.telvanex.webview.nfc;

public class JzzDTO {

    private JzzCard jzzCard;
    private JzzGrxx jzzGrxx;
    private JzzJzxx jzzJzxx;

    public JzzCard getJzzCard() {
        return jzzCard;
    }

    public void setJzzCard(JzzCard jzzCard) {
        this.jzzCard = jzzCard;
    }

    public JzzGrxx getJzzGrxx() {
        return jzzGrxx;
    }

    public void setJzzGrxx(JzzGrxx jzzGrxx) {
        this.jzzGrxx = jzzGrxx;
    }

    public JzzJzxx getJzzJzxx() {
        return jzzJzxx;
    }

    public void setJzzJzxx(JzzJzxx jzzJzxx) {
        this.jzzJzxx = jzzJzxx;
    }
}
