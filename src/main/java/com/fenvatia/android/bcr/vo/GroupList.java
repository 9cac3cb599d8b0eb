/*
 * Tracks which groups are checked for a card and which single group is focused in a list.
 * setChecked rebuilds the checked flags from a list of group ids, and getDisplayGroupsStr joins
 * the names of checked groups. setFocused keeps at most one group focused, and the two getFocused
 * methods read that group.
 */
package com.fenvatia.android.bcr.vo;

import java.util.ArrayList;

public class GroupList extends ArrayList<Group> {
	private static final long serialVersionUID = 1608672134071664921L;

	public int groupPosition = -1;

	public GroupList() {
	}

	public void clearChecked() {
		for (Group group : this) {
			group.isChecked = false;
		}
	}

	/**
	 * Joins checked names with commas in list order, for example "A,B", or returns "" when none
	 * are checked.
	 */
	public String getDisplayGroupsStr() {
		boolean isFirst = true;
		String groupsStr = "";
		for (Group group : this) {
			if (group.isChecked) {
				if (isFirst) {
					groupsStr += group.name;
					isFirst = false;
				} else {
					groupsStr += "," + group.name;
				}
			}
		}
		return groupsStr;
	}

	/**
	 * Returns 0 when no group is focused; the long id is narrowed to int.
	 */
	public int getFocusedGroupId() {
		for (Group group : this) {
			if (group.isFocused) {
				return (int) group.id;
			}
		}
		return 0;
	}

	public String getFocusedGroupName() {
		for (Group group : this) {
			if (group.isFocused) {
				return group.name;
			}
		}
		return "";
	}

	public void setChecked(ArrayList<Long> bizGroupIdArrayList) {
		clearChecked();
		// An empty id list, or one holding only id 2, also checks the first group in the list. For
		// example, [2] checks index 0 and then any group whose id is 2.
		if (bizGroupIdArrayList.size() == 0
				|| (bizGroupIdArrayList.size() == 1
				&& bizGroupIdArrayList.contains(2L)))
			if (this.size() > 0) this.get(0).isChecked = true;
		for (long checkedId : bizGroupIdArrayList) {
			for (Group group : this) {
				if (checkedId == group.id) {
					group.isChecked = true;
				}
			}
		}
	}

	/**
	 * Returns false only when the target position was already focused. A position outside the list
	 * clears all focus and still returns true.
	 */
	public boolean setFocused(int position) {
		boolean isChanged = true;
		for (int i = 0, size = this.size(); i < size; i++) {
			if (i == position) {
				if (this.get(i).isFocused) {
					isChanged = false;
				}
				this.get(i).isFocused = true;
			} else {
				this.get(i).isFocused = false;
			}
		}
		return isChanged;
	}
}
