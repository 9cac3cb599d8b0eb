package com.lannevex.share.cipher;

import com.lannevex.share.utils.ByteUtils;

public class MACCipher extends AbstractCipher {
	/**
	 * ANSI X9.9算法模式
	 */
	public static final int ANSI_X99 = 1;
	
	/**
	 * DES算法标准（该算法模式主要用于PBOC标准）
	 */
	public static final int PBOC_DES = 2;
	
	/**
	 *  3DES算法标准（该算法模式主要用于PBOC标准）
	 */
	public static final int PBOC_3DES = 3;
	
	/**
	 * 使用MAC算法对指定的数据进行校验
	 * @param IV 初始向量（ANSI X9.9模式下不使用）
	 * @param data 数据
	 * @param key 秘钥
	 * @param mode 算法模式
	 * <ul>
	 * <li>ANSI X9.9算法模式（ANSI_X99）</li>
	 * <li>DES算法标准（PBOC_DES）</li>
	 * <li>3DES算法标准（PBOC_3DES）</li>
	 * </ul>
	 * @return 根据指定的算法模式，返回经过MAC校验后的校验码
	 */
	public static String calculate(String IV, String data, String key, int mode) {
		byte[] buffer = calculate(ByteUtils.toBytes(IV), ByteUtils.toBytes(data), ByteUtils.toBytes(key), mode);
		return ByteUtils.toHexString(buffer);
	}
	
	/**
	 * 使用MAC算法对指定的数据进行校验
	 * @param IV 初始向量（ANSI X9.9模式下不使用）
	 * @param data 数据
	 * @param key 秘钥
	 * @param mode 算法模式
	 * <ul>
	 * <li>ANSI X9.9算法模式（ANSI_X99）</li>
	 * <li>DES算法标准（PBOC_DES）</li>
	 * <li>3DES算法标准（PBOC_3DES）</li>
	 * </ul>
	 * @return 根据指定的算法模式，返回经过MAC校验后的校验码
	 */
	public static byte[] calculate(byte[] IV, byte[] data, byte[] key, int mode) throws ArithmeticException {
		if (IV == null) {
			IV = AbstractCipher.DEFAULT_IV;
		} else if (IV.length != 8) {
			throw new ArithmeticException("The length of initial vector is incorrect!");
		}
		
		if (data == null || key == null) {
			throw new ArithmeticException("The data or key can not be null!");
		}
		
		byte[] buffer;
		switch (mode) {
		case MACCipher.ANSI_X99: {
			if (key.length != 8) {
				throw new ArithmeticException("The length of key must be 8!");
			}
			buffer = doX99Cipher(AbstractCipher.DEFAULT_IV, data, key);
			break;
		}
		case MACCipher.PBOC_DES: {
			if (key.length != 8) {
				throw new ArithmeticException("The length of key must be 8!");
			}
			buffer = doDESCipher(IV, data, key);
			break;
		}
		case MACCipher.PBOC_3DES: {
			if (key.length != 16) {
				throw new ArithmeticException("The length of key must be 16!");
			}
			buffer = doTripleDESCipher(IV, data, key);
			break;
		}
		default: {
			throw new ArithmeticException("The value of mode is incorrect!");
		}
		}
		return buffer;
	}
	
	/**
	 * 实现ANSI X9.9算法模式的MAC校验
	 * @param IV 初始向量
	 * @param data 数据
	 * @param key  秘钥
	 * @return 返回经过ANSI X9.9算法模式校验后的结果
	 * @throws ArithmeticException
	 */
	private static byte[] doX99Cipher(byte[] IV, byte[] data, byte[] key) throws ArithmeticException {
		if (key.length != 8) {
			throw new ArithmeticException("The length key must be 8 bytes.");
		}
		
		byte[] buffer = data;
		if (buffer.length % 8 != 0) {
			buffer = ByteUtils.padding(buffer, buffer.length + (8 - buffer.length % 8), (byte)0x00, 2);
		}
		
		byte[] result = DESCipher.encrypt(IV, buffer, key);
		if (result.length > 8) {
			result = ByteUtils.intercept(result, result.length - 8, 8);
		}
		return result;
	}
	
	/**
	 * 实现DES算法模式的MAC校验
	 * @param IV 初始向量
	 * @param data 数据
	 * @param key  秘钥
	 * @return 返回经过DES算法模式校验后的结果
	 * @throws ArithmeticException
	 */
	private static byte[] doDESCipher(byte[] IV, byte[] data, byte[] key) throws ArithmeticException {
		if (key.length != 8) {
			throw new ArithmeticException("The length key must be 8 bytes.");
		}
		
		byte[] padding = new byte[8];
		padding[0] = -0x80;
		byte[] buffer;
		
		if (data.length % 8 == 0) {
			buffer = new byte[data.length + padding.length];
			System.arraycopy(data, 0, buffer, 0, data.length);
			System.arraycopy(padding, 0, buffer, data.length, padding.length);
		} else {
			padding = new byte[] {-0x80};
			buffer = ByteUtils.padding(data, data.length + padding.length, padding, 2);
			if (buffer.length % 8 != 0) {
				int length = 8 - buffer.length % 8;
				buffer = ByteUtils.padding(buffer, buffer.length + length, (byte)0x00, 2);
			}
		}
		
		byte[] result = DESCipher.encrypt(IV, buffer, key);
		if (result.length > 8) {
			result = ByteUtils.intercept(result, result.length - 8, 8);
		}
		return result;
	}
	
	/**
	 * 实现3DES算法模式的MAC校验
	 * @param IV 初始向量
	 * @param data 数据
	 * @param key  秘钥
	 * @return 返回经过3DES算法模式校验后的结果
	 * @throws ArithmeticException 
	 */
	private static byte[] doTripleDESCipher(byte[] IV, byte[] data, byte[] key) throws ArithmeticException {
		if (key.length != 16) {
			throw new ArithmeticException("The length key must be 16 bytes.");
		}
		
		// 拆分密钥
		byte[] keyLeft = ByteUtils.intercept(key, 0, 8);
		byte[] keyRight = ByteUtils.intercept(key, 8, 8);
		byte[] buffer = doDESCipher(IV, data, keyLeft);
		byte[] result = DESCipher.decrypt(buffer, keyRight);
		result = DESCipher.encrypt(result, keyLeft);
		if (result.length > 8) {
			result = ByteUtils.intercept(result, result.length - 8, 8);
		}
		return result;
	}
}
