package com.lannevex.share.utils;

/**
 * 字节数组工具类：十六进制字符串转换、补位及截取
 */
public final class ByteUtils {

	private ByteUtils() {
	}

	/**
	 * 将十六进制字符串（每2个字符表示1个字节，大小写均可）转换为字节数组
	 * @param hex 十六进制字符串
	 * @return 返回转换后的字节数组；hex为null时返回null
	 * @throws NumberFormatException hex不是合法的十六进制字符串时
	 */
	public static byte[] toBytes(String hex) throws NumberFormatException {
		if (hex == null) {
			return null;
		}
		if (hex.length() % 2 != 0) {
			throw new NumberFormatException("The length of hex string must be even: " + hex);
		}
		byte[] buffer = new byte[hex.length() / 2];
		for (int i = 0; i < buffer.length; ++i) {
			buffer[i] = (byte)Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return buffer;
	}

	/**
	 * 将字节数组转换为十六进制字符串（每字节2位大写）
	 * @param data 字节数组
	 * @return 返回十六进制字符串；data为null时返回null
	 */
	public static String toHexString(byte[] data) {
		if (data == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			sb.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0x0F, 16)));
			sb.append(Character.toUpperCase(Character.forDigit(b & 0x0F, 16)));
		}
		return sb.toString();
	}

	/**
	 * 以指定字节将源数据补位至指定长度
	 * @param src 源数据
	 * @param length 补位后的长度
	 * @param pad 补位字节
	 * @param type 补位方式（1：左补位，2：右补位）
	 * @return 返回补位后的数据
	 */
	public static byte[] padding(byte[] src, int length, byte pad, int type) {
		return padding(src, length, new byte[] {pad}, type);
	}

	/**
	 * 以指定字节序列（循环使用）将源数据补位至指定长度
	 * @param src 源数据
	 * @param length 补位后的长度
	 * @param pad 补位字节序列
	 * @param type 补位方式（1：左补位，2：右补位）
	 * @return 返回补位后的数据
	 */
	public static byte[] padding(byte[] src, int length, byte[] pad, int type) {
		if (src == null || pad == null || pad.length == 0 || src.length >= length) {
			return src;
		}
		byte[] buffer = new byte[length];
		int count = length - src.length;
		int offset = type == 1 ? 0 : src.length;
		for (int i = 0; i < count; ++i) {
			buffer[offset + i] = pad[i % pad.length];
		}
		System.arraycopy(src, 0, buffer, type == 1 ? count : 0, src.length);
		return buffer;
	}

	/**
	 * 截取字节数组
	 * @param src 源数据
	 * @param start 起始位置
	 * @param length 截取长度
	 * @return 返回截取的数据
	 */
	public static byte[] intercept(byte[] src, int start, int length) {
		byte[] buffer = new byte[length];
		System.arraycopy(src, start, buffer, 0, length);
		return buffer;
	}
}
