/*
 * Builds hex command strings for a smart card holding personal and residence records, and turns
 * hex responses from it into "key=value|" text. Parameterless methods return constant hex command
 * strings. The analyse* methods cut a response at fixed hex-character offsets (two characters per
 * byte) and decode text fields through ByteUtils.toBytes and StringUtils.toString. The visa*
 * builders pull fields from an "a=b&c=d" string with parsePackage, check codes against the check*
 * whitelists, GBK-encode and zero-pad text with toAddTail, and sign the command with DES.PBOCMAC
 * under a key first unwrapped by decryptKey. There are no fields; every method is static and works
 * only on its arguments.
 */
package com.lannevex.rcreadcard;

import com.lannevex.rcreadcard.crypt.DES;
import com.lannevex.share.cipher.TripleDESCipher;
import com.lannevex.share.utils.ByteUtils;
import com.lannevex.share.utils.StringUtils;

import java.io.UnsupportedEncodingException;

public class RcCard {
	/**
	 * Runs each parser and builder once on sample hex and text inputs and prints every result to
	 * standard output.
	 */
	public static void main(String[] args) throws UnsupportedEncodingException {
		
		String sTemp1 = "3533BAC5343031CAD2000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000";
		// Trims the sample at its first "0000" before the hex is turned into bytes and then text,
		// so the zero fill is not passed on to the byte conversion.
		String sTemp = clearTail00_EX(sTemp1);
		byte[] cardBytes = ByteUtils.toBytes(sTemp);
		String cardText = StringUtils.toString(cardBytes);
		System.out.println(cardText);
		
		String plainText = "1234567812345678";
		String key = "23DF5466F644F94878404ABE98FEA78F";

		String outstr = TripleDESCipher.encrypt(plainText, key);
		System.out.println(outstr);
		
		String test = "3333303630343136313130303030303030370556312E3000000000000000000000000000FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFC9DCD0CBCAD0C9CFD3DDC7F8B9ABB0B2BED60000000000000000000000000000000000000000000020160617303537352D38313238323636360000000000000000000000000000000000";
		String outTest = analyseEF05Data(test);
		System.out.println(outTest);
		
		test = "3383B24DA42BA7786ACD5802D5484822";
		outTest = authCard("01", test, "B24F17C52C98A789");
		System.out.println(outTest);
		
		// 分析EF06
		outTest = analyseEF06Data("CEC4CDA2B3AC0000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000106D6D8C7ECCAD0C5EDCBAED7D4D6CECFD80000000000000000000000000000000000000000000000000000000000000000000035313335323531393638303733303037393819680730057020FFFF");
		System.out.println(outTest);
		
		// 分析EF08
		outTest = analyseEF08Data("290122FFFFFFFFFFFFFFFF464600000000000000000000000000000000000000000000000000000000DDB7EBF3C5C9B3F6CBF9000000000000000000000000000000000000000000000000000000000000");
		System.out.println(outTest);
		
		// 解密测试
		outTest = decryptKey("01", "134A08C9549104243A0DC12272EAF219");
		System.out.println(outTest);
		
		outTest = DES.PBOCMAC("1122334455667788", "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF8000000000000000", "AFAEADACABAAA9A8A7A6A5A4A3A2A1A0");
		System.out.println(outTest);

		// 解析数据
		outTest = parsePackage("name=张山&sex=男&nation=汉", "nation");
		System.out.println(outTest);
		
		outTest = toAddTail("ABCDFE",0);
		System.out.println(outTest);
		
		String livingResult = analysereadLivingAddress("3533BAC5343031CAD2000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000");
		System.out.println(livingResult);
		
		livingResult = visaLivingAddress("53号401室","250464733E0D2C4F","1","F8ECF59BE9D12DCFEE6FF8042793395B");
		System.out.println(livingResult);
		
		livingResult = visaLivingType("FF","7289DC2E1E3D3086","01", "F8ECF59BE9D12DCFEE6FF8042793395B");
		System.out.println(livingResult);
	}
	
	/**
	 * 去掉尾部无用的0
	 * @param inData
	 * @return
	 */
	private static String clearTail00(String inData) {
		// Cuts at the first "0000" in the character string, not at a byte boundary, then pads an
		// odd prefix with one "0" so the hex stays whole bytes. For example, in "4140000A" the
		// first "0000" is at index 3, so "414" is kept and "4140" is returned. Input with no
		// "0000" is returned unchanged, and a field that really holds two zero bytes in a row is
		// cut there too.
		int iPos = inData.indexOf("0000");
		String outStr = null;
		if(iPos != -1) {
			String sTemp = inData.substring(0, iPos);
			if (sTemp.length() % 2 != 0) {
				sTemp = sTemp + "0";
			}
			// After one append the length is already even, so this check and the next never change
			// sTemp.
			if (sTemp.length() % 2 != 0) {
				sTemp = sTemp + "0";
			}
			if (sTemp.length() % 2 != 0) {
				sTemp = sTemp + "0";
			}
			outStr = sTemp;
		} else {
			outStr = inData;
		}
		return outStr;
	}
	
	
	/**
	 * 去掉尾部无用的0
	 * @param inData
	 * @return
	 */
	private static String clearTail00_EX(String inData) {
		// Makes the same cut as clearTail00 with a single parity pad, so it gives the same output
		// for every input. A match at index 0 yields an empty string.
		int iPos = inData.indexOf("0000");
		String outStr = null;
		if(iPos != -1) {
			String sTemp = inData.substring(0, iPos);
			if (sTemp.length() % 2 != 0) {
				sTemp = sTemp + "0";
			}
			outStr = sTemp;
		} else {
			outStr = inData;
		}
		return outStr;
	}
	
