package com.zaltetia.srvlic.common.codec;

/**
 * Hexadecimal text to bytes and back. White space in the text is skipped.
 */
public final class Hex {
	private static final char[] DIGITS = "0123456789abcdef".toCharArray();

	private Hex() {
	}

	public static byte[] decode(String text) {
		String s = text.replaceAll("\\s", "");
		if (s.length() % 2 != 0) {
			throw new IllegalArgumentException("odd number of hex digits");
		}
		byte[] out = new byte[s.length() / 2];
		for (int i = 0; i < out.length; i++) {
			int hi = Character.digit(s.charAt(2 * i), 16);
			int lo = Character.digit(s.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) {
				throw new IllegalArgumentException("not a hex digit at " + 2 * i);
			}
			out[i] = (byte) ((hi << 4) | lo);
		}
		return out;
	}

	public static char[] encode(byte[] data) {
		char[] out = new char[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			out[2 * i] = DIGITS[(data[i] >> 4) & 0xf];
			out[2 * i + 1] = DIGITS[data[i] & 0xf];
		}
		return out;
	}
}
