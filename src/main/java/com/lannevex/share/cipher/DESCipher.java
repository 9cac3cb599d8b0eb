package com.lannevex.share.cipher;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 单倍长秘钥（8字节）DES算法（CBC/ECB，不补位）
 */
public class DESCipher extends AbstractCipher {

	/**
	 * 使用DES算法（CBC模式）对指定的源数据进行加密运算
	 * @param IV 初始向量（8字节）
	 * @param data 待加密的源数据（8字节的整数倍）
	 * @param key 秘钥（8字节）
	 * @return 返回全部密文分组
	 * @throws ArithmeticException
	 */
	public static byte[] encrypt(byte[] IV, byte[] data, byte[] key) throws ArithmeticException {
		if (IV == null || IV.length != 8) {
			throw new ArithmeticException("The length of initial vector is incorrect.");
		}
		return doCipher("DES/CBC/NoPadding", IV, data, key, Cipher.ENCRYPT_MODE);
	}

	/**
	 * 使用DES算法（ECB模式）对指定的源数据进行加密运算
	 * @param data 待加密的源数据（8字节的整数倍）
	 * @param key 秘钥（8字节）
	 * @return 返回DES算法加密后的密文
	 * @throws ArithmeticException
	 */
	public static byte[] encrypt(byte[] data, byte[] key) throws ArithmeticException {
		return doCipher("DES/ECB/NoPadding", null, data, key, Cipher.ENCRYPT_MODE);
	}

	/**
	 * 使用DES算法（ECB模式）对密文进行解密运算
	 * @param data 待解密的密文（8字节的整数倍）
	 * @param key 秘钥（8字节）
	 * @return 返回DES算法解密后的源数据
	 * @throws ArithmeticException
	 */
	public static byte[] decrypt(byte[] data, byte[] key) throws ArithmeticException {
		return doCipher("DES/ECB/NoPadding", null, data, key, Cipher.DECRYPT_MODE);
	}

	private static byte[] doCipher(String transformation, byte[] IV, byte[] data, byte[] key, int opmode) throws ArithmeticException {
		if (data == null || key == null) {
			throw new ArithmeticException("The data or key can not be null.");
		}

		if (data.length % 8 != 0 || key.length != 8) {
			throw new ArithmeticException("The length of data or key is incorrect.");
		}

		try {
			Cipher cipher = Cipher.getInstance(transformation);
			SecretKeySpec sks = new SecretKeySpec(key, "DES");
			if (IV == null) {
				cipher.init(opmode, sks);
			} else {
				cipher.init(opmode, sks, new IvParameterSpec(IV));
			}
			return cipher.doFinal(data);
		} catch (Exception ex) {
			throw new ArithmeticException(ex.getMessage());
		}
	}
}
