package com.telvanex.webview.qr;

/**
 * 二维码内容解析器，实现类的类名配置在R.string.qr_code_parser
 */
public interface QRCodeParser {
    /**
     * @param qrCode 扫描得到的二维码文本
     * @return 解析结果
     */
    String parse(String qrCode);
}
