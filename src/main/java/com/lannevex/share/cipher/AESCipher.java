/*
 * Encrypts and decrypts with AES in ECB mode without padding through a shared doCipher, after
 * zero-filling the data to a multiple of 16 bytes. The String overloads convert through ByteUtils
 * before and after the call.
 */
package com.lannevex.share.cipher;

import com.lannevex.share.utils.ByteUtils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESCipher extends AbstractCipher {

	public static String encrypt(String str, String key) {
		byte[] buffer = encrypt(ByteUtils.toBytes(str), ByteUtils.toBytes(key));
		return ByteUtils.toHexString(buffer);
	}
	
	/**
	 * 使用AES算法对指定的源数据进行加密运算
	 * @param data 待加密的源数据
	 * @param key 秘钥
	 * @return  返回AES算法加密后的密文
	 * @throws ArithmeticException 
	 */
	public static byte[] encrypt(byte[] data, byte[] key) throws ArithmeticException {
		return doCipher(data, key, Cipher.ENCRYPT_MODE);
	}
	
	public static String decrypt(String str, String key) {
		byte[] buffer = decrypt(ByteUtils.toBytes(str), ByteUtils.toBytes(key));
		return ByteUtils.toHexString(buffer);
	}
	
	/**
	 * 使用AES算法对密文进行解密运算
	 * @param data 待解密的密文
	 * @param key 秘钥
	 * @return 返回AES算法解密后的源数据
	 * @throws ArithmeticException 
	 */
	public static byte[] decrypt(byte[] data, byte[] key) throws ArithmeticException {
		return doCipher(data, key, Cipher.DECRYPT_MODE);
	}
	
	/**
	 * AES加密/解密运算
	 * @param data 待处理的数据
	 * @param key 秘钥
	 * @param opmode 
	 * <ul>
	 * <li>Cipher.ENCRYPT_MODE（加密运算）</li>
	 * <li>Cipher.DECRYPT_MODE（解密运算）</li>
	 * </ul>
	 * @return 根据指定的代运算的数据和运算模式，返回加密或解密后的结果
	 * @throws ArithmeticException
	 */
	private static byte[] doCipher(byte[] data, byte[] key, int opmode) throws ArithmeticException {
		if (data == null) {
			throw new ArithmeticException("The data can not be null.");
		}
		
		// 数据右补0x00至16字节的整数倍
		if (data.length % 16 != 0) {
			// For 20 bytes, 16 - 4 = 12 filler bytes are added, giving 32; the filler is never
			// stripped from any result.
			int length = 16 - data.length % 16;
			data = ByteUtils.padding(data, data.length + length, (byte)0x00, 2);
		}
		
		if (key == null) {
			throw new ArithmeticException("The key can not be null.");
		}
		
		// Only the AES-128, AES-192 and AES-256 key sizes are accepted.
		if (key.length != 16
				&& key.length != 24
				&& key.length != 32) {
			throw new ArithmeticException("The length of key is incorrect.");
		}
		
		try {
			SecretKeySpec sks = new SecretKeySpec(key, "AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
			cipher.init(opmode, sks);
			return cipher.doFinal(data);
		} catch (Exception ex) {
			throw new ArithmeticException(ex.getMessage());
		}
	}
}
