/*
 * Models one typed value on a card, such as name, ID number or address, and supplies the label,
 * icon and display order that the numeric type maps to. Two constructors set the type; the one
 * that takes a type and value also derives sortKey through getSortKeyByType. getContentValues and
 * getContentValues2 turn the field into a database row, and they differ only in whether _ID is
 * included.
 */
package com.fenvatia.android.bcr.vo;

import android.content.ContentValues;

import com.telvanex.webview.R;

/**
 * @描述：名片的属性类
 */
public class Field {
	public long id;
	public long bizId;
	public int type;// 字段类型，1：姓名，2：中文姓名，3：证件号，4：性别，5：出生日期，6：地址，7签发机构9有效期限
	public String value;
	public String pinYin = "";
	/**
	 * Integer.MIN_VALUE remains for fields built with the no-argument constructor until it is
	 * assigned; the two-argument constructor replaces it with the type's order.
	 */
	public int sortKey = Integer.MIN_VALUE;
	public int isValid = 1;
	public String imagePath;

	public Field() {
	}

	public Field(int type, String value) {
		this.type = type;
		this.value = value;
		this.sortKey = getSortKeyByType(type);
	}

	public static String getFieldName(int type, boolean isSimple) {
		String fieldName = "";
		// In simple mode no label is shown, so an empty string is returned before the type is
		// checked.
		if(isSimple)return fieldName;
		switch (type) {
		case 1:
			fieldName = " 姓      名";
			break;
		case 2:
			fieldName = "中文姓名";
			break;
		case 3:
			fieldName = "证 件 号";
			break;
		case 4:
			fieldName = " 性      别";
			break;
		case 5:
			fieldName = "出生日期";
			break;
		case 6:
			fieldName = "地      址";
			break;
		case 7:
			fieldName = "签发机构";
			break;
		case 9:
			fieldName = "有效期限";
			break;
		case 10:
			fieldName = "国      籍";
			break;
		case 11:
			fieldName = "民       族";
			break;
		case 12:
			fieldName = "个人号码";
			break;
		case 14:
			fieldName = "车辆类型";
			break;
		case 15:
			fieldName = "使用性质";
			break;
		case 16:
			fieldName = "品牌型号";
			break;
		case 17:
			fieldName = "识别代号";
			break;
		case 18:
			fieldName = "发动机号";
			break;
		// Any type without its own case, such as 8, 13 or anything above 18, is labelled as a
		// remark.
		default:
			fieldName = "备      注";
			break;
		}
		return fieldName;
	}

	public static int getImageRId(int type, boolean isSimple) {
		int imageRId = 0;
		// Simple mode returns -1 instead of a drawable id; otherwise every type gets an id, and
		// types without their own case share the default icon.
		if(isSimple)return -1;
		switch (type) {
		case 3:
			imageRId = R.drawable.abc_list_focused_holo;// 证件号
			break;
		case 4:
			imageRId = R.drawable.abc_list_selector_background_transition_holo_dark;// 性别
			break;
		case 5:
			imageRId = R.drawable.abc_list_selector_holo_light;// 出生日期
			break;
		case 6:
			imageRId = R.drawable.abc_list_pressed_holo_light;// 地址
			break;
		case 7:
			imageRId = R.drawable.abc_list_pressed_holo_dark;// 签发机构
			break;
		case 9:
			imageRId = R.drawable.abc_item_background_holo_dark;// 有效期限
			break;
		case 11:
			imageRId = R.drawable.abc_list_selector_holo_dark;// 民族
			break;
		case 99:
			imageRId = R.drawable.abc_list_selector_disabled_holo_dark;
			break;
		default:
			imageRId = R.drawable.abc_list_selector_background_transition_holo_light;// 其他字段
			break;
		}
		return imageRId;
	}

	/**
	 * Maps a type to its display position. For example, type 11 gives 3, so it sorts after name
	 * (1) and gender (2). Types without a case get Integer.MAX_VALUE and sort last.
	 */
	public static int getSortKeyByType(int type) {
		int typeSort = Integer.MAX_VALUE;
		switch (type) {
		case 1:
			typeSort = 1;
			break;
		case 4:
			typeSort = 2;
			break;
		case 11:
			typeSort = 3;
			break;
		case 5:
			typeSort = 4;
			break;
		case 6:
			typeSort = 5;
			break;
		case 3:
			typeSort = 6;
			break;
		case 7:
			typeSort = 7;
			break;
		case 9:
			typeSort = 8;
			break;
		}
		return typeSort;
	}

	/**
	 * Leaves out _ID so the row can be inserted without one; getContentValues2 adds it for rows
	 * that already have an id.
	 */
	public ContentValues getContentValues() {
		ContentValues c = new ContentValues();
		c.put("BIZ_ID", bizId);
		c.put("TYPE", type);
		c.put("VALUE", value);
		c.put("PINYIN", pinYin);
		c.put("SORT_KEY", sortKey);
		c.put("IS_VALID", isValid);
		c.put("IMAGE_PATH", imagePath);
		return c;
	}

	public ContentValues getContentValues2() {
		ContentValues c = getContentValues();
		c.put("_ID", id);
		return c;
	}
}
