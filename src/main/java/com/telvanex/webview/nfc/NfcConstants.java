/*
 * Shared constants for the NFC package: four broadcast action strings that WzPStoreNFCReceiver
 * matches to tell e-card and ID-card success or failure apart, Handler message codes, and a key
 * URL.
 */
package com.telvanex.webview.nfc;

public class NfcConstants {

    /**
     * NFC-电子卡读卡成功
     */
    public static final String ACTION_NFC_READ_ECARD_SUCCESS = "obmenix.pstore.intent.action.NFC_READ_ECARD_SUCCESS";
    /**
     * NFC-电子卡读卡失败
     */
    public static final String ACTION_NFC_READ_ECARD_FAILURE = "obmenix.pstore.intent.action.NFC_READ_ECARD_FAILURE";
    /**
     * NFC-身份证卡读卡成功
     */
    public static final String ACTION_NFC_READ_IDCARD_SUCCESS = "obmenix.pstore.intent.action.NFC_READ_IDCARD_SUCCESS";
    /**
     * NFC-身份证读卡失败
     */
    public static final String ACTION_NFC_READ_IDCARD_FAILURE = "obmenix.pstore.intent.action.NFC_READ_IDCARD_FAILURE";

    /**
     * STNfcService sends this code to its Handler to start an ID-card read from the saved tag
     * intent.
     */
    public static final int MESSAGE_VALID_NFCBUTTON = 16;
    public static final int MESSAGE_VALID_OTGBUTTON = 15;
    public static final int MESSAGE_VALID_BTBUTTON = 17;
    /**
     * STNfcService's Handler turns on system NFC messages in the SDK when it receives this code.
     */
    public static final int MESSAGE_VALID_NFCSTART = 26;

    /**获取居住证读写密钥的地址*/
    public static final String URL_GET_JZZ_KEY = "http://203.0.113.12:1523/8002/azweb3302/webJzz/Jzzt_zzViewJzzKey.do";
}
