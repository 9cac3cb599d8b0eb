/*
 * Shows one saved business card as an image screen, with its name, note, frequent-contacts
 * checkbox and a toolbar for calling, texting, emailing, browsing, mapping, rotating, editing,
 * deleting, sharing and exporting. onCreate builds the views and then loads the card by the
 * "bizId" extra through BizcardManager, filling five FieldAdapter lists that back the managed
 * picker dialogs. Long jobs run on a background thread: a dialog handler stores a job code in
 * mThreadId, starts a Thread on this activity, and run() performs the export and posts a Message
 * to mHandler, which reports on the UI thread. Edits to the note and group are tracked in flags
 * and returned to the caller as result 102 from onBack; deletion returns result 101.
 */
package com.fenvatia.android.bcr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.fenvatia.android.bcr.adapter.FieldAdapter;
import com.fenvatia.android.bcr.base.App;
import com.fenvatia.android.bcr.base.BaseActivity;
import com.fenvatia.android.bcr.base.Debug;
import com.fenvatia.android.bcr.other.BizcardManager;
import com.fenvatia.android.bcr.other.FileUtil;
import com.fenvatia.android.bcr.statistics.ActionTypes;
import com.fenvatia.android.bcr.views.BizcardImageView;
import com.fenvatia.android.bcr.views.OptionButton;
import com.fenvatia.android.bcr.views.ToolBarDialog;
import com.fenvatia.android.bcr.vo.Bizcard;
import com.telvanex.webview.R;

import java.io.File;
import java.util.ArrayList;

public class ABizcardImage extends BaseActivity implements Runnable {
	/**
	 * Ids passed to showDialog; onCreateDialog builds each dialog on its first request and
	 * onPrepareDialog adjusts the five list pickers.
	 */
	private static final int DIALOG_ID_EXPORT_ING = 8;
	private static final int DIALOG_ID_EXPORT = 10;
	private static final int DIALOG_ID_SHARE_VCARD = 9;
	private static final int DIALOG_ID_SHARE = 2;
	private static final int DIALOG_ID_ADDRESS = 7;
	private static final int DIALOG_ID_WEB = 6;
	private static final int DIALOG_ID_EMAIL = 5;
	private static final int DIALOG_ID_SMS = 4;
	private static final int DIALOG_ID_TEL = 3;
	/**
	 * Job codes for run(): a dialog handler writes one into mThreadId just before starting the
	 * thread, and run() clears it back to THREAD_ID_NONE.
	 */
	private static final int THREAD_ID_NONE = 0;
	private static final int THREAD_ID_EXPORT_CSV = 1;
	private static final int THREAD_ID_EXPORT_CONTACTS = 3;
	private static final int THREAD_ID_SHARE_VCARD = 2;
	private static final int DIALOG_ID_DELETE = 1;

	/**
	 * Read by the background thread to choose its job, so it must be set before Thread.start().
	 */
	private int mThreadId = THREAD_ID_NONE;
	/**
	 * Top of the visible window frame, captured once on the first focus gain while it is still 0.
	 */
	private int baseHeight = 0;
	/**
	 * From the "isMain" extra, default true; when false, the edit buttons close this screen
	 * instead of opening the editor.
	 */
	private boolean isMain = true;
	/**
	 * Set when the note text differs from the stored note; onPause writes the note and clears it,
	 * onBack returns the text to the caller.
	 */
	private boolean isNoteModify = false;
	/**
	 * Set after any user toggle of the frequent-contacts checkbox, so onBack can tell the caller
	 * to refresh groups.
	 */
	private boolean isGroupModify = false;
	private int bizIndex = 0;
	/**
	 * Swallows the listener call that initData's setChecked(true) can trigger, so loading a card
	 * already in the group is not taken as a user change.
	 */
	private boolean isInit = true;
	/**
	 * Loaded from BizcardManager by id; the export and vCard jobs replace it with the full record
	 * before using it.
	 */
	private Bizcard bizcard;
	private ArrayList<String> imagesName;

