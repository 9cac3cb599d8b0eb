/*
 * Static helpers for a web view that build and reformat date strings, re-decode text between
 * charsets, pad and trim digit strings, and format assorted strings. Most "current" dates come
 * from the local clock plus relativeToServerTime. getDqrq, RelativeDate and RelativeTime pass
 * their input to Relative(String, ...), which fills a calendar from a compact digit string. That
 * calls Relative(GregorianCalendar, ...), which applies the offset and formats the result. The
 * offset, separators, charset names and translation flags are plain public static fields read on
 * every call, so changing one affects all later calls in the process.
 */
package com.telvanex.webview.util;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Formatter;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;

public class Services {

	public static long relativeToServerTime = 0;// 本地时间加上此值即为服务器时间

	/**
	 * Calendar field ids exposed here so callers can pass them as the relative type to
	 * RelativeDate, RelativeTime and Relative.
	 */
	public static final int YEAR = Calendar.YEAR;
	public static final int MONTH = Calendar.MONTH;
	public static final int DATE = Calendar.DATE;
	public static final int HOUR = Calendar.HOUR_OF_DAY;
	public static final int MINUTE = Calendar.MINUTE;
	public static final int SECOND = Calendar.SECOND;

	private static int NOTIFICATION_UPLOAD_ID = 9001;
	private static int NOTIFICATION_ERROR_ID = 9002;

	/**
	 * make random object
	 */
	private static Random random = new Random(System.currentTimeMillis());

	/**
	 * Charset pairs are read by the jsp* and db* conversion methods, but only when jspTrans or
	 * dbTrans is true; with both flags false, conversion just trims.
	 */
	public static String jspChineseCode = "GBK";
	public static String jspEnglishCode = "ISO-8859-1"; // 传到jsp
	public static String dbChineseCode = "GBK";
	public static String dbEnglishCode = "ISO-8859-1"; // 传到后台
	public static boolean dbTrans = false;
	public static boolean jspTrans = false;

	/**
	 * Returns null for a null value, a null or empty pattern, or any parse or pattern failure,
	 * because every exception is caught. In strict mode the value must also be exactly as long as
	 * the pattern and must format back to the identical string. For example, "2024-3-5" with
	 * "yyyy-MM-dd" is rejected because its length is 8, not 10.
	 */
	public static Date formatDate(String value, String datePattern, boolean strict) {
		Date date = null;
		if ((value == null) || (datePattern == null) || (datePattern.length() == 0)) {
			return null;
		}
		try {
			SimpleDateFormat formatter = new SimpleDateFormat(datePattern);
			// Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling
			// them into the next year.
			formatter.setLenient(false);
			date = formatter.parse(value);
			if (strict) {
				// If the lengths differ, date is set to null and the format call below throws; the
				// catch then returns null, so either check yields null.
				if (datePattern.length() != value.length()) {
					date = null;
				}
				String sFormatValue = formatter.format(date);
				if (!value.equals(sFormatValue)) {
					date = null;
				}
			}
		} catch (Exception e) {
			date = null;
		}
		return date;
	}

	/**
	 * Parses with the locale's SHORT date style, falling back to the default locale when locale is
	 * null. A ParseException gives null rather than propagating.
	 */
	public static Date formatDate(String value,Locale locale) {
		if (value == null) {
			return null;
		}
		Date date = null;
		try {
			DateFormat formatter;
			if (locale != null) {
				formatter = DateFormat.getDateInstance(DateFormat.SHORT, locale);
			} else {
				formatter = DateFormat.getDateInstance(DateFormat.SHORT, Locale
						.getDefault());
			}
			formatter.setLenient(false);

			date = formatter.parse(value);
		} catch (ParseException e) {
			return null;
		}
		return date;
	}

	/**
	 * 获取当前月份第一天yyyyMMdd
	 *
	 * @return 当前月份第一天yyyyMMdd
	 */
	public static String getCurrentMonthFirstDay() {
		return getCurrentMonthFirstDay("yyyyMMdd");
	}

	/**
	 * 获取当前月份最后一天yyyyMMdd
	 *
	 * @return 当前月份最后一天yyyyMMdd
	 */
	public static String getCurrentMonthLastDay() {
		return getCurrentMonthLastDay("yyyyMMdd");
	}

	/**
	 * 获取当前月份第一天
	 *
	 * @param format
	 *            日期格式
	 * @return 当前月份第一天
	 */
	public static String getCurrentMonthFirstDay(String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Calendar calendar = new GregorianCalendar();
		// Moves "now" onto server time before picking the day, so near midnight the month can
		// differ from the local clock's month.
		calendar.setTimeInMillis(calendar.getTimeInMillis()+relativeToServerTime);
		calendar.set(Calendar.DATE, 1);
		return sdf.format(calendar.getTime());
	}

