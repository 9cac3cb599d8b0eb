/*
 * Static helpers for servlet code: they read, write and remove session attributes and cookies,
 * build random strings, collect regex matches, read classpath properties, add to the JVM's native
 * library path, and compute Luhn mod-10 check digits. The only shared state is the SecureRandom
 * used by every random-string method, so the methods can be called in any order. A cookie is
 * deleted by sending a replacement with the same name and path, so writeCookie and removeCookie
 * both derive the path from the request's context path.
 */
package com.lannevex.share.utils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.RandomStringUtils;

/**
 * ToolKit
 * <p>读取session，写入session，移除session，读取cookie，写入cookie，移除cookie，清空cookie，提取指定字符，获得指定随机字符串
 */
public final class ToolKitUtils {

	/**
	 * One generator shared by randomHexString, randomString and randomNumber.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * 读出Session
	 * @param request
	 * @param strGroup
	 * @return String
	 */
	public static String readSession(HttpServletRequest request,String strGroup){
		// getSession() with no argument creates a session when none exists, so even a read can
		// start one.
		HttpSession session = request.getSession();
		if (session == null){
			return null;
		}

		// A missing attribute yields an empty string rather than null, and a non-string attribute
		// comes back through its toString().
		String strTemp = "";
		if(session.getAttribute(strGroup)!=null){
			strTemp = session.getAttribute(strGroup).toString();
		}
		return strTemp;
	}
	/**
	 * 写Session
	 * @param request
	 * @param strGroup
	 * @param strValue
	 */
	public static void writeSession(HttpServletRequest request,String strGroup, String strValue){
		HttpSession session = request.getSession();
		if (session == null){return;}
		// Every write resets the session idle timeout to 1200 seconds (20 minutes).
		session.setMaxInactiveInterval(1200);
		session.setAttribute(strGroup, strValue);
	}
	/**
	 * 删除Session
	 * @param request
	 * @param strGroup
	 */
	public static void removeSession(HttpServletRequest request,String strGroup){
		HttpSession session = request.getSession();
		if (session == null){return;}
		if(session.getAttribute(strGroup) != null){
			session.removeAttribute(strGroup);
		}
	}
	/**
	 * 读出cookie
	 * @param request
	 * @param strGroup
	 * @return String
	 */
	public static String readCookie(HttpServletRequest request,String strGroup){
		if (request == null){
			return null;
		}

		// getCookies() returns null when the request carries no cookies.
		Cookie[] Cookies = request.getCookies();
		if(Cookies==null){
			return null;
		}

		// Names match ignoring case and the first match wins; no match gives an empty string,
		// while null means there was no request or no cookies.
		String strTemp = "";
		for(int i=0; i<Cookies.length; i++){
			if(Cookies[i].getName().equalsIgnoreCase(strGroup)){
				strTemp = Cookies[i].getValue();
				break;
			}
		}
		return strTemp;
	}
	/**
	 * 取得所有cookie集合
	 * @param request
	 * @return HashMap<String, Object>
	 */
	public static HashMap<String, Object> readCookie(HttpServletRequest request){
		if(request == null){
			return null;
		}
		// A later cookie with the same name overwrites an earlier one in the map; no cookies gives
		// null, never an empty map.
		HashMap<String, Object> hashmap = new HashMap<String, Object>();
		Cookie Cookies[] = request.getCookies();
		if(Cookies == null){
			return null;
		}
		if(Cookies.length < 1){
			return null;
		}
		for(int i=0; i<Cookies.length; i++){
			hashmap.put(Cookies[i].getName(), Cookies[i].getValue());
		}
		return hashmap;
	}
	/**
	 * 写cookie
	 * @param request
	 * @param response
	 * @param strGroup
	 * @param strValue
	 * @param intExpires
	 */
	public static void writeCookie(HttpServletRequest request,HttpServletResponse response,String strGroup, String strValue, int intExpires){
		if (response == null) {
			return;
		}
		Cookie Cookie = new Cookie(strGroup, strValue);
		Cookie.setValue(strValue);
		// Path is the context path plus "/", e.g. "/app/"; removeCookie uses the same path so the
		// browser replaces this cookie.
		Cookie.setPath(request.getContextPath() + "/");
		// intExpires counts days: 7 becomes 604800 seconds, and zero or negative keeps the
		// default, so the cookie ends with the browser session.
		if(intExpires>0){
			Cookie.setMaxAge(intExpires * 24 * 60 * 60);
		}
		Cookie.setSecure(false);
		response.addCookie(Cookie);
	}
	/**
	 * 删除cookie
	 * @param request
	 * @param response
	 * @param strGroup
	 */
	public static void removeCookie(HttpServletRequest request,HttpServletResponse response, String strGroup){
		if (response == null){
			return;
		}
		// Max age 0 tells the browser to drop the cookie with this name and path at once.
		Cookie Cookie = new Cookie(strGroup, null);
		Cookie.setMaxAge(0);
		Cookie.setPath(request.getContextPath() + "/");
		Cookie.setSecure(false);
		Cookie.setValue("");
		response.addCookie(Cookie);
	}
	/**
	 * 清空并删除所有cookie
	 * @param request
	 * @param response
	 */
	public static void clearCookie(HttpServletRequest request,HttpServletResponse response){
		if (request == null) {
			return;
		}
		Cookie[] Cookies = request.getCookies();
		if (Cookies == null) {
			return;
		}
		if (Cookies.length > 0) {
			for (int i = 0; i < Cookies.length; i++) {
				// Each cookie the request sent gets a deletion cookie at the context path.
				removeCookie(request,response, Cookies[i].getName());
			}
		}
	}
	/**
	 * 检查链接是否已有参数
	 * @param strUrl
	 * @return
	 */
	public static String joinChar(String strUrl){
		if(strUrl==null || strUrl.equals("")){
			return "";
		}

		// indexOf gives -1 or an index below the length, so the outer and inner length tests
		// always hold; a "?" after position 1 leads to "&" being appended, otherwise "?" is, e.g.
		// "/list" becomes "/list?" and "/list?id=2" becomes "/list?id=2&".
		String strResult = strUrl;
		if(strUrl.indexOf("?") < strUrl.length()){
			if(strUrl.indexOf("?") > 1){
				if(strUrl.indexOf("&") < strUrl.length()){
					strResult += "&";
				}
			}else{
				strResult += "?";
			}
		}
		return strResult;
	}
	/**
	 * 随机生成16进制字符串
	 * @param length
	 * @return
	 */
	public static String randomHexString(int length)  {
	   // length random bytes are drawn from RANDOM and handed to ByteUtils.toHexString.
	   byte[] buffer = new byte[length];
	   RANDOM.nextBytes(buffer);
	   return ByteUtils.toHexString(buffer);
	}
	/**
	 * 随机生成字符串
	 * @param length
	 * @return
	 */
	public static String randomString(int length){
		return randomString(length, null, null);
	}
	/**
	 * 随机生成字符串
	 * @param length
	 * @param prefix
	 * @param suffix
	 * @return
	 */
	public static String randomString(int length, String prefix, String suffix){

		// A null prefix or suffix counts as length 0.
		int nPrefixLen = prefix==null?0:prefix.length();
		int nSuffixLen = suffix==null?0:suffix.length();

		// If length does not exceed the prefix length, or then the suffix length, that string is
		// returned whole, so the result can be longer than length, and length 0 with a null prefix
		// returns null; if length only fits under their sum, the joined pair is cut, e.g. length 4
		// with "abc" and "xyz" gives "abcx".
		if(length <= nPrefixLen){
			return prefix;
		}else if(length <= nSuffixLen){
			return suffix;
		}else if(length <= (nPrefixLen + nSuffixLen)){
			return (prefix + suffix).substring(0, length);
		}else{
			// Only the middle is random and uses letters only, e.g. length 10 with prefix "ID" and
			// no suffix gives "ID" plus 8 random letters.
			String strRand = RandomStringUtils.random(length-nPrefixLen-nSuffixLen, 0, 0, true, false, null, RANDOM);
			return (prefix!=null?prefix:"") + strRand + (suffix!=null?suffix:"");
		}
	}

