package com.telvanex.webview.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * 当前登录用户，由/api/common/getUserInfo的data经Gson填充
 */
public class UserInfo {
    // 公民身份号码
    private String sfzh;
    // 警号
    private String jh;
    // 所在部门
    private String szbm;
    // 用户名称
    private String yhmc;
    // 所在部门名称
    private String szbmmc;
    // 联系电话
    private String lxdh;
    private String welcomeMsg;
    private Double lng;
    private Double lat;
    // 用户配置：onlyCamera(Boolean)、period、interval、saveStepRecordPeriod、uploadStepRecordsPeriod(String)
    private Map<String, Object> settings = new HashMap<String, Object>();

    public String getSfzh() {
        return sfzh;
    }

    public void setSfzh(String sfzh) {
        this.sfzh = sfzh;
    }

    public String getJh() {
        return jh;
    }

    public void setJh(String jh) {
        this.jh = jh;
    }

    public void setSzbm(String szbm) {
        this.szbm = szbm;
    }

    public String getYhmc() {
        return yhmc;
    }

    public String getSzbmmc() {
        return szbmmc;
    }

    public String getLxdh() {
        return lxdh;
    }

    public String getWelcomeMsg() {
        return welcomeMsg;
    }

    public Double getLng() {
        return lng;
    }

    public Double getLat() {
        return lat;
    }

    public Map<String, Object> getSettings() {
        return settings;
    }

    @Override
    public String toString() {
        return "UserInfo{" + "sfzh='" + sfzh + '\''
                + ", jh='" + jh + '\''
                + ", szbm='" + szbm + '\''
                + ", yhmc='" + yhmc + '\''
                + ", szbmmc='" + szbmmc + '\''
                + ", lxdh='" + lxdh + '\''
                + ", welcomeMsg='" + welcomeMsg + '\''
                + ", lng=" + lng
                + ", lat=" + lat
                + ", settings=" + settings + '}';
    }
}
