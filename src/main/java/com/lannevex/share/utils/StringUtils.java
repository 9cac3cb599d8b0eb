package com.lannevex.share.utils;

import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 字符串工具类
 * 
 */
public final class StringUtils {

	public static final int PAD_LEFT = 1;

	public static final int PAD_RIGHT = 2;

	private static Log LOGGER = LogFactory.getLog(StringUtils.class);

	/**
	 * String to String (以平台默认编码取字节后按GBK解码).
	 * 
	 * @param str
	 *            the str
	 * @return the string
	 */
	public static String toString(String str) {

		return toString(str.getBytes(), "GBK");
	}

	/**
	 * String to String (以平台默认编码取字节后按指定编码解码).
	 * 
	 * @param str
	 *            the str
	 * @param encoding
	 *            the encoding
	 * @return the string
	 */
	public static String toString(String str, String encoding) {
		return toString(str.getBytes(), encoding);
	}

	/**
	 * byte[] to String (默认采用GBK编码).
	 * 
	 * @param data
	 *            the data
	 * @return the string
	 */
	public static String toString(byte[] data) {
		return toString(data, "GBK");
	}

	/**
	 * byte[] to String.
	 * 
	 * @param data
	 *            the data
	 * @param encoding
	 *            the encoding
	 * @return the string
	 */
	public static String toString(byte[] data, String encoding) {

		if (data == null)
			return null;

		String strTemp = "";
		try {
			strTemp = new String(data, encoding);
		} catch (UnsupportedEncodingException ex) {
			LOGGER.error(StringUtils.class, ex);
		}
		return strTemp;
	}

	/**
	 * Binary to Hex.
	 * 
	 * @param binaryString
	 *            the binary string
	 * @return the string
	 */
	public static String toHexString(String binaryString) {

		String strTemp = "";
		int length = 2;
		try {
			// Input above Integer.MAX_VALUE fails to parse, and the method returns "".
			int n = Integer.parseInt(binaryString, 2);
			// 每8位二进制对应2位十六进制
			int length1 = (int) (Math.ceil(binaryString.length() / 8.0) * 2.0);
			if (length1 >= 2) {
				length = length1;
			}
			strTemp = Integer.toHexString(n);
			while (strTemp.length() < length) {
				strTemp = "0" + strTemp;
			}
		} catch (NumberFormatException ex) {
			LOGGER.error(StringUtils.class, ex);
		}

		return strTemp;
	}

	/**
	 * int to Hex.
	 * 
	 * @param digit
	 *            the digit
	 * @return the string
	 */
	public static String toHexString(int digit) {
		String str = Integer.toHexString(digit);
		// Negative values give all 8 digits of the two's complement.
		return (str.length() < 2) ? "0" + str : str;
	}

	/**
	 * Hex to Binary.
	 * 
	 * @param hexString
	 *            the hex string
	 * @return the string
	 */
	public static String toBinaryString(String hexString) {

		String strTemp = "";
		try {
			int n = Integer.parseInt(hexString, 16);
			// 每2位十六进制对应8位二进制
			int length = (int) (Math.ceil(hexString.length() / 2.0) * 8.0);
			length = (length >= 8) ? length : 8;
			strTemp = Integer.toBinaryString(n);
			while (strTemp.length() < length) {
				strTemp = "0" + strTemp;
			}
		} catch (NumberFormatException ex) {
			LOGGER.error(StringUtils.class, ex);
		}

		return strTemp;
	}

	/**
	 * Null to Empty.
	 * 
	 * @param str
	 *            the str
	 * @return the string
	 */
	public static String toEmpty(String str) {

		if (str == null)
			return "";

		// Blank strings and the literal text "null" (after trimming) both count as empty.
		str = str.trim();
		if (str.equals("")) {
			return "";
		} else if (str.equals("null")) {

			return "";
		} else {

			return str;
		}
	}

	/**
	 * To boolean.
	 * 
	 * @param str
	 *            the str
	 * @return true, if successful
	 */
	public static boolean toBoolean(String str) {

		if (str == null) {
			return false;
		}

		if (str.equalsIgnoreCase("yes")) {
			return true;
		} else if (str.equalsIgnoreCase("no")) {
			return false;
		}

		if (str.equalsIgnoreCase("true")) {
			return true;
		} else if (str.equalsIgnoreCase("false")) {
			return false;
		}

		if (str.equalsIgnoreCase("1")) {
			return true;
		} else if (str.equalsIgnoreCase("0")) {
			return false;
		}

		// Any text not listed above maps to false.
		return false;
	}