	/**
	 * 获取当前月份最后一天
	 *
	 * @param format
	 *            日期格式
	 * @return 当前月份最后一天
	 */
	public static String getCurrentMonthLastDay(String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Calendar calendar = new GregorianCalendar();
		calendar.setTimeInMillis(calendar.getTimeInMillis()+relativeToServerTime);
		// Going to day 1 before adding a month avoids clamping. Jan 31 plus one month would clamp
		// to the end of February, and subtracting a day would then land inside February. Jan 1
		// becomes Feb 1, and minus one day gives Jan 31.
		calendar.set(Calendar.DATE, 1);
		calendar.add(Calendar.MONTH, 1);
		calendar.add(Calendar.DATE, -1);
		return sdf.format(calendar.getTime());
	}

	/**
	 * 获取当前周第一天yyyyMMdd
	 *
	 * @return 当前周第一天yyyyMMdd
	 */
	public static String getCurrentWeekFirstDay() {
		return getCurrentWeekFirstDay("yyyyMMdd");
	}

	/**
	 * 获取当前周最后一天yyyyMMdd
	 *
	 * @return 当前周最后一天yyyyMMdd
	 */
	public static String getCurrentWeekLastDay() {
		return getCurrentWeekLastDay("yyyyMMdd");
	}

	/**
	 * 获取当前周第一天
	 *
	 * @param format
	 *            日期格式
	 * @return 当前周第一天
	 */
	public static String getCurrentWeekFirstDay(String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Calendar calendar = new GregorianCalendar();
		calendar.setTimeInMillis(calendar.getTimeInMillis()+relativeToServerTime);
		// The day after Sunday is returned. Which Sunday is chosen follows the default locale's
		// first day of week.
		calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		calendar.add(Calendar.DATE,1);
		return sdf.format(calendar.getTime());
	}

	/**
	 * 获取当前周最后一天
	 *
	 * @param format
	 *            日期格式
	 * @return 当前周最后一天
	 */
	public static String getCurrentWeekLastDay(String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Calendar calendar = new GregorianCalendar();
		calendar.setTimeInMillis(calendar.getTimeInMillis()+relativeToServerTime);
		// One day after Saturday is a Sunday.
		calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
		calendar.add(Calendar.DATE,1);
		return sdf.format(calendar.getTime());
	}

	/**
	 * 日期格式化
	 *
	 * @param date
	 *            日期值
	 * @param format
	 *            日期格式
	 * @return 日期内容
	 */
	public static String dateFormat(Date date, String format) {
		// Formats in the default time zone. The long overload below takes epoch milliseconds and,
		// unlike the "current" getters, adds no server offset.
		GregorianCalendar rightNow = new GregorianCalendar();
		/**
		 * 日期值
		 */
		rightNow.setTime(date);
		/**
		 * 日期格式
		 */
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(rightNow.getTime());
	}

	/**
	 * 日期格式化
	 *
	 * @param date
	 *            日期值
	 * @param format
	 *            日期格式
	 * @return 日期内容
	 */
	public static String dateFormat(long date, String format) {
		GregorianCalendar rightNow = new GregorianCalendar();
		/**
		 * 日期值
		 */
		rightNow.setTimeInMillis(date);
		/**
		 * 日期格式
		 */
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(rightNow.getTime());
	}

	// return GBK
	public static String toChineseString(String asString)
			throws UnsupportedEncodingException {
		// The one-argument overloads use the db settings (dbTrans and the db charsets); the
		// two-argument overloads below use the jsp settings.
		return dbToChineseString(asString);
	}

	// return ISO-8859-1
	public static String toISOString(String asString)
			throws UnsupportedEncodingException {
		return dbToISOString(asString);
	}

	// return GBK
	public static String toChineseString(String asString, boolean abFilterHtml)
			throws UnsupportedEncodingException {
		return jspToChineseString(asString);
	}

	// return ISO-8859-1
	public static String toISOString(String asString, boolean abFilterHtml)
			throws UnsupportedEncodingException {
		return jspToISOString(asString);
	}

	// 本地→中文
	public static String dbToChineseString(String asString)
			throws UnsupportedEncodingException {
		// A null input gives "", and other input is always trimmed. When dbTrans is set, the
		// string is turned into bytes using dbEnglishCode and those bytes are decoded as
		// dbChineseCode. This re-reads text that was decoded with the wrong charset.
		if (asString != null) {
			String s = asString.trim();
			if (dbTrans) {
				return new String(s.getBytes(dbEnglishCode), dbChineseCode);
			} else {
				return s;
			}
		} else {
			return "";
		}
	}

