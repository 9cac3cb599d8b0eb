package com.telvanex.webview.vo;

/**
 * 带名称的基础VO，由Gson填充
 */
public class BaseVO {
    /**
     * 名称
     */
    private String mc;

    public String getMc() {
        return mc;
    }

    public void setMc(String mc) {
        this.mc = mc;
    }
}
