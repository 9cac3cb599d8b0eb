package com.fenvatia.android.bcr.other;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin of Chinese text for sorting and searching; other characters pass through unchanged.
 */
public class PinyinUtil {
	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();
	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	private static String toPinyin(char c) {
		try {
			String[] py = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			if (py != null && py.length > 0) {
				return py[0];
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
		}
		return null;
	}

	/** "张三" gives "zhangsan"; null gives "". */
	public static String hanziToPinyin(String str) {
		StringBuilder sb = new StringBuilder();
		if (str != null) {
			for (char c : str.toCharArray()) {
				String py = toPinyin(c);
				sb.append(py != null ? py : String.valueOf(c));
			}
		}
		return sb.toString();
	}

	/** Initials, one per character: "张三" gives {"z", "s"}; null gives an empty array. */
	public static String[] getHeadByString(String str) {
		if (str == null) {
			return new String[0];
		}
		String[] heads = new String[str.length()];
		for (int i = 0; i < str.length(); i++) {
			String py = toPinyin(str.charAt(i));
			heads[i] = py != null ? py.substring(0, 1) : String.valueOf(str.charAt(i));
		}
		return heads;
	}

	public static String stringArrayToString(String[] array) {
		StringBuilder sb = new StringBuilder();
		for (String s : array) {
			sb.append(s);
		}
		return sb.toString();
	}
}
