package com.telvanex.webview.vo;

/**
 * 派出所
 */
public class Pcs extends BaseVO {
}
