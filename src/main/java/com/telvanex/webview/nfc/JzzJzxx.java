/*
 * Living record read from EF08 and from three separate text reads. It is also the input to
 * writeJzxx. Every getter passes its field through IccardUtil.nvl, so an empty field reads as "FF"
 * rather than empty. This keeps the record in the form the card read path skips, and it is what
 * the visa commands receive.
 */
package com.telvanex.webview.nfc;

import java.io.Serializable;

/**
 居住卡居住信息
 */
public class JzzJzxx implements Serializable {

    //服务处所名称
    private String fwcsmc;
    //服务处所地址
    private String fwcsdz;
    //居住地详细地址
    private String jzdxxdz;
    //证书类别
    private String zslb;
    //居住事由
    private String jzsy;
    //从事职业
    private String cszy;
    //到期日期
    private String dqrq;
    //续期日期
    private String xqrq;
    //联系方式
    private String lxfs;
    //居住地派出所名称
    private String jzdpcsmc;

    public String getFwcsmc() {
        return IccardUtil.nvl(fwcsmc);
    }

    public void setFwcsmc(String fwcsmc) {
        this.fwcsmc = fwcsmc;
    }

    public String getFwcsdz() {
        return IccardUtil.nvl(fwcsdz);
    }

    public void setFwcsdz(String fwcsdz) {
        this.fwcsdz = fwcsdz;
    }

    public String getJzdxxdz() {
        return IccardUtil.nvl(jzdxxdz);
    }

    public void setJzdxxdz(String jzdxxdz) {
        this.jzdxxdz = jzdxxdz;
    }

    public String getZslb() {
        return IccardUtil.nvl(zslb);
    }

    public void setZslb(String zslb) {
        this.zslb = zslb;
    }

    public String getJzsy() {
        return IccardUtil.nvl(jzsy);
    }

    public void setJzsy(String jzsy) {
        this.jzsy = jzsy;
    }

    public String getCszy() {
        return IccardUtil.nvl(cszy);
    }

    public void setCszy(String cszy) {
        this.cszy = cszy;
    }

    public String getDqrq() {
        return IccardUtil.nvl(dqrq);
    }

    public void setDqrq(String dqrq) {
        this.dqrq = dqrq;
    }

    public String getXqrq() {
        return IccardUtil.nvl(xqrq);
    }

    public void setXqrq(String xqrq) {
        this.xqrq = xqrq;
    }

    public String getLxfs() {
        return IccardUtil.nvl(lxfs);
    }

    public void setLxfs(String lxfs) {
        this.lxfs = lxfs;
    }

    public String getJzdpcsmc() {
        return IccardUtil.nvl(jzdpcsmc);
    }

    public void setJzdpcsmc(String jzdpcsmc) {
        this.jzdpcsmc = jzdpcsmc;
    }

    /**
     * Seven of the ten fields in a fixed order; the living address is written by its own command.
     * Example: with every field empty the result starts
     * "livingType=FF&livingMatter=FF&occupation=FF".
     */
    public String toVisaData() {
        return String.format("livingType=%s&livingMatter=%s&occupation=%s&expiringDate=%s&visaDate=%s&contactInfo=%s&policeStationName=%s",
                getZslb(),
                getJzsy(),
                getCszy(),
                getDqrq(),
                getXqrq(),
                getLxfs(),
                getJzdpcsmc()
                );
    }
}
