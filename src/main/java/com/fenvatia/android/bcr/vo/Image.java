/*
 * Holds an image name, an optional path and a 0/1 selection status, and can be sent through a
 * Parcel. The boolean constructor and setChecked map true to 1 and false to 0, and isChecked tests
 * for 1. writeToParcel and CREATOR must keep the same order: a two-element string array, then the
 * status int.
 */
package com.fenvatia.android.bcr.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class Image implements Parcelable {
	public String imageName;
	public String imagePath;
	public int status = 0;//选择状态，0未选择，1：选中

	public Image(String name) {
		super();
		this.imageName = name;
	}

	public Image(String imageName, boolean isChecked) {
		super();
		this.imageName = imageName;
		setChecked(isChecked);
	}

	public Image(String imageName, String imagePath, int status) {
		super();
		this.imageName = imageName;
		this.imagePath = imagePath;
		this.status = status;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public boolean isChecked() {

		return status == 1;
	}

	public void setChecked(boolean isChecked) {
		if (isChecked) {
			this.status = 1;
		} else {
			this.status = 0;
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Name and path go in one array of length 2; the reader must use the same length.
		dest.writeStringArray(new String[] { this.imageName, this.imagePath });
		dest.writeInt(status);
	}

	public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {
		@Override
		public Image createFromParcel(Parcel in) {
			// The array must have length 2 to match what writeToParcel wrote, and the status int
			// is read only after it.
			String[] strings = new String[2];
			in.readStringArray(strings);
			int status = in.readInt();
			return new Image(strings[0], strings[1], status);
		}

		@Override
		public Image[] newArray(int size) {
			return new Image[size];
		}
	};
}
