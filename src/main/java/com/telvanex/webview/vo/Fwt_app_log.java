/*
 * Plain data holder for one app log record: device, client and user details, plus the log text,
 * attachment attributes and insert time. Every value, times and versions included, is a String
 * that no setter checks or converts.
 */
package com.telvanex.webview.vo;

/**
 * Has only the implicit no-argument constructor, so a record is filled field by field through the
 * setters.
 */
public class Fwt_app_log {
    private String nbbh; //手机号
    private String app; //应用名 corpid
    private String khdbb; //客户端版本
    private String khdmc; //客户端名称
    private String czxtbb;//操作系统版本
    private String sbcs; //手机型号
    private String sbbh;//手机的deviceID
    private String rznr;  //日志内容
    private String fjsx;//附件属性
    private String cjsj;//插入时间

    /**
     * Each getter and setter is a direct pass-through, so any field reads back null until its
     * setter has run.
     */
    public String getNbbh() {
        return nbbh;
    }

    public void setNbbh(String nbbh) {
        this.nbbh = nbbh;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public String getKhdbb() {
        return khdbb;
    }

    public void setKhdbb(String khdbb) {
        this.khdbb = khdbb;
    }

    public String getKhdmc() {
        return khdmc;
    }

    public void setKhdmc(String khdmc) {
        this.khdmc = khdmc;
    }

    public String getCzxtbb() {
        return czxtbb;
    }

    public void setCzxtbb(String czxtbb) {
        this.czxtbb = czxtbb;
    }

    public String getSbcs() {
        return sbcs;
    }

    public void setSbcs(String sbcs) {
        this.sbcs = sbcs;
    }

    public String getSbbh() {
        return sbbh;
    }

    public void setSbbh(String sbbh) {
        this.sbbh = sbbh;
    }

    public String getRznr() {
        return rznr;
    }

    public void setRznr(String rznr) {
        this.rznr = rznr;
    }

    public String getFjsx() {
        return fjsx;
    }

    public void setFjsx(String fjsx) {
        this.fjsx = fjsx;
    }

    public String getCjsj() {
        return cjsj;
    }

    public void setCjsj(String cjsj) {
        this.cjsj = cjsj;
    }
}
