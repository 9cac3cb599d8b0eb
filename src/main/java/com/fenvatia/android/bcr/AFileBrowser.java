/*
 * An activity that lets the user walk the device's directory tree and pick a file whose lowercased
 * name ends with one of the suffixes passed in the "suffix" extra, while directories are listed
 * regardless of suffix. It starts at App's SD card root, builds its whole layout in code, and
 * fills a ListView through an inner adapter that reads the shared mCurFileList on every call.
 * Clicking a directory extends mStrCurPath and calls updateAll to relist and refresh, and the up
 * button moves to the parent. Clicking a file returns its full path in the "file_path" extra with
 * RESULT_OK, and Cancel returns RESULT_CANCELED. run joins path and filename and may write a
 * scaled copy of a large image.
 */
package com.fenvatia.android.bcr;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatia.android.bcr.base.App;
import com.fenvatia.android.bcr.base.BaseActivity;
import com.fenvatia.android.bcr.base.Debug;
import com.fenvatia.android.bcr.engine.ImageEngine;
import com.fenvatia.android.bcr.other.FileUtil;
import com.telvanex.webview.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;

public class AFileBrowser extends BaseActivity implements Runnable {
	/**
	 * 初始路径图片文件存放路径
	 */
	private static final String INIT_PIC_PATH = App.SDCARD_ROOT_PATH;

	/**
	 * One listed entry; mIsDir decides whether the adapter shows the folder icon or a bitmap
	 * decoded from iconPath.
	 */
	private static class ImageFileInfo {
		String mFilename;
		String iconPath;
		boolean mIsDir;
	}

	/**
	 * Accepts a name if its joined path is a directory, otherwise only if the lowercased name ends
	 * with an entry of mAcceptFormats. A null or empty mAcceptFormats lets no plain file through,
	 * and suffixes match only in lower case: ".jpg" accepts "IMG.JPG", but ".JPG" accepts nothing.
	 */
	class BrowserFilter implements FilenameFilter {
		@Override
		public boolean accept(File dir, String filename) {
			boolean result = true;

			try {
				String strFilePath = dir.getAbsolutePath();

				// Root is joined without a slash to avoid "//": "/" plus "sdcard" gives "/sdcard",
				// and "/sdcard" plus "a.jpg" gives "/sdcard/a.jpg".
				if (strFilePath.equals("/")) {
					strFilePath = strFilePath + filename;
				} else {
					strFilePath = strFilePath + "/" + filename;
				}

				if (FileUtil.isDirectory(strFilePath)) {
					result = true;
				} else {
					result = false;

					if (null != mAcceptFormats) {
						String strTmp = filename.toLowerCase();
						int iLen = mAcceptFormats.length;

						for (int i = 0; i < iLen; i++) {
							// result holds the latest comparison, so the loop stops at the first
							// matching suffix and ends false if none match.
							result = strTmp.endsWith(mAcceptFormats[i]);

							if (result) {
								break;
							}
						}
					}
				}
			} catch (NullPointerException e) {
				// A NullPointerException in these checks rejects only this entry and the listing
				// goes on.
				Debug.e("", e);
				result = false;
			}

			return result;
		}

		@Override
		public void finalize() {
		}
	}

	public static String getRootDir() {
		return "/";
	}

	/**
	 * Stores the display size in pixels; initDialog sizes the path field and list area from it, so
	 * it must run first, as onCreate does.
	 */
	public void getScreenSize() {
		Display display = getWindowManager().getDefaultDisplay();

		mScreenWidth = display.getWidth();
		mScreenHeight = display.getHeight();
	}

	/** 当前路径显示框 */
	private EditText mEtCurPath = null;

	/** 当前目录下的文件列表 */
	private ListView mLvCurFilesView = null;

	/** 主布局 */
	private LinearLayout mLayout = null;

	/** 可接受的文件后缀列表 */
	private String[] mAcceptFormats;

	/** 当前目录名 */
	private String mStrCurPath = null;

	/** 屏幕宽度 */
	private int mScreenWidth = 0;

	/** 屏幕高度 */
	private int mScreenHeight = 0;

	/** 选中的文件名 */
	private String filename;

	/**
	 * Id of the indeterminate, non-cancelable progress dialog built in onCreateDialog.
	 */
	private static final int DIALOG_LOAD = 1;

	/** 当前目录下的文件列表 */
	private ArrayList<ImageFileInfo> mCurFileList = null;

