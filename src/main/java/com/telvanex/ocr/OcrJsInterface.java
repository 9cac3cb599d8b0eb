package com.telvanex.ocr;

/**
 * 包含OCR的js方法
 */
public interface OcrJsInterface {

    /**
     * 拍摄图片
     */
    void takePicture(String json);

    /**
     * 拍摄图片
     */
    void takePicture(String json, int credentialsType);
}