	/**
	 * 随机生成字符串
	 * @param length
	 * @return
	 */
	public static String randomNumber(int length){
		return randomNumber(length, null, null);
	}
	/**
	 * 随机生成字符串
	 * @param length
	 * @param prefix
	 * @param suffix
	 * @return
	 */
	public static String randomNumber(int length, String prefix, String suffix){

		// Same length rules as randomString; only the generated middle differs.
		int nPrefixLen = prefix==null?0:prefix.length();
		int nSuffixLen = suffix==null?0:suffix.length();

		if(length <= nPrefixLen){
			return prefix;
		}else if(length <= nSuffixLen){
			return suffix;
		}else if(length <= (nPrefixLen + nSuffixLen)){
			return (prefix + suffix).substring(0, length);
		}else{
			// The middle part is digits only.
			String strRand = RandomStringUtils.random(length-nPrefixLen-nSuffixLen, 0, 0, false, true, null, RANDOM);
			return (prefix!=null?prefix:"") + strRand + (suffix!=null?suffix:"");
		}
	}

	/**
	 * 忽略大小写
	 * @param regex 正则表达式
	 * @param str 被解析字符串
	 * @return 解析结果
	 */
	public static String[] regexParse(String regex, String str){
		// Null or empty input returns null, while text with no match returns an empty array.
		if(str == null || "".equals(str)){
			return null;
		}
		List<String> arrList = new ArrayList<String>();
		// Compiled case-insensitive on each call; each successive find() match is collected in
		// order.
		Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);

