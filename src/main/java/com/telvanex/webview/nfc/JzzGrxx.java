package com.telvanex.webview.nfc;

import java.io.Serializable;

/**
 * 居住证个人信息，字段名即传给页面的JSON键
 */
public class JzzGrxx implements Serializable {
    private String xm;
    private String xb;
    private String mz;
    private String hjdq;
    private String sfzh;
    private String csrq;
    private String zzmm;
    private String whcd;
    private String hyzk;
    private String byzt;
    private String zyjsdj;
    private String hjxxdz;

    public void setXm(String xm) {
        this.xm = xm;
    }

    public void setXb(String xb) {
        this.xb = xb;
    }

    public void setMz(String mz) {
        this.mz = mz;
    }

    public void setHjdq(String hjdq) {
        this.hjdq = hjdq;
    }

    public void setSfzh(String sfzh) {
        this.sfzh = sfzh;
    }

    public void setCsrq(String csrq) {
        this.csrq = csrq;
    }

    public void setZzmm(String zzmm) {
        this.zzmm = zzmm;
    }

    public void setWhcd(String whcd) {
        this.whcd = whcd;
    }

    public void setHyzk(String hyzk) {
        this.hyzk = hyzk;
    }

    public void setByzt(String byzt) {
        this.byzt = byzt;
    }

    public void setZyjsdj(String zyjsdj) {
        this.zyjsdj = zyjsdj;
    }

    public void setHjxxdz(String hjxxdz) {
        this.hjxxdz = hjxxdz;
    }
}
