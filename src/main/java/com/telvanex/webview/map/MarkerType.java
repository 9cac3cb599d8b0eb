package com.telvanex.webview.map;

/**
 * 标注类型，icon为Base64编码的图标
 */
public class MarkerType {
    private String type;
    private String icon;
    private Boolean readable;
    private Boolean writeable;

    public String getType() {
        return type;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public Boolean getReadable() {
        return readable;
    }

    public Boolean getWriteable() {
        return writeable;
    }
}
