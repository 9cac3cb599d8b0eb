/*
 * Holds the card list behind a multi-select screen and runs bulk actions on it. Selection lives on
 * each Bizcard's isChecked flag, and checkedNum counts checked cards only while changes go through
 * setChecked, selectAll, unSelectAll and removeChecked. exportCSV, exportVCard and insertContacts
 * take the same isAll switch. Each one reloads a card's fields from BizcardManager before handing
 * that card its work, so the list entries only need their id and check state.
 */
package com.fenvatia.android.bcr.vo;

import android.content.Context;
import android.net.Uri;

import com.opencsv.CSVWriter;

import com.fenvatia.android.bcr.base.App;
import com.fenvatia.android.bcr.base.BaseActivity;
import com.fenvatia.android.bcr.base.Debug;
import com.fenvatia.android.bcr.other.BizcardManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BizcardList extends ArrayList<Bizcard> {

	private static final long serialVersionUID = -6951101413687693627L;

	public int bizcardPosition = -1;
	/**
	 * Running count of checked cards. clearChecked alone clears the flags but leaves this count
	 * unchanged, so callers that need the count should use unSelectAll.
	 */
	public int checkedNum = 0;

	public BizcardList() {
	}

	/**
	 * 清除选中状态
	 */
	public void clearChecked() {
		for (Bizcard bizcard : this) {
			bizcard.isChecked = false;
		}
	}

	/**
	 * 导出到csv
	 * 
	 * @param context
	 */
	public String exportCSV(Context context, int isAll) {
		// yyMMddHHmmss gives a 12-digit stamp with one-second resolution, so two exports in the
		// same second get the same name and the later one overwrites the earlier file.
		SimpleDateFormat sFormat = new SimpleDateFormat("yyMMddHHmmss");
		String exportFileName = "contacts" + sFormat.format(new Date()) + ".csv";
		// Written as GBK under the sdcard root. On IOException null is returned, as exportVCard does.
		try {
			String title[] = { "姓名", "单位", "职位", "手机", "办公电话", "办公电话1",
					"电子邮件", "传真", "网址", "地址", "即时通讯", "其他", "备注", "生日", "直拨电话",
					"分组" };
			// 写到文件
			CSVWriter csvWriter = new CSVWriter(new OutputStreamWriter(
					new FileOutputStream(App.SDCARD_ROOT_PATH + "/"
							+ exportFileName),
					Charset.forName("GBK")));
			List<String[]> contactsList = new ArrayList<String[]>();
			contactsList.add(title);// 写入标题
			for (Bizcard bc : this) {
				// isAll 1 exports every card and 2 exports only checked cards; any other value
				// exports nothing but still writes a file that holds only the title row.
				if (isAll == 1 || (isAll == 2 && bc.isChecked)) {
					// Fields are reloaded from storage and replace bc.fields, so each exported row
					// reflects stored data rather than any unsaved edits on the list entry.
					bc.fields = BizcardManager.get(context).getFieldsByBizId(
							bc.id);
					bc.exportCSV(contactsList);
				}
			}
			// Passing false lets opencsv quote only the values that need it instead of quoting
			// every cell.
			csvWriter.writeAll(contactsList, false);
			csvWriter.close();
		} catch (IOException e) {
			Debug.e("", e);
			exportFileName = null;
		}
		return exportFileName;
	}

	/**
	 * 创建vcf格式文件
	 */
	public String exportVCard(Context context, int isAll) {
		String vcardfilepath = null;
		File vCardDir = new File(App.getVCardDir());
		// mkdir creates only the last directory level, so the parent of the vCard directory must
		// already exist.
		if (!vCardDir.exists())
			vCardDir.mkdir();
		SimpleDateFormat sFormat = new SimpleDateFormat("yyMMddHHmmss");
		String exportFileName = "ScanCard" + sFormat.format(new Date()) + ".vcf";
		FileOutputStream out = null;
		try {
			vcardfilepath = App.getVCardDir() + '/' + exportFileName;
			// 写到文件
			out = new FileOutputStream(vcardfilepath);
			for (Bizcard bc : this) {
				if (isAll == 1 || (isAll == 2 && bc.isChecked)) {
					bc.fields = BizcardManager.get(context).getFieldsByBizId(
							bc.id);
					// Every selected card writes to the same stream, so the file holds all of
					// their vCards one after another.
					bc.exportVCard(out);
				}
			}
			out.flush();
			out.close();
		} catch (UnsupportedEncodingException e) {
			Debug.e("exportVCard", e);
			exportFileName = null;
		} catch (IOException e) {
			Debug.e("exportVCard", e);
			exportFileName = null;
		}
		// Returns the bare file name inside the vCard directory, not vcardfilepath, or null after
		// an IO error.
		return exportFileName;
	}

	/**
	 * 获取所有选中项的标识，构成标识ArrayList
	 */
	public ArrayList<String> getCheckedBizIds() {
		ArrayList<String> bizIds = new ArrayList<String>();
		for (Bizcard bizcard : this) {
			if (bizcard.isChecked) {
				// Ids are turned into strings by concatenation, so an id of 42 becomes "42".
				bizIds.add(bizcard.id + "");
			}
		}
		return bizIds;
	}

	// 获取选中名片的图片
	public ArrayList<Uri> getCheckedImgUri() {
		ArrayList<Uri> imagePathList = new ArrayList<Uri>();
		for (Bizcard bizcard : this) {
			// Cards with no image path, or whose image file no longer exists, are left out; the
			// rest are returned as file Uris.
			if (bizcard.isChecked && bizcard.imagePath != null) {
				File file = new File(bizcard.imagePath);
				if (file.exists())
					imagePathList.add(Uri.fromFile(file));
			}
		}
		return imagePathList;
	}

	public void insertContacts(BaseActivity liveActivity, int isAll) {
		for (Bizcard bizcard : this) {
			if (isAll == 1 || (isAll == 2 && bizcard.isChecked)) {
				bizcard.fields = BizcardManager.get(liveActivity)
						.getFieldsByBizId(bizcard.id);
				bizcard.insertContacts(liveActivity);
			}
		}
	}

	public boolean isChecked(int index) {
		return this.get(index).isChecked;
	}

	/**
	 * 删除已选中项
	 */
	public void removeChecked() {
		// Walks from the end so removing an element does not shift the indexes still to be
		// visited.
		for (int i = this.size() - 1; i >= 0; i--) {
			if (this.get(i).isChecked) {
				this.remove(i);
				// Assumes checkedNum counted this card; if the flags were set outside setChecked
				// or selectAll, the count can drift below the true number.
				checkedNum--;
			}
		}
	}

	public void selectAll() {
		for (Bizcard bizcard : this) {
			bizcard.isChecked = true;
		}
		checkedNum = this.size();
	}

	public void setChecked(int index, boolean isChecked) {
		// The counter moves only when the flag actually flips, so setting a checked card to
		// checked again leaves it unchanged. Indexes at or past size are ignored, and the count is
		// never taken below zero.
		if (this.size() > index && this.get(index).isChecked != isChecked) {
			this.get(index).isChecked = isChecked;
			if (isChecked) {
				checkedNum++;
			} else {
				if (checkedNum > 0) {
					checkedNum--;
				}
			}
		}
	}

	public void unSelectAll() {
		clearChecked();
		checkedNum = 0;
	}
}