	// 中文→本地
	public static String dbToISOString(String asString)
			throws UnsupportedEncodingException {
		if (asString != null) {
			String s = asString.trim();
			if (dbTrans) {
				// Reverse of dbToChineseString: it encodes with dbChineseCode and decodes as
				// dbEnglishCode, giving a string whose chars carry the raw bytes.
				return new String(s.getBytes(dbChineseCode), dbEnglishCode);
			} else {
				return s;
			}
		} else {
			return "";
		}
	}

	// 本地→中文
	public static String jspToChineseString(String asString)
			throws UnsupportedEncodingException {
		// Same as the db pair but controlled by jspTrans and the jsp charset names.
		if (asString != null) {
			String s = asString.trim();
			if (jspTrans) {
				return new String(s.getBytes(jspEnglishCode), jspChineseCode);
			} else {
				return s;
			}
		} else {
			return "";
		}
	}

	// 中文→本地
	public static String jspToISOString(String asString)
			throws UnsupportedEncodingException {
		if (asString != null) {
			String s = asString.trim();
			if (jspTrans) {
				return new String(s.getBytes(jspChineseCode), jspEnglishCode);
			} else {
				return s;
			}
		} else {
			return "";
		}
	}
	public static String rqFgf = "-";
	public static String sjFgf = ":";
	public static String SIP = "10.119.128.88";
	public static int PORT = 12345;

	/**
	 * Expand
	 *
	 * @param asString
	 *            String
	 * @return String
	 */
	public static String ExpandRqString(String asString) {
		// A null or empty input gives a blank template with separators in place, so fixed-width
		// layouts keep their columns.
		if (asString == null || asString.length() < 1) {
			return "    " + rqFgf + "  " + rqFgf + "  ";
		} else if (asString.indexOf(rqFgf) > 0) {
			return asString;
		}
		// Pads with trailing zeros or cuts to 8 chars, then splits it 4-2-2. For example, "202403"
		// becomes "20240300" and then "2024-03-00".
		String s = ExpandTailZero(asString, 8);
		StringBuffer sRet = new StringBuffer();
		sRet.append(s.substring(0, 4));
		sRet.append(rqFgf);
		sRet.append(s.substring(4, 6));
		sRet.append(rqFgf);
		sRet.append(s.substring(6, 8));
		return sRet.toString();
	}

	/**
	 * ExpandSj
	 *
	 * @param asString
	 *            String
	 * @return String
	 */
	public static String ExpandSjString(String asString) {
		if (asString == null || asString.length() < 1) {
			return "    " + rqFgf + "  " + rqFgf + "     " + sjFgf + "  "
					+ sjFgf + "  ";
		} else if (asString.indexOf(rqFgf) > 0) {
			return asString;
		}

		// Same as ExpandRqString but cuts or pads to 14 digits and adds a space and time
		// separators. For example, "2024030508" becomes "2024-03-05 08:00:00".
		String s = ExpandTailZero(asString, 14);
		StringBuffer sRet = new StringBuffer();
		sRet.append(s.substring(0, 4));
		sRet.append(rqFgf);
		sRet.append(s.substring(4, 6));
		sRet.append(rqFgf);
		sRet.append(s.substring(6, 8));
		sRet.append(' ');

		sRet.append(s.substring(8, 10));
		sRet.append(sjFgf);
		sRet.append(s.substring(10, 12));
		sRet.append(sjFgf);
		sRet.append(s.substring(12, 14));
		return sRet.toString();
	}

	/**
	 * Increase one to this object. <br>
	 * <br>
	 *
	 * @param aoObject
	 *            the object you want to increase. <br>
	 * @return the a integer object value. <br>
	 */
	public static Integer incValue(Object aoObject){
		// Parses the object's string form, so a null or non-numeric object throws
		// NumberFormatException. Integer.MAX_VALUE wraps to Integer.MIN_VALUE.
		int i = Integer.parseInt(String.valueOf(aoObject));
		i++;
		return new Integer(i);
	}

	/**
	 * Truncate
	 *
	 * @param asString
	 *            String
	 * @return String
	 */
	public static String truncateRqString(String asString) {
		if (asString == null) {
			return "";
		} else if (asString.indexOf(rqFgf) > 0) {
			// Expects the separator to be one char at positions 4 and 7 and copies the digits
			// around them. For example, "2024-03-05" gives "20240305". Input without the separator
			// is returned unchanged, and null gives "".
			String s = ExpandTailZero(asString, 10);
			StringBuffer sRet = new StringBuffer();
			sRet.append(s.substring(0, 4));
			sRet.append(s.substring(5, 7));
			sRet.append(s.substring(8, 10));
			return sRet.toString();
		} else {
			return asString;
		}
	}

