/*
 * Background task that retries every error_ file in the app's files directory, one file at a time.
 * Each stored batch is sent again. The file is then deleted, and batches that fail again are
 * written to new error files.
 */
package com.fenvatia.android.bcr.statistics;

import android.content.Context;
import android.os.AsyncTask;

import com.fenvatia.android.bcr.other.SrvOperate;

import java.io.File;
import java.util.ArrayList;

class UploadErrorFilesTask extends AsyncTask<Context, Void, Void> {
    
    @Override
    protected Void doInBackground(Context... params) {
        Context context = params[0];
        File[] files = context.getFilesDir().listFiles(new ErrorFileFilter());
        boolean isSuccess;
        
        for (File f : files) {
            try {
                // If reading fails, the exception is caught below and the loop moves on to the
                // next file, leaving this one in place.
                ArrayList<String> list = StatisticsManage.readError(context, f.getName());
                ArrayList<String> errorList = new ArrayList<String>();
                
                for (String str : list) {
                    // Each batch is wrapped in m tags and sent as one request. A false result
                    // keeps the batch for rewriting.
                    isSuccess = SrvOperate.uploadActions(context, "<m>" + str + "</m>");
                    if (!isSuccess) {
                        errorList.add(str);
                    }
                }
                
                // Delete uploaded actions file
                context.deleteFile(f.getName());
                
                // write unuploaded action to error file
                StatisticsManage.writeActionError(context, errorList);
                
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        return null;
    }
}