	/**
	 * To fixed.
	 * 
	 * @param str
	 *            the str
	 * @param radix
	 *            the radix
	 * @return the string
	 */
	public static String toFixed(String str, int radix) {

		if (str == null)
			return "";

		String back = "";
		int i = 0;
		int k = 0;
		int index = -1;
		String strTemp = "";
		// At least 2 decimals are kept, and extra digits are truncated, not rounded. For example,
		// ("3.14159", 2) gives "3.14", ("5", 2) gives "5.00" and ("3.1", 0) gives "3.10".
		i = (radix >= 2) ? radix : 2;
		index = str.indexOf(".");
		if (index <= -1) {
			for (k = 0; k < i; k++) {
				back = back + "0";
			}
			strTemp = str + "." + back;
			return strTemp;
		}
		back = str.substring(index + 1);
		int length = back.length();
		if (length <= i) {
			for (k = 0; k < i - length; k++) {
				back = back + "0";
			}
		} else {
			back = back.substring(0, i);
		}
		strTemp = str.substring(0, index) + "." + back;
		return strTemp;
	}

	/**
	 *
	 * <p>
	 * 将以字节表示的空间值转换成用户易读的字符串形式.
	 * </p>
	 * .
	 *
	 * @param size the size
	 * @return the string
	 */
	public static String sizeKB(long size) {

		String strTemp = "";
		double dbSize = size;

		// The thresholds are strict, so 1024 shows as "1024.00Bytes" while 1536 shows as "1.50KB".
		if (size > 1024 * 1024 * 1024) {
			dbSize = dbSize / (1024 * 1024 * 1024);

			strTemp = toFixed(Double.toString(dbSize), 2) + "GB";
		} else if (size > 1024 * 1024) {
			dbSize = dbSize / (1024 * 1024);

			strTemp = toFixed(Double.toString(dbSize), 2) + "MB";
		} else if (size > 1024) {
			dbSize = dbSize / 1024;

			strTemp = toFixed(Double.toString(dbSize), 2) + "KB";
		} else {

			strTemp = toFixed(Double.toString(dbSize), 2) + "Bytes";
		}
		return strTemp;
	}

	/**
	 * 判断输入字符串是否为空.
	 * 
	 * @param str
	 *            the str
	 * @return true, if is empty
	 */
	public static boolean isEmpty(String str) {

		if (str == null)
			return true;

		// The literal text "null" counts as empty, the same as in toEmpty.
		str = str.trim();
		return (str.equals("")) || (str.equals("null"));
	}

	/**
	 * 判断输入字符串是否为二进制流.
	 * 
	 * @param str
	 *            the str
	 * @return true, if is binary
	 */
	public static boolean isBinary(String str) {

		if (str == null || str.equals(""))
			return false;

		return Pattern.matches("(0|1)+", str);
	}

	/**
	 * 判断输入字符串是否为Hex.
	 * 
	 * @param str
	 *            the str
	 * @return true, if is hex
	 */
	public static boolean isHex(String str) {
		if (str == null || str.equals(""))
			return false;

		return Pattern.matches("([0-9]|[a-f]|[A-F])+", str);
	}

	/**
	 * 是否全是数字.
	 * 
	 * @param str
	 *            the str
	 * @return true, if is numeric
	 */
	public static boolean isNumeric(String str) {
		// A null input throws. Signs and decimal points do not match.
		String regex = "([0-9])+";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(str);
		return m.matches();
	}

	/**
	 * 判断输入字符串是否为Email.
	 * 
	 * @param str
	 *            the str
	 * @return true, if is email
	 */
	public static boolean isEmail(String str) {

		String regex = "^([-_]?[a-zA-Z0-9]+([-_.][a-zA-Z0-9]+)*)?@[-_]?[a-zA-Z0-9]+([-_.][a-zA-Z0-9]+)*[\\.][A-Za-z]{2,}$";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(str);
		return m.matches();
	}

