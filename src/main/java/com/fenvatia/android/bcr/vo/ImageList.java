/*
 * Keeps a parcelable list of Image entries and runs bulk selection actions on their status flags.
 * Parcelling writes the list with writeList, and CREATOR reads it back into a plain ArrayList
 * before copying the entries into a new ImageList. The removal methods walk backwards so that
 * removing items does not skip neighbours.
 */
package com.fenvatia.android.bcr.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvatia.android.bcr.base.App;

import java.io.File;
import java.util.ArrayList;

public class ImageList extends ArrayList<Image> implements Parcelable {
	private static final long serialVersionUID = 7916246743520664122L;
	
	public static final Parcelable.Creator<ImageList> CREATOR = new Parcelable.Creator<ImageList>() {
		@Override
		public ImageList createFromParcel(Parcel in) {
			ArrayList<Image> list = new ArrayList<Image>();
			// readList needs a class loader to rebuild each Image from its parcelled form.
			in.readList(list, getClass().getClassLoader());
			ImageList l = new ImageList();
			l.addAll(list);
			return l;
		}

		@Override
		public ImageList[] newArray(int size) {
			return new ImageList[size];
		}
	};

	public ImageList() {
	}

	public void clearChecked() {
		for (Image image : this) {
			image.setChecked(false);
		}
	}

	/**
	 * 清除选中的不存在的图片，未选中的不清除 
	 */
	public void clearNotExistImages() {
		for (int i = this.size() - 1; i >= 0; i--) {
			// Only checked images whose file under App.getImagePath is missing are removed;
			// unchecked ones stay even if their file is gone.
			if (this.get(i).isChecked() && !new File(App.getImagePath(this.get(i).imageName)).exists()) {
				this.remove(i);
			}
		}
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	public int getCheckedImagesCount() {
		int count = 0;
		for (Image image : this) {
			if (image.isChecked()) {
				count++;
			}
		}
		return count;
	}

	public ArrayList<String> getCheckedImagesName() {
		ArrayList<String> checkImagesNameList = new ArrayList<String>();
		for (Image image : this) {
			if (image.isChecked()) {
				checkImagesNameList.add(image.imageName);
			}
		}
		return checkImagesNameList;
	}

	public void removeCheckedImages() {
		for (int i = this.size() - 1; i >= 0; i--) {
			if (this.get(i).isChecked()) {
				this.remove(i);
			}
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each Image is written through its own writeToParcel as part of the list.
		dest.writeList(this);
	}
}
