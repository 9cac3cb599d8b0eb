package com.fenvatia.android.bcr.statistics;

import java.util.HashMap;
import java.util.Map;

/**
 * Event labels of the usage actions, by action type.
 */
public class ActionTypes {
	public static final Map<Integer, String> ActionNameMap = new HashMap<Integer, String>();

	private static void range(int from, int to, String screen) {
		for (int i = from; i <= to; i++) {
			ActionNameMap.put(i, screen + "_" + i);
		}
	}

	static {
		ActionNameMap.put(1, "操作");
		ActionNameMap.put(1010, "首次使用");
		ActionNameMap.put(1012, "设置页面");
		ActionNameMap.put(1013, "我的名片页面");
		ActionNameMap.put(1014, "编辑页面");
		ActionNameMap.put(1015, "名片详情页面");
		ActionNameMap.put(1016, "相册页面");
		range(1018, 1023, "设置");
		range(1048, 1054, "我的名片");
		range(1055, 1067, "名片详情");
		range(1068, 1070, "拍照");
		range(1071, 1078, "名片编辑");
		range(1079, 1087, "关于");
		ActionNameMap.put(1088, "反馈_1088");
		range(1089, 1090, "拍照");
		ActionNameMap.put(1091, "识别_1091");
		ActionNameMap.put(1092, "导出联系人_1092");
		range(1093, 1094, "名片编辑");
	}
}
