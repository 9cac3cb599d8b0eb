/*
 * Key indexes for card authentication plus the current card random. auth picks dark, dack or damk
 * according to AuthType. writeJzxx always signs with damk and stores a freshly fetched random here
 * before each write command.
 */
package com.telvanex.webview.nfc;

import java.io.Serializable;

/**
 * 居住卡读写key信息
 */
public class JzzRWKey implements Serializable {
    //交易密钥索引
    private String tranKeyIndex;
    //读正密钥索引
    private String dark;
    //写正密钥索引
    private String dack;
    //修改密钥索引
    private String damk;
    //每次读写完都需要重新获取的键(读写验正der时需要外部传入)
    private String cardRandom;

    public String getTranKeyIndex() {
        return tranKeyIndex;
    }

    public void setTranKeyIndex(String tranKeyIndex) {
        this.tranKeyIndex = tranKeyIndex;
    }

    public String getDark() {
        return dark;
    }

    public void setDark(String dark) {
        this.dark = dark;
    }

    public String getDack() {
        return dack;
    }

    public void setDack(String dack) {
        this.dack = dack;
    }

    public String getDamk() {
        return damk;
    }

    public void setDamk(String damk) {
        this.damk = damk;
    }

    public String getCardRandom() {
        return cardRandom;
    }

    /**
     * Overwritten by writeJzxx before every write command; for auth, the caller must set it from
     * getCardRandom first.
     */
    public void setCardRandom(String cardRandom) {
        this.cardRandom = cardRandom;
    }
}
