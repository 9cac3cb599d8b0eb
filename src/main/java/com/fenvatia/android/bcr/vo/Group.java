/*
 * Models a card group as a name with sort and validity columns, plus the in-memory isChecked and
 * isFocused flags used for selection; only name, sort key and validity go into the row, with _ID
 * added by getContentValues2.
 */
package com.fenvatia.android.bcr.vo;

import android.content.ContentValues;

/**
 * @描述：名片的分组类，分组，也可用做功能列表
 */
public class Group {
	public long id;
	public String name;
	public int sortKey = 1;
	/**
	 * Defaults to 0, unlike Field, whose isValid defaults to 1.
	 */
	public int isValid = 0;
	public String other;
	/**
	 * isChecked and isFocused are never written to the database row.
	 */
	public boolean isChecked = false;
	public boolean isFocused = false;

	public Group() {
	}

	public Group(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public Group(int id, String name, boolean isChecked) {
		this.id = id;
		this.name = name;
		this.isChecked = isChecked;
	}

	public ContentValues getContentValues() {
		ContentValues c = new ContentValues();
		c.put("NAME", name);
		c.put("SORT_KEY", sortKey);
		c.put("IS_VALID", isValid);
		return c;
	}

	public ContentValues getContentValues2() {
		ContentValues c = getContentValues();
		c.put("_ID", id);
		return c;
	}
}