	private ImageButton mDelete;
	private ImageButton mRotate;
	private ImageButton mTel;
	private ImageButton mSms;
	private ImageButton mEmail;
	private ImageButton mWeb;
	private ImageButton mAddress;
	private TextView mName;
	private BizcardImageView mImageView;
	private CheckBox mCommonly;
	private EditText mNote;
	private ImageButton mEdit;
	private ImageButton mShare;
	private ImageButton mMore;
	private PopupWindow mMoreOption;
	private OptionButton mMoreOptionEdit;
	private OptionButton mMoreOptionDelete;
	private OptionButton mMoreOptionExport;
	private OptionButton mMoreOptionShare;
	private ListView mTelListView;
	private FieldAdapter mTelAdapter;
	private ListView mSmsListView;
	private FieldAdapter mSmsAdapter;
	private ListView mEmailListView;
	private FieldAdapter mEmailAdapter;
	private ListView mWebListView;
	private FieldAdapter mWebAdapter;
	private ListView mAddressListView;
	private FieldAdapter mAddressAdapter;

	/**
	 * One listener dispatches by view id for the toolbar buttons, the note field and the four
	 * buttons in the "more" popup.
	 */
	private View.OnClickListener mLsnOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bizcard_image_option_edit:
			case R.id.bizcard_image_edit:
				dismissPopupWindow();
				if (isMain) {
					Intent i = new Intent(ABizcardImage.this, ABizcardEdit.class);
					// The id is passed as a String, the same form initData reads back through
					// getStringExtra.
					i.putExtra("bizId", new StringBuilder(String.valueOf(bizcard.id)).toString());
					i.putExtra("isMain", false);
					// Request code 102; onActivityResult deletes this card if the editor answers
					// 101.
					startActivityForResult(i, 102);
				} else {
					onBack();
				}
				addAction(1063,null);
				break;
			case R.id.bizcard_image_option_delete:
				dismissPopupWindow();
				showDialog(DIALOG_ID_DELETE);
				addAction(1064,null);
				break;
			case R.id.bizcard_image_option_export:
				dismissPopupWindow();
				showDialog(DIALOG_ID_EXPORT);
				addAction(1065,null);
				break;
			case R.id.bizcard_image_option_share:
				dismissPopupWindow();
				showDialog(DIALOG_ID_SHARE);
				addAction(1066,null);
				break;
			case R.id.bizcard_image_tel:/* 电话 */
				dismissPopupWindow();
				showDialog(DIALOG_ID_TEL);
				addAction(1055,null);
				break;
			case R.id.bizcard_image_sms:/* 短信 */
				dismissPopupWindow();
				showDialog(DIALOG_ID_SMS);
				addAction(1056,null);
				break;
			case R.id.bizcard_image_email:/* 邮件 */
				dismissPopupWindow();
				showDialog(DIALOG_ID_EMAIL);
				addAction(1057,null);
				break;
			case R.id.bizcard_image_web:/* 网页 */
				dismissPopupWindow();
				showDialog(DIALOG_ID_WEB);
				addAction(1058,null);
				break;
			case R.id.bizcard_image_address:/* 地址 */
				dismissPopupWindow();
				showDialog(DIALOG_ID_ADDRESS);
				addAction(1059,null);
				break;
			case R.id.bizcard_image_more:/* 更多 */
				// Toggles the popup; unlike the other cases, this one must not dismiss first or it
				// could never close.
				if (mMoreOption.isShowing()) {
					mMoreOption.dismiss();
				} else {
					mMoreOption.showAsDropDown(mMore);
				}
				break;
			case R.id.bizcard_image_rotate:/* 旋转 */
				dismissPopupWindow();
				// Steps through 0, 90, 180, 270 and wraps; for example 270 + 90 = 360 becomes 0.
				int degrees = bizcard.imageDegrees + 90;
				if (degrees == 360)
					degrees = 0;
				// Local state and the image are only updated if the manager reports the new angle
				// saved, keeping screen and storage in step.
				if (BizcardManager.get(ABizcardImage.this).setImageDegress(bizcard.id, degrees)) {
					bizcard.imageDegrees = degrees;
					// Reloads at the view's current size so the rotated image fits the same area.
					mImageView.load(bizcard.imagePath, bizcard.imageDegrees, mImageView.getWidth(), mImageView.getHeight());
				}
				addAction(1060,null);
				break;
			case R.id.bizcard_image_delete:/* 删除 */
				dismissPopupWindow();
				showDialog(DIALOG_ID_DELETE);
				break;
			case R.id.bizcard_image_share:
				dismissPopupWindow();
				// Sends the card image as a JPEG stream through a file Uri to any app that accepts
				// ACTION_SEND.
				final Intent intent = new Intent(Intent.ACTION_SEND);                     
		        intent.setType("image/jpeg");                    
		        intent.putExtra(Intent.EXTRA_STREAM,  Uri.fromFile(new File(bizcard.imagePath)));
		        startActivity(intent);//发送Intent    
				break;
			case R.id.bizcard_image_note:
				dismissPopupWindow();
				// Tapping the note shows its cursor; onWindowFocusChanged hides it again when
				// focus is lost.
				mNote.setCursorVisible(true);
				addAction(1067,null);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Shared first step of most click cases so the popup never stays open over a dialog or another
	 * screen.
	 */
	private void dismissPopupWindow() {
		if (mMoreOption.isShowing()) {
			mMoreOption.dismiss();
		}
	}

