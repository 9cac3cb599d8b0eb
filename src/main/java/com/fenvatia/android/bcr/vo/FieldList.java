/*
 * Collects the fields of one card and builds from them the strings a card list shows and searches
 * on. getDisplayStr resets these derived strings, then fills them in one pass over the fields. It
 * also writes each field's pinyin back into that field. getSortKeyName and getSortKeyCompany read
 * the derived strings, so they reflect the last getDisplayStr call.
 */
package com.fenvatia.android.bcr.vo;

import com.fenvatia.android.bcr.base.Debug;
import com.fenvatia.android.bcr.other.PinyinUtil;

import java.util.ArrayList;

public class FieldList extends ArrayList<Field> {
	private static final long serialVersionUID = 8184574215115910179L;
	public String displayName = "";
	public String displayMobile = "";
	public String displayCompany = "";
	public String displayDepartment = "";
	public String namePinyin = "";
	public String copyPinyin = "";
	public String filterString = "";

	public String firstValueName = "";
	public String firstValueCompany = "";
	public String firstValueJobTitle = "";

	public FieldList() {
	}

	/**
	 * 把指定的字段置空
	 */
	private void reset() {
		displayName = "";
		displayMobile = "";
		displayCompany = "";
		displayDepartment = "";
		namePinyin = "";
		copyPinyin = "";
		filterString = "";
		
		firstValueName = "";
		firstValueCompany = "";
		firstValueJobTitle = "";
	}

	/**
	 * A type-1 field with a null value also counts as a name, because "".equals(null) is false.
	 */
	public boolean checkingName() {
		boolean hasName = false;
		for (Field field : this) {
			if (field.type == 1 && !"".equals(field.value)) {
				hasName = true;
				break;
			}
		}
		return hasName;
	}

	/**
	 * 生成用于显示在名片列表上等等的的姓名、电话等信息
	 */
	public void getDisplayStr() {
		// Clearing first keeps repeated calls from appending to the previous results.
		reset();
		long startTime = System.currentTimeMillis();
		for (Field field : this) {
			// Pinyin is stored back into each field, so the list's fields change as a side effect.
			field.pinYin = PinyinUtil.hanziToPinyin(field.value);
			switch (field.type) {
			case 1:
				displayName += field.value + " ";
				// Each name adds a leading space; the trim below removes the extra space at the
				// start.
				namePinyin += " " + field.pinYin;
				filterString += " "
						+ PinyinUtil
								.stringArrayToString(PinyinUtil
										.getHeadByString(field.value)) + " ";
				if ("".equals(firstValueName)) {
					firstValueName = field.value;
				}
				break;
			// Type-3 values are collected into displayMobile.
			case 3:
				displayMobile += field.value + " ";
				break;
			case 6:
				displayDepartment += field.value + " ";
				break;
			}
			// Every field of any type adds its value and pinyin to filterString. A name field
			// therefore contributes its initials, then its value and its pinyin.
			filterString += " " + field.value + " " + field.pinYin;
		}
		// Trimming removes the separator spaces left at the ends by the loop.
		displayName = displayName.trim();
		displayMobile = displayMobile.trim();
		displayCompany = displayCompany.trim();
		displayDepartment = displayDepartment.trim();
		namePinyin = namePinyin.trim();
		copyPinyin = copyPinyin.trim();
		filterString = filterString.trim();
		Debug.e("耗时："+(System.currentTimeMillis()-startTime));
	}

	/**
	 * Returns the first character, or an empty string when there is no company text.
	 */
	public String getSortKeyCompany() {
		return displayCompany.length() > 0 ? displayCompany.substring(0, 1)
				: "";
	}

	public String getSortKeyName() {
		return displayName.length() > 0 ? displayName.substring(0, 1) : "";
	}
}