	/** 上一级目录按钮事件响应 */
	private View.OnClickListener mLstUpDirectory = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// At "/" the button does nothing; elsewhere getParent drops the last segment, so
			// "/sdcard/DCIM" becomes "/sdcard" and "/sdcard" becomes "/".
			if (!mStrCurPath.equals("/")) {
				try {
					File curFile = new File(mStrCurPath);
					mStrCurPath = curFile.getParent();
					updateAll();
				} catch (Exception e) {
					Debug.e("", e);
				}
			}
		}
	};

	/** 取消按钮事件响应 */
	private View.OnClickListener mLstCancel = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setResult(RESULT_CANCELED);
			finish();
		}
	};

	/**
	 * The listener runs before the ListView handles the key, so handleKeyEvent sees the selection
	 * as it was before this press; returning false lets the list then move it.
	 */
	private View.OnKeyListener mKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_UP:
					handleKeyEvent(v);
					break;
				case KeyEvent.KEYCODE_DPAD_DOWN:
					handleKeyEvent(v);
					break;
				default:
					break;
			}

			return false;
		}
	};

	/**
	 * Only records the selected entry in filename, null for a directory; positions outside the
	 * list, such as -1 with no selection, leave filename unchanged.
	 */
	private void handleKeyEvent(View v) {
		if (null != v) {
			int nPos = ((ListView) v).getSelectedItemPosition();

			if (nPos >= 0 && nPos < getCount()) {
				ImageFileInfo fileInfo = mCurFileList.get(nPos);

				if (null != fileInfo) {
					if (fileInfo.mIsDir) {
						filename = null;
					} else {
						filename = fileInfo.mFilename;
					}
				}
			}
		}
	}

	/** 列表框响应事件 */
	private AdapterView.OnItemClickListener mLsnEnterDir = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// The range check uses the current list, which updateAll may have replaced since the
			// row was drawn.
			if (null != v && position >= 0 && position < mCurFileList.size()) {
				ImageFileInfo fileInfo = mCurFileList.get(position);

				if (null != fileInfo) {
					if (fileInfo.mIsDir) {
						// Same root rule as the filter: "/" plus "DCIM" gives "/DCIM", "/sdcard"
						// plus "DCIM" gives "/sdcard/DCIM".
						if (!mStrCurPath.equals("/")) {
							mStrCurPath = mStrCurPath + "/" + fileInfo.mFilename;
						} else {
							mStrCurPath = mStrCurPath + fileInfo.mFilename;
						}

						mEtCurPath.setText(mStrCurPath);
						updateAll();
						// Cleared after entering a directory so the check below does not return a
						// result.
						filename = null;
					} else {
						filename = fileInfo.mFilename;
					}	
				}
			}

			// filename may hold a chosen file or a name left by handleKeyEvent; it becomes the
			// full path, e.g. "/sdcard" and "a.jpg" give "/sdcard/a.jpg", and the activity
			// finishes with it.
			if (null != filename && filename.trim().length() > 0) {
				String strCurPath = mStrCurPath;

				if (!strCurPath.equals("/")) {
					filename = strCurPath + "/" + filename;
				} else {
					filename = strCurPath + filename;
				}

				Intent intent = new Intent();
				intent.putExtra("file_path", filename);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	};

	private void safeReleaseList(ArrayList<?> list) {
		if (null != list && !list.isEmpty()) {
			list.clear();
		}
	}

	/** 更新文件列表 */
	private boolean updateFiles() {
		// listImages gives null only if it throws before its list is made, such as on a null path;
		// then the old list stays. An unreadable directory gives an empty list, which does replace
		// it.
		ArrayList<ImageFileInfo> list = listImages(mStrCurPath);

		if (null != list) {
			// The old list is cleared before the swap; the adapter reads mCurFileList itself, so
			// the new list shows after notifyDataSetChanged.
			safeReleaseList(mCurFileList);
			mCurFileList = list;
			return true;
		}

		return false;
	}

	/**
	 * Returns 0 while mCurFileList is null.
	 */
	public int getCount() {
		int result = 0;

		if (null != mCurFileList) {
			result = mCurFileList.size();
		}

		return result;
	}

	/** 初始化显示框 */
	public void initDialog() {
		// Needs mStrCurPath and the screen size set beforehand; the result is only stored in
		// mLayout for onCreate to show.
		mLayout = new LinearLayout(this);
		mLayout.setOrientation(LinearLayout.VERTICAL);

		// 顶部按钮和路径框
		LinearLayout header = new LinearLayout(this);
		header.setOrientation(LinearLayout.HORIZONTAL);
		header.setGravity(Gravity.CENTER_VERTICAL);
		header.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		// 当前路径名
		mEtCurPath = new EditText(this);
		mEtCurPath.setText(mStrCurPath);
		mEtCurPath.setCursorVisible(false);
		// The path field takes the screen width divided by 1.7, e.g. 480 gives 282 pixels.
		mEtCurPath.setWidth((int) ((float) mScreenWidth / 1.7));
		mEtCurPath.setSingleLine();
		mEtCurPath.setFocusable(false);
		header.addView(mEtCurPath, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// 回上一级目录按钮
		ImageButton btnUpDirectory = new ImageButton(this);
		btnUpDirectory.setImageResource(R.drawable.bcr_up_dir);
		btnUpDirectory.setOnClickListener(mLstUpDirectory);
		// The button carries its word laid over its image.
		FrameLayout upDirectory = new FrameLayout(this);
		upDirectory.addView(btnUpDirectory);
		TextView upWord = new TextView(this);
		upWord.setText(R.string.bcr_up_dir);
		upWord.setTextColor(0xFF000000);
		upDirectory.addView(upWord, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		header.addView(upDirectory, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		mLayout.addView(header, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		// 列表框
		LinearLayout body = new LinearLayout(this);
		body.setOrientation(LinearLayout.HORIZONTAL);
		// The list area is 92% of screen width and half its height: on 480x800 it is 441x400.
		mLayout.addView(body, (mScreenWidth) * 92 / 100, mScreenHeight / 2);

		// 目录列表栏
		mLvCurFilesView = new ListView(this);
		mLvCurFilesView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		mLvCurFilesView.setMinimumHeight(150);
		mLvCurFilesView.setScrollBarStyle(ListView.SCROLLBARS_INSIDE_INSET);

		mLvCurFilesView.setAdapter(new EfficientAdapter(this));// 设置填充适配器
		mLvCurFilesView.setOnItemClickListener(mLsnEnterDir);
		mLvCurFilesView.setOnKeyListener(mKeyListener);
		body.addView(mLvCurFilesView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		// 底部取消按钮栏
		LinearLayout footer = new LinearLayout(this);
		footer.setGravity(Gravity.RIGHT);
		footer.setOrientation(LinearLayout.HORIZONTAL);
		footer.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		Button btnCancel = new Button(this);
		btnCancel.setText(R.string.g_cancel);
		btnCancel.setOnClickListener(mLstCancel);
		footer.addView(btnCancel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		mLayout.addView(footer, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

	}

	/** 获取给定路径下的图片文件和目录列表 */
	public ArrayList<ImageFileInfo> listImages(String strFilePath) {
		ArrayList<ImageFileInfo> fileList = null;

		try {
			File file = new File(strFilePath);

			FilenameFilter filter = new BrowserFilter();
			// The list exists before listFiles, so a missing or unreadable directory returns it
			// empty.
			fileList = new ArrayList<ImageFileInfo>();

			File[] files = file.listFiles(filter);

			if (null != files && files.length > 0) {
				// 排序
				if (files.length > 1) {
					// Files sort by full pathname, so directories and files are mixed by name, not
					// grouped.
					Arrays.sort(files);
				}

				for (File child : files) {
					ImageFileInfo record = new ImageFileInfo();
					record.mFilename = child.getName();
					record.mIsDir = child.isDirectory();

					fileList.add(record);
				}
			}
		} catch (Exception e) {
			Debug.e("", e);
		}

		return fileList;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// Without a "suffix" extra this is null and only directories are shown.
		mAcceptFormats = intent.getStringArrayExtra("suffix");

		mStrCurPath = getDefaultSysPicDir();
		mCurFileList = new ArrayList<ImageFileInfo>();
		setTitle(R.string.bcr_choose_file);

		// If the first listing fails, no content view is set and the list view is never created.
		if (updateFiles()) {
			getScreenSize();
			initDialog();
			setContentView(mLayout);
		} 
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
			case DIALOG_LOAD:
				// Built only for DIALOG_LOAD; other ids fall back to the base class.
				ProgressDialog progress = new ProgressDialog(this);
				dialog = progress;

				progress.setTitle(R.string.bcr_loading_title);
				progress.setMessage(getString(R.string.bcr_loading));
				progress.setIndeterminate(true);
				progress.setCancelable(false);

				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	public void onDestroy() {
		if (null != mCurFileList) {
			if (!mCurFileList.isEmpty()) {
				mCurFileList.clear();
			}

			mCurFileList = null;
		}

		// The adapter's own finalize is called directly to recycle its bitmaps before it is
		// detached.
		EfficientAdapter adapter = (EfficientAdapter) mLvCurFilesView.getAdapter();

		if (null != adapter) {
			adapter.finalize();
			mLvCurFilesView.setAdapter(null);
		}

		super.onDestroy();
	}

	/** 文件列表适配器 */
	private class EfficientAdapter extends BaseAdapter {
		/**
		 * mIconDir is decoded once per adapter; mFileDir holds only the bitmap decoded most
		 * recently in getView, so finalize recycles only that one.
		 */
		private Bitmap mIconDir;
		private Bitmap mFileDir;
		private LayoutInflater mInflater;

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);

			mIconDir = BitmapFactory.decodeResource(context.getResources(), R.drawable.bcr_folder);
		}

		private void safeReleaseBitmap(Bitmap bmp) {
			if (null != bmp) {
				bmp.recycle();
			}
		}

		public void finalize() {
			mInflater = null;

			safeReleaseBitmap(mIconDir);
			safeReleaseBitmap(mFileDir);
		}

		public int getCount() {
			// Reads the activity's shared list, so any replacement shows on the next layout pass.
			return mCurFileList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses recycled rows through the ViewHolder stored in their tag, and decodes the entry's
		 * icon file on every call.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.file_browser_item, null);

				// 获取控件对象
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(com.fenvatia.scan.idcard.R.id.file_browser_icon);
				holder.text = (TextView) convertView.findViewById(com.fenvatia.scan.idcard.R.id.file_browser_text);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Rows outside the current list keep whatever text and image the reused view had.
			if (!mCurFileList.isEmpty() && position >= 0 && position < mCurFileList.size()) {
				holder.text.setText(mCurFileList.get(position).mFilename);
				holder.text.setPadding(0, 10, 0, 10);

				mFileDir = BitmapFactory.decodeFile(mCurFileList.get(position).iconPath);
				holder.icon.setPadding(0, 10, 0, 10);

				holder.icon.setImageBitmap(mCurFileList.get(position).mIsDir ? mIconDir : mFileDir);
			}

			return convertView;
		}

		private class ViewHolder {
			ImageView icon;// 表示图片的ImageView对象
			TextView text = null;// 表示文字的TextView对象
		}
	}

	/** 默认的系统图片目录 */
	public String getDefaultSysPicDir() {
		return INIT_PIC_PATH;
	}

	/** 更新所有控件 */
	public void updateAll() {
		// The path text is updated even when relisting fails and the old entries stay shown.
		mEtCurPath.setText(mStrCurPath);

		if (updateFiles()) {
			EfficientAdapter adapter = (EfficientAdapter) mLvCurFilesView.getAdapter();
			adapter.notifyDataSetChanged();
		}
	}

	public static final int ICON_WIDTH = 80;
	public static final int ICON_HEIGHT = 60;

	@Override
	public void run() {
		// Turns the bare filename into a full path with the same root rule as the click handler.
		String filePath = mStrCurPath;

		if (!filePath.equals("/")) {
			filename = filePath + "/" + filename;
		} else {
			filename = filePath + filename;
		}

		// 如果图片过大，对图片进行等比例缩放
		ImageEngine engine = new ImageEngine();
		ImageEngine.ImageProperty imgProp = engine.getProperty(filename);
		int width = imgProp.mWidth;
		int height = imgProp.mHeight;

		// Only images wider than 1600 or taller than 1200 are scaled, keeping their aspect ratio.
		if (width > 1600 || height > 1200) {
			if (width > height) {
				// 1920x1080 的图片不缩放
				if (width != 1920 || height != 1080) {
					// Landscape images go to width 1600, except exactly 1920x1080, which stays:
					// 3200x2400 gives 0.5, so 1600x1200, and 1700x1000 gives 1600x941.
					int newW = 1600;
					float temp = (float) newW / (float) width;
					int newH = (int) (height * temp);

					if (engine.scale(filename, App.getImagePath("tmp_src.jpg"), newW, newH)) {
						// On success filename points at the scaled copy; if scale fails it keeps
						// the original full path.
						filename = App.getImagePath("tmp_src.jpg");
					}
				}

			} else {
				// Images at least as tall as wide go to height 1200: 1000x2000 gives 0.6, so
				// 600x1200, and 1300x1300 gives 1200x1200.
				float temp = (float) 1200 / (float) height;
				int newW = (int) (temp * width);
				int newH = 1200;

				if (engine.scale(filename, App.getImagePath("tmp_src.jpg"), newW, newH)) {
					filename = App.getImagePath("tmp_src.jpg");
				}
			}
		}

	}
}
