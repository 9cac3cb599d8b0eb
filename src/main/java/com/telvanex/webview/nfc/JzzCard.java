/*
 * Serializable holder for the card-level record. connectToCard stores the hex-encoded historical
 * bytes, and ef05DataToJzzCard fills card number, type, version, issuing authority, issue date and
 * service number from the EF05 keys. It carries no logic; the reading code decides each value.
 */
package com.telvanex.webview.nfc;

import java.io.Serializable;

/**
 居住卡基本信息（最外层）
 */
public class JzzCard implements Serializable {

    //卡号
    private String jzzkh;
    //卡类别
    private String klb;
    //格式版本
    private String gfbb;
    //签发机关
    private String qfjg;
    //签发日期
    private String qfrq;
    //服务代号
    private String fwdh;
    //初始化机构编号 字节
    private String cshjgbh;
    //卡所属主管公安机关
    private String ksbm;
    //卡历史信息
    private String historical;

    public String getJzzkh() {
        return jzzkh;
    }

    public void setJzzkh(String jzzkh) {
        this.jzzkh = jzzkh;
    }

    public String getQfjg() {
        return qfjg;
    }

    public void setQfjg(String qfjg) {
        this.qfjg = qfjg;
    }

    public String getQfrq() {
        return qfrq;
    }

    public void setQfrq(String qfrq) {
        this.qfrq = qfrq;
    }

    public String getFwdh() {
        return fwdh;
    }

    public void setFwdh(String fwdh) {
        this.fwdh = fwdh;
    }

    public String getKlb() {
        return klb;
    }

    public void setKlb(String klb) {
        this.klb = klb;
    }

    public String getGfbb() {
        return gfbb;
    }

    public void setGfbb(String gfbb) {
        this.gfbb = gfbb;
    }

    public String getCshjgbh() {
        return cshjgbh;
    }

    public void setCshjgbh(String cshjgbh) {
        this.cshjgbh = cshjgbh;
    }

    public String getKsbm() {
        return ksbm;
    }

    public void setKsbm(String ksbm) {
        this.ksbm = ksbm;
    }

    /**
     * Uppercase hex of the tag's historical bytes; it stays null when the card reports none.
     */
    public String getHistorical() {
        return historical;
    }

    public void setHistorical(String historical) {
        this.historical = historical;
    }
}