	/**
	 * 获取字符串按ISO-8859-1编码的字节长度.
	 * 
	 * @param str
	 *            the str
	 * @return the int
	 */
	public static int length(String str) {
		// Whitespace-only strings give 0. Otherwise ISO-8859-1 uses one byte per char, so the
		// result equals the char count.
		if (str == null || str.trim().length() == 0) {
			return 0;
		}

		try {
			return str.getBytes("ISO-8859-1").length;
		} catch (UnsupportedEncodingException ex) {
			LOGGER.error(StringUtils.class, ex);
			return 0;
		}
	}

	/**
	 * 反转字符串.
	 * 
	 * @param str
	 *            the str
	 * @return the string
	 */
	public static String reverse(String str) {
		// Blank input gives null, not "".
		if (str == null || str.trim().length() == 0) {
			return null;
		}

		String strTemp = "";

		for (int i = 0; i < str.length(); i++) {

			strTemp = strTemp + str.charAt(str.length() - i - 1);
		}

		return strTemp;
	}

	/**
	 * Padding.
	 * 
	 * @param src
	 *            the src
	 * @param length
	 *            the length
	 * @param c
	 *            the c
	 * @param type
	 *            the type
	 * @return the string
	 */
	public static String padding(String src, int length, char c, int type) {
		// 判断src是否为空
		if (isEmpty(src))
			return src;
		// 判断长度是否合法
		if ((length < 1) || (length <= src.length()))
			return src;
		// 判断字符是否为空
		if (Character.isSpaceChar(c)) {
			c = '0';
		}
		// 判断字符是否为空白
		if (Character.isWhitespace(c)) {
			c = '0';
		}

		int n = length - src.length();
		StringBuffer sbChar = new StringBuffer();
		for (int i = 0; i < n; i++) {

			sbChar.append(c);
		}

		StringBuffer sb = new StringBuffer();
		// A type other than PAD_LEFT or PAD_RIGHT gives "".
		if (type == PAD_LEFT) {

			sb.append(sbChar);
			sb.append(src);
		} else if (type == PAD_RIGHT) {

			sb.append(src);
			sb.append(sbChar);
		}
		return sb.toString();
	}

	/**
	 * 判断字符串是否包含指定的子字符串.
	 * 
	 * @param str
	 *            the str
	 * @param item
	 *            the item
	 * @param delimiter
	 *            the delimiter
	 * @return true, if successful
	 */
	public static boolean find(String str, String item, String delimiter) {

		boolean found = false;

		if (isEmpty(str))
			return found;
		if (isEmpty(item))
			return found;
		// The delimiter is passed to split as a regular expression, and a blank delimiter defaults
		// to ",".
		if (isEmpty(delimiter))
			delimiter = ",";

		// A delimiter found only at index 0 falls through to a whole-string comparison.
		if (str.indexOf(delimiter) > 0) {
			String arrTemp[] = str.split(delimiter);

			if (item.indexOf(delimiter) > 0) {
				String arrTemp2[] = item.split(delimiter);
				for (int i = 0; i < arrTemp.length; i++) {
					for (int j = 0; j < arrTemp2.length; j++) {
						// Matching ignores case. Any common token between the two lists counts as
						// found.
						if (arrTemp[i].equalsIgnoreCase(arrTemp2[j])) {

							found = true;
							break;
						}
					}
				}
			} else {

				for (int i = 0; i < arrTemp.length; i++) {
					if (arrTemp[i].equalsIgnoreCase(item))
						return true;
				}
			}
		} else {

			if (str.equalsIgnoreCase(item)) {
				found = true;
			}

		}
		return found;

	}

	/**
	 * 判断字符串数组是否包含指定的子字符串.
	 * 
	 * @param array
	 *            the array
	 * @param item
	 *            the item
	 * @return true, if successful
	 */
	public static boolean find(String[] array, String item) {

		boolean found = false;
		// A null array throws. The comparison ignores case.
		if (array.length < 1)
			return found;
		if (isEmpty(item))
			return found;

		for (int i = 0; i < array.length; i++) {

			if (array[i].equalsIgnoreCase(item)) {

				found = true;
				break;
			}
		}

		return found;
	}

