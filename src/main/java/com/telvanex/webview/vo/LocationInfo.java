/*
 * Groups three BaseVO-derived records: a Jwh, a police station and a responsibility area. Each has
 * a plain getter and setter and stays null until set.
 */
package com.telvanex.webview.vo;

public class LocationInfo extends BaseVO {
    private Jwh jwh;
    /**
     * 派出所
     */
    private Pcs pcs;
    /**
     * 责任区
     */
    private Zrq zrq;

    public Jwh getJwh() {
        return jwh;
    }

    public void setJwh(Jwh jwh) {
        this.jwh = jwh;
    }

    public Pcs getPcs() {
        return pcs;
    }

    public void setPcs(Pcs pcs) {
        this.pcs = pcs;
    }

    public Zrq getZrq() {
        return zrq;
    }

    public void setZrq(Zrq zrq) {
        this.zrq = zrq;
    }
}
