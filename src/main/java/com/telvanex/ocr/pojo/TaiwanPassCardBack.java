package com.telvanex.ocr.pojo;

/**
 * @Classname TaiwanPassCardBack
 */
public class TaiwanPassCardBack extends BaseOcrCertificate {


}
