/*
 * Downloads an APK on a background thread into the external cache, shows a non-cancelable percent
 * dialog while it runs, and then starts installation or shows the error text. execute takes the
 * URL first and a file name suffix second; onPreExecute creates the dialog that onProgressUpdate
 * and onPostExecute use, and the tempFile set during the download is what gets installed.
 */
package com.telvanex.webview.util.web;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.telvanex.webview.JcApplication;
import com.telvanex.webview.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class UpdateTask extends AsyncTask<String, Integer, String> {
    private ProgressDialog mProgressDialog;
    private Context context;

    private JcApplication jcApplication;
    /**
     * Denominator for progress when the server sends no Content-Length: 1 MiB.
     */
    private static final int DEFAULT_FILE_SIZE = 1024 * 1024;
    private File tempFile;

    public UpdateTask(Context context, JcApplication jcApplication){
        this.context = context;
        this.jcApplication = jcApplication;
    }

    @Override
    protected void onPreExecute(){
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setTitle("正在下载更新程序...");
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setProgress(0);
        mProgressDialog.setMax(100);
        mProgressDialog.show();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        mProgressDialog.setProgress(values[0]);
    }

    @Override
    protected String doInBackground(String... params) {
        // Each returned string is shown as a toast by onPostExecute, except "success", which
        // triggers installation.
        if(!URLUtil.isNetworkUrl(params[0])) {
            return "url格式不正确！";
        }
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            URL myURL = new URL(params[0]);
            URLConnection conn = myURL.openConnection();
            conn.connect();
            is = conn.getInputStream();
            if (is != null) {
                // Example: root name "app" and params[1] "2" give app2.apk in the external cache
                // directory; an existing file is overwritten, since createNewFile then just
                // returns false.
                tempFile = new File(jcApplication.getExternalCacheDir(), jcApplication.getRootName()+params[1]+".apk");
                tempFile.createNewFile();
                fos = new FileOutputStream(tempFile);
                long downLoadedFileSize = 0;
                long fileSize = conn.getContentLength();
                // 未返回文件大小时按默认大小计算进度
                if(fileSize < 1){
                    fileSize = DEFAULT_FILE_SIZE;
                }
                byte[] buf = new byte[1024];
                while (true) {
                    int numread = is.read(buf);
                    downLoadedFileSize += numread;
                    // read returns -1 at end of stream; progress is forced to 100 before leaving
                    // the loop.
                    if (numread <= 0) {
                        publishProgress(100);
                        break;
                    }
                    // Example: 262144 bytes read of a 1048576-byte file publishes 25.
                    publishProgress((int) (downLoadedFileSize * 100.0 / fileSize));
                    fos.write(buf, 0, numread);
                }
                fos.close();
                if (is != null) {
                    is.close();
                }
                return "success";
            }else{
                return "更新文件不存在";
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only after a caught exception; by then the finally block has closed both
        // streams.
        return "下载更新失败";
    }

    @Override
    protected void onPostExecute(String result) {
        mProgressDialog.cancel();
        // tempFile is set only on the download path, which is also the only path that returns
        // "success".
        if (result.equals("success")) {
            FileUtil.startInstallApk(context,tempFile);
        } else {
            Toast.makeText(context, result, Toast.LENGTH_LONG).show();
        }
    }
}
