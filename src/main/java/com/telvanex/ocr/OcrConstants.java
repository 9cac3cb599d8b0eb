package com.telvanex.ocr;

/**
 * ocr的常量
 */
public class OcrConstants {

    /**
     * 护照
     */
    public static final int CREDENTIALS_TYPE_PASSPORT = 13;

    /**
     * 签证
     */
    public static final int CREDENTIALS_TYPE_VISA = 12;

    /**
     * 身份证
     */
    public static final int CREDENTIALS_TYPE_IDCARD = 2;

    /**
     * 港澳通行证正面
     */
    public static final int CREDENTIALS_TYPE_GATXZ_CARD_FRONT = 14;

    /**
     * 港澳通行证反面
     */
    public static final int CREDENTIALS_TYPE_GATXZ_CARD_BACK = 15;

    /**
     * 港澳通行证
     */
    public static final int CREDENTIALS_TYPE_GATXZ = 22;

    /**
     * 台湾通行证正面
     */
    public static final int CREDENTIALS_TYPE_TWTXZ_FRONT = 25;

    /**
     * 台湾通行证反面
     */
    public static final int CREDENTIALS_TYPE_TWTXZ_BACK = 26;

    /**
     * 台湾通行证的证件过期标识
     */
    public static final int CREDENTIALS_TYPE_TWTXZ_OUTDATE = 10;
}
