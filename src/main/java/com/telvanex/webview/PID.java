package com.telvanex.webview;

import java.util.HashMap;
import java.util.Map;

/**
 * 公民身份号码（GB 11643）与民族代码（GB 3304）工具
 */
public class PID {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
    private static final String[] MZ_NAMES = {"汉", "蒙古", "回", "藏", "维吾尔", "苗", "彝", "壮", "布依", "朝鲜",
            "满", "侗", "瑶", "白", "土家", "哈尼", "哈萨克", "傣", "黎", "傈僳", "佤", "畲", "高山", "拉祜", "水",
            "东乡", "纳西", "景颇", "柯尔克孜", "土", "达斡尔", "仫佬", "羌", "布朗", "撒拉", "毛南", "仡佬", "锡伯",
            "阿昌", "普米", "塔吉克", "怒", "乌孜别克", "俄罗斯", "鄂温克", "德昂", "保安", "裕固", "京", "塔塔尔",
            "独龙", "鄂伦春", "赫哲", "门巴", "珞巴", "基诺"};
    private static final Map<String, String> MZ_CODES = new HashMap<String, String>();

    static {
        for (int i = 0; i < MZ_NAMES.length; i++) {
            MZ_CODES.put(MZ_NAMES[i], (i < 9 ? "0" : "") + (i + 1));
        }
        MZ_CODES.put("其他", "97");
        MZ_CODES.put("外国血统中国籍人士", "98");
    }

    /**
     * 校验18位公民身份号码的校验码（末位X须大写）
     */
    public static boolean IDCheck(String id) {
        if (id == null || !id.matches("\\d{17}[\\dX]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECK_CODES[sum % 11] == id.charAt(17);
    }

    /**
     * 民族名称（如“汉”或“汉族”）转两位民族代码，未知名称原样返回
     */
    public static String getMz(String mzmc) {
        if (mzmc == null) {
            return null;
        }
        String name = mzmc.trim();
        String code = MZ_CODES.get(name);
        if (code == null && name.endsWith("族")) {
            code = MZ_CODES.get(name.substring(0, name.length() - 1));
        }
        return code == null ? mzmc : code;
    }

    /**
     * 性别代码：第17位奇数为男“1”，偶数为女“2”
     */
    public static String getXbFromId(String id) {
        return (id.charAt(16) - '0') % 2 == 1 ? "1" : "2";
    }

    /**
     * 出生日期yyyyMMdd（第7至14位）
     */
    public static String getCsrqFromId(String id) {
        return id.substring(6, 14);
    }
}
