/*
 * Tracks a batch of card ids together with a saved flag and an exported flag for each position,
 * and can be sent through a Parcel. The three lists are indexed by the same position, and remove
 * drops an entry from all three at once. Constructors and getters store and return the given lists
 * themselves, so outside changes show up here. writeToParcel and CREATOR use the same order: ids,
 * then saved flags, then exported flags.
 */
package com.fenvatia.android.bcr.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class MultiBizInfo implements Parcelable {
	private ArrayList<String> bizIdList = new ArrayList<String>();
	private ArrayList<Boolean> isSavedList = new ArrayList<Boolean>();
	private ArrayList<Boolean> isExportedList = new ArrayList<Boolean>();

	/**
	 * Fills only the saved flags, all false; isExportedList stays empty, so isExported() returns
	 * false.
	 */
	public MultiBizInfo(ArrayList<String> bizIdList) {
		super();
		this.bizIdList = bizIdList;
		for (int i = 0; i < bizIdList.size(); i++) {
			isSavedList.add(false);
		}
	}

	/**
	 * The three lists are stored as given, so their lengths must already match.
	 */
	public MultiBizInfo(ArrayList<String> bizIdList,
			ArrayList<Boolean> isSavedList, ArrayList<Boolean> isExportedList) {
		super();
		this.bizIdList = bizIdList;
		this.isSavedList = isSavedList;
		this.isExportedList = isExportedList;
	}

	/**
	 * Every card starts unsaved, and every card gets the same exported value.
	 */
	public MultiBizInfo(ArrayList<String> bizIdList, boolean isExported) {
		super();
		this.bizIdList = bizIdList;
		for (int i = 0; i < bizIdList.size(); i++) {
			isSavedList.add(false);
			isExportedList.add(isExported);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public ArrayList<String> getBizIdList() {
		return bizIdList;
	}

	public ArrayList<Boolean> getExportedList() {
		return isExportedList;
	}

	public String getId(int index) {
		return bizIdList.get(index);
	}

	public ArrayList<Boolean> getSavedList() {
		return isSavedList;
	}

	/**
	 * True as soon as any card is marked exported.
	 */
	public boolean isExported() {
		boolean bb = false;
		for (Boolean b : isExportedList) {
			if (b) {
				bb = true;
				break;
			}
		}
		return bb;
	}

	/**
	 * 检测指定位置的名片是否已导出完成
	 * 
	 * @param index
	 * @return
	 */
	public boolean isExported(int index) {
		return isExportedList.get(index);
	}

	/**
	 * 检测指定位置的名片是否已经保存完成
	 * 
	 * @param index
	 * @return
	 */
	public boolean isSaved(int index) {
		return isSavedList.get(index);
	}

	/**
	 * Removing the same index from all three lists keeps them lined up.
	 */
	public void remove(int index) {
		bizIdList.remove(index);
		isSavedList.remove(index);
		isExportedList.remove(index);
	}

	/**
	 * 设置导出标识
	 * 
	 * @param index
	 * @param isExported
	 */
	public void setExported(int index, boolean isExported) {
		isExportedList.set(index, isExported);
	}

	/**
	 * 设置保存标识
	 * 
	 * @param index
	 * @param isSaved
	 */
	public void setSaved(int index, boolean isSaved) {
		isSavedList.set(index, isSaved);
	}

	/**
	 * 识别名片数量
	 * 
	 * @return
	 */
	public int size() {
		return bizIdList.size();
	}

	/**
	 * 返回没有保存的数量
	 * 
	 * @return
	 */
	public int unSavedSize() {
		// Counts false entries; for example, flags [true, false, false] give 2.
		int num = 0;
		for (Boolean b : isSavedList) {
			if (!b) {
				num++;
			}
		}
		return num;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The read side depends on this order.
		dest.writeList(bizIdList);
		dest.writeList(isSavedList);
		dest.writeList(isExportedList);
	}

	public static final Parcelable.Creator<MultiBizInfo> CREATOR = new Parcelable.Creator<MultiBizInfo>() {
		@Override
		public MultiBizInfo createFromParcel(Parcel in) {
			ArrayList<String> bizIdList = new ArrayList<String>();
			ArrayList<Boolean> isSavedList = new ArrayList<Boolean>();
			ArrayList<Boolean> isExportedList = new ArrayList<Boolean>();
			in.readList(bizIdList, getClass().getClassLoader());
			in.readList(isSavedList, getClass().getClassLoader());
			in.readList(isExportedList, getClass().getClassLoader());
			return new MultiBizInfo(bizIdList, isSavedList, isExportedList);
		}

		@Override
		public MultiBizInfo[] newArray(int size) {
			return new MultiBizInfo[size];
		}
	};
}
