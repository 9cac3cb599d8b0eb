/*
 * Gives the recognition library's SavePath four fixed JPEG file names, each joined by a slash to
 * the root directory passed to the constructor.
 */
package com.telvanex.ocr;

import kernal.idcard.camera.SavePath;

/**
 * ocr的图片路径封装
 */
public class OcrPicturePath implements SavePath {

    private String root;

    public OcrPicturePath(String root) {
        this.root = root;
    }

    @Override
    public String getFullPicPath() {
        return root + "/fullPic.jpg";
    }

    @Override
    public String getHeadPicPath() {
        return root + "/headPic.jpg";
    }

    @Override
    public String getCropPicPath() {
        return root + "/cropPic.jpg";
    }

    @Override
    public String getThaiCodePath() {
        return root + "/thaiCode.jpg";
    }
}
