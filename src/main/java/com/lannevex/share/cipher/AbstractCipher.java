package com.lannevex.share.cipher;

import com.lannevex.share.utils.ByteUtils;

public abstract class AbstractCipher {
	/**
	 * 缓冲区默认大小（128）
	 */
	public static final int BUFFER_SIZE = 128;
	
	/**
	 * 初始向量（8字节全0）
	 */
	public static final byte[] DEFAULT_IV = new byte[8];
	
	/**
	 * 使用XOR算法对指定数据进行异或运算
	 * @param data1 数据1
	 * @param data2 数据2
	 * @return 返回两组字符串经过异或运算后的结果
	 */
	public static String xor(String data1, String data2) {
		byte[] buffer = xor(ByteUtils.toBytes(data1), ByteUtils.toBytes(data2));
		return ByteUtils.toHexString(buffer);
	}
	
	/**
	 * 使用XOR算法对指定数据进行异或运算
	 * @param data1 数据1
	 * @param data2 数据2
	 * @return 返回两组字节数组经过异或运算后的结果
	 * @throws ArithmeticException 
	 */
	public static byte[] xor(byte[] data1, byte[] data2) throws ArithmeticException {
		if (data1 == null
				|| data2 == null
				|| data1.length != data2.length) {
			throw new ArithmeticException("The length of data1 or data2 is in correct.");
		}
		byte[] buffer = new byte[data1.length];
		for (int i = 0; i < data1.length; ++i) {
			buffer[i] = (byte)(data1[i] ^ data2[i]);
		}
		return buffer;
	}
	
	/**
	 * 使用NOT算法对指定数据进行取反运算
	 * @param data 待处理的数据
	 * @return 返回指定数据经过NOT算法取反运算后的结果
	 */
	public static String not(String data) throws ArithmeticException {
		if (data == null || data.equals("")) {
			throw new ArithmeticException("The data can not be null.");
		}
		
		byte[] buffer = not(ByteUtils.toBytes(data));
		return ByteUtils.toHexString(buffer);
	}
	
	/**
	 * 使用NOT算法对指定数据进行取反运算
	 * @param data 待处理的数据
	 * @return 返回指定数据经过NOT算法取反运算后的结果
	 */
	public static byte[] not(byte[] data) throws ArithmeticException {
		if (data == null) {
			throw new ArithmeticException("The data can not be null.");
		}
		
		byte[] buffer = new byte[data.length];
		for (int i = 0; i < data.length; ++i) {
			buffer[i] = (byte)~data[i];
		}
		return buffer;
	}
}
