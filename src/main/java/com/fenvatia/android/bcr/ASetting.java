/*
 * Settings screen that loads stored options into its checkboxes, saves each change at once, and
 * runs backup, restore, password, purchase and unlock actions. Tapping a row only flips its
 * checkbox, and the checked-change listener then writes the new value to Setting and saves it.
 * Backup and restore run on an AsyncTask, with a progress dialog shown in onPreExecute and
 * dismissed in onPostExecute. Restore first opens a file browser, whose chosen path comes back
 * through onActivityResult. On the back key, a successful restore is reported to the caller
 * through the result intent.
 */
package com.fenvatia.android.bcr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.fenvatia.android.bcr.base.BaseActivity;
import com.fenvatia.android.bcr.config.PreferencesBCR;
import com.fenvatia.android.bcr.other.Backup;
import com.fenvatia.android.bcr.other.Setting;
import com.fenvatia.android.bcr.register.RegTip;
import com.fenvatia.android.bcr.register.Register;
import com.fenvatia.android.bcr.statistics.ActionTypes;
import com.fenvatia.android.bcr.unlock.ChooseLockPattern;
import com.fenvatia.scan.idcard.R;

public class ASetting extends BaseActivity{
	/**
	 * IDs for dialogs managed through showDialog and onCreateDialog; each case in onCreateDialog
	 * builds the dialog for one of these.
	 */
	private final static int DIALOG_ID_SET_OCR_LANG = 1;
	private final static int DIALOG_ID_BACKUP_ING = 20;
	private final static int DIALOG_ID_RESTORE_ING = 21;

	private boolean isModifyUiLang = false;
	/**
	 * Set only after an import succeeds; onKeyDown reads it to add the isRestored extra to the
	 * result.
	 */
	private boolean isRestored = false;
	
	private RelativeLayout mSetOcrLang;
	private TextView mSetPassword;
	private TextView mBackup;
	private TextView mRestore;
	private TextView mBuyCode;
	private TextView mUnlock;
	
	private RelativeLayout mSysCameraArea;
	private CheckBox mSysCamera;
	private RelativeLayout mBlurDetectionArea;
	private CheckBox mBlurDetection;
	
	private RelativeLayout mSetInvite;
	private CheckBox mSetInviteCheck;

	
	/**
	 * Language codes in the same order as the bcr_ocr_language_names list, so list position i in
	 * the language dialog maps to ocrKeyValue[i]; filled in initData.
	 */
	private int[] ocrKeyValue;