	/**
	 * TruncateSj
	 *
	 * @param asString
	 *            String
	 * @return String
	 */
	public static String truncateSjString(String asString) {
		if (asString == null) {
			return "";
		} else if (asString.indexOf(rqFgf) > 0) {
			// Pads or cuts to the 19-char "yyyy-MM-dd HH:mm:ss" layout and skips positions 4, 7,
			// 10, 13 and 16. For example, "2024-03-05 08:09:10" gives "20240305080910".
			String s = ExpandTailZero(asString, 19);
			StringBuffer sRet = new StringBuffer();
			sRet.append(s.substring(0, 4));
			sRet.append(s.substring(5, 7));
			sRet.append(s.substring(8, 10));
			sRet.append(s.substring(11, 13));
			sRet.append(s.substring(14, 16));
			sRet.append(s.substring(17, 19));
			return sRet.toString();
		} else {
			return asString;
		}
	}

	/**
	 * 公安机关业务报表日期1
	 *
	 * @param asString
	 *            指定当前日期
	 */
	public static String getGatjybbrq1(String asString) {
		// The input must have at least 8 chars (yyyyMMdd); a null input uses today's
		// server-adjusted date.
		if (asString == null) {
			asString = getDqrq();
		}
		int nMonth = -1;
		// Compares the day text to "20". Days 21 and later step back one month, and days 01 to 20
		// step back two months.
		if (asString.substring(6, 8).compareTo("20") > 0) // >20
															// 为当月，-1为上一个月，-2
															// 为上上个月，
			nMonth = -1;
		else
			nMonth = -2;
		// Starts from day 01, so the extra day that Relative adds after a negative month offset
		// stays inside the target month. For example, "20240325" gives 20240201 plus one day, and
		// the result is "20240221". "20240315" gives "20240121".
		String szRet = Relative(asString.substring(0, 6) + "01", "yyyyMMdd", nMonth, MONTH);

		return szRet.substring(0, 6) + "21";
	}

	/**
	 * 公安机关业务报表日期2
	 *
	 * @param asString
	 *            指定当前日期
	 */
	public static String getGatjybbrq2(String asString) {
		if (asString == null) {
			asString = getDqrq();
		}
		// Together with getGatjybbrq1, this gives a period that ends on the 20th. For example,
		// "20240325" uses offset 0 and gives "20240320". "20240315" steps back to 20240215, adds
		// one day to get 20240216, and gives "20240220".
		int nMonth = 0;
		if (asString.substring(6, 8).compareTo("20") > 0) // 同上
			nMonth = 0;
		else
			nMonth = -1;
		String szRet = Relative(asString, "yyyyMMdd", nMonth, MONTH);

		return szRet.substring(0, 6) + "20";
	}

	/**
	 * 取得当前年份的简单方法
	 *
	 * @return 当前年份,格式:YYYY
	 */
	public static String getDqnf() {
		// With a zero offset the relative type is ignored, so these getters only format the
		// server-adjusted current time.
		return Relative((String) null, "yyyy", 0, Calendar.DATE);
	}

	/**
	 * 取得当前年月的简单方法
	 *
	 * @return 当前年月,格式:YYYYMM
	 */
	public static String getDqyf() {
		return Relative((String) null, "yyyyMM", 0, Calendar.DATE);
	}

	/**
	 * getDqrq is simple method to get current date. <br>
	 *
	 * @return current date. <br>
	 */
	public static String getDqrq() {
		return Relative((String) null, "yyyyMMdd", 0, Calendar.DATE);
	}

	/**
	 * getDqsj is simple method to get current time. <br>
	 *
	 * @return current time. <br>
	 */
	public static String getDqsj() {
		return Relative((String) null, "yyyyMMddHHmmss", 0, Calendar.DATE);
	}

	/**
	 * 计算一个数值的相对日期 如果此数值为0则表示仅返回指定的日期
	 *
	 * @param asDate
	 *            指定日期
	 * @param anRelative
	 *            相对数值，加或者减，相对所设距离的天数、月数或则年数
	 * @return 相对数据日期 yyyyMMdd
	 */
	public static String RelativeDate(String asDate, int anRelative) {
		// Defaults the unit to days. The int-only overload below passes null, which means the
		// current server-adjusted date.
		return RelativeDate(asDate, anRelative, Calendar.DATE);
	}

	public static String RelativeDate(int anRelative, int aiRelativeType) {
		return RelativeDate(null, anRelative, aiRelativeType);
	}

	/**
	 * 计算一个数值的相对日期 如果此数值为0则表示仅返回指定的日期
	 *
	 * @param asDate
	 *            指定日期
	 * @param anRelative
	 *            相对数值，加或者减，
	 * @param aiRelativeType
	 *            相对所设距离的天数、月数或则年数
	 * @return 相对数据日期
	 */
	public static String RelativeDate(String asDate, int anRelative,
			int aiRelativeType) {
		return Relative(asDate, "yyyyMMdd", anRelative, aiRelativeType);
	}

