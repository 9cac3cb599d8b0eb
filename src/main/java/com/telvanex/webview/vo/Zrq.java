package com.telvanex.webview.vo;

/**
 * 责任区
 */
public class Zrq extends BaseVO {
}
