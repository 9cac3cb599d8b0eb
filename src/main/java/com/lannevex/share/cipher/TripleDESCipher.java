package com.lannevex.share.cipher;

import com.lannevex.share.utils.ByteUtils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 双倍长秘钥（16字节）3DES算法（ECB，不补位）
 */
public class TripleDESCipher extends AbstractCipher {

	public static String encrypt(String data, String key) {
		byte[] buffer = encrypt(ByteUtils.toBytes(data), ByteUtils.toBytes(key));
		return ByteUtils.toHexString(buffer);
	}

	/**
	 * 使用3DES算法对指定的源数据进行加密运算
	 * @param data 待加密的源数据（8字节的整数倍）
	 * @param key 秘钥（16字节）
	 * @return 返回3DES算法加密后的密文
	 * @throws ArithmeticException
	 */
	public static byte[] encrypt(byte[] data, byte[] key) throws ArithmeticException {
		return doCipher(data, key, Cipher.ENCRYPT_MODE);
	}

	public static String decrypt(String data, String key) {
		byte[] buffer = decrypt(ByteUtils.toBytes(data), ByteUtils.toBytes(key));
		return ByteUtils.toHexString(buffer);
	}

	/**
	 * 使用3DES算法对密文进行解密运算
	 * @param data 待解密的密文（8字节的整数倍）
	 * @param key 秘钥（16字节）
	 * @return 返回3DES算法解密后的源数据
	 * @throws ArithmeticException
	 */
	public static byte[] decrypt(byte[] data, byte[] key) throws ArithmeticException {
		return doCipher(data, key, Cipher.DECRYPT_MODE);
	}

	private static byte[] doCipher(byte[] data, byte[] key, int opmode) throws ArithmeticException {
		if (data == null || key == null) {
			throw new ArithmeticException("The data or key can not be null.");
		}

		if (data.length % 8 != 0 || key.length != 16) {
			throw new ArithmeticException("The length of data or key is incorrect.");
		}

		try {
			// K1K2 -> K1K2K1
			byte[] fullKey = new byte[24];
			System.arraycopy(key, 0, fullKey, 0, 16);
			System.arraycopy(key, 0, fullKey, 16, 8);
			Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
			cipher.init(opmode, new SecretKeySpec(fullKey, "DESede"));
			return cipher.doFinal(data);
		} catch (Exception ex) {
			throw new ArithmeticException(ex.getMessage());
		}
	}
}
