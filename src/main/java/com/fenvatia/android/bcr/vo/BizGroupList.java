package com.fenvatia.android.bcr.vo;

import java.util.ArrayList;

public class BizGroupList extends ArrayList<BizGroup> {
	private static final long serialVersionUID = 3050942781641385913L;

	public BizGroupList() {
	}
}
