/*
 * Shows the app's stored images in a grid and lets the user import a JPEG from the system picker,
 * delete the checked images, preview one image in a popup, or send one to ten checked images to
 * ARecognize. Loading and deleting run on a background thread whose body is run(). Each caller
 * sets mThreadId just before starting that thread, and run() branches on it. The worker reports
 * back through mHandler: message 1 rebinds the grid to the freshly built imageList, and message 2
 * drops the deleted entries. imageList is saved in the instance state so that a recreated activity
 * skips the disk scan.
 */
package com.fenvatia.android.bcr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.fenvatia.android.bcr.adapter.GalleryAdapter;
import com.fenvatia.android.bcr.base.App;
import com.fenvatia.android.bcr.base.BaseActivity;
import com.fenvatia.android.bcr.base.Debug;
import com.fenvatia.android.bcr.engine.ImageEngine;
import com.fenvatia.android.bcr.other.FileUtil;
import com.fenvatia.android.bcr.other.ImageFilter;
import com.fenvatia.android.bcr.statistics.ActionTypes;
import com.fenvatia.android.bcr.views.BizcardImageView;
import com.fenvatia.android.bcr.vo.Image;
import com.fenvatia.android.bcr.vo.ImageList;
import com.fenvatia.scan.idcard.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The class itself is the Runnable for both worker threads, so only one mThreadId value steers
 * what a started thread does.
 */
public class AGallery extends BaseActivity implements Runnable{
	
	/**
	 * Dialog ids shared by showDialog, onCreateDialog and dismissDialog; the worker thread
	 * dismisses the two progress dialogs when it finishes.
	 */
	private static final int DIALOG_LOADING_IMAGES = 1;
	private static final int DIALOG_DELETE_IMAGES_ALERT = 2;
	private static final int DIALOG_DELETING_IMAGES = 3;
	
	private static final int THREAD_NONE = 0;
	private static final int THREAD_LOADING_IMAGES = 1;
	private static final int THREAD_DELETING_IMAGES = 2;
	
	private Button mGetImage;
	private Button mDelete;
	private Button mRecognize;
	private GridView mImagesView;
	
	private GalleryAdapter mGalleryAdapter;
	
	private PopupWindow mImagePreview;
	private BizcardImageView mImageView;
	
	/** 
	 * 线程的运行标识；
	 * 当没有线程运行时，该值为THREAD_NONE；
	 * 启动线程前设为对应的线程类别（THREAD_LOADING_IMAGES或THREAD_DELETING_IMAGES），
	 * run()开始执行时重置为THREAD_NONE；
	 */
	private int mThreadId = THREAD_NONE;
	
	/**
	 * Rebuilt by traversalImages on the worker thread, then handed to a new GalleryAdapter in
	 * handler case 1; until then the adapter from initView holds this empty list.
	 */
	private ImageList imageList = new ImageList();
	
	private View.OnClickListener mLsnOnClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.gallery_get_image:
				try {
					Intent intent=new Intent(Intent.ACTION_PICK);
					intent.setType("image/*");
					// Request code 111 is matched in onActivityResult, which imports the picked
					// file.
					startActivityForResult(intent, 111);
				} catch (Exception e) {
					Debug.e("", e);
				}
				break;
			case R.id.gallery_delete:
				if (mGalleryAdapter.getCheckedImagesCount() == 0) {
					Toast.makeText(AGallery.this, getResources().getString(R.string.bcr_nothing_selected), Toast.LENGTH_SHORT).show();
					break;
				}
				// Deleting is only offered while the images directory exists on storage.
				if (!(new File(App.getImagesDir()).exists())) {
					Toast.makeText(AGallery.this, getResources().getString(R.string.bcr_images_dir_missing), Toast.LENGTH_SHORT).show();
					break;
				}
				showDialog(DIALOG_DELETE_IMAGES_ALERT);
				break;
				
			case R.id.gallery_recognize:
				ArrayList<String> checkedImagesName = mGalleryAdapter.getCheckedImagesName();
				if (checkedImagesName.size() == 0) {
					Toast.makeText(AGallery.this, getResources().getString(R.string.bcr_nothing_selected), Toast.LENGTH_SHORT).show();
					break;
				}
				Intent intent = new Intent(AGallery.this, ARecognize.class);
				intent.putExtra("imagesName", checkedImagesName);
				// One image gives recoType 1 and two to ten give recoType 2; for example 10
				// checked names give 2, while 11 fall through to the toast and nothing is started.
				if (checkedImagesName.size() == 1) {
					intent.putExtra("recoType", 1);
				} else if (checkedImagesName.size() > 1 && checkedImagesName.size() < 11) {
					intent.putExtra("recoType", 2);
				} else {
					Toast.makeText(AGallery.this, R.string.bcr_max_images, Toast.LENGTH_SHORT).show();
					break;
				}
				// Request code 113 returns to onActivityResult, where result code 101 makes the
				// adapter prune images whose files are gone.
				startActivityForResult(intent, 113);
				break;
				
