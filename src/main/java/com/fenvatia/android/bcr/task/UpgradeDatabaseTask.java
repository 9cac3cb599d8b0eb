/*
 * Moves business cards from older storage into BizcardManager behind a progress dialog that cannot
 * be cancelled, then deletes the old database files. The background step reads through
 * BizcardManagerNCD when the file at App.getOldDatabasePath() exists, otherwise through
 * BizcardManagerOld. The UI-thread step closes the dialog and shows a success or failure toast,
 * and signals the handler with message 3 only on success.
 */
package com.fenvatia.android.bcr.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import com.fenvatia.android.bcr.base.App;
import com.fenvatia.android.bcr.base.Debug;
import com.fenvatia.android.bcr.deprecated.BizcardManagerNCD;
import com.fenvatia.android.bcr.deprecated.BizcardManagerOld;
import com.fenvatia.android.bcr.other.BizcardManager;
import com.fenvatia.android.bcr.vo.BizcardList;
import com.telvanex.webview.R;

import java.io.File;

public class UpgradeDatabaseTask extends AsyncTask<String, Void, Boolean> {
    private Context mContext;
    private ProgressDialog mUpgradeDialog;
    private Handler mHandler;

    public UpgradeDatabaseTask(Context c, Handler handler) {
        this.mContext = c;
        this.mHandler = handler;
    }

    @Override
    protected Boolean doInBackground(String... arg0) {
        boolean ret = false;
        try {
            File oldDBFile = new File(App.getOldDatabasePath());
            BizcardList bizcardList;
            // Only one source is read. The loaded list is added in a single batchAddBizcard call.
            if (oldDBFile.exists()) {
                bizcardList = BizcardManagerNCD.get().loadBizcards();
                BizcardManager.get(mContext).batchAddBizcard(bizcardList);
            } else {
                bizcardList = BizcardManagerOld.get(mContext).loadBizcards();
                BizcardManager.get(mContext).batchAddBizcard(bizcardList);
            }
            // Reached only when neither loading nor adding threw an exception.
            ret = true;
        } catch (Exception e) {
            Debug.e("DatabaseUpgrade", e);
            ret = false;
        } finally {
            // 删除旧db文件
            File ncdOldDB = new File(App.getAppPath(), "hcbcr.ncd");
            // The deletes in this finally block run whether the copy succeeded or failed, so both
            // old files are removed in either case.
            if (ncdOldDB != null && ncdOldDB.exists()) ncdOldDB.delete();

            File oldDBFile = mContext.getDatabasePath("bcr.db");
            if (oldDBFile != null && oldDBFile.exists()) oldDBFile.delete();
        }

        return ret;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Guards dismiss against a dialog that is missing or no longer showing.
        if (mUpgradeDialog != null && mUpgradeDialog.isShowing()) mUpgradeDialog.dismiss();
        if (result) {
            Toast.makeText(mContext, R.string.bcr_upgrade_ok,
                    Toast.LENGTH_SHORT).show();
            // The empty message 3 is sent only after a successful copy, never after a failure.
            mHandler.sendEmptyMessage(3);
        } else {
            Toast.makeText(mContext, R.string.bcr_upgrade_failed, Toast.LENGTH_SHORT)
                    .show();
        }
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        mUpgradeDialog = new ProgressDialog(mContext);
        mUpgradeDialog.setMessage(mContext.getString(R.string.bcr_upgrade_progress));
        // The dialog cannot be cancelled, so it blocks interaction until onPostExecute dismisses
        // it.
        mUpgradeDialog.setCancelable(false);
        mUpgradeDialog.show();
        super.onPreExecute();
    }

}