	private TextWatcher mLsnTextWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Comparing with the stored note means initData's own setText of that note does not
			// mark it modified.
			if (!s.toString().equals(bizcard.note)) {
				isNoteModify = true;
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void afterTextChanged(Editable s) {
		}
	};

	private CompoundButton.OnCheckedChangeListener mLsnOnCheckedChange = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// After the first suppressed call, every change is treated as the user's and written
			// through the manager at once.
			if (isInit) {
				isInit = false;
			} else {
				if (isChecked) {
					BizcardManager.get(ABizcardImage.this).addBizGroupCommonly(bizcard.id);
					Toast.makeText(ABizcardImage.this, R.string.bcr_commonly_added, Toast.LENGTH_SHORT).show();
					addAction(1061,null);
				} else {
					BizcardManager.get(ABizcardImage.this).deleteBizGroupCommonly(bizcard.id);
					Toast.makeText(ABizcardImage.this, R.string.bcr_commonly_removed, Toast.LENGTH_SHORT).show();
					addAction(1062,null);
				}
				isGroupModify = true;
			}
		}
	};
	/**
	 * Type numbers 1 to 5 match the codes given to each FieldAdapter in initData, so an adapter
	 * closes the dialog that holds its list.
	 */
	private FieldAdapter.DialogDismissListener mLsnDialogDismiss = new FieldAdapter.DialogDismissListener() {
		public void doDismiss(int type) {
			switch (type) {
			case 1:
				dismissDialog(DIALOG_ID_TEL);
				break;
			case 2:
				dismissDialog(DIALOG_ID_SMS);
				break;
			case 3:
				dismissDialog(DIALOG_ID_EMAIL);
				break;
			case 4:
				dismissDialog(DIALOG_ID_WEB);
				break;
			case 5:
				dismissDialog(DIALOG_ID_ADDRESS);
				break;
			default:
				break;
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bizcard_image);
		initViews();
		initData();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Sizes the image view from the saved width and height before the base class restores the
		// rest of the state.
		mImageView.setSize(savedInstanceState.getInt("imageViewWidth"), savedInstanceState.getInt("imageViewHeight"));
		super.onRestoreInstanceState(savedInstanceState);
	}

	protected void onSaveInstanceState(Bundle outState) {
		// Saves the measured size so onRestoreInstanceState can pass it back to the image view.
		outState.putInt("imageViewWidth", mImageView.getWidth());
		outState.putInt("imageViewHeight", mImageView.getHeight());
		super.onSaveInstanceState(outState);
	}

	protected void onDestroy() {
		// Lets the image view free its image before the activity is torn down.
		mImageView.release();
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs only on the first focus gain; later gains keep the first value because baseHeight
		// is no longer 0.
		if (hasFocus && (baseHeight == 0)) {
			Rect frame = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			baseHeight = frame.top;
		}
		if (!hasFocus) {
			// On losing focus, hides the note cursor and the soft keyboard so neither lingers over
			// a dialog or another screen.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			mNote.setCursorVisible(false);
			imm.hideSoftInputFromWindow(mNote.getWindowToken(), 0);
		}
		super.onWindowFocusChanged(hasFocus);
	}

	private void initViews() {
		mDelete = (ImageButton) findViewById(R.id.bizcard_image_delete);
		mRotate = (ImageButton) findViewById(R.id.bizcard_image_rotate);
		mTel = (ImageButton) findViewById(R.id.bizcard_image_tel);
		mSms = (ImageButton) findViewById(R.id.bizcard_image_sms);
		mEmail = (ImageButton) findViewById(R.id.bizcard_image_email);
		mWeb = (ImageButton) findViewById(R.id.bizcard_image_web);
		mAddress = (ImageButton) findViewById(R.id.bizcard_image_address);
		mName = (TextView) findViewById(R.id.bizcard_image_name);
		mImageView = (BizcardImageView) findViewById(R.id.bizcard_image_view);
		mCommonly = (CheckBox) findViewById(R.id.bizcard_image_commonly);
		mNote = (EditText) findViewById(R.id.bizcard_image_note);
		mEdit = (ImageButton) findViewById(R.id.bizcard_image_edit);
		mShare = (ImageButton) findViewById(R.id.bizcard_image_share);
		mMore = (ImageButton) findViewById(R.id.bizcard_image_more);
		// The five picker lists are built in code, not the layout, because onCreateDialog later
		// places each one inside its own dialog.
		mTelListView = (ListView) new ListView(this);
		// Background and cache colour hint use the same value so the list keeps one colour while
		// scrolling.
		mTelListView.setBackgroundColor(0xffffffff);
		mTelListView.setCacheColorHint(0xffffffff);
		mSmsListView = (ListView) new ListView(this);
		mSmsListView.setBackgroundColor(0xffffffff);
		mSmsListView.setCacheColorHint(0xffffffff);
		mEmailListView = (ListView) new ListView(this);
		mEmailListView.setBackgroundColor(0xffffffff);
		mEmailListView.setCacheColorHint(0xffffffff);
		mWebListView = (ListView) new ListView(this);
		mWebListView.setBackgroundColor(0xffffffff);
		mWebListView.setCacheColorHint(0xffffffff);
		mAddressListView = (ListView) new ListView(this);
		mAddressListView.setBackgroundColor(0xffffffff);
		mAddressListView.setCacheColorHint(0xffffffff);

		mRotate.setOnClickListener(mLsnOnClick);
		mDelete.setOnClickListener(mLsnOnClick);
		mMore.setOnClickListener(mLsnOnClick);
		mCommonly.setOnCheckedChangeListener(mLsnOnCheckedChange);
		mNote.addTextChangedListener(mLsnTextWatcher);
		mNote.setOnClickListener(mLsnOnClick);
		mTel.setOnClickListener(mLsnOnClick);
		mSms.setOnClickListener(mLsnOnClick);
		mEmail.setOnClickListener(mLsnOnClick);
		mWeb.setOnClickListener(mLsnOnClick);
		mAddress.setOnClickListener(mLsnOnClick);
		mEdit.setOnClickListener(mLsnOnClick);
		mShare.setOnClickListener(mLsnOnClick);

		// Builds the "more" menu in code as a vertical column of four option buttons shown by the
		// PopupWindow.
		LinearLayout view = new LinearLayout(this);
		view.setOrientation(LinearLayout.VERTICAL);
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		mMoreOptionEdit = new OptionButton(this);
		// Each option gets an id that mLsnOnClick switches on, sharing the handler with the
		// toolbar buttons.
		mMoreOptionEdit.setId(R.id.bizcard_image_option_edit);
		mMoreOptionEdit.setText(R.string.bcr_edit);
		mMoreOptionEdit.setOnClickListener(mLsnOnClick);
		mMoreOptionDelete = new OptionButton(this);
		mMoreOptionDelete.setId(R.id.bizcard_image_option_delete);
		mMoreOptionDelete.setText(R.string.bcr_delete);
		mMoreOptionDelete.setOnClickListener(mLsnOnClick);
		mMoreOptionExport = new OptionButton(this);
		mMoreOptionExport.setId(R.id.bizcard_image_option_export);
		mMoreOptionExport.setText(R.string.bcr_export);
		mMoreOptionExport.setOnClickListener(mLsnOnClick);
		mMoreOptionShare = new OptionButton(this);
		mMoreOptionShare.setId(R.id.bizcard_image_option_share);
		mMoreOptionShare.setText(R.string.bcr_share);
		mMoreOptionShare.setOnClickListener(mLsnOnClick);
		// Only the last option calls setDivider, with the value 8.
		mMoreOptionShare.setDivider(8);
		view.addView(mMoreOptionEdit);
		view.addView(mMoreOptionDelete);
		view.addView(mMoreOptionExport);
		view.addView(mMoreOptionShare);


		mMoreOption = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mMoreOption.setBackgroundDrawable(getResources().getDrawable(R.drawable.bizcard_image_popup_bg));
	}

	private void initData() {
		// The card id is a String extra; getSimpleBizcardById resolves it to the card shown here.
		isMain = getIntent().getBooleanExtra("isMain", true);
		imagesName = getIntent().getStringArrayListExtra("imagesName");
		bizIndex = getIntent().getIntExtra("bizIndex", 0);
		String bizId = getIntent().getStringExtra("bizId");
		bizcard = BizcardManager.get(this).getSimpleBizcardById(bizId);
		// Adapters are created only once, so a repeated call keeps the existing lists and their
		// dialog bindings.
		if (mTelAdapter == null) {
			mTelAdapter = new FieldAdapter(this, bizcard.toolBarTel, 1);
			mTelAdapter.setDialogDismissListener(mLsnDialogDismiss);
			mTelListView.setAdapter(mTelAdapter);
		}
		if (mSmsAdapter == null) {
			mSmsAdapter = new FieldAdapter(this, bizcard.toolBarSms, 2);
			mSmsAdapter.setDialogDismissListener(mLsnDialogDismiss);
			mSmsListView.setAdapter(mSmsAdapter);
		}
		if (mEmailAdapter == null) {
			mEmailAdapter = new FieldAdapter(this, bizcard.toolBarEmail, 3);
			mEmailAdapter.setDialogDismissListener(mLsnDialogDismiss);
			mEmailListView.setAdapter(mEmailAdapter);
		}
		if (mWebAdapter == null) {
			mWebAdapter = new FieldAdapter(this, bizcard.toolBarWeb, 4);
			mWebAdapter.setDialogDismissListener(mLsnDialogDismiss);
			mWebListView.setAdapter(mWebAdapter);
		}
		if (mAddressAdapter == null) {
			mAddressAdapter = new FieldAdapter(this, bizcard.toolBarAddress, 5);
			mAddressAdapter.setDialogDismissListener(mLsnDialogDismiss);
			mAddressListView.setAdapter(mAddressAdapter);
		}
		Debug.println("abizcardimage=======" + bizcard.imagePath);
		mImageView.load(bizcard.imagePath, bizcard.imageDegrees);
		boolean commonly = BizcardManager.get(this).isCommonly(bizcard.id);
		// When the card is not in the group, setChecked(false) causes no change, so there is no
		// call for isInit to swallow.
		if (!commonly)
			isInit = false;
		mCommonly.setChecked(commonly);
		mName.setText(bizcard.displayName);
		mNote.setText(bizcard.note);
		// A toolbar button is enabled only when its list has at least one entry, so an empty
		// picker dialog is never opened.
		mTel.setEnabled(bizcard.toolBarTel.size() > 0 ? true : false);
		mSms.setEnabled(bizcard.toolBarSms.size() > 0 ? true : false);
		mEmail.setEnabled(bizcard.toolBarEmail.size() > 0 ? true : false);
		mWeb.setEnabled(bizcard.toolBarWeb.size() > 0 ? true : false);
		mAddress.setEnabled(bizcard.toolBarAddress.size() > 0 ? true : false);

		// Cards whose type is non-zero keep the checkbox state but the user cannot toggle it.
		if (bizcard.type != 0) {
			mCommonly.setClickable(false);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_ID_DELETE:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setMessage(R.string.bizcard_edit_delete_warn);
			// Confirming deletion removes the card record and its image, then closes the screen
			// with result 101.
			builder.setPositiveButton(R.string.g_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					onDelete();
				}
			});
			builder.setNegativeButton(R.string.g_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dialog = builder.create();
			break;
		case DIALOG_ID_TEL:
			dialog = new ToolBarDialog(this);
			dialog.setTitle(R.string.bcr_choose_entry);
			// The dialog is created once and cached, so each list view is added to only one
			// dialog.
			dialog.addContentView(mTelListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			break;
		case DIALOG_ID_SMS:
			dialog = new ToolBarDialog(this);
			dialog.setTitle(R.string.bcr_choose_entry);
			dialog.addContentView(mSmsListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			break;
		case DIALOG_ID_EMAIL:
			dialog = new ToolBarDialog(this);
			dialog.setTitle(R.string.bcr_choose_entry);
			dialog.addContentView(mEmailListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			break;
		case DIALOG_ID_WEB:
			dialog = new ToolBarDialog(this);
			dialog.setTitle(R.string.bcr_choose_entry);
			dialog.addContentView(mWebListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			break;
		case DIALOG_ID_ADDRESS:
			dialog = new ToolBarDialog(this);
			dialog.setTitle(R.string.bcr_choose_entry);
			dialog.addContentView(mAddressListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			break;
		case DIALOG_ID_SHARE:
			AlertDialog.Builder sharedBuilder = new AlertDialog.Builder(this);
			sharedBuilder.setTitle(R.string.bcr_share_title);
			// Item 0 shares the image directly; any other item first builds a vCard on the
			// background thread behind a progress dialog.
			sharedBuilder.setItems(R.array.bcr_share_items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if(which==0) {
				        final Intent intent = new Intent(Intent.ACTION_SEND);                     
				        intent.setType("image/jpeg");                    
				        intent.putExtra(Intent.EXTRA_STREAM,  Uri.fromFile(new File(bizcard.imagePath)));
				        startActivity(intent);//发送Intent
					} else {
						showDialog(DIALOG_ID_SHARE_VCARD);
						// The job code is stored before the thread starts, since run() reads it
						// first.
						mThreadId = THREAD_ID_SHARE_VCARD;
						new Thread(ABizcardImage.this).start();
					}
				}
			});

			dialog = sharedBuilder.create();
			break;
		case DIALOG_ID_SHARE_VCARD:
			// Not cancelable, so it stays up until run() dismisses it once the file is written.
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog).setMessage(getString(R.string.bcr_making_vcard));
			((ProgressDialog) dialog).setCancelable(false);
			break;
		case DIALOG_ID_EXPORT_ING:
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog).setMessage(getString(R.string.bcr_exporting));
			((ProgressDialog) dialog).setCancelable(false);
			break;
		case DIALOG_ID_EXPORT:
			AlertDialog.Builder exportBuilder = new AlertDialog.Builder(this);
			exportBuilder.setTitle(R.string.bcr_export_title);
			exportBuilder.setItems(R.array.bcr_export_items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					showDialog(DIALOG_ID_EXPORT_ING);
					// Item 0 exports to the device contacts; any other item writes a CSV file.
					if (which == 0) {
						mThreadId = THREAD_ID_EXPORT_CONTACTS;
					} else {
						mThreadId = THREAD_ID_EXPORT_CSV;
					}
					new Thread(ABizcardImage.this).start();
				}
			});
			dialog = exportBuilder.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DIALOG_ID_TEL:
			// Clears any row left in edit mode so the list opens fresh each time its dialog is
			// shown.
			mTelAdapter.setEditPosition(-1);
			break;
		case DIALOG_ID_SMS:
			mSmsAdapter.setEditPosition(-1);
			break;
		case DIALOG_ID_EMAIL:
			mEmailAdapter.setEditPosition(-1);
			break;
		case DIALOG_ID_WEB:
			mWebAdapter.setEditPosition(-1);
			break;
		case DIALOG_ID_ADDRESS:
			mAddressAdapter.setEditPosition(-1);
			break;
		default:
			break;
		}
		super.onPrepareDialog(id, dialog);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 102:
			// 101 is also the result onDelete reports, so a deletion requested from the editor is
			// carried out here and passed on.
			if (resultCode == 101) {
				onDelete();
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is consumed so onBack can return the modification flags before finishing.
			onBack();
			return true;
		// Menu toggles the same popup as the "more" button, then still reaches the base class.
		case KeyEvent.KEYCODE_MENU:
			if (mMoreOption.isShowing()) {
				mMoreOption.dismiss();
			} else {
				mMoreOption.showAsDropDown(mMore);
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch outside any child view closes the popup.
		dismissPopupWindow();
		return super.onTouchEvent(event);
	}

	private void onBack() {
		Intent i = new Intent();
		// All three blocks fill one Intent, so the caller receives every flag that applies with
		// result code 102; if none applies, no result is set here.
		if (isGroupModify) {
			i.putExtra("isGroupModify", isGroupModify);
			setResult(102, i);
		}
		if (isNoteModify) {
			i.putExtra("isNoteModify", isNoteModify);
			// The current text is sent along because onPause, which saves it, runs only after
			// finish().
			i.putExtra("note", mNote.getText().toString());
			setResult(102, i);
		}
		if (bizcard.contactId > 0) {
			i.putExtra("contactId", bizcard.contactId);
			setResult(102, i);
		}
		finish();
	}

	private void onDelete() {
		// Removes the stored record first, then the image file at the card's path.
		BizcardManager.get(this).deleteBizcardById(bizcard.id);
		FileUtil.deleteFile(bizcard.imagePath);
		setResult(101);
		finish();
	}

	@Override
	protected void onPause() {
		// Ends the timed event for key 1015 that onResume began, pairing the two calls across each
		// visible period.
		MobileProbe.onEventEnd(this, ActionTypes.ActionNameMap.get(1015));
		super.onPause();
		// Saving on pause persists note edits however the screen is left, including onBack,
		// onDelete and switches to other apps.
		if (isNoteModify) {
			BizcardManager.get(this).updateBizcardNote(bizcard.id, mNote.getText().toString());
			isNoteModify = false;
		}
	}

	@Override
	protected void onResume() {
		MobileProbe.onEventBegin(this, ActionTypes.ActionNameMap.get(1015));
		super.onResume();
	}

	/**
	 * Runs on a background thread; exports happen here and results reach the UI only through
	 * mHandler messages.
	 */
	public void run() {
		switch (mThreadId) {
		case THREAD_ID_EXPORT_CSV:
			mThreadId = THREAD_ID_NONE;
			// exportCSV returns the written file name, which the handler shows in a toast.
			String file = bizcard.exportCSV();
			dismissDialog(DIALOG_ID_EXPORT_ING);
			Message msg = new Message();
			msg.what = 1;
			msg.obj = file;
			mHandler.sendMessage(msg);
			break;
		case THREAD_ID_EXPORT_CONTACTS:
			mThreadId = THREAD_ID_NONE;
			// Reloads the complete card by id because the one from initData comes from
			// getSimpleBizcardById.
			bizcard = BizcardManager.get(this).getBizcardById(new StringBuilder(String.valueOf(bizcard.id)).toString());
			bizcard.insertContacts(this);
			dismissDialog(DIALOG_ID_EXPORT_ING);
			Message exportMsg = new Message();
			exportMsg.what = 3;
			mHandler.sendMessage(exportMsg);
			break;
		case THREAD_ID_SHARE_VCARD:
			mThreadId = THREAD_ID_NONE;
			bizcard = BizcardManager.get(this).getBizcardById(new StringBuilder(String.valueOf(bizcard.id)).toString());
			String vcardfile = bizcard.exportVCard();
			dismissDialog(DIALOG_ID_SHARE_VCARD);
			Message vcardmsg = new Message();
			// Code 2 carries the vCard file name; the handler treats a null name as a failed
			// write.
			vcardmsg.what = 2;
			vcardmsg.obj = vcardfile;
			mHandler.sendMessage(vcardmsg);
			break;
		default:
			break;
		}
	}

	/**
	 * Created on the UI thread, so handleMessage runs there and can show toasts and start
	 * activities.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				toastExported((String) msg.obj);
				break;
			case 2:
				// null: the vCard file could not be written
				if (msg.obj == null) {
					Toast.makeText(ABizcardImage.this, R.string.bcr_export_failed, Toast.LENGTH_SHORT).show();
					break;
				}
				try {
					// The name in the message is resolved under the app's vCard directory before
					// being shared as a file Uri.
					File file = new File(App.getVCardDir(), (String) msg.obj);
					Uri emailTo = Uri.parse("mailto:");
					Uri uri = Uri.fromFile(file);

					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setData(emailTo);
					shareIntent.putExtra(Intent.EXTRA_TEXT, "");
					shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
					shareIntent.setType("application/octet-stream");
					startActivity(shareIntent);
				} catch (ActivityNotFoundException anfe) {
					Toast.makeText(ABizcardImage.this, R.string.bcr_no_mail_app, Toast.LENGTH_SHORT).show();
				}
				break;
			case 3:
				// Code 3 has no payload; it only confirms the contacts insert finished.
				Toast.makeText(ABizcardImage.this, getString(R.string.bcr_added_to_contacts), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
}
