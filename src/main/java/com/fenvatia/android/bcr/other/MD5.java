package com.fenvatia.android.bcr.other;

import com.lannevex.share.cipher.MD5Cipher;

public class MD5 {
	/** Hex MD5 digest of the text. */
	public String getMD5ofStr(String str) {
		return MD5Cipher.encrypt(str);
	}
}
