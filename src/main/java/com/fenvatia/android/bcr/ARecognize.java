/*
 * Runs card recognition for one image or a batch on a worker thread, saves each result through
 * BizcardManager, then opens an edit screen for the saved cards. onCreate reads the intent extras,
 * picks single or multi mode by setting the static mThreadId, and starts a Thread on this
 * activity; run() branches on that id. The worker reports back only through mOcrHandler with
 * integer codes, which the UI thread turns into a finish with result 104, a toast or a dialog. A
 * dialog requested while the activity is not resumed is parked in mNeedShowDialogId and shown from
 * onPostResume. A recognition-done preference is set before an editor opens and cleared in
 * onDestroy, and onCreate finishes at once while it is set.
 */
package com.fenvatia.android.bcr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatia.android.bcr.base.App;
import com.fenvatia.android.bcr.base.BaseActivity;
import com.fenvatia.android.bcr.base.Debug;
import com.fenvatia.android.bcr.config.PreferencesBCR;
import com.fenvatia.android.bcr.engine.OcrEngine;
import com.fenvatia.android.bcr.other.BizcardManager;
import com.fenvatia.android.bcr.other.FileUtil;
import com.fenvatia.android.bcr.other.HttpUtils;
import com.fenvatia.android.bcr.other.Setting;
import com.fenvatia.android.bcr.views.RecoImageView;
import com.fenvatia.android.bcr.vo.BizGroup;
import com.fenvatia.android.bcr.vo.Bizcard;
import com.telvanex.webview.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ARecognize extends BaseActivity implements Runnable {
	private static final String TAG = "ARecognize";

	/**
	 * Values of the recoType extra; onCreate treats any value other than RECO_TYPE_MULTI as
	 * single.
	 */
	public static final int RECO_TYPE_SINGLE = 1;
	public static final int RECO_TYPE_MULTI = 2;

	/**
	 * Branch selectors for run(). mThreadId is static, so every instance shares it, and run()
	 * resets it to THREAD_ID_NONE as soon as it picks a branch, so a second run() call does
	 * nothing.
	 */
	private static final int THREAD_ID_NONE = 0;
	private static final int THREAD_ID_RECOG = 1;
	private static final int THREAD_ID_RECOG_MULTI = 2;

	private static final int HANDLER_TYPE_UPDATE_IMAGE = 101;
	private static final int HANDLER_TYPE_UPDATE_PROCESS = 102;

	private RecoImageView mImageView;
	private TextView mIndexText;
	private ProgressBar mRecognizeBar;
	private TextView mRecogCancel;

	private static int mThreadId = THREAD_ID_NONE;
	private int mRecoType;
	/**
	 * Id of a dialog waiting for the activity to resume; 1 means none is pending, and
	 * onPrepareDialog puts it back to 1 whenever a dialog is shown.
	 */
	private int mNeedShowDialogId = 1;
	/**
	 * True only between onPostResume and onPause; the handler checks it before calling showDialog.
	 */
	private boolean isResumed = false;

	private OcrEngine mOcrEngine;
	private String imagePath;
	private ArrayList<String> imagesName;
	private boolean fromCamera = false;
	private boolean isMyCard = false;
	/**
	 * Display height read in onCreate; images are shown at height * 4 / 3 by height, so 1280 gives
	 * 1706 by 1280 after integer division.
	 */
	private int height = 0;

	/**
	 * Built on the thread that creates the activity, so messages posted from run() are handled on
	 * the UI thread. Codes 0 and -1 close quietly, 3 and -2 close with a failure toast, 2, 4 and 5
	 * ask for a dialog, and 101 and 102 update the image, index text and progress bar. Codes 0,
	 * -1, 2, 3, 4 and -2 first delete the captured image when fromCamera is set.
	 */
	private Handler mOcrHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Debug.i(TAG, TAG + "-->handleMessage()-->OcrRet=" + msg.what);
			Debug.i(TAG, TAG + "-->handleMessage()-->isFinishing()=" + isFinishing() + ";isRestricted()=" + isRestricted() + ";isResumed=" + isResumed);

			switch (msg.what) {
			case 0:
				if (fromCamera) {
					FileUtil.deleteFile(imagePath);
				}
				setResult(104);
				finish();
				break;
			case 2:
				if (fromCamera) {
					FileUtil.deleteFile(imagePath);
				}
				if (isResumed) {
					showDialog(2);
				} else {
					mNeedShowDialogId = 2;
				}
				break;
			case 3:
				if (fromCamera) {
					FileUtil.deleteFile(imagePath);
					Toast.makeText(ARecognize.this, R.string.bcr_reco_failed_camera, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ARecognize.this, R.string.bcr_reco_failed, Toast.LENGTH_SHORT).show();
				}
				setResult(104);
				finish();
				break;
			case 4:
				if (fromCamera) {
					FileUtil.deleteFile(imagePath);
				}
				if (isResumed) {
					showDialog(4);
				} else {
					mNeedShowDialogId = 4;
				}
				break;
			case -1:
				if (fromCamera) {
					FileUtil.deleteFile(imagePath);
				}
				setResult(104);
				finish();
				break;
			case -2:
				if (fromCamera) {
					FileUtil.deleteFile(imagePath);
					// Only the -2 path also deletes every file named in imagesName, resolved
					// through App.getImagePath.
					for (String _imageName : imagesName) {
						FileUtil.deleteFile(App.getImagePath(_imageName));
					}
					Toast.makeText(ARecognize.this, R.string.bcr_reco_failed_camera, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ARecognize.this, R.string.bcr_reco_failed, Toast.LENGTH_SHORT).show();
				}
				setResult(104);
				finish();
				break;
			case 5:
				if (isResumed) {
					showDialog(5);
				} else {
					mNeedShowDialogId = 5;
				}
				break;
			case 6:
				// run() never posts code 6; the handler is also passed to the engine, and arg1 and
				// obj are handed to the image view unchanged.
				int chMode = msg.arg1;
				Rect angleCrop = (Rect) msg.obj;
				mImageView.setImageAngleCrop(chMode, angleCrop);// rotate the image
				break;
			case HANDLER_TYPE_UPDATE_IMAGE:
				String _imagePath = (String) msg.obj;
				mImageView.setImagePath(_imagePath, height * 4 / 3, height);// show image
				// arg1 is the 1-based position posted by the multi loop, so the third of five
				// images is formatted through bcr_index_of with 3 and 5.
				mIndexText.setText(getString(R.string.bcr_index_of, msg.arg1, imagesName.size()));// number of current images
				break;
			case HANDLER_TYPE_UPDATE_PROCESS:
				mRecognizeBar.setProgress(msg.arg1);// sets progress value
				break;
			}

			Debug.i(TAG, TAG + "-->isFinishing()=" + isFinishing() + ";isRestricted()=" + isRestricted() + ";isResumed=" + isResumed
					+ ";mNeedShowDialogId=" + mNeedShowDialogId);
		}
	};

	/**
	 * The only activity started for a result here is an edit screen with request code 102; its
	 * result code and data are passed straight to this activity's caller and this screen closes,
	 * without checking requestCode.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Debug.i(TAG, TAG + "-->onActivityResult()");
		if (data != null) {
			setResult(resultCode, data);// add data to return
		} else {
			setResult(resultCode);
		}
		finish();
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Debug.i(TAG, TAG + "-->onCreate()");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bcr_recognize);

		WindowManager wm = this.getWindowManager();
		height = wm.getDefaultDisplay().getHeight();
		
		// The flag is set just before an edit screen is started and cleared in onDestroy, so an
		// instance created while it is still set closes without recognising again.
		if (PreferencesBCR.isRecogDone(this)) { //识别已完成
			Debug.e("isRecoDone = true");
			finish();
			return;
		} else {
			mRecoType = getIntent().getIntExtra("recoType", RECO_TYPE_SINGLE);
			imagesName = getIntent().getStringArrayListExtra("imagesName");
			fromCamera = getIntent().getBooleanExtra("fromCamera", false);
			isMyCard = getIntent().getBooleanExtra("isMyCard", false);
			Debug.i(TAG, TAG + "-->onCreate()-->mRecoType=" + mRecoType + ";imagesName=" + imagesName);

			mRecognizeBar = (ProgressBar) findViewById(com.fenvatia.scan.idcard.R.id.reco_recognize_bar);
			mImageView = (RecoImageView) findViewById(com.fenvatia.scan.idcard.R.id.reco_bizcard_image);
			mIndexText = (TextView) findViewById(com.fenvatia.scan.idcard.R.id.reco_i);
			mRecogCancel = (TextView) findViewById(com.fenvatia.scan.idcard.R.id.recog_cancel);

			// Multi mode uses a second progress bar whose maximum is the image count, so each
			// progress message counts images processed; single mode shows its image now because no
			// image-update message is sent for it.
			if (mRecoType == RECO_TYPE_MULTI) {
				mRecognizeBar = (ProgressBar) findViewById(com.fenvatia.scan.idcard.R.id.reco_recognize_bar_h);
				mRecognizeBar.setVisibility(View.VISIBLE);
				mRecognizeBar.setMax(imagesName.size());
				mRecognizeBar.setProgress(0);
				mThreadId = THREAD_ID_RECOG_MULTI;
			} else {
				mRecognizeBar = (ProgressBar) findViewById(com.fenvatia.scan.idcard.R.id.reco_recognize_bar);
				mRecognizeBar.setVisibility(View.VISIBLE);
				mThreadId = THREAD_ID_RECOG;

				// Single mode uses only the first name; imagesName must be non-null and non-empty
				// here or get(0) throws.
				imagePath = App.getImagePath(imagesName.get(0));
				mImageView.setImagePath(imagePath, height * 4 / 3, height);
				mIndexText.setText("");
			}

			// Started only after mThreadId is set, since run() reads it to choose its branch.
			new Thread(this).start();

			mRecognizeBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Debug.i(TAG, TAG + "-->onCreateDialog()-->" + id);

		Dialog dialog = null;
		switch (id) {
		// setCancelable(false) leaves the two buttons as the only way to close it; neither
		// finishes the activity, they only set the engine's pause and stop flags.
		case 5:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.bcr_prompt).setMessage(
					R.string.bcr_blur_question).setCancelable(false);
			builder.setPositiveButton(this.getString(R.string.bcr_continue),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mOcrEngine.setPause(false);
							mOcrEngine.setStop(false);
						}
					}).setNegativeButton(this.getString(R.string.bcr_stop),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mOcrEngine.setPause(false);
							mOcrEngine.setStop(true);
						}
					});

			dialog = builder.create();
			break;
		// Codes 2, 4 and -2 share showOcrRetDialog, whose OK button sets result 104 and finishes.
		case 2:
			dialog = showOcrRetDialog(R.string.bcr_prompt,
					R.string.bcr_reco_no_card);
			break;
		case 4:
			dialog = showOcrRetDialog(R.string.bcr_prompt,
					R.string.bcr_reco_stopped);
			break;
		case -2:
			dialog = showOcrRetDialog(R.string.bcr_prompt,
					R.string.bcr_reco_error);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	protected void onDestroy() {
		Debug.i(TAG, TAG + "-->onDestroy()");
		// Clears the flag that makes onCreate close straight away, once this instance is being
		// destroyed.
		PreferencesBCR.setRecogDone(this, false);
		super.onDestroy();
	}

	 /**
	  * Back asks a running engine to stop and cancel, sets result 104 and swaps the progress views
	  * for the cancel text. super is not called for Back and false is returned, so the activity is
	  * not finished here. mOcrEngine is null before run() creates it and after its finally block,
	  * and then only the views change.
	  */
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		 boolean judge = false;
		 switch (keyCode) {
		 case KeyEvent.KEYCODE_BACK:
		 Debug.i(TAG, TAG + "-->onKeyDown()-->KeyEvent.KEYCODE_BACK");
		 if (mOcrEngine != null) {
		 mOcrEngine.setPause(false);
		 mOcrEngine.setStop(true);
		 mOcrEngine.doCancel();
		 }
		 setResult(104);
		 mRecogCancel.setVisibility(View.VISIBLE);
		 mRecognizeBar.setVisibility(View.GONE);
		 mIndexText.setVisibility(View.GONE);
		 break;
		 default:
		 judge = super.onKeyDown(keyCode, event);
		 }
		 return judge;
	 }

	@Override
	protected void onPause() {
		isResumed = false;
		Debug.i(TAG, TAG + "-->onPause()-->isResumed=" + isResumed);
		super.onPause();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		Debug.i(TAG, TAG + "-->onPostCreate()");
		super.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onPostResume() {
		isResumed = true;
		// Shows a dialog the handler parked while paused; onPrepareDialog then resets the id so it
		// is shown once.
		if (mNeedShowDialogId != 1) {
			showDialog(mNeedShowDialogId);
		}
		Debug.i(TAG, TAG + "-->onPostResume()-->mNeedShowDialogId=" + mNeedShowDialogId + "-->isResumed=" + isResumed);
		super.onPostResume();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		Debug.i(TAG, TAG + "-->onPrepareDialog()-->" + mNeedShowDialogId);
		// Runs for every showDialog, direct or deferred, so clearing here settles any parked
		// request.
		mNeedShowDialogId = 1;
		Debug.i(TAG, TAG + "-->onPrepareDialog()-->" + mNeedShowDialogId);
		super.onPrepareDialog(id, dialog);
	}

	@Override
	protected void onRestart() {
		Debug.i(TAG, TAG + "-->onRestart()");
		super.onRestart();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Debug.i(TAG, TAG + "-->onRestoreInstanceState()");
		Debug.i(TAG, TAG + "-->onRestoreInstanceState()-->mThreadId=" + mThreadId + "-->mNeedShowDialogId=" + mNeedShowDialogId);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		Debug.i(TAG, TAG + "-->onResume()-->isResumed=" + isResumed);
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Debug.i(TAG, TAG + "-->onSaveInstanceState()");
		Debug.i(TAG, TAG + "-->onSaveInstanceState()-->mThreadId=" + mThreadId + "-->mNeedShowDialogId=" + mNeedShowDialogId);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		Debug.i(TAG, TAG + "-->onStart()");
		super.onStart();
	}

	@Override
	protected void onStop() {
		Debug.i(TAG, TAG + "-->onStop()");
		super.onStop();
	}

	@Override
	public void run() {
		Debug.i(TAG, TAG + "-->run()");
        // Cleared before work starts; it is set again only right before an edit screen is
        // launched.
        PreferencesBCR.setRecogDone(this,false);
		switch (mThreadId) {
		case THREAD_ID_RECOG:
			mThreadId = THREAD_ID_NONE;
			Debug.i(TAG, TAG + "-->run()-->THREAD_ID_RECOG");

			mOcrEngine = new OcrEngine();
			try {
				File imgFile = new File(imagePath);
				byte[] image = FileUtil.getBytesFromFile(imgFile);
				Bizcard bizcard = new Bizcard();
				// save identified file image and text data to the server
				bizcard.cardType = PreferencesBCR.getCardType(this);
				// The handler goes to the engine, so messages may arrive while this call runs; the
				// returned code is 1 on success, and any other value is forwarded to the handler
				// unchanged.
				int errCode = mOcrEngine.recognize(image, Setting.getOcrLanguage(), Setting.getKeyLanguage(),
						Setting.isBlurDetectionOn(), bizcard, mOcrHandler,"no_need");
				// The upload runs before errCode is checked, so it is attempted with the card text
				// whatever the recognition result.
				bizcard.isUpload = HttpUtils.uploadData(ARecognize.this,imagePath,1,bizcard.toString());
				Debug.i(TAG, TAG + "-->OcrRet=" + errCode);
				if (errCode != 1) {
					// error in recognizing
					addAction(1091,null);
					mOcrHandler.sendEmptyMessage(errCode);
					return;
				} else {
					// A cancel (onKeyDown calls doCancel) overrides a successful result: nothing
					// is saved and code -1 closes the screen quietly.
					if (mOcrEngine.isCancel()) {
						mOcrHandler.sendEmptyMessage(-1);
						return;
					}

					// type becomes 1 for isMyCard, 2 when the isCC extra is set, otherwise it
					// keeps whatever Bizcard starts with.
					if (isMyCard){
						bizcard.type = 1;
					}else if(getIntent().getBooleanExtra("isCC", false)){
						bizcard.type = 2;
					}
					// save bizcard to database
					bizcard.imagePath = imagePath;
					bizcard.icon = mImageView.getIconByte();
					bizcard.cardType = PreferencesBCR.getCardType(this);
					// The id check below treats -1 as a failed save; the group row linking the
					// card to its cardType is added before that check.
					bizcard.id = BizcardManager.get(this).addBizcard(bizcard);
					ArrayList<BizGroup> mGroups = new ArrayList<BizGroup>();
					BizGroup mGroup = new BizGroup();
					mGroup.bizId = bizcard.id;
					mGroup.groupId = bizcard.cardType;
					mGroups.add(mGroup);
					BizcardManager.get(ARecognize.this).addBizGroup(mGroups,
							mGroup.bizId);
					// if save failed, report the error
					if (bizcard.id != -1) {
						// Set before the editor starts so an instance recreated meanwhile does not
						// recognise again; the editor's result then arrives in onActivityResult,
						// which closes this screen.
						PreferencesBCR.setRecogDone(this, true);
						Intent intent = new Intent(this, ABizcardEdit.class);
						intent.putExtra("isNewBiz", true);
						intent.putExtra("bizId", bizcard.id + "");
						intent.putExtra("isCC",getIntent().getBooleanExtra("isCC", false));
						intent.putExtra("contactId", getIntent().getLongExtra("contactId",-1));
						startActivityForResult(intent, 102);
					} else {
						mOcrHandler.sendEmptyMessage(-2);
					}
				}
			} catch (IOException e) {
				Debug.e("", e);
				mOcrHandler.sendEmptyMessage(-2);
			} catch (OutOfMemoryError e) {
				Debug.e("", e);
				mOcrHandler.sendEmptyMessage(-2);
			} finally {
				// Nulling the engine makes onKeyDown skip the stop calls once the work is over.
				mOcrEngine.finalize();
				mOcrEngine = null;
			}
			break;
		case THREAD_ID_RECOG_MULTI:
			mThreadId = THREAD_ID_NONE;
			Debug.i(TAG, TAG + "-->run()-->THREAD_ID_RECOG_MULTI");
			// Nothing to recognise: closes with no result set and no message to the handler.
			if (imagesName == null || imagesName.size() <= 0) {
				Debug.i(TAG, TAG + "-->run()-->THREAD_ID_RECOG_MULTI-->imagesName is empty");
				finish();
				return;
			}

			// the generated identification to bizcardId
			ArrayList<String> bizIds = new ArrayList<String>();
			try {
				int errCode = 0;
				mOcrEngine = new OcrEngine();
				int mOcrLaguage = Setting.getOcrLanguage();
				// One engine session, configured from a file in the app directory, is opened for
				// the whole batch; if it fails, code -2 closes with a failure toast.
				boolean isInit = mOcrEngine.startBCR(App.getAppPath() + "/ScanBcr_mob_ch.cfg", App.getAppPath(),
						mOcrLaguage);
				if (isInit) {
					// sum is the 1-based position of the current image; it goes out with the image
					// update, then the same value goes out as progress before it is incremented,
					// so with three images the bar reads 1, 2, 3 against a maximum of 3.
					int sum = 1;
					for (String i : imagesName) {
						imagePath = App.getImagePath(i);
						Message msg = new Message();
						msg.what = HANDLER_TYPE_UPDATE_IMAGE;
						msg.obj = imagePath;
						msg.arg1 = sum;
						mOcrHandler.sendMessage(msg);
						File imgFile = new File(imagePath);
						byte[] image = FileUtil.getBytesFromFile(imgFile);
						Bizcard bizcard = new Bizcard();
						errCode = mOcrEngine.recognizeMulti(image, mOcrLaguage, Setting.getKeyLanguage(),
								Setting.isBlurDetectionOn(), bizcard, mOcrHandler,"no_need");
						msg = new Message();
						msg.what = HANDLER_TYPE_UPDATE_PROCESS;
						msg.arg1 = sum++;
						mOcrHandler.sendMessage(msg);

						// errCode keeps the code of the last image handled, and only that value
						// decides the outcome after the loop.
						if (errCode == -1) {
							// back key,used to break the loop, delete inserted record
							if (bizIds.size() > 0) {
								BizcardManager.get(this).batchDelBizcard(bizIds);
							}
							break;
						} else if (errCode == 4) {
							// network flash off,used to break the loop,delete inserted record
							if (bizIds.size() > 0) {
								BizcardManager.get(this).batchDelBizcard(bizIds);
							}
							break;
						} else {
							// save bizcard to database
							bizcard.imagePath = imagePath;
							bizcard.icon = mImageView.getIconByte();
							bizcard.cardType = PreferencesBCR.getCardType(this);
							bizcard.isUpload = HttpUtils.uploadData(ARecognize.this,imagePath,1,bizcard.toString());
							long bizId = BizcardManager.get(this).addBizcard(bizcard);
							bizIds.add(bizId + "");
						}
					}

					// A cancel ends the batch with code -1 after the loop, whatever errCode holds.
					if (mOcrEngine.isCancel()) {
						mOcrHandler.sendEmptyMessage(-1);
						return;
					} else {
						switch (errCode) {
						// Codes 1, 2 and 3 on the last image all open the multi editor with the
						// saved ids and the original image names.
						case 1:
						case 2:
						case 3:
							PreferencesBCR.setRecogDone(this, true);
							Intent intent = new Intent(ARecognize.this, AMultiBizcardEdit.class);
							intent.putExtra("isNewBiz", true);
							intent.putStringArrayListExtra("bizIds", bizIds);
							intent.putStringArrayListExtra("imagesName", imagesName);
							startActivityForResult(intent, 102);
							break;
						case 4:
							mOcrHandler.sendEmptyMessage(4);
							break;
						case -2:
							addAction(1091,null);
							mOcrHandler.sendEmptyMessage(-2);
						}
					}
				} else {
					mOcrHandler.sendEmptyMessage(-2);
				}
			} catch (Exception e) {
				// an unreadable image or a database error ends the batch like a failed engine,
				// and the cards already saved in it are dropped
				Debug.e("", e);
				if (bizIds.size() > 0) {
					BizcardManager.get(this).batchDelBizcard(bizIds);
				}
				mOcrHandler.sendEmptyMessage(-2);
			} finally {
				// the engine is released on every way out, cancel included
				mOcrEngine.closeBCR();
				mOcrEngine.finalize();
				mOcrEngine = null;
			}
			break;
		}
	}

	/**
	 * Puts the message in a centred white TextView inside a FrameLayout used as the dialog's
	 * custom view, under the title and OK button built by dialogCreate.
	 */
	private AlertDialog showOcrRetDialog(int title, int message) {
		AlertDialog dialogObj = null;
		TextView text = new TextView(this);
		text.setTextColor(Color.WHITE);
		text.setGravity(Gravity.CENTER);
		FrameLayout layout = new FrameLayout(this);
		layout.addView(text, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		text.setText(message);
		dialogObj = dialogCreate(title);
		dialogObj.setView(layout);
		return dialogObj;
	}

	/**
	 * The single OK button closes the activity with result 104, so dialogs 2, 4 and -2 end the
	 * screen once confirmed.
	 */
	private AlertDialog dialogCreate(int title) {
		return new AlertDialog.Builder(this).setTitle(title).setPositiveButton(
				this.getString(R.string.g_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setResult(104);
						finish();
					}
				}).create();
	}
}