	/**
	 * To map.
	 * 
	 * @param url
	 *            the url
	 * @return the map
	 */
	public static Map<String, String> toMap(String url) {

		Map<String, String> map = null;
		// The result is null unless the text has an '='. A single pair such as "a=1" gives one entry.
		if (url == null || url.indexOf("=") <= -1)
			return map;
		map = new HashMap<>();
		String arrTemp[] = url.split("&");

		for (String str : arrTemp) {
			String[] qs = str.split("=");
			// A token with nothing after '=' gives "". Extra '=' parts are dropped, and a later
			// duplicate key overwrites an earlier one.
			map.put(qs[0], qs.length > 1 ? qs[1] : "");
		}
		return map;
	}

	/**
	 * Gets the query string.
	 * 
	 * @param url
	 *            the url
	 * @param name
	 *            the name
	 * @return the query string
	 */
	public static String getQueryString(String url, String name) {
		Map<String, String> map = toMap(url);
		return map == null ? null : map.get(name);
	}

	/**
	 * Join.
	 * 
	 * @param array
	 *            the array
	 * @return the string
	 */
	public static String join(Object array[]) {

		return join(array, ',');
	}

	/**
	 * Join.
	 * 
	 * @param array
	 *            the array
	 * @param separator
	 *            the separator
	 * @return the string
	 */
	public static String join(Object[] array, char separator) {

		return join(array, Character.toString(separator));
	}

	/**
	 * Join.
	 * 
	 * @param array
	 *            the array
	 * @param separator
	 *            the separator
	 * @return the string
	 */
	public static String join(Object[] array, String separator) {

		// The null and empty handling is that of commons-lang join.
		return org.apache.commons.lang.StringUtils.join(array, separator);
	}

	/**
	 * Join.
	 * 
	 * @param collection
	 *            the collection
	 * @return the string
	 */
	public static String join(Collection collection) {

		return join(collection, ',');
	}

	/**
	 * Join.
	 * 
	 * @param collection
	 *            the collection
	 * @param separator
	 *            the separator
	 * @return the string
	 */
	public static String join(Collection collection, char separator) {

		return join(collection, Character.toString(separator));
	}

	/**
	 * Join.
	 * 
	 * @param collection
	 *            the collection
	 * @param separator
	 *            the separator
	 * @return the string
	 */
	public static String join(Collection collection, String separator) {

		return org.apache.commons.lang.StringUtils.join(collection, separator);
	}

	/**
	 * Join.
	 * 
	 * @param iterator
	 *            the iterator
	 * @return the string
	 */
	public static String join(Iterator iterator) {

		return join(iterator, ',');
	}

	/**
	 * Join.
	 * 
	 * @param iterator
	 *            the iterator
	 * @param separator
	 *            the separator
	 * @return the string
	 */
	public static String join(Iterator iterator, char separator) {

		return join(iterator, Character.toString(separator));
	}

	/**
	 * Join.
	 * 
	 * @param iterator
	 *            the iterator
	 * @param separator
	 *            the separator
	 * @return the string
	 */
	public static String join(Iterator iterator, String separator) {

		return org.apache.commons.lang.StringUtils.join(iterator, separator);
	}

	/**
	 * Escape.
	 * 
	 * @param str
	 *            the str
	 * @return the string
	 */
	public static String escape(String str) {

		StringBuffer sb = new StringBuffer();
		// The worst case per char is "%uXXXX", which is 6 chars.
		sb.ensureCapacity(str.length() * 6);

		for (int i = 0; i < str.length(); i++) {

			char c = str.charAt(i);

			// Letters and digits pass through unchanged, including non-ASCII letters, which the
			// Character tests accept.
			if (Character.isDigit(c) || Character.isLowerCase(c)
					|| Character.isUpperCase(c)) {

				sb.append(c);
			} else if (c < 256) {

				sb.append("%");
				if (c < 16) {
					sb.append("0");
				}
				sb.append(Integer.toString(c, 16));
			} else {

				sb.append("%u");
				if (c < 0x1000) {
					sb.append("0");
				}
				sb.append(Integer.toString(c, 16));
			}
		}

		return sb.toString();
	}

