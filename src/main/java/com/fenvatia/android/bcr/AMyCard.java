/*
 * Lets the user view and manage their own business cards. Each resume loads the list from
 * BizcardManager into a FlingGallery, where an entry whose type is -1 acts as the add tile and the
 * others show their scaled card images. Swipes move index, and switchView() refreshes the name,
 * the position text and the main-card checkbox; the edit, delete, share and rotate buttons act on
 * the card at index. New cards come from a camera or the gallery picker and are handed to
 * ARecognize from onActivityResult, while vCard sharing runs run() on a worker thread that reports
 * back to mHandler.
 */
package com.fenvatia.android.bcr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.luminous.pick.R;
import com.fenvatia.android.bcr.base.App;
import com.fenvatia.android.bcr.base.BaseActivity;
import com.fenvatia.android.bcr.base.Debug;
import com.fenvatia.android.bcr.other.BizcardManager;
import com.fenvatia.android.bcr.other.FileUtil;
import com.fenvatia.android.bcr.other.Setting;
import com.fenvatia.android.bcr.statistics.ActionTypes;
import com.fenvatia.android.bcr.views.FlingGallery;
import com.fenvatia.android.bcr.vo.Bizcard;
import com.fenvatia.android.bcr.vo.BizcardList;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements Runnable so a plain Thread can execute this activity's run(), which picks its job
 * from mThreadId.
 */
public class AMyCard extends BaseActivity implements Runnable {
	/**
	 * Thread ids select the job in run() and also serve as the Message.what sent to mHandler;
	 * dialog ids are the keys for showDialog and onCreateDialog.
	 */
	private static final int THREAD_ID_NONE = 0;
	private static final int DIALOG_ID_ADD_MYCARD = 1;
	private static final int DIALOG_ID_DELETE = 2;
	private static final int DIALOG_ID_SHARE = 3;
	private static final int DIALOG_ID_SHARE_VCARD = 4;
	private static final int THREAD_ID_SHARE_VCARD = 9;
	
	private TextView mMyName;
	private CheckBox mSetMain;
	private LinearLayout mImagesLayout;
	private FlingGallery mGallery;
	private TextView mIndicator;
	private ImageButton mEdit;
	private ImageButton mDelete;
	private ImageButton mShare;
	private ImageButton mRotate;
	private MyCardAdapter mMyCardAdapter;
	
