package com.fenvatia.android.bcr.vo;

import android.content.ContentValues;

/**
 * Link of a card to a group (a t_biz_group row).
 */
public class BizGroup {
	public long id;
	public long bizId;
	public long groupId;
	public int isValid = 1;

	public BizGroup() {
	}

	public BizGroup(long bizId, long groupId) {
		this.bizId = bizId;
		this.groupId = groupId;
	}

	public ContentValues getContentValues() {
		ContentValues c = new ContentValues();
		c.put("BIZCARD_ID", bizId);
		c.put("GROUP_ID", groupId);
		c.put("IS_VALID", isValid);
		return c;
	}
}