	/**
	 * Shared click handler for every clickable row. Row areas only toggle their checkbox, so
	 * saving happens in mLsnOnCheckedChange, not here.
	 */
	private View.OnClickListener mLsnOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.set_ocr_lang:
			case R.id.set_ocr_lang_icon:
				showDialog(DIALOG_ID_SET_OCR_LANG);
				break;
			case R.id.set_sys_camera_area:
				mSysCamera.setChecked(!mSysCamera.isChecked());
				break;
			case R.id.set_ocr_blur_area:
				mBlurDetection.setChecked(!mBlurDetection.isChecked());
				break;
			case R.id.set_invite:
				mSetInviteCheck.setChecked(!mSetInviteCheck.isChecked());
				break;
			case R.id.set_password:
			    setPassword();
			    addAction(1019, null);
				break;
			case R.id.set_backup:
				doBackup();
				addAction(1020, null);
				break;
			case R.id.set_restore:
				Intent intent = new Intent(ASetting.this, AFileBrowser.class);
				// Limits the browser to files with these suffixes, in both letter cases.
				intent.putExtra("suffix", new String[]{"bak", "BAK"});			
				// Request code 108 is matched in onActivityResult, which starts the restore with
				// the returned path.
				startActivityForResult(intent, 108);
				addAction(1021, null);
				break;
			case R.id.set_buy_code:
			    Intent intent2 = new Intent(ASetting.this, ABuy.class);
			    startActivity(intent2);
				break;
			case R.id.set_unlock:
			    // check reg info.
		        RegTip.setreg();
		        String code = Register.getDeviceId();
		        // When already unlocked, the stored license is passed along with the device code;
		        // otherwise only the code is passed.
		        if (Setting.isUnlock()) {
		            RegTip.processSingleTip(ASetting.this, code, Setting.getLicense());
		        }
		        else {
		            RegTip.processSingleTip(ASetting.this, code);
		        }
		        addAction(1023, null);
				break;
			}
		}
	};
	
	private CompoundButton.OnCheckedChangeListener mLsnOnCheckedChange = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.set_sys_camera:
			    // The stored value is read before the next line overwrites it, so action 1018 is
			    // logged only on a change from off to on, not when the box is re-checked with the
			    // same value.
			    if (isChecked && !Setting.isSysCamera()) {
			        addAction(1018, null);
			    }
				Setting.setSysCamera(isChecked);
				Setting.save();
				break;
			case R.id.set_ocr_blur:
				Setting.setBlurDetection(isChecked);
				Setting.save();
				break;
			case R.id.set_invite_check:
				Setting.setIsInvite(isChecked);
				Setting.save();
				break;
			}
		}
	};
	
	/**
	 * Runs the export off the UI thread. A null backup name from doExport counts as failure.
	 */
	private void doBackup() {
		new AsyncTask<Void, Void, Boolean>() {
			String bakName;
			@Override
			protected Boolean doInBackground(Void... params) {
				bakName = Backup.doExport(ASetting.this);
				return bakName != null ? true : false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					Backup.showExportSuccessTip(ASetting.this, bakName);
				} else {
					Backup.showExportFailTip(ASetting.this);
				}
				// The progress dialog opened in onPreExecute is closed here on the UI thread,
				// after the success or failure tip is shown.
				dismissDialog(DIALOG_ID_BACKUP_ING);
				super.onPostExecute(result);
			}

			@Override
			protected void onPreExecute() {
				showDialog(DIALOG_ID_BACKUP_ING);
				super.onPreExecute();
			}
			
		}.execute();
	}
	
	private void doRestore(final String filePath) {
		new AsyncTask<String, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(String... params) {
				String tmp = params[0];
				// The && stops early, so doImport runs only after checkBakFile accepts the file.
				return Backup.checkBakFile(tmp) && Backup.doImport(ASetting.this, tmp) ? true
						: false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					isRestored = true;
					Backup.showImportSuccessTip(ASetting.this);
				} else {
					Backup.showImportFailTip(ASetting.this);
				}
				dismissDialog(DIALOG_ID_RESTORE_ING);
				super.onPostExecute(result);
			}

			@Override
			protected void onPreExecute() {
				showDialog(DIALOG_ID_RESTORE_ING);
				super.onPreExecute();
			}
		}.execute(filePath);
	}
	
	/**
	 * Linear search that returns the first position holding value, or 0 when none matches, so an
	 * unknown stored code preselects the first list entry. Example: for codes {5, 9, 21} and value
	 * 21 it returns 2.
	 */
	private int getOcrLangIndex(int value) {
		int ret = 0;
		for (int i = 0; i < ocrKeyValue.length; i++) {
			if (ocrKeyValue[i] == value) {
				ret = i;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Needs initViews to have run first, because it uses the checkbox fields. Their listeners are
	 * already attached, so a setChecked call that changes a box fires mLsnOnCheckedChange, which
	 * only stores the same value again.
	 */
	private void initData() {
		ocrKeyValue = getResources().getIntArray(R.array.bcr_ocr_language_codes);
		mSysCamera.setChecked(Setting.isSysCamera());
		mBlurDetection.setChecked(Setting.isBlurDetectionOn());
		mSetInviteCheck.setChecked(Setting.isInvite());
	}
	
	private void initViews() {
		mSetOcrLang = (RelativeLayout) findViewById(R.id.set_ocr_lang);
		mSysCameraArea = (RelativeLayout) findViewById(R.id.set_sys_camera_area);
		mSysCamera = (CheckBox) findViewById(R.id.set_sys_camera);
		mBlurDetectionArea = (RelativeLayout) findViewById(R.id.set_ocr_blur_area);
		mBlurDetection = (CheckBox) findViewById(R.id.set_ocr_blur);
		mSetPassword = (TextView) findViewById(R.id.set_password);
		mBackup = (TextView) findViewById(R.id.set_backup);
		mRestore = (TextView) findViewById(R.id.set_restore);
		mBuyCode = (TextView) findViewById(R.id.set_buy_code);
		mUnlock = (TextView) findViewById(R.id.set_unlock);

		mSetInvite = (RelativeLayout) findViewById(R.id.set_invite);
		mSetInviteCheck = (CheckBox) findViewById(R.id.set_invite_check);

		findViewById(R.id.set_ocr_lang_icon).setOnClickListener(mLsnOnClick);
		mSetOcrLang.setOnClickListener(mLsnOnClick);
		mSysCameraArea.setOnClickListener(mLsnOnClick);
		mSysCamera.setOnCheckedChangeListener(mLsnOnCheckedChange);
		mBlurDetectionArea.setOnClickListener(mLsnOnClick);
		mBlurDetection.setOnCheckedChangeListener(mLsnOnCheckedChange);
		mSetPassword.setOnClickListener(mLsnOnClick);
		mBackup.setOnClickListener(mLsnOnClick);
		mRestore.setOnClickListener(mLsnOnClick);
		mBuyCode.setOnClickListener(mLsnOnClick);
		mUnlock.setOnClickListener(mLsnOnClick);
		mSetInvite.setOnClickListener(mLsnOnClick);
		mSetInviteCheck.setOnCheckedChangeListener(mLsnOnCheckedChange);
	}
	
	private void setPassword() {
        // With no PIN set, the pattern screen opens directly. Otherwise a two-item list is shown:
        // item 0 and any other item open the same screen with different action extras.
        if (!PreferencesBCR.isPIN(this)) {
            Intent intent = new Intent(this, ChooseLockPattern.class);
            intent.putExtra("action", 2);
            startActivity(intent);
        }
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.bcr_password));
            builder.setItems(getResources().getStringArray(R.array.bcr_password_items), new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        Intent intent = new Intent(ASetting.this, ChooseLockPattern.class);
                        intent.putExtra("action", 4);
                        startActivity(intent);
                    }
                    else {
                        Intent intent = new Intent(ASetting.this, ChooseLockPattern.class);
                        intent.putExtra("action", 3);
                        startActivity(intent);
                    }
                }
                
            });
            builder.setNegativeButton(getResources().getString(R.string.g_cancel), new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // do nothing.
                }
            });
            
            builder.create().show();
            
        }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 108:
			if (resultCode == RESULT_OK) {
				// The restore starts only when the browser returns RESULT_OK, using its file_path
				// extra.
				doRestore(data.getStringExtra("file_path"));
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bcr_setting);
		initViews();
		initData();
	}
	
	@Override
    protected Dialog onCreateDialog(int id) {
        Dialog ret;
        switch (id) {
        case DIALOG_ID_SET_OCR_LANG:
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	builder.setTitle(R.string.bcr_ocr_language);
        	// The preselected item is the position of the currently stored code, found by
        	// getOcrLangIndex.
        	builder.setSingleChoiceItems(R.array.bcr_ocr_language_names,
        		getOcrLangIndex(Setting.getOcrLanguage()), new DialogInterface.OnClickListener() {
        		@Override
        		public void onClick(DialogInterface dialog, int which) {
        			Setting.setOcrLanguage(ocrKeyValue[which]);
         			// The key language follows the new OCR code: code 21 gives key language 3, and
         			// every other code gives 1.
         			if (Setting.getOcrLanguage() == 21) {
        				Setting.setKeyLanguage(3);
        			} else {
        				Setting.setKeyLanguage(1);
        			}
					Setting.save();
        			// dismissDialog keeps the managed dialog cached, so onCreateDialog is not
        			// called again for this ID. A later open reuses the same dialog instead of
        			// recomputing the preselected index.
        			dismissDialog(DIALOG_ID_SET_OCR_LANG);
        		}
        	});
        	builder.setNegativeButton(R.string.g_cancel,
        		new DialogInterface.OnClickListener() {
        		@Override
        		public void onClick(DialogInterface dialog, int which) {
        		}
        	});
        	ret = builder.create();
            break;
		case DIALOG_ID_BACKUP_ING:
			ret = Backup.createBackupDialog(this);
            break;
		case DIALOG_ID_RESTORE_ING:
			ret = Backup.createRestoreDialog(this);
            break;
		default:
			ret = super.onCreateDialog(id);
        }
        return ret;
    }
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent();
			// Both extras go on the same intent, so if both flags are set, the second setResult
			// call passes an intent that still carries both extras.
			if (isModifyUiLang) {
				intent.putExtra("updateUiLang", true);
				setResult(RESULT_OK, intent);
			}
			if (isRestored) {
				intent.putExtra("isRestored", true);
				setResult(RESULT_OK, intent);
			}
			finish();
			ret = false;
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}
	
	@Override
	protected void onPause() {
	    // Ends the timed event for action 1012 that onResume begins, so the event spans the time
	    // the screen is in the foreground.
	    MobileProbe.onEventEnd(this, ActionTypes.ActionNameMap.get(1012));
	    super.onPause();
	}
	
	@Override
	protected void onResume() {
	    MobileProbe.onEventBegin(this, ActionTypes.ActionNameMap.get(1012));
	    super.onResume();
	}
}
