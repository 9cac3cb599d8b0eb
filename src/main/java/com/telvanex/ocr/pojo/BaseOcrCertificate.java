/*
 * Holds three file-path strings that every certificate class shown inherits through plain getters
 * and setters. Nothing here checks, normalises or opens a path, and each path stays null until its
 * setter is called.
 */
package com.telvanex.ocr.pojo;

/**
 * @Classname BaseOcrCertificate
 * @Description
 * 基础的证件类
 */
public class BaseOcrCertificate  {

    private String cutPagePath;
    private String fullPagePath;
    private String headFilePath;

    public String getCutPagePath() {
        return cutPagePath;
    }

    public void setCutPagePath(String cutPagePath) {
        this.cutPagePath = cutPagePath;
    }

    public String getFullPagePath() {
        return fullPagePath;
    }

    public void setFullPagePath(String fullPagePath) {
        this.fullPagePath = fullPagePath;
    }

    public String getHeadFilePath() {
        return headFilePath;
    }

    public void setHeadFilePath(String headFilePath) {
        this.headFilePath = headFilePath;
    }
}
