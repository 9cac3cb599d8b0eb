/*
 * Derives a 16-byte key by diversifying the 8-byte blocks of data one after another under a
 * 16-byte key. For each block, diversify encrypts the block and its bitwise inverse with
 * TripleDESCipher and joins the two results. That 16-byte output becomes the key for the next
 * block. Only 8, 16 or 24 bytes of data are processed; other multiples of 8, such as 0 or 32, pass
 * the checks and return null.
 */
package com.lannevex.share.cipher;

import com.lannevex.share.utils.ByteUtils;

public class DVSCipher extends AbstractCipher {
	
	/**
	 * 使用分散算法对指定的数据进行分散运算后生成新的密钥
	 * @param data 用于分散运算的原始密钥
	 * @param key 用于分散运算的密钥（3DESCipher的密钥）
	 * @return 返回使用分散算法算生成的密钥
	 */
	public static String encrypt(String data, String key) {
		byte[] buffer = encrypt(ByteUtils.toBytes(data), ByteUtils.toBytes(key));
		return ByteUtils.toHexString(buffer);
	}
	
	/**
	 * 使用分散算法对指定的数据进行分散运算后生成新的密钥
	 * @param data 用于分散运算的原始密钥
	 * @param key 用于分散运算的密钥（3DESCipher的密钥）
	 * @return 返回使用分散算法算生成的密钥
	 */
	public static byte[] encrypt(byte[] data, byte[] key) throws ArithmeticException {
		if (data == null
				|| key == null) {
			throw new ArithmeticException("The data or key can not be null.");
		}
		
		if (key.length != 16) {
			throw new ArithmeticException("The length of key must be 16 bytes.");
		}
		
		if (data.length % 8 != 0) {
			throw new ArithmeticException("The length of data is incorrect.");
		}
		
		byte[] buffer = null;
		if (data.length == 8) {
			buffer = diversify(data, key);
		} else if (data.length == 16) {
			byte[] dataLeft = ByteUtils.intercept(data, 0, 8);
			buffer = diversify(dataLeft, key);
			byte[] dataRight = ByteUtils.intercept(data, 8, 8);
			// The right block is diversified under the key produced from the left block, not under
			// the original key.
			buffer = diversify(dataRight, buffer);
		} else if (data.length == 24) {
			byte[] dataLeft = ByteUtils.intercept(data, 0, 8);
			buffer = diversify(dataLeft, key);
			byte[] dataCenter = ByteUtils.intercept(data, 8, 8);
			buffer = diversify(dataCenter, buffer);
			byte[] dataRight = ByteUtils.intercept(data, 16, 8);
			buffer = diversify(dataRight, buffer);
		}
		return buffer;
	}
	
	/**
	 * 使用3DESCipher算法对指定的数据进行分散运算后生成新的密钥
	 * @param data 用于分散运算的原始密钥
	 * @param key 用于分散运算的密钥（3DESCipher的密钥）
	 * @return 返回使用分散算法算生成的密钥
	 */
	public static byte[] diversify(byte[] data, byte[] key) {
		if (data.length != 8) {
			throw new ArithmeticException("The length of data is incorrect.");
		}
		
		byte[] dataLeft = data;
		// The second half comes from the complement of the input, so a byte 0x0F becomes 0xF0.
		byte[] dataRight = AbstractCipher.not(dataLeft);
		byte[] keyLeft = TripleDESCipher.encrypt(dataLeft, key);
		byte[] keyRight = TripleDESCipher.encrypt(dataRight, key);
		byte[] buffer = new byte[dataLeft.length + dataRight.length];
		System.arraycopy(keyLeft, 0, buffer, 0, keyLeft.length);
		System.arraycopy(keyRight, 0, buffer, keyLeft.length, keyRight.length);
		return buffer;
	}
}
