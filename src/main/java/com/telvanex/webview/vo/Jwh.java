/*
 * Declares nothing of its own; every member comes from BaseVO.
 */
package com.telvanex.webview.vo;

public class Jwh extends BaseVO {

}
