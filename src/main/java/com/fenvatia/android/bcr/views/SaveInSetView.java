package com.fenvatia.android.bcr.views;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.fenvatia.android.bcr.vo.Group;
import com.fenvatia.android.bcr.vo.GroupList;

import java.util.ArrayList;

/**
 * Where a card is saved: the first-level entries (the first one is "to contacts"), then the
 * second-level lists, which hold the phone's accounts (id -2, one at a time) and the groups.
 */
public class SaveInSetView extends ScrollView {

	private final LinearLayout mRows;
	private GroupList mFirst = new GroupList();
	private ArrayList<GroupList> mSecond = new ArrayList<GroupList>();

	public SaveInSetView(Context context) {
		super(context);
		mRows = new LinearLayout(context);
		mRows.setOrientation(LinearLayout.VERTICAL);
		addView(mRows);
	}

	public void initData(GroupList first, ArrayList<GroupList> second) {
		mFirst = first;
		mSecond = second;
		mRows.removeAllViews();
		for (Group group : first) {
			addRow(group);
		}
		for (GroupList list : second) {
			for (Group group : list) {
				addRow(group);
			}
		}
	}

	private void addRow(final Group group) {
		CheckBox box = new CheckBox(getContext());
		box.setText(group.name);
		box.setChecked(group.isChecked);
		box.setTag(group);
		box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				group.isChecked = isChecked;
				if (isChecked && group.id == -2) {
					for (int i = 0; i < mRows.getChildCount(); i++) {
						CheckBox other = (CheckBox) mRows.getChildAt(i);
						if (other != buttonView && ((Group) other.getTag()).id == -2) {
							other.setChecked(false);
						}
					}
				}
			}
		});
		mRows.addView(box);
	}

	public String getDisplayStr() {
		String str = mFirst.getDisplayGroupsStr();
		for (GroupList list : mSecond) {
			String part = list.getDisplayGroupsStr();
			if (part.length() > 0) {
				str = str.length() > 0 ? str + "," + part : part;
			}
		}
		return str;
	}

	public boolean inContacts() {
		return mFirst.size() > 0 && mFirst.get(0).isChecked;
	}

	public Group getAccount() {
		for (GroupList list : mSecond) {
			for (Group group : list) {
				if (group.id == -2 && group.isChecked) {
					return group;
				}
			}
		}
		return null;
	}

	public String getAccountName() {
		Group account = getAccount();
		return account == null ? null : account.name;
	}

	public ArrayList<Long> getGroupIdList() {
		ArrayList<Long> ids = new ArrayList<Long>();
		for (GroupList list : mSecond) {
			for (Group group : list) {
				if (group.id != -2 && group.isChecked) {
					ids.add(group.id);
				}
			}
		}
		return ids;
	}
}