		Matcher matcher = pattern.matcher(str);
		while(matcher.find()){
			arrList.add(matcher.group());
		}
		if(arrList.size()>0){
			return arrList.toArray(new String[0]);
		}else{
			return new String[0];
		}
	}

	/**
	 * 读取配置文件
	 * @param fileName 配置文件的路径
	 * @param key
	 * @return
	 */
	public static String getProperty(String fileName, String key) throws IOException {
		Properties p = new Properties();
		// The name is resolved on the classpath through this class's loader, not the file system;
		// a missing resource gives a null stream, which Properties.load does not accept.
		InputStream in = ToolKitUtils.class.getClassLoader().getResourceAsStream(fileName);
		try {
			p.load(in);
		} finally {
			if (in != null) {
				in.close();
			}
		}
		// Null when the key is absent.
		return p.getProperty(key);
	}

	/***
	 * 设置JVM库路径
	 * @param strPath
	 * @throws SecurityException
	 * @throws NoSuchFieldException
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 */
	public static void setJVMPath(String strPath) throws SecurityException, NoSuchFieldException, IllegalArgumentException, IllegalAccessException{
		// Reflection opens the private static field usr_paths of ClassLoader, the list of
		// directories searched for native libraries.
		Field field = ClassLoader.class.getDeclaredField("usr_paths");
		field.setAccessible(true);
		String usr_paths[] = (String[]) field.get(null);

		// A path already listed leaves the field unchanged; otherwise the array is replaced by a
		// copy one longer with strPath at the end.
		for(String usr_path:usr_paths){
			if(strPath.equals(usr_path)){
				return;
			}
		}

		String[] newPath = new String[usr_paths.length + 1];
		System.arraycopy(usr_paths, 0, newPath, 0, usr_paths.length);
		newPath[usr_paths.length] = strPath;
		field.set(null, newPath);
	}

	/**
	 * Luhn算法
	 * <p>校验字符串，并返回字符数值
	 * @param s
	 * @return
	 */
	public static int calcLuhn(String s){
		// Row 0 keeps a digit; row 1 gives the digit sum of its double, e.g. 7 becomes 14 and then
		// 5.
		final int[][] sumTable ={
				{0,1,2,3,4,5,6,7,8,9},
				{0,2,4,6,8,1,3,5,7,9}};
		int sum = 0;
		int flip = 0;
		// Walking right to left, ++flip sends the rightmost digit to row 1, as for a number still
		// missing its check digit; a non-digit makes Character.digit return -1 and the lookup
		// throws ArrayIndexOutOfBoundsException.
		for(int i=s.length()-1;i>=0;){
			sum += sumTable[++flip&0x1][Character.digit(s.charAt(i--), 10)];
		}
		if (sum%10 == 0){
			return 0;
		}
		// Returns the check digit to append: "7992739871" sums to 67, giving 10 - 7 = 3.
		return Math.abs(10 - sum%10);
	}

	/**
	 * Luhn算法
	 * <p>校验字符串，并返回布尔值 <br/>
	 * 由于MOD10算法的特性，在接受输入之后仍然需要计入计算用的验证位数字
	 * @param s
	 * @return
	 */
	public static boolean checkLuhn(String s){
		final int[][] sumTable ={
				{0,1,2,3,4,5,6,7,8,9},
				{0,2,4,6,8,1,3,5,7,9}};
		int sum = 0;
		int flip = 0;
		for(int i=s.length()-1;i>=0;){
			// flip++ leaves the rightmost digit, the check digit, undoubled and doubles every
			// second digit to its left; "79927398713" sums to 70 and passes.
			sum += sumTable[flip++&0x1][Character.digit(s.charAt(i--), 10)];
		}
		if(sum%10 == 0){
			return true;
		}else{
			return false;
		}
	}

    /**
     * Checks the digits using the Luhn formula (Mod-10 check).
     *
     * @param ubi digits, in left-to-right order
     *
     * @return boolean true if the checksum validates correctly
     *         false otherwise
     */
    public static boolean checkLuhn(int[] ubi) {

    	int chkdigit = 0;
    	int checkSum = 0;

		final int length = ubi.length;

		final int parity = length % 2;

		for (int i = 0; i < length; i++) {
			// i counts from the right end, so odd positions from the right are doubled and a
			// product above 9 loses 9, the same as summing its digits (16 becomes 7).
			int j = ubi[ length - i - 1 ];

			 if (i % 2 == 1) {
				   j *= 2;
			}

			chkdigit = (j > 9) ? (j - 9) : j;
			checkSum += chkdigit;
        }

        // Determine validity
        if (checkSum % 10 == 0) {
            return true;
        } else {
            return false;
        }
    }
}