	/**
	 * 计算一个数值的相对时间（精确到秒）
	 *
	 * @param anRelative
	 *            相对数值
	 * @param aiRelativeType
	 *            相对所设距离的天数、月数或则年数
	 * @return 相对数据日期
	 */
	public static String RelativeTime(int anRelative, int aiRelativeType) {
		return RelativeTime(null, anRelative, aiRelativeType);
	}

	/**
	 * Like RelativeDate but formats to the second (yyyyMMddHHmmss); the input may be 8 or 14
	 * digits.
	 */
	public static String RelativeTime(String asNow, int anRelative,
			int aiRelativeType) {
		return Relative(asNow, "yyyyMMddHHmmss", anRelative, aiRelativeType);
	}

	/**
	 * 计算时间的相对时间
	 *
	 * @param asNow
	 *            指定日期 8位 或 指定时间 14位 null为当前时间
	 * @param format
	 *            格式
	 * @param aiRelative
	 *            相对数值
	 * @param aiRelativeType
	 *            相对距离
	 * @return 相对数据字符串
	 */
	public static String Relative(String asNow, String format, int aiRelative,
			int aiRelativeType) {
		// The calendar starts at server-adjusted now, so any field that asNow does not supply
		// keeps its current value. For example, "202403" sets the year and month but keeps today's
		// day and time.
		java.util.GregorianCalendar rightNow = new java.util.GregorianCalendar();
		rightNow.setTimeInMillis(rightNow.getTimeInMillis() + relativeToServerTime);
		// Only fields whose digits are present are set. Non-digit text throws
		// NumberFormatException. Because GregorianCalendar is lenient by default, out-of-range
		// values such as day 31 in a 30-day month roll into the next month.
		if (!isEmpty(asNow)) {
			if (asNow.length() >= 4) {
				rightNow.set(Calendar.YEAR, Integer.parseInt(asNow
						.substring(0, 4)));
			}
			if (asNow.length() >= 6) {
				// The month is stored zero-based in Calendar, so "03" is set as 2.
				rightNow.set(Calendar.MONTH, Integer.parseInt(asNow.substring(
						4, 6)) - 1);
			}
			if (asNow.length() >= 8)
				rightNow.set(Calendar.DATE, Integer.parseInt(asNow.substring(6, 8)));
			if (asNow.length() >= 10)
				rightNow.set(Calendar.HOUR_OF_DAY, Integer.parseInt(asNow
						.substring(8, 10)));
			if (asNow.length() >= 12)
				rightNow.set(Calendar.MINUTE, Integer.parseInt(asNow.substring(
						10, 12)));
			if (asNow.length() >= 14)
				rightNow.set(Calendar.SECOND, Integer.parseInt(asNow.substring(
						12, 14)));
		}
		return Relative(rightNow, format, aiRelative, aiRelativeType);
	}

	/**
	 * Generate a relative date by a calendar, a format, a relative flag and a
	 * relative type. <br>
	 * <br>
	 *
	 * @param aoDate
	 *            the calendar want to change. <br>
	 * @param asFormat
	 *            the format you want to change to. <br>
	 * @param aiRelative
	 *            the date to modify. <br>
	 * @param aiRelativeType
	 *            the type you want to change on. <br>
	 * @return the formatted relative date. <br>
	 */
	public static String Relative(GregorianCalendar aoDate, String asFormat,
			int aiRelative, int aiRelativeType) {
		// Modifies the calendar passed in. With a zero offset the date is only formatted.
		if (aiRelative != 0) {
			aoDate.add(aiRelativeType, aiRelative);

			if (aiRelativeType == Calendar.MONTH
					|| aiRelativeType == Calendar.YEAR) {
				// After a month or year step, this moves one day back toward the start: abs(n) *
				// -1 / n is -1 when n is positive and +1 when n is negative. For example, 20240115
				// plus one month gives 20240215 and then 20240214. 20240315 minus one month gives
				// 20240215 and then 20240216.
				aoDate.add(Calendar.DATE, Math.abs(aiRelative) * -1
						/ aiRelative);
			}
		}
		SimpleDateFormat sdf = new SimpleDateFormat(asFormat);
		return sdf.format(aoDate.getTime());
	}

	/**
	 * addZero
	 *
	 * @param value
	 *            int
	 * @return String
	 */
	public static String addZero(int value) {
		// Any value below 10, negatives included, gets a leading "0"; 7 gives "07".
		if (value < 10) {
			StringBuffer sb = new StringBuffer("0");
			sb.append(value);
			return sb.toString();
		} else {
			return Integer.toString(value);
		}
	}