	/**
	 * Set before a worker thread starts and reset by run() as soon as it takes the job.
	 */
	private int mThreadId = THREAD_ID_NONE;
	private BizcardList myCards = new BizcardList();
	/**
	 * Must point at an existing entry of myCards; it goes back to 0 whenever the list is rebuilt
	 * or shrinks.
	 */
	private int 		index = 0; // index当前显示的名片的index
	private boolean 	switchView = true; // true表示只是翻动名片导致checkbox变化，非真正的选主名片
	/**
	 * File name the system camera writes into the images directory; kept in the saved state
	 * because the activity may be recreated while the camera is in front.
	 */
	private String 		imageName;
	/**
	 * Starts one step back, so the first rotate press passes 0, then 90, 180, 270, 360 and onward
	 * without wrapping.
	 */
	private int 		fromDegrees = -90;
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity go to the gallery, so flings anywhere on the screen can
		// switch cards.
		return mGallery.onGalleryTouchEvent(event);
	}
	
	private void initViews() {
		mMyName = (TextView) findViewById(com.fenvatia.scan.idcard.R.id.mycard_name);
		mSetMain = (CheckBox) findViewById(com.fenvatia.scan.idcard.R.id.mycard_set_main);
		mImagesLayout = (LinearLayout) findViewById(com.fenvatia.scan.idcard.R.id.mycard_fling_gallery);
		// The gallery is built in code and added to the layout's container rather than inflated.
		mGallery = new FlingGallery(this);
    	mGallery.setOnViewSwitchedListener(mLsnOnViewSwitched);
    	mGallery.setPaddingWidth(5);
    	mImagesLayout.addView(mGallery);
    	mIndicator = (TextView) findViewById(com.fenvatia.scan.idcard.R.id.mycard_indicator);
    	mEdit = (ImageButton) findViewById(com.fenvatia.scan.idcard.R.id.mycard_edit);
    	mDelete = (ImageButton) findViewById(com.fenvatia.scan.idcard.R.id.mycard_delete);
    	mShare = (ImageButton) findViewById(com.fenvatia.scan.idcard.R.id.mycard_share);
    	mRotate = (ImageButton) findViewById(com.fenvatia.scan.idcard.R.id.mycard_rotate);
    	
    	mSetMain.setOnCheckedChangeListener(mLsnOnCheckedChange);
    	mEdit.setOnClickListener(mLsnOnClick);
    	mDelete.setOnClickListener(mLsnOnClick);
    	mShare.setOnClickListener(mLsnOnClick);
    	mRotate.setOnClickListener(mLsnOnClick);
	}
	
	/**
	 * Runs on every resume, so cards added, edited or recognised in other screens appear on
	 * return. Setting the adapter again rebuilds the gallery views, and index returns to the first
	 * entry.
	 */
	private void initData() {
		myCards = BizcardManager.get(this).getMyCards();
		if (mMyCardAdapter == null) {
			mMyCardAdapter = new MyCardAdapter();
		}
		else {
			mMyCardAdapter.notifyDataSetChanged();
		}
		mGallery.setAdapter(mMyCardAdapter);
		index = 0;
		switchView();
		switchView = false;
		// With at most one entry in the list, the add dialog is offered at once; otherwise any add
		// dialog left open is closed.
		if (myCards.size() <= 1) {
			showDialog(DIALOG_ID_ADD_MYCARD);
		}
		else {
			// dismissDialog throws IllegalArgumentException when that dialog was never shown,
			// which is the usual case here, so the exception is ignored.
			try {
				dismissDialog(DIALOG_ID_ADD_MYCARD);
			}
			catch (IllegalArgumentException e) {
			}
		}
	}
	
	/**
	 * Refreshes the labels and checkbox for the entry at index, which must exist. switchView is
	 * held true while the checkbox is set, so mLsnOnCheckedChange treats the change as
	 * display-only and writes nothing to BizcardManager.
	 */
	private void switchView() {
		switchView = true;
		// The add tile has no name, position or main flag, so the checkbox is cleared and made
		// unclickable.
		if (myCards.get(index).type == -1) {
			mMyName.setText(R.string.bcr_add_mycard);
			mIndicator.setText("");
			mSetMain.setChecked(false);
			mSetMain.setClickable(false);
		}
		else {
			Bizcard myCard = myCards.get(index);
			mMyName.setText(myCard.displayName);
			// The total is size() - 1, leaving one entry out of the count; with three entries and
			// index 1 the format gets 2 and 2.
			mIndicator.setText(getString(R.string.bcr_index_of, index + 1, myCards.size() - 1));
			// A display value of 1 marks the main card.
			if (myCard.display == 1) {
				mSetMain.setChecked(true);
			}
			else {
				mSetMain.setChecked(false);
			}
			mSetMain.setClickable(true);
		}
		switchView = false;
	}
	
    @Override  
	public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.bcr_mycard);
        initViews();
	}
	
	@Override
	protected void onResume() {
		// Starts a MobileProbe timing event for this screen; onPause ends it under the same name.
		MobileProbe.onEventBegin(this, ActionTypes.ActionNameMap.get(1013));
		initData();
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		MobileProbe.onEventEnd(this, ActionTypes.ActionNameMap.get(1013));
		super.onPause();
	}
	
	@Override  
	protected void onSaveInstanceState(Bundle outState) {
		// Saving imageName lets the camera result (request 112) still find the photo after the
		// activity is recreated.
		outState.putString("imageName", imageName);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		imageName = savedInstanceState.getString("imageName");
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected android.app.Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_ID_ADD_MYCARD: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.bcr_add_mycard);
			builder.setItems(R.array.bcr_add_mycard_items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) { // 拍照
						// Setting.isSysCamera() chooses between the system camera app, which saves
						// to a file named here, and the in-app ACamera screen.
						if (Setting.isSysCamera()) {
							try {
					    		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					    		intent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					    		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 50);
					    		// imageName is set before launch so request 112 can locate the
					    		// photo when it returns.
					    		imageName = FileUtil.newImageName();
					    		File file = new File(App.getImagesDir(), imageName);
					    		Debug.println("path = "+imageName);
					    		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
					    		intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 1280*1500);
					    		startActivityForResult(intent, 112);
							}
							catch (ActivityNotFoundException e) {
								Toast.makeText(AMyCard.this, R.string.bcr_no_camera_app, Toast.LENGTH_SHORT).show();
							}
						}
						else {
							Intent intent = new Intent(AMyCard.this, ACamera.class);
			    			intent.putExtra("isMyCard", true);
			    			intent.putExtra("allow", true);
			    			// Request 105 has no case in onActivityResult; onResume reloads the
			    			// list on return.
			    			startActivityForResult(intent, 105);
						}
						// The action is logged on either camera path, even when no camera app was
						// found.
						addAction(1048, null);
					}
					else { // 从相册里选
						try {
							Intent intent = new Intent(Intent.ACTION_PICK);
							intent.setType("image/*");
							startActivityForResult(intent, 111);
						}
						catch (ActivityNotFoundException e) {
							Debug.i("", e.getMessage());
						}
						addAction(1049, null);
					}
					// Removing the dialog instead of dismissing it discards it, so showDialog
					// builds it afresh next time.
					removeDialog(DIALOG_ID_ADD_MYCARD);
				}
			});
			dialog = builder.create();
		}
		break;
		case DIALOG_ID_DELETE: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.bizcard_edit_delete_warn);
			builder.setPositiveButton(R.string.g_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Deletes from storage first, then drops the same entry from the in-memory
					// list so the gallery matches without a reload.
					BizcardManager.get(AMyCard.this).deleteBizcardById(myCards.get(index).id);
					
					myCards.remove(index);
					
					mMyCardAdapter.notifyDataSetChanged();
					mGallery.setAdapter(mMyCardAdapter);
					
					// index goes back to 0 because the old position may no longer exist after the
					// removal.
					index = 0;
					switchView();
					
					if (myCards.size() <= 1) {
						showDialog(DIALOG_ID_ADD_MYCARD);
					}
					
				}
			});
			builder.setNegativeButton(R.string.g_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dialog = builder.create();;
		}
		break;
		case DIALOG_ID_SHARE: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.bcr_share_title);
			builder.setItems(R.array.bcr_share_items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						// Only the current card's image is added, so the list holds zero or one
						// Uri; a missing file leaves it empty and only a toast is shown.
						ArrayList<Uri> imagesPath = new ArrayList<Uri>();
						File file = new File(myCards.get(index).imagePath);
						if (file.exists()) {
							Uri uri = Uri.fromFile(file);
							imagesPath.add(uri);
						}
						if (imagesPath.size() > 0) {
							Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
							// With a single Uri, a plain ACTION_SEND carrying one EXTRA_STREAM
							// replaces the multiple-send intent.
							if (imagesPath.size() == 1) {
								intent = new Intent(Intent.ACTION_SEND);
								intent.putExtra(Intent.EXTRA_STREAM, imagesPath.get(0));
							}
							else {
								intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imagesPath);
							}
							intent.setType("image/jpeg");
							startActivity(intent);
						}
						else {
							Toast.makeText(AMyCard.this, R.string.bcr_image_missing, Toast.LENGTH_SHORT).show();
						}
					}
					else {
						// The progress dialog is shown first and mThreadId is set before the
						// thread starts, because run() reads it to choose the vCard job.
						showDialog(DIALOG_ID_SHARE_VCARD);
						mThreadId = THREAD_ID_SHARE_VCARD;
						(new Thread(AMyCard.this)).start();
					}
				}
			});
			dialog = builder.create();
		}
		break;
		case DIALOG_ID_SHARE_VCARD: {
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setTitle(R.string.bcr_making_vcard);
			// Not cancelable, so it stays on screen until run() dismisses it.
			progressDialog.setCancelable(false);
			dialog = progressDialog;
		}
		break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 112: {
			if (resultCode == RESULT_OK) {
				Intent intent = new Intent(this, ARecognize.class);
				ArrayList<String> imagesName = new ArrayList<String>();
    			imagesName.add(imageName);
				intent.putExtra("imagesName", imagesName);
    			intent.putExtra("recoType", 1);
    			intent.putExtra("isMyCard", true);
    			startActivityForResult(intent, 113);
			}
		}
			break;
		case 111: {
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				String filePath = "";
				String type = "";
				// Content Uris are resolved through the MediaStore to a file path and MIME type;
				// other Uris are read as paths, with the type guessed from the extension. If the
				// query returns no row, both stay empty and the import is refused below.
				if ("content".equals(uri.getScheme())) {
					Cursor cursor = getContentResolver().query(uri, new String[] {
					        MediaStore.Images.ImageColumns.MIME_TYPE, 
					        MediaStore.Images.ImageColumns.DATA
					    }, null, null, null);
					if (cursor != null && cursor.getCount() > 0) {
					    cursor.moveToFirst();
						type = cursor.getString(0);
					    filePath = cursor.getString(1);
					}
					if (cursor != null) {
						cursor.close();
					}
				}
				else {
					filePath = uri.getPath();
					String extension = MimeTypeMap.getFileExtensionFromUrl(filePath);
					type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
				}
				Debug.i("", "filePath: " + filePath + ";;;" + "mimeType: " + type);
				// Only JPEG images are accepted.
				if ("image/jpeg".equals(type)) {
					ArrayList<String> recoImgNames = new ArrayList<String>();
					long length = new File(filePath).length();
					// A zero length, as File.length gives for a missing file, skips the space
					// check and goes straight to the copy.
					if (length > 0 && length > App.getExternalMemoryAvailableSize()) {
						Toast.makeText(this, R.string.bcr_not_enough_space, Toast.LENGTH_LONG).show();
					}
					else {
						// Copies the image into the app's store and appends the new name to
						// recoImgNames. The result code selects the outcome: 1 copied, 2 already
						// exists, 3 source missing, any other value failed.
						int result = FileUtil.safeCopyFilesExGal(filePath, recoImgNames);
						Debug.e("result = " + result);
						switch (result) {
						case 1:
							Debug.e("newFileName = " + recoImgNames.get(0));
							Intent intent = new Intent(this, ARecognize.class);
							intent.putExtra("imagesName", recoImgNames);
			    			intent.putExtra("isMyCard", true);
							intent.putExtra("recoType", 1);
			    			startActivityForResult(intent, 113);
							break;
						case 2:
							Toast.makeText(this, R.string.bcr_copy_exists, Toast.LENGTH_SHORT).show();
							break;
						case 3:
							Toast.makeText(this, R.string.bcr_copy_no_source, Toast.LENGTH_SHORT).show();
							break;
						default:
							Toast.makeText(this, R.string.bcr_import_failed, Toast.LENGTH_SHORT).show();
							break;
						}
					}
				}
				else {
					Toast.makeText(this, R.string.bcr_import_failed, Toast.LENGTH_SHORT).show();
				}
			}
		}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void run() {
		switch (mThreadId) {
		case THREAD_ID_SHARE_VCARD: {
			mThreadId = THREAD_ID_NONE;
			Bizcard temp = BizcardManager.get(this).getBizcardById("" + myCards.get(index).id);
			myCards.set(index, temp);
			String fileName = myCards.get(index).exportVCard();
			dismissDialog(DIALOG_ID_SHARE_VCARD);
			Message message = new Message();
			message.what = THREAD_ID_SHARE_VCARD;
			message.obj = fileName;
			// Starting the mail activity is left to mHandler; the exported file name travels as
			// message.obj.
			mHandler.sendMessage(message);
		}
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Built with the no-argument Handler constructor during field setup, so it is bound to the
	 * looper of the thread that creates the activity.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case THREAD_ID_SHARE_VCARD:
				try {
					// The file name from run() is resolved against the vCard directory and
					// attached as a stream.
					File file = new File(App.getVCardDir(), (String)msg.obj);
					Uri data = Uri.parse("mailto:");
					Uri uri = Uri.fromFile(file);
					
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setData(data);
					intent.putExtra(Intent.EXTRA_TEXT, "");
					intent.putExtra(Intent.EXTRA_STREAM, uri);
					
					intent.setType("application/octet-stream");
					startActivity(intent);
				}
				catch (ActivityNotFoundException e) {
					Toast.makeText(AMyCard.this, R.string.bcr_no_mail_app, Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};
	
	private FlingGallery.OnViewSwitchedListener mLsnOnViewSwitched = new FlingGallery.OnViewSwitchedListener() {
		@Override
		public void onSwitched(int direction) {
			Debug.println(direction);
			// direction is added to index as a step, and the labels then follow the new card.
			index += direction;
			switchView();
		}
	};
	
	private CompoundButton.OnCheckedChangeListener mLsnOnCheckedChange = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Changes made inside switchView() are skipped here; only a real tap marks or clears
			// the main card.
			if (!switchView) {
				addAction(1050, null);
				if (isChecked) {
					// Checking makes this card the main one; unchecking passes -1L to clear the
					// main card.
					BizcardManager.get(AMyCard.this).setMyCardMainDisplay(myCards.get(index).id);
					Toast.makeText(AMyCard.this, R.string.bcr_main_set, Toast.LENGTH_SHORT).show();
				}
				else {
					BizcardManager.get(AMyCard.this).setMyCardMainDisplay(-1L);
					Toast.makeText(AMyCard.this, R.string.bcr_main_cleared, Toast.LENGTH_SHORT).show();
				}
				// Reloading the list brings every card's display flag in line with storage after
				// the change.
				myCards = BizcardManager.get(AMyCard.this).getMyCards();
			}
			// Cleared in every case, so the next change counts as a user tap.
			switchView = false;
		}
	};
	
	private View.OnClickListener mLsnOnClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Each button does nothing on the add tile but still logs its action id.
			switch (v.getId()) {
			case com.fenvatia.scan.idcard.R.id.mycard_edit:
				if (myCards.get(index).type != -1) {
					Intent intent = new Intent(AMyCard.this, ABizcardEdit.class);
					intent.putExtra("bizId", myCards.get(index).id + "");
					startActivityForResult(intent, 102);
				}
				addAction(1051, null);
				break;
			case com.fenvatia.scan.idcard.R.id.mycard_delete:
				if (myCards.get(index).type != -1) {
					showDialog(DIALOG_ID_DELETE);
				}
				addAction(1052, null);
				break;
			case com.fenvatia.scan.idcard.R.id.mycard_share:
				if (myCards.get(index).type != -1) {
					showDialog(DIALOG_ID_SHARE);
				}
				addAction(1053, null);
				break;
			case com.fenvatia.scan.idcard.R.id.mycard_rotate:
				if (myCards.get(index).type != -1) {
					// Each press adds 90 degrees; the first press rotates to 0 and the third to
					// 180.
					fromDegrees += 90;
					mGallery.rotate(fromDegrees);
				}
				addAction(1054, null);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Reads the myCards field directly, so the count follows whatever list the field holds when
	 * the gallery asks.
	 */
	private class MyCardAdapter extends BaseAdapter {
		public MyCardAdapter() {
			
		}
		@Override
		public int getCount() {
			return myCards.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		//获取某一位置的ID
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is built on every call; convertView is never reused.
			BizcardImage bizcardImage = new BizcardImage(AMyCard.this, position);
			if (myCards.get(position).type == -1) {
				// The add tile carries its word laid over its image.
				FrameLayout addTile = new FrameLayout(AMyCard.this);
				addTile.addView(bizcardImage);
				TextView addWord = new TextView(AMyCard.this);
				addWord.setText(R.string.bcr_add_mycard);
				addWord.setTextColor(0xFF000000);
				addTile.addView(addWord, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
				return addTile;
			}
			return bizcardImage;
		}
	}
	
	/**
	 * Loads the image of the card at a position, sampled down to fit the screen, or shows the add
	 * tile image and opens the add dialog when clicked. An image path that is null or names a
	 * missing file leaves the view empty.
	 */
	private class BizcardImage extends ImageView {

		public BizcardImage(Context context, int pos) {
			super(context);

			if (myCards.get(pos).type != -1) {
				String imagePath = myCards.get(pos).imagePath;
				if (imagePath != null) {
					File file = new File(imagePath);
					if (file.exists()) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						// This first decode reads only the image bounds, not the pixels, to pick a
						// sample size.
						options.inJustDecodeBounds = true;
						options.inPreferredConfig = Bitmap.Config.ARGB_8888;
						BitmapFactory.decodeFile(imagePath, options);
						int srcWidth = options.outWidth;
						int srcHeight = options.outHeight;
						int desWidth = AMyCard.this.getWindowManager().getDefaultDisplay().getWidth();
						int desHeight = AMyCard.this.getWindowManager().getDefaultDisplay().getHeight();
						float scaleWidth = 0;
						float scaleHeight = 0;
						// Only images larger than the screen on either side are sampled; 3264x2448
						// on a 720x1280 screen gives ratios 4.53 and 1.91, and the larger
						// truncates to 4. Images that fit leave the size at 0, which BitmapFactory
						// treats as 1.
						if (srcWidth > desWidth || srcHeight > desHeight) {
							scaleWidth = (float) srcWidth / desWidth;
							scaleHeight = (float) srcHeight / desHeight;
						}
						options.inJustDecodeBounds = false;
						options.inSampleSize = (int) Math.max(scaleWidth, scaleHeight);
						setImageBitmap(BitmapFactory.decodeFile(imagePath, options));
					}
				}
			}
			else {
				setImageResource(R.drawable.bcr_add_mycard_tile);
				setOnClickListener(mLsnAddMyCard);
			}
		}
		
		private View.OnClickListener mLsnAddMyCard = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Once the list holds four or more entries, a toast appears and no dialog opens.
				if (myCards.size() > 3) {
					Toast.makeText(AMyCard.this, R.string.bcr_max_mycards, Toast.LENGTH_SHORT).show();
				}
				else {
					AMyCard.this.showDialog(DIALOG_ID_ADD_MYCARD);
				}
			}
		};
	}
}