			default:
				break;
			}
		}
	};
	
	private AdapterView.OnItemClickListener mLsnOnItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Debug.println("click which on" + position);
			// Without external storage no preview is attempted, since the image files live there.
			if (!App.checkExternalMemoryAvailable()) {
				Toast.makeText(getBaseContext(), R.string.bcr_no_storage, Toast.LENGTH_SHORT).show();
				return;
			}
			// The grid position indexes imageList directly, which holds because the adapter is
			// built on this same list.
			String imagePath = App.getImagePath(((Image) imageList.get(position)).imageName);
			File img = new File(imagePath);
			if (img.exists()) {
				// The image is loaded at the grid's current size, so the preview never exceeds the
				// area it covers.
				mImageView.load(
						imagePath, 0, 
						mImagesView.getWidth(), mImagesView.getHeight());
				mImagePreview.showAtLocation(mImagesView, Gravity.CENTER, 0, 0);
			}
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bcr_gallery);
		
		initView();
		// A fresh start scans the disk; a restore reuses the saved list and must rebind, because
		// initView bound the adapter to the empty list.
		if (savedInstanceState == null) {
			initData();
		} else {
			imageList = (ImageList) savedInstanceState.getParcelable("imageList");
			mGalleryAdapter = new GalleryAdapter(this, imageList);
			mImagesView.setAdapter(mGalleryAdapter);
		}
	}
	
	private void initView() {
		mGetImage = (Button) findViewById(R.id.gallery_get_image);
		mDelete = (Button) findViewById(R.id.gallery_delete);
		mRecognize = (Button) findViewById(R.id.gallery_recognize);
		mImagesView = (GridView) findViewById(R.id.gallery_images);
		
		mImageView = new BizcardImageView(this);
		mImageView.setLayoutParams(
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		mGetImage.setOnClickListener(mLsnOnClick);
		mDelete.setOnClickListener(mLsnOnClick);
		mRecognize.setOnClickListener(mLsnOnClick);
		mImagesView.setOnItemClickListener(mLsnOnItemClick);
		
		mGalleryAdapter = new GalleryAdapter(AGallery.this, imageList);
		mImagesView.setAdapter(mGalleryAdapter);
	}
	
	/**
	 * The flag has to be set before start(), because run() reads it to choose the loading branch.
	 */
	private void initData() {
		showDialog(DIALOG_LOADING_IMAGES);
		mThreadId = THREAD_LOADING_IMAGES;						// 设置线程的运行标识
		(new Thread(this)).start();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The preview takes the grid's height, which is known only after layout, so it is built
		// here and rebuilt on every focus change while it is not showing.
		if (mImagePreview == null || !mImagePreview.isShowing()) {
			mImagePreview = new PopupWindow(mImageView, LinearLayout.LayoutParams.MATCH_PARENT, mImagesView.getHeight());
		}
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		ProgressDialog progress = null;
		AlertDialog.Builder builder = null;
		switch (id) {
		case DIALOG_LOADING_IMAGES:
			progress = new ProgressDialog(this);
			progress.setTitle(getResources().getString(R.string.bcr_loading_title));
			progress.setMessage(getResources().getString(R.string.bcr_loading));
			progress.setIndeterminate(true);
			// Loading cannot be cancelled, and neither can the deleting dialog below.
			progress.setCancelable(false);
			dialog = progress;
			break;
		case DIALOG_DELETING_IMAGES:
			progress = new ProgressDialog(this);
			progress.setTitle(getResources().getString(R.string.g_deleteTitle));
			progress.setMessage(getResources().getString(R.string.bcr_deleting));
			progress.setIndeterminate(true);
			progress.setCancelable(false);
			dialog = progress;
			break;
		case DIALOG_DELETE_IMAGES_ALERT:
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.g_deleteTitle);
			builder.setMessage(R.string.bcr_delete_images_question);
			builder.setPositiveButton(
					R.string.bcr_delete, 
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Confirming shows the non-cancellable progress dialog first, then
							// starts the worker in its deleting mode.
							showDialog(DIALOG_DELETING_IMAGES);
							mThreadId = THREAD_DELETING_IMAGES;
							(new Thread(AGallery.this)).start();
						}
					});
			builder.setNegativeButton(
					R.string.g_cancel,
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			
			dialog = builder.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the preview is open, any key only closes it and is consumed; otherwise keys go to
		// the normal handling, such as Back finishing the activity.
		if (mImagePreview != null && mImagePreview.isShowing()) {
			mImagePreview.dismiss();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saving the list lets onCreate restore the grid without repeating the disk scan and
		// thumbnail generation.
		outState.putParcelable("imageList", imageList);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String filePath = "";
		String mimeType = "";
		switch (requestCode) {
		case 111:
			if(resultCode == RESULT_OK){
				Uri uri = data.getData();			
				//得到数据的路径  			
				//如果是用MediaStore.Images.Media.DATA来得到媒体的路径  
				if("content".equals(uri.getScheme())){  
					// Column 0 is the MIME type and column 1 the file path, matching the getString
					// indexes below.
					Cursor c = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.MIME_TYPE,MediaStore.Images.Media.DATA}, null, null, null);
					if(c!=null && c.getCount() > 0){
						c.moveToFirst();
						mimeType = c.getString(0);
						filePath = c.getString(1);
					}
					if (c != null) {
						c.close();
					}
				}  
				//否则直接从文件路径得到路径  
				else {  
					// For non-content URIs the type comes from the extension; for example
					// "/sdcard/a.jpg" gives "jpg" and then "image/jpeg".
					filePath = uri.getPath();  
					String ext = MimeTypeMap.getFileExtensionFromUrl(filePath);
					MimeTypeMap mime = MimeTypeMap.getSingleton();
					mimeType = mime.getMimeTypeFromExtension(ext);
				}  				
				Debug.i("", "filePath: " + filePath + ";;;mimeType: " + mimeType);
				// Only JPEG is imported; any other or unknown type, including an empty result from
				// a cursor without rows, gets the import-failed toast.
				if ("image/jpeg".equals(mimeType)) {
					// 文件大于外部存储剩余空间时提示并返回
					long filesize = new File(filePath).length();
					// File.length() is 0 for a missing file, so the space check is skipped and the
					// copy's own result code reports the problem.
					if (filesize > 0 && filesize > App.getExternalMemoryAvailableSize()) {
						Toast.makeText(this, R.string.bcr_not_enough_space, Toast.LENGTH_LONG).show();
						return ;
					}
					
					// Result codes: 1 means added, 2 means already present, 3 means no source
					// file, and anything else means failure.
					int ret = FileUtil.safeCopyFilesExGal(filePath);
					switch(ret){
					case 1: 					//添加成功，刷新底部图片缩略图
						// The grid entry is the name after the last slash, for example
						// "/sdcard/DCIM/a.jpg" gives "a.jpg"; with no slash, lastIndexOf returns
						// -1 and the whole path is kept.
						int tt = filePath.lastIndexOf('/');						
						String fileName = filePath.substring(tt+1);
						mGalleryAdapter.addImageName(fileName);
						mGalleryAdapter.notifyDataSetChanged();
						break;
					case 2:
						Toast.makeText(this, R.string.bcr_copy_exists, Toast.LENGTH_SHORT).show();
						break;
					case 3:
						Toast.makeText(this, R.string.bcr_copy_no_source, Toast.LENGTH_SHORT).show();
						break;
					default: 					//添加失败
						Toast.makeText(this, R.string.bcr_import_failed, Toast.LENGTH_SHORT).show();						
						break;
					}
				} else {
					Toast.makeText(this, R.string.bcr_import_failed, Toast.LENGTH_SHORT).show();
				}
		    }		
			break;
		case 113:
			if (resultCode == 101) {
				mGalleryAdapter.clearNotExistImages();
			}
			
			// Whatever the recognition result, the selection is cleared so the next action starts
			// empty.
			mGalleryAdapter.clearChecked();
			mGalleryAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Runs on the worker thread. If any of the three directories cannot be made, it returns with
	 * imageList left as it was; otherwise it rescans and fills in missing derived files.
	 */
	private void loadingImages() {
		// 确保目录正常，文件已经存在
		if (!FileUtil.makeSureDirExist(App.getImagesDir())) {
			return;
		}
		if (!FileUtil.makeSureDirExist(App.getThumbsDir())) {
			return;
		}
		if (!FileUtil.makeSureDirExist(App.getIconsDir())) {
			return;
		}
		// 先读取图片文件
		if (!traversalImages()) {
			return ;
		}
		
		// 读取成功后再加载图片
		if (imageList == null) {
			return ;
		}
		ImageEngine imgEngine = new ImageEngine();
		try {
			for (int i = 0; i < imageList.size(); i++) {
				String fileName = ((Image) imageList.get(i)).imageName;
				if (fileName == null || fileName.length() < 1) {
					continue;
				}
				String thumb = App.getThumbPathByName(fileName);				// 构建缩略图路径
				String img = App.getImagePath(fileName);						// 构建正常图片路径
				// A missing 640x480 thumbnail or 80x60 icon is generated from the full image;
				// existing ones are kept, so only new imports cost scaling time.
				if (!FileUtil.exist(thumb)) {
					if (!imgEngine.scale(img, thumb, 640, 480)) {               // 生成缩略图
					}
				}
				String icon = App.getIconPathByName(fileName);				// 构建图标路径
				if (!FileUtil.exist(icon)) {
					if (!imgEngine.scale(img, icon, 80, 60)) {               // 生成图标
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The engine is finalized after the loop, including after an exception was caught.
		imgEngine.finalize();
	}
	
	/**
	 * 遍历照片
	 */
	private boolean traversalImages() {
		boolean ret = true;
		String dir = App.getImagesDir();
		if (imageList != null) {
			imageList.clear();
			imageList = null;
		} else {
			imageList = new ImageList();
		}
		try{
			File fp = new File(dir);
			ImageFilter mf = new ImageFilter();
			imageList = new ImageList();
			String file[] = fp.list(mf);
			if(file!=null && file.length > 0){
				if(file.length > 1){
					Arrays.sort(file);						//升序排列文件名
				}
				for (int i = file.length-1; i >= 0; i--) {
					String filePath = dir + "/" + file[i];
					File aFile = new File(filePath);
					if(aFile.length() > 0){
						imageList.add(new Image(file[i]));
					}
				}
			}
		}
		catch(Exception e){
			Log.e("Exception", e.getMessage());
			ret = false;
		}
		return ret;
	}
	
	@Override
	protected void onResume() {
		// Opens the timed event for ActionTypes entry 1016; onPause closes the same event, so the
		// two stay paired across each visible period.
		MobileProbe.onEventBegin(this, ActionTypes.ActionNameMap.get(1016));
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		MobileProbe.onEventEnd(this, ActionTypes.ActionNameMap.get(1016));
		super.onPause();
	}

	@Override
	public void run() {
		switch (mThreadId) {
		case THREAD_LOADING_IMAGES:
			// The flag is reset on entry so a later start needs a fresh assignment.
			mThreadId = THREAD_NONE;
			loadingImages();
			// The list is built off the main thread, so the grid is rebound through the handler.
			mHandler.sendEmptyMessage(1);
			dismissDialog(DIALOG_LOADING_IMAGES);
			break;
		case THREAD_DELETING_IMAGES:
			mThreadId = THREAD_NONE;
			ArrayList<String> imagesName = mGalleryAdapter.getCheckedImagesName();
			for (int i = 0; i < imagesName.size(); i++) {
				String imageName = imagesName.get(i);
				String icon = App.getIconPathByName(imageName);
				String thumb = App.getThumbPathByName(imageName);
				String image = App.getImagePath(imageName);
				// Icon, thumbnail and image are deleted in that order, each only if the one before
				// was removed; a failed icon delete leaves all three files in place.
				if (FileUtil.deleteFile(icon)) {
					if (FileUtil.deleteFile(thumb)) {
						FileUtil.deleteFile(image);
					}
				}
			}
			mHandler.sendEmptyMessage(2);
			dismissDialog(DIALOG_DELETING_IMAGES);
			break;

		default:
			break;
		}
	}

	/**
	 * Created in a field initializer while the activity is constructed on the main thread, so
	 * handleMessage runs there and may touch views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mGalleryAdapter = new GalleryAdapter(AGallery.this, imageList);
				mImagesView.setAdapter(mGalleryAdapter);
				break;
			case 2:
				Toast.makeText(AGallery.this, R.string.g_deleteFinish, Toast.LENGTH_SHORT).show();
				mGalleryAdapter.removeCheckedImages();
				mGalleryAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onDestroy() {
		// The preview view is released when the activity is destroyed.
		mImageView.release();
		super.onDestroy();
	}
}