	/**
	 * addZero
	 *
	 * @param value
	 *            String
	 * @return String
	 */
	public static String addZero(String value) throws NumberFormatException {
		if (value == null || value.length() == 0) {
			return "";
		}

		// The original text is prefixed, so "07" parses as 7 and becomes "007". Null or empty
		// gives "", and non-numeric text throws NumberFormatException.
		if (Integer.parseInt(value) < 10) {
			StringBuffer sb = new StringBuffer("0");
			sb.append(value);
			return sb.toString();
		} else {
			return value;
		}
	}

	/**
	 * ExpandTailZero
	 *
	 * @param value
	 *            String
	 * @param anLen
	 *            int
	 * @return String
	 */
	public static String ExpandTailZero(String value, int anLen) {
		// Right-pads with zeros up to anLen. setLength then cuts longer input to anLen, so "12345"
		// with 3 gives "123".
		int nLen = value.length();
		StringBuffer sb = new StringBuffer(value);
		for (int i = nLen; i < anLen; i++) {
			sb.append("0");
		}
		sb.setLength(anLen);
		return sb.toString();
	}

	/**
	 * ExpandTopZero
	 *
	 * @param value
	 *            String
	 * @param anLen
	 *            int
	 * @return String
	 */
	public static String ExpandTopZero(String value, int anLen) {
		// Zeros go in front, but setLength still keeps the leftmost anLen chars. So "7" with 3
		// gives "007", while "12345" with 3 gives "123" rather than the last three digits.
		int nLen = value.length();
		StringBuffer sb = new StringBuffer("");
		for (int i = nLen; i < anLen; i++) {
			sb.append("0");
		}
		sb.append(value);
		sb.setLength(anLen);
		return sb.toString();
	}

	/**
	 * ExpandTopZero
	 *
	 * @param number
	 *            int
	 * @param anLen
	 *            int
	 * @return String
	 */
	public static String ExpandTopZero(int number, int anLen) {
		// Same rule for an int: 42 with 5 gives "00042", and a longer number keeps its leading
		// digits.
		StringBuffer sb = new StringBuffer();
		sb.append(number);
		int nLen = sb.length();
		for (int i = nLen; i < anLen; i++) {
			sb.insert(0, "0");
		}
		sb.setLength(anLen);
		return sb.toString();
	}

	/**
	 * TruncateTopZero
	 *
	 * @param value
	 *            String
	 * @return String
	 */
	public static String TruncateTopZero(String value) {
		// Strips leading '0' chars only; an all-zero string gives "".
		int nLen = value.length();
		int i = 0;
		for (i = 0; i < nLen; i++) {
			if (value.charAt(i) != '0') {
				break;
			}
		}
		return value.substring(i);
	}

	/**
	 * TruncateTailZero
	 *
	 * @param value
	 *            String
	 * @return String
	 */
	public static String TruncateTailZero(String value) {
		// Strips trailing zeros, then pads back to the next width in 2, 4, 6, 9 or 12. For
		// example, "320100000000" gives "3201", and "3201051" (7 chars) gives "320105100". A
		// result longer than 12 keeps its length, and all zeros gives "".
		int i = 0;
		for (i = value.length() - 1; i >= 0; i--) {
			if (value.charAt(i) != '0')
				break;
		}
		String ret = value.substring(0, i + 1);
		int nLen = ret.length();
		if (nLen == 0) {
		} else if (nLen <= 2) {
			nLen = 2;
		} else if (nLen <= 4) {
			nLen = 4;
		} else if (nLen <= 6) {
			nLen = 6;
		} else if (nLen <= 9) {
			nLen = 9;
		} else if (nLen <= 12) {
			nLen = 12;
		}
		return ExpandTailZero(ret, nLen);
	}

	/**
	 * True when xq starts with any of the prefixes; an empty array gives false.
	 */
	public static boolean StartWith(String xq, String[] szbm) {
		int nLen = szbm.length;
		for (int i = 0; i < nLen; i++) {
			if (xq.startsWith(szbm[i]))
				return true;
		}
		return false;
	}

	/*
	 * This method replace a String with foundation of another String
	 * @param asString subject String @param asOldString be over written String
	 * @param asNewString new String
	 * @return String
	 */
	public static String ReplaceString(String asString, String asOldString,
			String asNewString) {
		StringBuffer retString = new StringBuffer(100);
		String orgString = asString;
		int start = 0;
		int pos = 0;
		int oldLen = asOldString.length();

		// Replaces non-overlapping matches from left to right; "aaa" with "aa" replaced by "b"
		// gives "ba".
		while (pos >= 0) {
			pos = orgString.indexOf(asOldString, start);
			if (pos >= 0) {
				retString.append(orgString.substring(start, pos));
				retString.append(asNewString);
				start = pos + oldLen;
			}
		}

		// Appends the text after the last match, or the whole input when nothing matched.
		retString.append(orgString.substring(start));
		return retString.toString();
	}