	/**
	 * 解析数据
	 * @param inData
	 * @param key
	 * @return
	 */
	private static String parsePackage(String inData, String key) {
		// Appending "&" lets the last pair end the same way as the others. indexOf finds the first
		// occurrence of key anywhere, so a key that also appears inside an earlier key or value
		// matches there. The value starts one character past the key (skipping "=") and ends at
		// the next "&". With "name=张山&sex=男&nation=汉" and key "nation", iPos is 14, iPos1 is 22
		// and the result is "汉".
		String inDataTemp = inData.concat("&");
		int iPos = inDataTemp.indexOf(key);
		String outData = null;
		if(iPos != -1) {
			int iPos1 = inDataTemp.indexOf("&", iPos + 1);
			int iLen = key.length();
			String sTemp = inDataTemp.substring(iPos + iLen + 1, iPos1);
			outData = sTemp;
		} else {
			// An absent key gives "", which the visa* builders read as a missing field.
			return "";
		}
		return outData;
	}
	
	/**
	 * 在尾部补0至addLen长度，addLen为0时原样返回
	 * @param inData
	 * @param addLen
	 * @return
	 */
	private static String toAddTail(String inData, int addLen) {
		String sTemp = "000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000";
		// addLen is the total length wanted, not the count to add. An addLen of 0 returns inData
		// unchanged, as in main's call with "ABCDFE".
		if (addLen == 0) {
			return inData;
		} else {
			// toAddTail("ABCD", 8) takes 4 zeros and returns "ABCD0000". If inData is already
			// longer than addLen, or addLen is longer than the zero string, substring throws
			// StringIndexOutOfBoundsException.
			String lackTail = sTemp.substring(0, addLen - inData.length());
			inData = inData.concat(lackTail);
			return inData;
		}
	}
	
	/**
	 * 由编码获得民族
	 * @param nationCode
	 * @return
	 */
	private static String getNation(String nationCode) {
		// Matching is by exact two-character string, so "1" finds nothing. An unknown code gives
		// "", and a null code throws NullPointerException at equals.
		String outStr = null;
		if (nationCode.equals("01")) {
			outStr = "汉族";
		} else if (nationCode.equals("02")) {
			outStr = "蒙古族";
		} else if (nationCode.equals("03")) {
			outStr = "回族";
		} else if (nationCode.equals("04")) {
			outStr = "藏族";
		} else if (nationCode.equals("05")) {
			outStr = "维吾尔族";
		} else if (nationCode.equals("06")) {
			outStr = "苗族";
		} else if (nationCode.equals("07")) {
			outStr = "彝族";
		} else if (nationCode.equals("08")) {
			outStr = "壮族";
		} else if (nationCode.equals("09")) {
			outStr = "布依族";
		} else if (nationCode.equals("10")) {
			outStr = "朝鲜族";
		} else if (nationCode.equals("11")) {
			outStr = "满族";
		} else if (nationCode.equals("12")) {
			outStr = "侗族";
		} else if (nationCode.equals("13")) {
			outStr = "瑶族";
		} else if (nationCode.equals("14")) {
			outStr = "白族";
		} else if (nationCode.equals("15")) {
			outStr = "土家族";
		} else if (nationCode.equals("16")) {
			outStr = "哈尼族";
		} else if (nationCode.equals("17")) {
			outStr = "哈萨克族";
		} else if (nationCode.equals("18")) {
			outStr = "傣族";
		} else if (nationCode.equals("19")) {
			outStr = "黎族";
		} else if (nationCode.equals("20")) {
			outStr = "傈僳族";
		} else if (nationCode.equals("21")) {
			outStr = "佤族";
		} else if (nationCode.equals("22")) {
			outStr = "畲族";
		} else if (nationCode.equals("23")) {
			outStr = "高山族";
		} else if (nationCode.equals("24")) {
			outStr = "拉祜族";
		} else if (nationCode.equals("25")) {
			outStr = "水族";
		} else if (nationCode.equals("26")) {
			outStr = "东乡族";
		} else if (nationCode.equals("27")) {
			outStr = "纳西族";
		} else if (nationCode.equals("28")) {
			outStr = "景颇族";
		} else if (nationCode.equals("29")) {
			outStr = "柯尔克孜族";
		} else if (nationCode.equals("30")) {
			outStr = "土族";
		} else if (nationCode.equals("31")) {
			outStr = "达翰尔族";
		} else if (nationCode.equals("32")) {
			outStr = "仫佬族";
		} else if (nationCode.equals("33")) {
			outStr = "羌族";
		} else if (nationCode.equals("34")) {
			outStr = "布朗族";
		} else if (nationCode.equals("35")) {
			outStr = "撒拉族";
		} else if (nationCode.equals("36")) {
			outStr = "毛南族";
		} else if (nationCode.equals("37")) {
			outStr = "仡佬族";
		} else if (nationCode.equals("38")) {
			outStr = "锡伯族";
		} else if (nationCode.equals("39")) {
			outStr = "阿昌族";
		} else if (nationCode.equals("40")) {
			outStr = "普米族";
		} else if (nationCode.equals("41")) {
			outStr = "塔吉克族";
		} else if (nationCode.equals("42")) {
			outStr = "怒族";
		} else if (nationCode.equals("43")) {
			outStr = "乌兹别克族";
		} else if (nationCode.equals("44")) {
			outStr = "俄罗斯族";
		} else if (nationCode.equals("45")) {
			outStr = "鄂温克族";
		} else if (nationCode.equals("46")) {
			outStr = "德昂族";
		} else if (nationCode.equals("47")) {
			outStr = "保安族";
		} else if (nationCode.equals("48")) {
			outStr = "裕固族";
		} else if (nationCode.equals("49")) {
			outStr = "京族";
		} else if (nationCode.equals("50")) {
			outStr = "塔塔尔族";
		} else if (nationCode.equals("51")) {
			outStr = "独龙族";
		} else if (nationCode.equals("52")) {
			outStr = "鄂伦春族";
		} else if (nationCode.equals("53")) {
			outStr = "赫哲族";
		} else if (nationCode.equals("54")) {
			outStr = "门巴族";
		} else if (nationCode.equals("55")) {
			outStr = "珞巴族";
		} else if (nationCode.equals("56")) {
			outStr = "基诺族";
		} else if (nationCode.equals("97")) {
			outStr = "其他";
		} else {
			outStr = "";
		}
		return outStr;
	}
	
