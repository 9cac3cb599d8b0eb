package com.fenvatia.android.bcr;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatia.android.bcr.base.BaseActivity;
import com.fenvatia.android.bcr.base.Debug;
import com.fenvatia.android.bcr.config.LimitCfg;
import com.fenvatia.android.bcr.task.DownloadTask;
import com.telvanex.webview.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Partner apps to install for save credit. The list ("name,package,crc32" a line) comes from the
 * download server; a tap downloads the app (DownloadTask), and InstallReceiver counts it once it
 * is installed. Three installs lift the save limit (LimitCfg).
 */
public class ADownloadList extends BaseActivity {

	private final ArrayList<String[]> mApps = new ArrayList<String[]>();
	private ListView mList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bcr_download_list);
		mList = (ListView) findViewById(R.id.download_list);
		mList.setEmptyView(findViewById(R.id.download_empty));
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String[] app = mApps.get(position);
				if (LimitCfg.getAppStatus(ADownloadList.this, app[1]) == LimitCfg.APP_STATUS_INSTALLED) {
					return;
				}
				LimitCfg.addApp(ADownloadList.this, app[1]);
				new DownloadTask(ADownloadList.this).execute(app[0], app[1], String.valueOf(position + 1), app[2]);
			}
		});
		new AsyncTask<Void, Void, ArrayList<String[]>>() {
			protected ArrayList<String[]> doInBackground(Void... params) {
				return loadApps();
			}

			protected void onPostExecute(ArrayList<String[]> apps) {
				mApps.addAll(apps);
				showApps();
			}
		}.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		showApps();
	}

	private ArrayList<String[]> loadApps() {
		ArrayList<String[]> apps = new ArrayList<String[]>();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(getString(R.string.bcr_download_server)
					+ "/resources/3d_resources/applist.txt").openConnection();
			conn.setConnectTimeout(7000);
			conn.setReadTimeout(10000);
			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			try {
				for (String line; (line = in.readLine()) != null;) {
					String[] app = line.split(",");
					if (app.length == 3) {
						apps.add(app);
					}
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Debug.e("ADownloadList", e);
		}
		return apps;
	}

	/** One row per app: its name and whether it is installed (credited) or downloaded. */
	private void showApps() {
		String[] states = getResources().getStringArray(R.array.bcr_download_states);
		ArrayList<String> rows = new ArrayList<String>();
		for (String[] app : mApps) {
			int status = LimitCfg.getAppStatus(this, app[1]);
			rows.add(status == LimitCfg.APP_STATUS_INSTALLED || status == LimitCfg.APP_STATUS_DONE
					? app[0] + " (" + states[status - 1] + ")" : app[0]);
		}
		mList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		((TextView) findViewById(R.id.download_count)).setText(
				getString(R.string.bcr_download_count, LimitCfg.getDownloadCount(this)));
	}
}