	public static String dispString() {
		StringBuffer s = new StringBuffer();
		s.append("JSP");
		s.append(" C:");
		s.append(jspChineseCode);
		s.append(" E:");
		s.append(jspEnglishCode);
		s.append(" T:");
		s.append(jspTrans);
		s.append("DB");
		s.append(" C:");
		s.append(dbChineseCode);
		s.append(" E:");
		s.append(dbEnglishCode);
		s.append(" T:");
		s.append(dbTrans);
		// Writes the current charset settings to standard output and also returns them.
		System.out.println(s);
		return s.toString();
	}

	/**
	 * 根据出生日期计算年龄
	 *
	 * @param csrq
	 *            出生日期
	 * @param rq
	 *            当前日期
	 * @return 年龄
	 */
	public static int jsnl_int(String csrq, String rq) {
		int lCsrq = Integer.parseInt(csrq);
		int lRq = Integer.parseInt(rq);
		// Both dates are yyyyMMdd read as numbers, so whole years are the difference divided by
		// 10000. For example, 20240614 minus 19900615 is 339999, giving 33; one day later the
		// difference is 340000, giving 34.
		return (lRq - lCsrq) / 10000;
	}

	/**
	 * 根据出生日期计算年龄
	 *
	 * @param csrq
	 *            出生日期
	 * @param rq
	 *            当前日期
	 * @return 年龄
	 */
	public static Integer jsnl(String csrq, String rq) {
		return new Integer(jsnl_int(csrq, rq));
	}

	public static String prefixProperty(String property) {
		// Keeps everything up to and including the last dot, so "a.b.c" gives "a.b.". No dot, or a
		// dot only at position 0, gives "".
		int nPos = property.lastIndexOf(".");
		if (nPos > 0) {
			return property.substring(0, nPos + 1);
		} else {
			return "";
		}
	}

	public static String suffixProperty(String property) {
		int nPos = property.lastIndexOf(".");
		// "a.b.c" gives "c". A name with no dot, a dot only at position 0, or a trailing dot is
		// returned whole.
		if (nPos > 0 && nPos + 1 < property.length()) {
			return property.substring(nPos + 1);
		} else {
			return property;
		}
	}

	/**
	 * Null gives null. Only newlines and spaces are changed, to <br> and &nbsp;; the extra 50 is
	 * just a starting buffer size.
	 */
	public static String extFilter(String value) {
		if (value == null) {
			return (null);
		}

		char content[] = new char[value.length()];
		value.getChars(0, value.length(), content, 0);
		StringBuffer result = new StringBuffer(content.length + 50);
		for (int i = 0; i < content.length; i++) {
			switch (content[i]) {
			case '\n':
				result.append("<br>");
				break;
			case ' ':
				result.append("&nbsp;");
				break;
			default:
				result.append(content[i]);
			}
		}
		return (result.toString());

	}

	/**
	 * 将有序的流水号集合描述为区间，如 "1-3,5"。 <br>
	 * <br>
	 *
	 * @param col
	 *            流水号集合 <br>
	 * @return 区间描述 <br>
	 */
	public static String getQjms(Collection col) {
		// Elements must be numeric strings in ascending order, or parsing fails. jsq tracks the
		// next expected number and qj1 the start of the current run. For example, "1","2","3","5"
		// gives "1-3,5". An empty collection gives "", and the duplicates "1","1" give "1,1".
		StringBuffer sbQjd = new StringBuffer(20);

		int jsq = 0;
		boolean first = true;
		int qj1 = 0;
		Iterator itr = col.iterator();
		while (itr.hasNext()) {
			int lsh = Integer.parseInt((String) itr.next());
			if (first) {
				qj1 = lsh;
				jsq = lsh;
				first = false;
				sbQjd.append(qj1);
				continue;
			} else if (++jsq != lsh) {
				int qj2 = jsq - 1;
				if (qj2 - qj1 > 0) {
					sbQjd.append("-");
					sbQjd.append(qj2);
				}
				sbQjd.append(",");

				qj1 = lsh;
				jsq = lsh;
				sbQjd.append(qj1);
			}
		}
		// Closes the last run, which the loop never writes because it only ends runs when a gap
		// appears.
		if (jsq - qj1 > 0) {
			sbQjd.append("-");
			sbQjd.append(jsq);
		}
		return sbQjd.toString();
	}

	public static String getErrorMessage(Exception e) {
		StringBuffer sb = new StringBuffer(100);
		// Walks the cause chain and adds each message and a CRLF; a null message shows as "null".
		Throwable th = e;
		do {
			sb.append(th.getMessage());
			sb.append("\r\n");
		} while ((th = th.getCause()) != null);
		return sb.toString();
	}