	/**
	 * 由编码获取政治面貌
	 * @param code
	 * @return
	 */
	private static String getPoliticalStatus(String code) {
		// Names exactly the five codes that checkPoliticalStatus accepts; any other code maps to
		// "". analyseEF06Data reports this field raw rather than through this lookup.
		String outData = null;
		if (code.equals("01")) {
			outData = "中共党员";
		} else if (code.equals("02")) {
			outData = "预备党员";
		} else if (code.equals("03")) {
			outData = "共青团员";
		} else if (code.equals("04")) {
			outData = "民主党派";
		} else if (code.equals("05")) {
			outData = "其他";
		} else {
			outData = "";
		}
		return outData;
	}
	
	/**
	 * 政治面貌合法性检查
	 * @param code
	 * @return
	 */
	private static boolean checkPoliticalStatus(String code) {
		// Whitelist that visaEF06Data uses for the first of its five required codes.
		if (code.equals("01") || code.equals("02") || code.equals("03")
				|| code.equals("04") || code.equals("05")) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 由编码获得文化程度
	 * @param code
	 * @return
	 */
	private static String getEducation(String code) {
		// Codes step by ten from "00" to "90", the same set that checkEducation accepts.
		String outData = null;
		if (code.equals("00")) {
			outData = "博士";
		} else if (code.equals("10")) {
			outData = "研究生";
		} else if (code.equals("20")) {
			outData = "大学本科";
		} else if (code.equals("30")) {
			outData = "大专";
		} else if (code.equals("40")) {
			outData = "中专技校";
		} else if (code.equals("50")) {
			outData = "技工学校";
		} else if (code.equals("60")) {
			outData = "高中";
		} else if (code.equals("70")) {
			outData = "初中";
		} else if (code.equals("80")) {
			outData = "小学";
		} else if (code.equals("90")) {
			outData = "文盲半文盲";
		} else {
			outData = "";
		}
		return outData;
	}
	
	/**
	 * 文化程度合法性检查
	 * @param code
	 * @return
	 */
	private static boolean checkEducation(String code) {
		if (code.equals("00") || code.equals("10") || code.equals("20")
				|| code.equals("30") || code.equals("40") || code.equals("50")
				|| code.equals("60") || code.equals("70") || code.equals("80")
				|| code.equals("90")) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 由编码获得婚姻状况
	 * @param code
	 * @return
	 */
	private static String getMaritalStatus(String code) {
		String outData = null;
		// Covers the same five codes that checkMaritalStatus accepts; anything else maps to "".
		if (code.equals("10")) {
			outData = "未婚";
		} else if (code.equals("20")) {
			outData = "已婚";
		} else if (code.equals("30")) {
			outData = "丧偶";
		} else if (code.equals("40")) {
			outData = "离婚";
		} else if (code.equals("90")) {
			outData = "不详";
		} else {
			outData = "";
		}
		return outData;
	}
	
	/**
	 * 婚姻状况合法性检查
	 * @param code
	 * @return
	 */
	private static boolean checkMaritalStatus(String code) {
		if (code.equals("10") || code.equals("20") || code.equals("30")
				|| code.equals("40") || code.equals("90")) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 是否服兵役检查
	 * @param code
	 * @return
	 */
	private static boolean checkMilitaryService(String code) {
		// Only "00" and "01" pass. visaEF06Data needs this code before it reads technicalGrade.
		if (code.equals("00") || code.equals("01")) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 判断技术等级
	 * @param code
	 * @return
	 */
	private static boolean checkTechnicalGrade(String code) {
		// visaEF06Data's last required code must be one of these nine values.
		if (code.equals("10") || code.equals("11") || code.equals("12")
				|| code.equals("20") || code.equals("21") || code.equals("22")
				|| code.equals("23") || code.equals("24") || code.equals("99")) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * 判断居住类型是否合法
	 * @param code
	 * @return
	 */
	private static boolean checkLivingType(String code) {
		// Checked first in visaEF08Data; if it fails, no other field is parsed. The order of the
		// list has no effect, since each test is exact equality.
		if (code.equals("34") || code.equals("29") || code.equals("41")
				|| code.equals("31") || code.equals("30") || code.equals("33")
				|| code.equals("04") || code.equals("11") || code.equals("24")
				|| code.equals("28") || code.equals("63") || code.equals("43")
				|| code.equals("69")) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 判断所列事项是否合法
	 * @param code
	 * @return
	 */
	private static boolean checklivingMatter(String code) {
		// An empty string, which parsePackage returns for a missing field, is not in the list, so
		// visaEF08Data rejects data that has no livingMatter.
		if (code.equals("01") || code.equals("06") || code.equals("11")
				|| code.equals("37") || code.equals("39") || code.equals("51")
				|| code.equals("53") || code.equals("54") || code.equals("80")
				|| code.equals("55") || code.equals("56") || code.equals("99")) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 判断所列工作是否合法
	 * @param code
	 * @return
	 */
	private static boolean checkOccupation(String code) {
		// As with checklivingMatter, a missing occupation arrives as "" and fails here.
		if (code.equals("21") || code.equals("22") || code.equals("31")
				|| code.equals("32") || code.equals("34") || code.equals("35")
				|| code.equals("51") || code.equals("36") || code.equals("37")
				|| code.equals("38") || code.equals("39") || code.equals("10")
				|| code.equals("41")) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 根据索引号和密钥解密密钥
	 * 
	 * @param keyIndex
	 * @param enKey
	 * @return
	 */
	private static String decryptKey(String keyIndex, String enKey) {
		// keyIndex is parsed as a decimal number, so "01" selects case 1. A non-numeric index
		// throws NumberFormatException, and a value outside 0 to 9 throws ArithmeticException.
		// Each case unwraps enKey with TripleDESCipher.decrypt under its own fixed key string. The
		// result is the working key used by the authentication and visa* methods.
		int index = Integer.parseInt(keyIndex);
		String result = null;
		switch (index) {
		case 0:
			result = TripleDESCipher.decrypt(enKey, "TRANSPORT_KEY_0_PLACEHOLDER");
			break;
		case 1:
			result = TripleDESCipher.decrypt(enKey, "TRANSPORT_KEY_1_PLACEHOLDER");
			break;
		case 2:
			result = TripleDESCipher.decrypt(enKey, "TRANSPORT_KEY_2_PLACEHOLDER");
			break;
		case 3:
			result = TripleDESCipher.decrypt(enKey, "TRANSPORT_KEY_3_PLACEHOLDER");
			break;
		case 4:
			result = TripleDESCipher.decrypt(enKey, "TRANSPORT_KEY_4_PLACEHOLDER");
			break;
		case 5:
			result = TripleDESCipher.decrypt(enKey, "TRANSPORT_KEY_5_PLACEHOLDER");
			break;
		case 6:
			result = TripleDESCipher.decrypt(enKey, "TRANSPORT_KEY_6_PLACEHOLDER");
			break;
		case 7:
			result = TripleDESCipher.decrypt(enKey, "TRANSPORT_KEY_7_PLACEHOLDER");
			break;
		case 8:
			result = TripleDESCipher.decrypt(enKey, "TRANSPORT_KEY_8_PLACEHOLDER");
			break;
		case 9:
			result = TripleDESCipher.decrypt(enKey, "TRANSPORT_KEY_9_PLACEHOLDER");
			break;
		default:
			throw new ArithmeticException("The value of mode is incorrect!");
		}
		return result;
	}
	
	/**
	 * 选择MF
	 * @return
	 */
	public static String selectMFFile() {
		// Returns a constant hex command. It does no I/O and only supplies the string.
		return "00A4040010A0000005330000FF86FFFF0200000088";
	}
	
	/**
	 * 选择DF
	 * @return
	 */
	public static String selectRcAPPFile() {
		return "00A404000EA000000533C000FF86000000000A";
	}
	
	/**
	 * 选择EF05
	 * @return
	 */
	public static String selectEF05File() {
		return "00A4000002EF05";
	}
	
	/**
	 * 读取EF05
	 * @return
	 */
	public static String readEF05File() {
		return "00B000007E";
	}
	
	/**
	 * 分析EF05中的数据
	 * @param inData
	 * @return
	 */
	public static String analyseEF05Data(String inData) {
		// Offsets count hex characters, two per byte. The first 18 bytes become cardNo text, one
		// byte is kept as a two-digit cardType code, and four bytes become cardVersion. Characters
		// 46 to 104 are skipped. Input shorter than 252 characters makes substring throw.
		String outStrTemp = StringUtils.toString(ByteUtils.toBytes(inData.substring(0, 36)));
		String outStr = "cardNo=" + outStrTemp + "|";
		String sTemp = inData.substring(36, 38);
		outStr = outStr + "cardType=" + sTemp + "|";
		outStrTemp = StringUtils.toString(ByteUtils.toBytes(inData.substring(38, 46)));
		outStr = outStr + "cardVersion=" + outStrTemp + "|";
		// The 40-byte authority field is trimmed at its zero fill before decoding. issueData at
		// characters 184 to 192 is kept as eight raw hex digits.
		outStrTemp = StringUtils.toString(ByteUtils.toBytes(clearTail00(inData.substring(104, 184))));
		outStr = outStr + "issueAuthority=" + outStrTemp + "|";
		sTemp = inData.substring(184, 192);
		outStr = outStr + "issueData=" + sTemp + "|";
		outStrTemp = StringUtils.toString(ByteUtils.toBytes(clearTail00_EX(inData.substring(192, 252))));
		outStr = outStr + "serviceNumber=" + outStrTemp + "|";
		return outStr;
	}
	
	/**
	 * 选择EF06
	 * @return
	 */
	public static String selectEF06File() {
		return "00A4000002EF06";
	}
	
	/**
	 * 读随机数
	 * @return
	 */
	public static String getCardRandom() {
		return "0084000008";
	}
	
	/**
	 * 外部认证-向卡发出
	 * @param tranKeyIndex
	 * @param dark
	 * @param random
	 * @return
	 */
	public static String authCard(String  tranKeyIndex, String dark, String random) {
		// dark is unwrapped under the key chosen by tranKeyIndex, random is encrypted with the
		// unwrapped key, and the ciphertext is appended to a fixed command prefix. main passes
		// index "01", so decryptKey case 1 applies.
		String mwDARK = decryptKey(tranKeyIndex, dark);
		String enData = TripleDESCipher.encrypt(random, mwDARK);
		return "0082000208" + enData;
	}
	
	/**
	 * 内部认证-向卡发出
	 * @return
	 */
	public static String insideAuthToCard() {
		// The command ends in the same sixteen hex digits that insideAuthToDevice encrypts.
		return "00880000081234567812345678";
	}
	
	/**
	 * 内部认证-向设备发出
	 * @param tranKeyIndex
	 * @param diak
	 * @return
	 */
	public static String insideAuthToDevice(String tranKeyIndex, String diak) {
		// Returns only the ciphertext, with no command prefix: the constant from
		// insideAuthToCard's command, encrypted under the key unwrapped from diak.
		String mwDIAK = decryptKey(tranKeyIndex, diak);
		return TripleDESCipher.encrypt("1234567812345678", mwDIAK);
	}
	
	/**
	 * 读EF06
	 * @return
	 */
	public static String readEF06Data() {
		return "00B000008B";
	}
	
	/**
	 * 分析EF06数据-----从卡读取收到
	 * @param inData
	 * @return
	 */
	public static String analyseEF06Data(String inData) {
		// Field widths in hex characters: name 120 (60 bytes), sex 2, nation 2, birth area 100, id
		// number 36, birth date 8, then five 2-character codes. Input needs at least 278
		// characters or substring throws.
		String outStrTemp = StringUtils.toString(ByteUtils.toBytes(clearTail00(inData.substring(0, 120))));
		String outStr = "name=" + outStrTemp + "|";
		String sTemp = inData.substring(120, 122);
		// "01" and "02" map to the two sex labels; any other code keeps the key with an empty
		// value.
		if (sTemp.equals("01")) {
			outStr = outStr + "sex=男|";
		} else {
			if (sTemp.equals("02")) {
				outStr = outStr + "sex=女|";
			} else {
				outStr = outStr + "sex=|";
			}
		}
		// An unknown nation code gives an empty value through getNation rather than an error.
		String nationName = getNation(inData.substring(122, 124));
		outStr = outStr + "nation=" + nationName + "|";
		outStrTemp = StringUtils.toString(ByteUtils.toBytes(clearTail00(inData.substring(124, 224))));
		outStr = outStr + "birthAddressArea=" + outStrTemp + "|";
		outStrTemp = StringUtils.toString(ByteUtils.toBytes(inData.substring(224, 260)));
		outStr = outStr + "idNumber=" + outStrTemp + "|";
		// From here on fields are copied raw: the birth date as eight hex digits, then the five
		// one-byte codes in the order visaEF06Data writes them, without the get* lookups.
		sTemp = inData.substring(260, 268);
		outStr = outStr + "birthDate=" + sTemp + "|";
		sTemp = inData.substring(268, 270);
		outStr = outStr + "politicalStatus=" + sTemp + "|";
		sTemp = inData.substring(270, 272);
		outStr = outStr + "education=" + sTemp + "|";
		sTemp = inData.substring(272, 274);
		outStr = outStr + "maritalStatus=" + sTemp + "|";
		sTemp = inData.substring(274, 276);
		outStr = outStr + "militaryService=" + sTemp + "|";
		sTemp = inData.substring(276, 278);
		outStr = outStr + "technicalGrade=" + sTemp + "|";
		return outStr;
	}
	
	/**
	 * 读取出生详细地址
	 * @return
	 */
	public static String readBirthAddressDetail() {
		return "00B0008B96";
	}
	
	/**
	 * 分析读出的出生详细地址
	 * @param inData
	 * @return
	 */
	public static String analyseBirthAddressDetail(String inData) {
		String outData = null;
		// Uses clearTail00, so the whole response is cut at its first "0000".
		outData = StringUtils.toString(ByteUtils.toBytes(clearTail00(inData)));
		return outData;
	}
	
	/**
	 * 向EF06写数据
	 * @param visaData
	 * @param random
	 * @param tranKeyIndex
	 * @param damk
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static String visaEF06Data(String visaData, String random,
			                          String  tranKeyIndex, String damk) throws UnsupportedEncodingException {
		// The key is unwrapped before any field is checked, so a bad tranKeyIndex throws even for
		// data that would later be rejected.
		String mwDAMK = decryptKey(tranKeyIndex, damk);
		
		// Five codes are required in nested order: politicalStatus, education, maritalStatus,
		// militaryService and technicalGrade. The first one that is missing or fails its check
		// returns "", and no command is built.
		String politicalStatusData = parsePackage(visaData, "politicalStatus");
		String educationData = null;
		String maritalStatusData = null;
		String militaryServiceData = null;
		String birthAddressDetailData = "";
		String technicalGradeData = null;
		if(!politicalStatusData.equals("")) {
			if (!checkPoliticalStatus(politicalStatusData)) {
				return "";
			}
			educationData = parsePackage(visaData, "education");
			if(!educationData.equals("")) {
				if(!checkEducation(educationData)) {
					return "";
				}
				maritalStatusData = parsePackage(visaData, "maritalStatus");
				if(!maritalStatusData.equals("")) {
					if(!checkMaritalStatus(maritalStatusData)) {
						return "";
					}
					militaryServiceData = parsePackage(visaData, "militaryService");
					if(!militaryServiceData.equals("")) {
						if(!checkMilitaryService(militaryServiceData)) {
							return "";
						}
						technicalGradeData = parsePackage(visaData, "technicalGrade");
						if(!technicalGradeData.equals("")) {
							if(!checkTechnicalGrade(technicalGradeData)) {
								return "";
							}
							// birthAddressDetail is optional. When present it is GBK-encoded,
							// turned into hex and zero-padded to 300 characters (150 bytes); more
							// than 150 GBK bytes makes toAddTail throw.
							String sTemp = parsePackage(visaData, "birthAddressDetail");
							if(!sTemp.equals("")) {
								byte[] gbkBytes = sTemp.getBytes("GBK");
								birthAddressDetailData = 
										toAddTail(ByteUtils.toHexString(gbkBytes), 300);
							}
						} else {
							return "";
						}
					} else {
						return "";
					}
				} else {
					return "";
				}
			} else {
				return "";
			}
		} else {
			return "";
		}
		
		// The length field switches between two fixed values depending on whether the address
		// block is present.
		String lcData = birthAddressDetailData.equals("") ? "09" : "9F";
		// The MAC input is the whole command with a trailing constant added. That constant goes
		// only into the MAC and is not in the returned command.
		String signedData = "04D60086" + lcData + politicalStatusData + educationData + maritalStatusData
				            + militaryServiceData + technicalGradeData + birthAddressDetailData + "8000000000000000";
		String macData = DES.PBOCMAC(random, signedData, mwDAMK);
		// Only the first 8 hex characters (4 bytes) of the MAC are appended.
		String sMacTemp = macData.substring(0, 8);
		return "04D60086" + lcData + politicalStatusData + educationData + maritalStatusData
	                    + militaryServiceData + technicalGradeData + birthAddressDetailData + sMacTemp;
	}
	
	/**
	 * 选择EF08
	 * @return
	 */
	public static String selectEF08File() {
		return "00A4000002EF08";
	}
	
	/**
	 * 读服务处所名称
	 */
	public static String readServicePlaceName() {
		return "00B0000064";
	}
	
	/**
	 * 分析服务处名称
	 */
	public static String analyseServicePlaceName(String inData) {
		String outName = null;
		// Cuts at the first "0000"; a name with no zero fill is decoded whole.
		outName = StringUtils.toString(ByteUtils.toBytes(clearTail00_EX(inData)));
		return outName;
	}
	
	/**
	 * 读服务处所地址
	 */
	public static String readServicePlaceAddress() {
		return "00B0006496";
	}
	
	/**
	 * 分析读取的服务处所地址
	 * @param inData
	 * @return
	 */
	public static String analyseServicePlaceAddress(String inData) {
		String outAddr = null;
		// Same trim and decode as analyseServicePlaceName.
		outAddr = StringUtils.toString(ByteUtils.toBytes(clearTail00_EX(inData)));
		return outAddr;
	}
	
	/**
	 * 读取居住地址
	 * @return
	 */
	public static String readLivingAddress() {
		return "00B000FA96";
	}
	/**
	 * 分析居住地址
	 * @param inData
	 * @return
	 */
	public static String analysereadLivingAddress(String inData) {
		String outAddr = null;
		// main feeds this the same sample as its first test, so both print the same text.
		outAddr = StringUtils.toString(ByteUtils.toBytes(clearTail00_EX(inData)));
		return outAddr;
	}
	
	/**
	 * 读取EF08
	 * @return
	 */
	public static String readEF08Data() {
		return "00B0019051";
	}
	
	/**
	 * 分析读取的EF08
	 * @param inData
	 * @return
	 */
	public static String analyseEF08Data(String inData) {
		// Reads three one-byte codes, then two four-byte dates kept as raw hex, then contactInfo
		// (60 characters) and policeStationName (80 characters). These are the same widths
		// visaEF08Data pads them to. Input needs at least 162 characters.
		String sTemp = inData.substring(0, 2);
		String outStr = "livingTypeCode=" + sTemp + "|";
		sTemp = inData.substring(2, 4);
		outStr = outStr + "livingMatterCode=" + sTemp + "|";
		sTemp = inData.substring(4, 6);
		outStr = outStr + "occupationCode=" + sTemp + "|";
		sTemp = inData.substring(6, 14);
		outStr = outStr + "expiringDate=" + sTemp + "|";
		sTemp = inData.substring(14, 22);
		outStr = outStr + "visaDate=" + sTemp + "|";
		String outStrTemp = StringUtils.toString(ByteUtils.toBytes(clearTail00_EX(inData.substring(22, 82))));
		outStr = outStr + "contactInfo=" + outStrTemp + "|";
		// policeStationName is trimmed with clearTail00 and contactInfo with clearTail00_EX; the
		// two give the same result.
		outStrTemp = StringUtils.toString(ByteUtils.toBytes(clearTail00(inData.substring(82, 162))));
		outStr = outStr + "policeStationName=" + outStrTemp + "|";
		return outStr;
	}
	
	/**
	 * 写服务处所名称
	 * @param visaData
	 * @param random
	 * @param tranKeyIndex
	 * @param damk
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static String visaServiceName(String visaData,String random,String  tranKeyIndex,String  damk) 
			throws UnsupportedEncodingException {
		// The key is unwrapped first; empty visaData then returns "". Text is GBK-encoded and
		// padded to 200 hex characters (100 bytes), and more bytes make toAddTail throw.
		String mwDAMK = decryptKey(tranKeyIndex, damk);
		if(!visaData.equals("")) {
			byte[] gbkBytes = visaData.getBytes("GBK");
			String writeData = toAddTail(ByteUtils.toHexString(gbkBytes), 200);
			String sTemp = "04D6880068" + writeData + "8000000000000000";
			// As in visaEF06Data, the MAC covers the command plus a trailing constant, and only
			// its first 4 bytes are sent.
			String sMacTemp = DES.PBOCMAC(random, sTemp, mwDAMK).substring(0, 8);
			return "04D6880068" + writeData + sMacTemp;
		} else {
			return "";
		}
	}
	
	/**
	 * 写服务处所地址
	 * @param visaData
	 * @param random
	 * @param tranKeyIndex
	 * @param damk
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static String visaServiceAddress(String visaData,String random,String  tranKeyIndex,String  damk) 
			throws UnsupportedEncodingException {
		// Same flow as visaServiceName, with a 300-character (150-byte) field and a different
		// command prefix.
		String mwDAMK = decryptKey(tranKeyIndex, damk);
		if(!visaData.equals("")) {
			byte[] gbkBytes = visaData.getBytes("GBK");
			String writeData = toAddTail(ByteUtils.toHexString(gbkBytes), 300);
			String sTemp = "04D600649A" + writeData + "8000000000000000";
			String sMacTemp = DES.PBOCMAC(random, sTemp, mwDAMK).substring(0, 8);
			return "04D600649A" + writeData + sMacTemp;
		} else {
			return "";
		}
	}
	
	/**
	 * 写居住地址
	 * @param visaData
	 * @param random
	 * @param tranKeyIndex
	 * @param damk
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static String visaLivingAddress(String visaData,String random,String  tranKeyIndex,String  damk) 
			throws UnsupportedEncodingException {
		// Same flow with a 300-character field. main's "53号401室" is 9 GBK bytes (the two Chinese
		// characters take 2 bytes each), so 18 hex characters get 282 zeros.
		String mwDAMK = decryptKey(tranKeyIndex, damk);
		if(!visaData.equals("")) {
			byte[] gbkBytes = visaData.getBytes("GBK");
			String writeData = toAddTail(ByteUtils.toHexString(gbkBytes), 300);
			String sTemp = "04D600FA9A" + writeData + "8000000000000000";
			String sMacTemp = DES.PBOCMAC(random, sTemp, mwDAMK).substring(0, 8);
			return "04D600FA9A" + writeData + sMacTemp;
		} else {
			return "";
		}
	}
	
	/**
	 * 写居住类型
	 * @param visaData
	 * @param random
	 * @param tranKeyIndex
	 * @param damk
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static String visaLivingType(String visaData, String random,
			String tranKeyIndex, String damk) throws UnsupportedEncodingException {
		// There is no validation and no empty check: visaData goes as given between the fixed
		// prefix and the MAC. main passes "FF".
		String mwDAMK = decryptKey(tranKeyIndex, damk);
		String sTemp = "04D6019005" + visaData + "8000000000000000";
		String sMacTemp = DES.PBOCMAC(random, sTemp, mwDAMK).substring(0, 8);
		return "04D6019005" + visaData + sMacTemp;
	}
	/**
	 * 写EF08
	 * @param visaData
	 * @param random
	 * @param tranKeyIndex
	 * @param damk
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static String visaEF08Data(String visaData,String random,String  tranKeyIndex,String  damk) 
			throws UnsupportedEncodingException {
		// The key is unwrapped before parsing, as in the other builders.
		String mwDAMK = decryptKey(tranKeyIndex, damk);			
		String lvingType = parsePackage(visaData, "livingType");
		String livingMatter = null;
		String occupation = null;
		String expiringDate = null;
		String vasiaDate = null;
		String contactInfo = null;
		String policeStationName = null;
		// livingType, livingMatter and occupation must each pass their whitelist; a missing one
		// arrives as "" and fails, so "" is returned.
		if(!lvingType.equals("")) {
			if(!checkLivingType(lvingType)) {
				return "";
			}
			livingMatter = parsePackage(visaData, "livingMatter");
			if(!lvingType.equals("")) {
				if(!checklivingMatter(livingMatter)) {
					return "";
				}
				occupation = parsePackage(visaData, "occupation");
				if(!lvingType.equals("")) {
					if(!checkOccupation(occupation)) {
						return "";
					}
					// The two dates are only checked for being non-empty; their format and length
					// are not checked.
					expiringDate = parsePackage(visaData, "expiringDate");
					if(expiringDate.equals("")) {
						return "";
					}
					vasiaDate = parsePackage(visaData, "visaDate");
					if(vasiaDate.equals("")) {
						return "";
					}
					// contactInfo and policeStationName are both required. They are GBK-encoded
					// and padded to 60 and 80 hex characters (30 and 40 bytes), and longer text
					// makes toAddTail throw.
					String sTemp = parsePackage(visaData, "contactInfo");
					if(!sTemp.equals("")) {
						byte[] gbkBytes = sTemp.getBytes("GBK");
						String contactInfoTemp = ByteUtils.toHexString(gbkBytes);
						contactInfo = toAddTail(contactInfoTemp, 60);
						sTemp = parsePackage(visaData, "policeStationName");
						if(!sTemp.equals("")) {
							byte[] policeBytes = sTemp.getBytes("GBK");
							policeStationName = toAddTail(ByteUtils.toHexString(policeBytes), 80);
						} else {
							return "";
						}
					} else {
						return "";
					}
				} else {
					return "";
				}
			} else {
				return "";
			}
		} else {
			return "";
		}
		// The command is signed as in the other builders; the MAC covers the trailing constant,
		// and only its first 8 hex characters are appended.
		String sTemp = "04D6019055" + lvingType + livingMatter + occupation
					   + expiringDate + vasiaDate + contactInfo + policeStationName + "8000000000000000";
		String sMacTemp = DES.PBOCMAC(random, sTemp, mwDAMK).substring(0, 8);
		return "04D6019055" + lvingType + livingMatter + occupation
						+ expiringDate + vasiaDate + contactInfo + policeStationName + sMacTemp;
	}
}