	public static String unescape(String str) {

		StringBuffer sb = new StringBuffer();
		sb.ensureCapacity(str.length());
		int lastPos = 0;
		int pos;
		while (lastPos < str.length()) {
			pos = str.indexOf("%", lastPos);
			// A "%u" escape consumes 4 hex digits and a "%" escape consumes 2. A '%' at the very
			// end has no following char to read.
			if (pos == lastPos) {
				if (str.charAt(pos + 1) == 'u') {
					char ch = (char) Integer.parseInt(
							str.substring(pos + 2, pos + 6), 16);
					sb.append(ch);
					lastPos = pos + 6;
				} else {
					char ch = (char) Integer.parseInt(
							str.substring(pos + 1, pos + 3), 16);
					sb.append(ch);
					lastPos = pos + 3;
				}
			} else if (pos == -1) {
				sb.append(str.substring(lastPos));
				lastPos = str.length();
			} else {
				// This copies the literal run up to the next '%', which the next pass then
				// decodes.
				sb.append(str.substring(lastPos, pos));
				lastPos = pos;
			}
		}

		return sb.toString();
	}

	/**
	 * 7Bit encode.
	 * 
	 * @param str
	 *            the str
	 * @return the string
	 */

	public static String encode7Bits(String str) {

		StringBuilder sb = new StringBuilder();
		char[] cs = str.toCharArray();
		int iChar = 0;
		int iLeft = 0;
		int tmp;
		for (int i = 0; i < cs.length; i++, iChar++) {
			if (iChar == 0) {
				iLeft = cs[i];
			} else {
				// Each group of 8 characters packs into 7 bytes: the current character's low bits
				// fill the top of the byte and the carried bits fill the bottom. For "AB", the
				// first byte is 0x41 and the carry is 0x21, so the result is "4121".
				tmp = ((cs[i] << 8 - iChar) & 0xff) | iLeft;
				sb.append(String.format("%02x", tmp));
				iLeft = cs[i] >> iChar;
			}
			// After the 8th character of a group, the counter restarts so the next character
			// begins a new byte with no carry.
			if (iChar == 7)
				iChar = -1;
		}

		// A zero carry is dropped, so a trailing group whose leftover bits are all zero adds no
		// final byte.
		if (iLeft != 0) {

			sb.append(String.format("%02x", iLeft));
		}

		return sb.toString().toUpperCase();
	}

	/**
	 * 7Bit deocde.
	 * 
	 * @param strHex
	 *            the str hex
	 * @return the string
	 */

	public static String decode7Bits(String strHex) {

		StringBuilder sb = new StringBuilder();
		// Each two hex digits form one byte; a trailing odd digit is ignored.
		int[] cs = new int[strHex.length() / 2];
		for (int i = 0; i < strHex.length() / 2; i++) {
			cs[i] = Integer.parseInt(strHex.substring(i * 2, i * 2 + 2), 16);
		}

		int iChar = 0;
		int iLeft = 0;
		int tmp;
		for (int i = 0; i < cs.length; i++, iChar++) {
			// This reverses encode7Bits. For "4121", 0x41 gives 'A' and (0x21<<1)&0x7f gives 0x42,
			// which is 'B'.
			tmp = ((cs[i] << iChar) & 0x7f) | iLeft;
			sb.append((char) tmp);
			iLeft = cs[i] >> (7 - iChar);
			// Every 7 bytes carry 8 characters, so after the 7th byte the 7 carried bits are a
			// whole character.
			if (iChar == 6) {
				sb.append((char) iLeft);
				iLeft = 0;
				iChar = -1;
			}

		}

		if (iLeft != 0) {

			sb.append((char) iLeft);
		}

		return sb.toString();
	}

	/**
	 * 7Bits encode.
	 * 
	 * @param strAscii
	 *            the str ascii
	 * @return the string
	 */

	public static String encode7Bits_2(String strAscii) {
		int iLen = strAscii.length();
		// The output holds 7 bytes per full group of 8 characters plus one byte per remaining
		// character. For example, 10 characters need 7 + 2 = 9 bytes.
		byte bData[] = new byte[(iLen % 8) + (iLen / 8 * 7)];
		byte[] bI = strAscii.getBytes();
		int iTail = 0;
		int iTailLen = 0;
		int n = 0;
		for (int i = 0; i < bI.length; i++) {
			// Each source byte is shifted in above the bits still waiting, and one byte is written
			// whenever 8 or more bits are pending.
			iTail = iTail | ((0xFF & bI[i]) << iTailLen);
			iTailLen = iTailLen + 7;
			if (iTailLen >= 8) {
				bData[n] = (byte) (0xFF & iTail);
				n++;
				iTail = iTail >> 8;
				iTailLen = iTailLen - 8;
			}
		}
		if (iTailLen > 0) {
			bData[n] = (byte) (0xFF & iTail);
		}
		return ByteUtils.toHexString(bData);
	}

