/*
 * Backs up and restores the business-card database, and supplies the progress dialogs and toasts
 * shown around those steps. doExport uses ZipUtil to zip the current bcr.db2 database file into a
 * timestamped .bak archive. doImport first calls getBakVersion, which unzips the archive into
 * ZipUtil's temp directory and picks a format from the file it finds there. Each format is read by
 * its own loader and written into the live store through BizcardManager. The temp files are then
 * removed, and the stored contact ids are checked against the system contacts.
 */
package com.fenvatia.android.bcr.other;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.fenvatia.android.bcr.deprecated.BizcardManagerNCD;
import com.fenvatia.android.bcr.deprecated.BizcardManagerOld;
import com.fenvatia.android.bcr.vo.BizGroupList;
import com.fenvatia.android.bcr.vo.BizcardList;
import com.fenvatia.android.bcr.vo.GroupList;
import com.telvanex.webview.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class Backup {
	/**
	 * The dialog is indeterminate and cannot be cancelled, so it stays on screen until the caller
	 * dismisses it.
	 */
	public static Dialog createBackupDialog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(context.getString(R.string.bcr_backup_progress));
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		return dialog;
	}

	public static String doExport(Context context) {
		// The name is "bcr", then the current epoch milliseconds, then ".bak", so each export
		// normally gets its own name.
		String bakFileName = "bcr" + new Date().getTime() + ".bak";
		ZipUtil zu = new ZipUtil(bakFileName);
		zu.addFile(context.getDatabasePath("bcr.db2"));
		// A null return tells the caller that zipping failed.
		if (!zu.zipFile()) {
			bakFileName = null;
		}

		return bakFileName;
	}

	public static boolean checkBakFile(String bakFileName) {
		return true;
	}

	private static int getBakVersion(String bakFileName) {
		// An archive that cannot be unzipped counts as the v1 format, which BizcardManagerNCD
		// reads from the backup file itself. bcr.db is tested before bcr.db2, so an archive
		// holding both counts as v2.
		if (!ZipUtil.upZipFile(bakFileName)) {
			// v1版本
			return 1;
		} else if (new File(ZipUtil.UNZIP_TMP_DIR + File.separator + "bcr.db")
				.exists()) {
			// v2版本
			return 2;
		} else if (new File(ZipUtil.UNZIP_TMP_DIR + File.separator + "bcr.db2")
				.exists()) {
			// v3版本
			return 3;
		} else {
			return -1;
		}
	}

	/**
	 * Returns false only for version -1. For it nothing is imported, but the temp files are still
	 * deleted and the contact ids are still rewritten. Existing cards are emptied only when the
	 * backup yields a non-null list, for v1 and v2 a non-empty one.
	 */
	public static boolean doImport(Context context, String bakFileName) {
		int bakVersion = getBakVersion(bakFileName);
		switch (bakVersion) {
		case -1:
			break;
		case 1:
			BizcardList blnew = BizcardManagerNCD.get()
					.loadBizcards(bakFileName);
			if (blnew != null && blnew.size() > 0) {
				BizcardManager.get(context).empty(true);
				BizcardManager.get(context).batchAddBizcard(blnew);
			}
			break;
		case 2: {
			// The extracted file is opened read-only and closed before the live store is changed.
			SQLiteDatabase db = SQLiteDatabase.openDatabase(ZipUtil.UNZIP_TMP_DIR
					+ File.separator + "bcr.db", null, SQLiteDatabase.OPEN_READONLY);
			BizcardList blold = BizcardManagerOld.getBizcardList(db);
			db.close();
			if (blold != null && blold.size() > 0) {
				BizcardManager.get(context).empty(true);
				BizcardManager.get(context).batchAddBizcard(blold);
			}
		}
			break;
		case 3: {
			SQLiteDatabase curDb = SQLiteDatabase.openDatabase(ZipUtil.UNZIP_TMP_DIR
					+ File.separator + "bcr.db2", null, SQLiteDatabase.OPEN_READONLY);
			BizcardList blist = BizcardManager.getBizcardList(curDb);
			GroupList gl = BizcardManager.getGroupList(curDb);
			BizGroupList bgl = BizcardManager.getBizGroupList(curDb);
			curDb.close();
			if (blist != null) {
				BizcardManager.get(context).empty(false);
				BizcardManager.get(context).restoreBizcard(blist);
				BizcardManager.get(context).restoreGroup(gl);
				BizcardManager.get(context).restoreBizGroup(bgl);
			}
		}
			break;
		}
		ZipUtil.deleteTmp();
		// 移除已经不存在的系统联系人id
		ArrayList<Long> bizContactIds = BizcardManager.get(context).getBizContactIds();
		// The loop walks backwards so that removing index i never shifts an entry it has not yet
		// visited. Afterwards the list holds only the ids for which getContactId returns -1, and
		// that list is passed to resetBizContactId.
		for(int i = bizContactIds.size() - 1; i >= 0; i--){
			if(ContactsManager.getContactId(context, bizContactIds.get(i)) != -1){
				bizContactIds.remove(i);
			}
		}
		BizcardManager.get(context).resetBizContactId(bizContactIds);
		return bakVersion != -1;
	}

	public static void showExportFailTip(Context context) {
		Toast.makeText(context, R.string.bcr_backup_failed,
				Toast.LENGTH_SHORT).show();
	}

	public static void showExportSuccessTip(Context context, String newBakname) {
		Toast.makeText(
				context,
				context.getString(R.string.bcr_backup_ok,
						newBakname), Toast.LENGTH_LONG).show();
	}

	public static Dialog createRestoreDialog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(context.getString(R.string.bcr_restore_progress));
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		return dialog;
	}

	public static void showImportFailTip(Context context) {
		Toast.makeText(context,
				R.string.bcr_restore_failed, Toast.LENGTH_SHORT).show();
	}

	public static void showImportSuccessTip(Context context) {
		Toast.makeText(context,
				R.string.bcr_restore_ok, Toast.LENGTH_SHORT).show();
	}
}