	/**
	 * nvl
	 *
	 * @param obj
	 *            Object
	 * @return String
	 */
	public static String nvl(Object obj) {
		return nvl(obj, "");
	}

	/**
	 * nvl
	 *
	 * @param obj
	 *            Object
	 * @param sDef
	 *            String
	 * @return String
	 */
	public static String nvl(Object obj, String sDef) {
		// Any non-null object is turned into text with toString; sDef is returned only for null.
		if (obj == null)
			return sDef;
		else
			return obj.toString();
	}

	/**
	 * isEmpty
	 *
	 * @param obj
	 *            String
	 * @return boolean
	 */
	public static boolean isEmpty(String obj) {
		// Only null and "" count as empty; whitespace-only text does not.
		if (obj == null || "".equals(obj))
			return true;
		else
			return false;
	}

	/**
	 * isNotEmpty
	 *
	 * @param obj
	 *            String
	 * @return boolean
	 */
	public static boolean isNotEmpty(String obj) {
		return !isEmpty(obj);
	}

	/**
	 * Draws from the shared Random, which is seeded with the class-load time; the result is in [0,
	 * 1).
	 */
	public static float getRandomFloat() {
		return random.nextFloat();
	}


	public static int indexOfCount(String str, String strFind) {
		int nPos = 0;
		int nCount = 0;
		// Counts non-overlapping matches by skipping past each one, so "aaaa" with "aa" counts 2.
		while ((nPos = str.indexOf(strFind, nPos)) >= 0) {
			nCount++;
			nPos += strFind.length();
		}
		return nCount;
	}
  
	/**
     * 转半角的函数(DBC case)
     * <p/>
     * 全角空格为12288，半角空格为32
     * 其他字符半角(33-126)与全角(65281-65374)的对应关系是：均相差65248
     * <p/>
     * 任意字符串 → 半角字符串
     */  
    public static String toSemiangle(String src)  
    {  
        char[] c = src.toCharArray();  
        for (int i = 0; i < c.length; i++)  
        {  
            if (c[i] == 12288)  
            {  
                c[i] = (char) 32;  
                continue;  
            }  
            // Only chars in the full-width block are shifted; for example, full-width '1' (65297)
            // becomes '1' (49). All other chars are left unchanged.
            if (c[i] > 65280 && c[i] < 65375)  
                c[i] = (char) (c[i] - 65248);  
        }  
        return String.valueOf(c);  
    }

	public static String maskFormat(String value, String mask) {
		if (isEmpty(value)) {
			return "";
		}
		// Each char of value replaces the next '#' in the mask, and any '#' left over becomes a
		// space. For example, "1234" with "##-##-##" gives "12-34-  ". Chars beyond the number of
		// '#' are dropped.
		String formattedStr = mask;
		for (int i = 0; i < value.length(); i++) {
			String c = value.substring(i, i + 1);
			// replaceFirst treats '#' as a regex and c as a replacement string, so c is not copied
			// literally when it has replacement meaning.
			formattedStr = formattedStr.replaceFirst("#", c);
		}
		return formattedStr.replaceAll("#"," ");
	}
        
        public static String getDqfl(String code,String name,String szbm) {
        String dqfl;
        // szbm and code must each have at least two chars; their first two chars are compared to
        // decide whether the area is in the same province.
        String sdm  = szbm.substring(0, 2);

        if ("810000".equals(code)) {//香港
            dqfl = "10";
        } else if ("820000".equals(code)) {//澳门
            dqfl = "11";
        } else if ("710000".equals(code)) {//台湾
            dqfl = "12";
        } else if (sdm.equals(code.substring(0, 2))) {//本省
            if (name == null) {
                return null;
            }
            if (name.indexOf("县") >= 0) {    //县
                dqfl = "05";
            } else {
                dqfl = "03";
            }
        } else {            
            if (name == null) {    //外省
                return null;
            }
            if (name.indexOf("县") >= 0) {    //县
                dqfl = "06";
            } else {
                dqfl = "04";
            }
        }
        return dqfl;
    }
    
	public static boolean isInteger(String str) {
		try {
			// Any text Integer.valueOf rejects, including null and values outside the int range,
			// gives false.
			Integer.valueOf(str);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	///时间转化
	public static String stringForTime(int timeMs) {
		// Splits milliseconds into h:mm:ss, or mm:ss when under an hour. For example, 3725000
		// gives "1:02:05" and 65000 gives "01:05".
		int totalSeconds = timeMs / 1000;
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;
		StringBuilder formatBuilder = new StringBuilder();
		Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
		formatBuilder.setLength(0);
		if (hours > 0) {
			return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
		} else {
			return formatter.format("%02d:%02d", minutes, seconds).toString();
		}
	}

}