	/**
	 * 7Bits decode.
	 * 
	 * @param strHex
	 *            the str hex
	 * @return the string
	 */

	public static String decode7Bits_2(String strHex) {
		int[] b;
		String str = null;
		int index;
		byte left = 0;

		// Null or odd-length input returns null rather than a string.
		if (strHex != null && strHex.length() % 2 == 0) {
			str = "";
			b = new int[strHex.length() / 2];
			String strTemp = strHex + "0";
			for (int i = 0, j = 0; i < strTemp.length() - 2; i += 2, j++) {
				b[j] = Integer.parseInt(strTemp.substring(i, i + 2), 16);

				index = j % 7;
				byte ascii = (byte) (b[j] << index & 0x7f | left);
				str += (char) ascii;

				left = (byte) (b[j] >>> 7 - index);

				if (index == 6) {
					str += (char) left;
					left = 0;
				}

				if (j == strHex.length() / 2) {
					str += (char) left;
				}
			}

		}
		return str;
	}

	/**
	 * UCS2 encode.
	 * 
	 * @param str
	 *            the str
	 * @return the string
	 */

	public static String encodeUCS2(String str) {

		StringBuilder sb = new StringBuilder();
		char[] cs = str.toCharArray();
		int n = 0;
		for (int i = 0; i < cs.length; i++) {
			// Each char becomes 4 hex digits, high byte first. For example, 'A' becomes "0041".
			// Chars outside the basic plane are written as their two surrogate units.
			n = cs[i] >> 8;
			sb.append(String.format("%02x", n));
			n = cs[i] & 0xff;
			sb.append(String.format("%02x", n));
		}
		return sb.toString().toUpperCase();
	}

	/**
	 * UCS2 decode.
	 * 
	 * @param strUCS2
	 *            the str ucs2
	 * @return the string
	 */

	public static String decodeUCS2(String strUCS2) {

		StringBuilder sb = new StringBuilder();

		// Hex digits beyond the last full group of 4 are ignored.
		for (int i = 0; i < strUCS2.length() / 4; i++) {

			sb.append((char) (Integer.parseInt(
					strUCS2.substring(i * 4, (i + 1) * 4), 16)));
		}
		return sb.toString();
	}

	/**
	 * UCS2 encode.
	 * 
	 * @param str
	 *            the str
	 * @return the string
	 */
	public static String encodeUCS2_2(String str) {

		StringBuffer sb = new StringBuffer();

		try {
			// UTF-16BE is a charset every Java platform must support, so the catch below is not
			// reached.
			byte[] buffer = str.getBytes("UTF-16BE");
			StringBuffer sb2 = new StringBuffer();
			for (int i = 0; i < buffer.length; i++) {

				sb2.delete(0, sb2.length());
				sb2.append(Integer.toHexString(buffer[i] & 0xff));
				if (sb2.length() == 1) {
					sb2.insert(0, '0');
				}
				sb.append(sb2);
			}
		} catch (UnsupportedEncodingException e) {
		}
		return sb.toString().toUpperCase();

	}

	/**
	 * UCS2 decode.
	 * 
	 * @param strUCS2
	 *            the str ucs2
	 * @return the string
	 */
	public static String decodeUCS2_2(String strUCS2) {

		String str = null;

		// The length must be even, because each two hex digits are read as one byte.
		byte[] buffer = new byte[strUCS2.length() / 2];
		for (int i = 0; i < strUCS2.length(); i += 2) {
			buffer[i / 2] = (byte) Integer
					.parseInt(strUCS2.substring(i, i + 2), 16);
		}

		try {
			str = new String(buffer, "UTF-16BE");
		} catch (UnsupportedEncodingException e) {
		}
		return str;
	}

}
