/*
 * Shows the app's about screen, with tappable text rows that open help, feedback, sharing and
 * store pages, and a version label. It also runs update checks, APK downloads and log uploads on a
 * worker thread. The activity is itself the Runnable: each click or dialog button sets mThreadId
 * before starting a new Thread, and run() switches on that field. Results come back to the UI
 * through mHandler messages whose what equals the job id. Download progress is instead sent as
 * repeated broadcasts of one Intent.
 */
package com.fenvatia.android.bcr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatia.android.bcr.base.BaseActivity;
import com.fenvatia.android.bcr.base.Debug;
import com.fenvatia.android.bcr.other.LogCollector;
import com.fenvatia.android.bcr.other.UpdateManager;
import com.telvanex.webview.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class AAbout extends BaseActivity
	implements Runnable
{
	/**
	 * Dialog ids passed to showDialog and dismissDialog and turned into dialogs by onCreateDialog.
	 */
	private static final int DIALOG_ID_CHECK_UPDATE = 1;
	private static final int DIALOG_ID_UPGRADE = 2;
	private static final int DIALOG_ID_REPORT_LOG_ALERT = 3;
	private static final int DIALOG_ID_REPORT_LOG_ING = 4;
	/**
	 * Job selectors read by run(); the handler reuses the same numbers as Message.what, so each
	 * result is routed by the job that produced it.
	 */
	private static final int THREAD_ID_NONE = 0;
	private static final int THREAD_ID_CHECK_UPDATE = 1;
	private static final int THREAD_ID_UPGRADE = 2;
	private static final int THREAD_ID_REPORT_LOG = 3;

	private TextView mIntroduction = null;
	private TextView mRate = null;
	private TextView mFeedback = null;
	private TextView mRecommend = null;
	private TextView mUpgrade = null;
	private TextView mVersion = null;
	private TextView mApp1 = null;
	private TextView mApp2 = null;
	private TextView mApp3 = null;
	private TextView mApp4 = null;
	private TextView mApp5 = null;
	
	/**
	 * Written on the UI thread just before a Thread starts, read once at the top of run() and
	 * reset to THREAD_ID_NONE there, so each started thread performs a single job.
	 */
	private int mThreadId = THREAD_ID_NONE;
	
	/**
	 * One listener serves every row and dispatches by view id; each branch except more apps also
	 * passes its own numeric code to addAction.
	 */
	private View.OnClickListener mLsnOnClick = new View.OnClickListener()
	{
		@Override
		public void onClick(android.view.View v)
		{
			Intent intent = null;
			
			switch (v.getId())
			{
			case R.id.about_help: //使用说明
				intent = new Intent(AAbout.this, AHelp.class);
				startActivity(intent);
				addAction(1079, null);
				break;
			case R.id.about_rate:
				try
				{
					// setPackage limits the view intent to the store app; when it is absent,
					// startActivity throws ActivityNotFoundException and a toast is shown.
					// addAction runs in both cases because it sits outside the try.
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
						"market://details?id=" + getPackageName()));
					intent.setPackage("com.android.vending");
					startActivity(intent);
				}
				catch(ActivityNotFoundException e)
				{
					Toast.makeText(AAbout.this, 
						R.string.bcr_market_missing, 
						Toast.LENGTH_SHORT).show();
				}
				addAction(1080, null);
				break;
			case R.id.about_feedback: //反馈问题
				intent = new Intent(AAbout.this, AFeedback.class);
				startActivity(intent);
				addAction(1081, null);
				break;
			case R.id.about_recommend: //推荐给朋友
				intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, getString(
					R.string.bcr_recommend_text));
				startActivity(intent);
				addAction(1082, null);
				break;
			case R.id.about_update: //检查更新
				// The progress dialog goes up before the worker starts; the handler dismisses it
				// when the check result arrives.
				showDialog(DIALOG_ID_CHECK_UPDATE);
				mThreadId = THREAD_ID_CHECK_UPDATE;
				new Thread(AAbout.this).start();
				addAction(1083, null);
				break;
			case R.id.about_app1: //产品1
				try
				{
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
						"market://details?id=cn.fenvatia.cclauncher"));
					startActivity(intent);
				}
				catch(ActivityNotFoundException e)
				{
					Toast.makeText(AAbout.this, R.string.bcr_market_missing, 
						Toast.LENGTH_SHORT).show();
				}
				addAction(1084, null);
				break;
			case R.id.about_app2: //产品2
				try
				{
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
						"market://details?id=com.scan.android.society"));
					startActivity(intent);
				}
				catch(ActivityNotFoundException e)
				{
					Toast.makeText(AAbout.this, R.string.bcr_market_missing, 
						Toast.LENGTH_SHORT).show();
				}
				addAction(1085, null);
				break;
			case R.id.about_app3: //产品3
				try
				{
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
						"market://details?id=scan.bcr.ch"));
					startActivity(intent);
				}
				catch(ActivityNotFoundException e)
				{
					Toast.makeText(AAbout.this, R.string.bcr_market_missing, 
						Toast.LENGTH_SHORT).show();
				}
				addAction(1086, null);
				break;
			case R.id.about_app4: //产品4
				try
				{
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
						"market://details?id=hotcard.doc.reader"));
					startActivity(intent);
				}
				catch(ActivityNotFoundException e)
				{
					Toast.makeText(AAbout.this, R.string.bcr_market_missing, 
						Toast.LENGTH_SHORT).show();
				}
				addAction(1087, null);
				break;
			case R.id.about_more_apps: //更多应用
				try
				{
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
						"market://details?id=hotcard.net"));
					startActivity(intent);
				}
				catch(ActivityNotFoundException e)
				{
					Toast.makeText(AAbout.this, R.string.bcr_market_missing, 
						Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};
	
	/**
	 * Created with the no-argument constructor during activity construction, so it runs messages
	 * on the main looper, where dialogs and toasts can be touched.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case THREAD_ID_CHECK_UPDATE:
				dismissDialog(DIALOG_ID_CHECK_UPDATE);
				// arg1 is 1 only when UpdateManager.checkUpdate returned true; any other value
				// reports that the app is current.
				if (1 == msg.arg1)
				{
					showDialog(DIALOG_ID_UPGRADE);
				}
				else
				{
					Toast.makeText(AAbout.this, 
						R.string.bcr_latest_version, 
						Toast.LENGTH_SHORT).show();
				}
				break;
			// The worker sends this id only when the upload failed, so it always shows the failure
			// toast.
			case THREAD_ID_REPORT_LOG:
				Toast.makeText(AAbout.this, R.string.bcr_log_failed, 
					Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	private void initViews()
	{
		mIntroduction = (TextView)findViewById(
			R.id.about_help);
		mRate = (TextView)findViewById(
			R.id.about_rate);
		mFeedback = (TextView)findViewById(
			R.id.about_feedback);
		mRecommend = (TextView)findViewById(
			R.id.about_recommend);
		mUpgrade = (TextView)findViewById(
			R.id.about_update);
		mVersion = (TextView)findViewById(
			R.id.about_version);
		mApp1 = (TextView)findViewById(
			R.id.about_app1);
		mApp2 = (TextView)findViewById(
			R.id.about_app2);
		mApp3 = (TextView)findViewById(
			R.id.about_app3);
		mApp4 = (TextView)findViewById(
			R.id.about_app4);
		mApp5 = (TextView)findViewById(
			R.id.about_more_apps);
		
		// mVersion gets no listener; it is only a label.
		mIntroduction.setOnClickListener(mLsnOnClick);
		mRate.setOnClickListener(mLsnOnClick);
		mFeedback.setOnClickListener(mLsnOnClick);
		mRecommend.setOnClickListener(mLsnOnClick);
		mUpgrade.setOnClickListener(mLsnOnClick);
		mApp1.setOnClickListener(mLsnOnClick);
		mApp2.setOnClickListener(mLsnOnClick);
		mApp3.setOnClickListener(mLsnOnClick);
		mApp4.setOnClickListener(mLsnOnClick);
		mApp5.setOnClickListener(mLsnOnClick);
		
		// If the package manager cannot find this package, the version label is formatted with an
		// empty string instead.
		try
		{
			PackageInfo pInfo = getPackageManager().getPackageInfo(
				getPackageName(), 0);
			mVersion.setText(getString(R.string.bcr_version, 
				pInfo.versionName));
		}
		catch (PackageManager.NameNotFoundException e)
		{
			mVersion.setText(getString(R.string.bcr_version, ""));
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.bcr_about);
		initViews();
	}
	
	/**
	 * The framework calls this once per id on the first showDialog; later calls reuse the same
	 * dialog instance.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;

		switch (id)
		{
		case DIALOG_ID_CHECK_UPDATE:
			ProgressDialog pDialog = new ProgressDialog(this);
			pDialog.setMessage(getString(R.string.bcr_checking_update));
			// Not cancelable, so the user cannot close it before the worker's result dismisses it.
			pDialog.setCancelable(false);
			dialog = pDialog;
			break;
		case DIALOG_ID_UPGRADE:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.bcr_update_title);
			builder.setMessage("更新内容。。。。");
			builder.setPositiveButton(R.string.bcr_upgrade,
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// The upgrade shows no dialog here; its progress is reported only through
						// broadcasts.
						mThreadId = THREAD_ID_UPGRADE;
						new Thread(AAbout.this).start();
					}
				});
			builder.setNegativeButton(R.string.bcr_later, 
				new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
				}
			});
			dialog = builder.create();
			break;
		case DIALOG_ID_REPORT_LOG_ALERT:
			builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(R.string.bcr_report_log_title);
			builder.setMessage(R.string.bcr_report_log_question);
			builder.setPositiveButton(R.string.g_ok, 
				new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					showDialog(DIALOG_ID_REPORT_LOG_ING);
					mThreadId = THREAD_ID_REPORT_LOG;
					new Thread(AAbout.this).start();
				}
			});
			builder.setNegativeButton(R.string.g_cancel, 
				new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
				}
			});
			dialog = builder.create();
			break;
		case DIALOG_ID_REPORT_LOG_ING:
			pDialog = new ProgressDialog(this);
			pDialog.setTitle(R.string.bcr_prompt);
			pDialog.setMessage(getString(R.string.bcr_log_uploading));
			pDialog.setCancelable(false);
			dialog = pDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	@Override
	public void run()
	{
		Message message = null;

		switch (mThreadId)
		{
		case THREAD_ID_CHECK_UPDATE:
			// Cleared first, so a thread started without setting a new id falls through the switch
			// and does nothing.
			mThreadId = THREAD_ID_NONE;
			message = new Message();
			message.what = THREAD_ID_CHECK_UPDATE;
			if (UpdateManager.checkUpdate(this))
			{
				message.arg1 = 1;
			}
			else
			{
				message.arg1 = 0;
			}
			mHandler.sendMessage(message);
			break;
		case THREAD_ID_UPGRADE:
			mThreadId = THREAD_ID_NONE;
			
			// The download is written to the app cache as the package name plus ".apk", and the
			// server path is built from the same name.
			File tempFile = new File(getCacheDir(), getPackageName() + ".apk");
			String apkUrlPath = "http://www.server.example/publicfiles/" +
				getPackageName() + ".apk";
			// A single Intent is reused for every broadcast, so extras accumulate. Receivers first
			// see apkPath, appName, packageName and id, then also max and progress, and finally
			// succeed or exit.
			Intent intent = new Intent();
			// 启动下载广播
			intent.setAction("com.fenvatia.android.bcr.UPGRADE_DOWNLOAD");
			intent.putExtra("apkPath", tempFile.getPath());
			intent.putExtra("appName", 
				getString(R.string.bcr_app_name));
			intent.putExtra("packageName", getPackageName());
			intent.putExtra("id", 1001);
			sendBroadcast(intent);

			try
			{
				URL url = new URL(apkUrlPath);
				HttpURLConnection conn = (HttpURLConnection)url.openConnection();
				String apkLengthString = 
					conn.getHeaderField("content-Length"); // 服务器文件总大小
				// Stays 0 when the Content-Length header is missing or empty. For example, a
				// header of "2048000" gives max 2048000.
				int apkSize = 0;
				if (null != apkLengthString && 0 != apkLengthString.length())
				{
					apkSize = Integer.valueOf(apkLengthString);
				}
				Debug.println("apkSize = " + apkSize);
				// Only attached here; it reaches receivers with the first progress broadcast.
				intent.putExtra("max", apkSize);
				InputStream is = conn.getInputStream();
				int respondCode = conn.getResponseCode();
				Debug.println("respondCode = " + respondCode);

				FileOutputStream fos = new FileOutputStream(tempFile);
				// Each read fills at most 10240 bytes, and progress is the running total. A
				// 25600-byte file read in full chunks broadcasts 10240, 20480, then 25600.
				byte[] buffer = new byte[10 * 1024];
				int ch = 0;
				int progress = 0;
				while (true)
				{
					ch = is.read(buffer);
					if (-1 == ch)
					{
						break;
					}
					fos.write(buffer, 0, ch);
					progress += ch;
					Debug.println("progress = " + progress);
					intent.putExtra("progress", progress);
					sendBroadcast(intent);
				}
				is.close();
				fos.close();
				conn.disconnect();

				// Mode 604 gives the owner read and write and other users read, which lets other
				// processes open a file in the app's private cache. waitFor blocks until chmod
				// exits.
				Process process = Runtime.getRuntime().exec(
					"chmod 604 " + tempFile.getPath());
				process.waitFor();
				// Broadcast after the file is complete and its permissions are set.
				intent.putExtra("succeed", true);
				sendBroadcast(intent);
			}
			catch (MalformedURLException e)
			{
				// Every failure path broadcasts exit=true so receivers can stop showing progress;
				// any partly written file stays in the cache.
				Debug.e("upgrade", e);
				intent.putExtra("exit", true);
				sendBroadcast(intent);
			}
			catch (IOException e)
			{
				Debug.e("upgrade", e);
				intent.putExtra("exit", true);
				sendBroadcast(intent);
			}
			catch (InterruptedException e)
			{
				Debug.e("upgrade", e);
				intent.putExtra("exit", true);
				sendBroadcast(intent);
			}
			break;
		case THREAD_ID_REPORT_LOG:
			mThreadId = THREAD_ID_NONE;
			// Tabs are removed and spaces and newlines become the text "%20" before form encoding.
			// UrlEncodedFormEntity then encodes the percent sign, so "a b" is sent as log=a%2520b.
			String log = LogCollector.getReportLog(this);
			log = log.replaceAll("\t", "");
			log = log.replaceAll(" ", "%20");
			log = log.replaceAll("\n", "%20");
			log = log.replaceAll("\t", "%20");
			Debug.i("scan.bcr", log);
			HttpPost post = new HttpPost("http://www.server.example/LogApi");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The form body holds two fields, type fixed to "1" and the prepared log text.
			params.add(new BasicNameValuePair("type", "1"));
			params.add(new BasicNameValuePair("log", log));
			DefaultHttpClient http = new DefaultHttpClient();
			try
			{
				post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpResponse response = 
					http.execute(post);
				// Success requires status 200 and a body of exactly "true". A 200 reply with any
				// other body sends the failure message, and a non-200 status sends none.
				if (response.getStatusLine().getStatusCode() == 200)
				{
					String result = EntityUtils.toString(response.getEntity());
					if (!"true".equals(result))
					{
						mHandler.sendEmptyMessage(THREAD_ID_REPORT_LOG);
					}
				}
			}
			catch (IOException ex)
			{
				mHandler.sendEmptyMessage(THREAD_ID_REPORT_LOG);
			}
			finally
			{
				// Runs on success and on failure: it releases the client's connections and always
				// removes the uploading dialog.
				http.getConnectionManager().shutdown();
				dismissDialog(DIALOG_ID_REPORT_LOG_ING);
			}
			break;
		}
	}
}
