package com.fenvatia.android.bcr.other;

import com.lannevex.share.cipher.MD5Cipher;
import com.lannevex.share.utils.ByteUtils;

public class MD5 {
	/** Hex MD5 digest of the text (MD5Cipher.encrypt(String) reads its input as hex). */
	public String getMD5ofStr(String str) {
		return ByteUtils.toHexString(MD5Cipher.encrypt(str.getBytes()));
	}
}
