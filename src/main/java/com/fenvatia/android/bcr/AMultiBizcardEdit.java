/*
 * Lets the user review and edit a batch of scanned business cards one at a time, starting from the
 * card ids in the "bizIds" intent extra. multiBizInfo holds the batch with per-card saved and
 * exported flags, and bizIndex selects the current card. updateBizPosition reloads that card into
 * bizcard and rebuilds the field list, the position indicator and the save-in selector. Listeners
 * mark isModified when fields change; navigation, save and save-all write the current card back
 * before going on. Export to the system contacts runs on a worker thread picked by mThreadId,
 * behind a progress dialog, and ends with a toast through mHandler.
 */
package com.fenvatia.android.bcr;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatia.android.bcr.base.App;
import com.fenvatia.android.bcr.base.BaseActivity;
import com.fenvatia.android.bcr.base.Debug;
import com.fenvatia.android.bcr.config.LimitCfg;
import com.fenvatia.android.bcr.other.BizcardManager;
import com.fenvatia.android.bcr.other.FileUtil;
import com.fenvatia.android.bcr.register.RegTip;
import com.fenvatia.android.bcr.register.Register;
import com.fenvatia.android.bcr.views.FieldListView;
import com.fenvatia.android.bcr.views.FieldTypeView;
import com.fenvatia.android.bcr.views.SaveInSetView;
import com.fenvatia.android.bcr.vo.BizGroup;
import com.fenvatia.android.bcr.vo.BizGroupList;
import com.fenvatia.android.bcr.vo.Bizcard;
import com.fenvatia.android.bcr.vo.Field;
import com.fenvatia.android.bcr.vo.Group;
import com.fenvatia.android.bcr.vo.GroupList;
import com.fenvatia.android.bcr.vo.MultiBizInfo;
import com.telvanex.webview.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements Runnable so that a plain Thread built on this activity runs run(), which picks its
 * job from mThreadId.
 */
public class AMultiBizcardEdit extends BaseActivity implements Runnable{
	/** 日志标识*/
	private static final String TAG = "AMultiBizcardEdit";
	
	/** 对话框*/
	private static final int DIALOG_ID_ADD_FIELD = 1;
	private static final int DIALOG_ID_CHANGE_FIELD = 2;
	private static final int DIALOG_ID_CANCEL_CONFIRM =3;
	private static final int DIALOG_ID_INSERT_CONTACTS = 4;
	private static final int DIALOG_ID_DELETE = 5;
	private static final int DIALOG_ID_DELETE_ALL = 6;
	private static final int DIALOG_ID_GROUP = 7;
	private static final int DIALOG_ID_SAVE_IN = 8;
	private static final int DIALOG_ID_LIMIT = 9;
	
	/** 线程*/
	private static final int THREAD_ID_NONE = 0;
	/**
	 * Values for mThreadId; each worker case in run resets it to THREAD_ID_NONE before doing its
	 * work.
	 */
	private static final int THREAD_ID_THUMB = 1;
	private static final int THREAD_ID_INSERT_CONTACTS = 2;
	private static final int THREAD_ID_INSERT_CONTACTS_ALL = 3;
	/**
	 * Shows the save-finished toast for any message it receives, whatever its what value; run
	 * posts here because the toast is made on the main thread rather than the worker.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(AMultiBizcardEdit.this, R.string.g_saveFinish, Toast.LENGTH_SHORT).show();
		}
	};
	/**
	 * Must be set before the worker thread is started, since run reads it to choose between the
	 * single-card and whole-batch export.
	 */
	private int mThreadId = THREAD_ID_NONE;
	
	/** 需要用到的列表*/
	private GroupList accountList;    //连系人账户
	/**
	 * Loaded from BizcardManager only on the first updateBizPosition and then reused for every
	 * card; only its checked state changes per card.
	 */
	private GroupList groupList;      //联系人组
	/**
	 * Rebuilt for each card: item 0 is the export toggle, whose isChecked is copied into
	 * multiBizInfo on save and navigation, and item 1 is the fixed account header.
	 */
	private GroupList firstArray;     // 导出联系人
	/**
	 * Index 0 holds the accounts and index 1 the contact groups, paired with the two entries of
	 * firstArray in SaveInSetView.initData.
	 */
	private ArrayList<GroupList> secondArray; //保存联系人的账户和组
	private ArrayList<Long> groupIdList; //组ID
	
	/**
	 * Zero-based position in multiBizInfo; navigation and delete keep it in the range 0 to size-1.
	 */
	private int bizIndex = 0;
	/**
	 * -1 when the batch check finds no problem; any other value is used by onSaveAll as a
	 * zero-based card position.
	 */
	private int noNameIndex = -1;
	
	/** 需要用到的名片数据*/
	private Bizcard bizcard;
	private MultiBizInfo multiBizInfo;
	/**
	 * Kept parallel to multiBizInfo: onDelete removes the same index from both so that bizIndex
	 * still selects the matching image.
	 */
	private ArrayList<String> imagesName;
	
	/**
	 * True once the current card has unsaved edits, or when it was loaded with isValid 0; cleared
	 * only after it is written back.
	 */
	private boolean isModified = false;
	/**
	 * Position of the field that the change-type dialog acts on, taken from the view tag in the
	 * click or focus listener.
	 */
	private int fieldIndex = -1;
	
	/** View*/
	private TextView mIndicator, mAddField, mSaveIn;
	private ImageButton mPrevious, mNext, mViewImage;
	private Button mSave, mSaveAll, mDelete, mDeleteAll;
	
	private FieldListView mFiledList;
	private SaveInSetView mSaveInSetView;
	private FieldTypeView mAddFieldType, mChangeFieldType;
	private ImageView mFocusedView;

	
	private void checkingAllName(){
		
		// Stores the batch check result in noNameIndex for onSaveAll to test.
		noNameIndex = BizcardManager.get(this).checkingAllName(multiBizInfo);
	}
	
	private void deleteBizcard(){
		// Removes the current card's record by its id.
		BizcardManager.get(this).deleteBizcardById(bizcard.id);
	}
	
	/**
	 * 初始化业务数据
	 */
	private void initData(){
		// Each device account becomes a Group with id -2 whose other field carries the account
		// type; updateBizPosition later checks one of them per card.
		final Account[] accountArr = AccountManager.get(this).getAccounts();
		
		accountList = new GroupList();
		for(Account account : accountArr){
			final Group group = new Group(-2, account.name);
			group.other = account.type;
			accountList.add(group);
		}

		final ArrayList<String> ids = getIntent().getStringArrayListExtra("bizIds");
		multiBizInfo = new MultiBizInfo(ids, true);
		
		imagesName = getIntent().getStringArrayListExtra("imagesName");
		
		// Loads card 0; this touches the views, so initViews must have run first.
		updateBizPosition();
	}
	
	/**
	 * 初始化View
	 */
	private void initViews(){
		// Finds the views, shows the batch-only buttons (save all, delete, delete all), hides
		// cancel, and sends every click through mLsnOnClick.
		mPrevious = (ImageButton) findViewById(R.id.bizcard_edit_previous);
		mNext = (ImageButton) findViewById(R.id.bizcard_edit_next);
		mIndicator = (TextView) findViewById(R.id.bizcard_edit_indicator);
		mFocusedView = (ImageView) findViewById(R.id.bizcard_edit_image_focused);
		mSaveIn = (TextView) findViewById(R.id.bizcard_edit_save_in);
		mFiledList = (FieldListView) findViewById(R.id.field_list);
	    mSave = (Button) findViewById(R.id.bizcard_edit_save);
	    mSaveAll = (Button) findViewById(R.id.bizcard_edit_save_all);
	    mSaveAll.setVisibility(View.VISIBLE);
	    mViewImage = (ImageButton) findViewById(R.id.bizcard_edit_view_image);
	    findViewById(R.id.bizcard_edit_cancel).setVisibility(View.GONE);
	    mDelete = (Button) findViewById(R.id.bizcard_edit_delete);
	    mDelete.setVisibility(View.VISIBLE);
	    mDeleteAll = (Button) findViewById(R.id.bizcard_edit_delete_all);
	    mDeleteAll.setVisibility(View.VISIBLE);
	    
	    mSave.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
	    mSaveAll.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
	    mDeleteAll.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
	    mDelete.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
		
		// The add-field control sits in a list footer, so it scrolls below the last field; passing
		// false makes the footer not selectable.
		LinearLayout footer = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.bizcard_edit_title, null);
		mAddField = (TextView) footer.findViewById(R.id.bizcard_edit_add_field);
		mFiledList.addFooterView(footer, null, false);
		
		mFiledList.setListener(mLsnOnClick, mLsnTextChange, mLsnOnFocusChange);
		// Used as the body of the save-in dialog and as the source of the chosen account, groups
		// and export flag.
		mSaveInSetView = new SaveInSetView(this);
		
		// Both type pickers share one listener, which tells adding from changing a field by these
		// view ids.
		mAddFieldType = new FieldTypeView(this);
		mAddFieldType.setId(R.id.field_type_add);
		mAddFieldType.setOnFieldTypeItemClickListener(mLsnOnFieldTypeItemClick);
		mChangeFieldType = new FieldTypeView(this);
		mChangeFieldType.setId(R.id.field_type_change);
		mChangeFieldType.setOnFieldTypeItemClickListener(mLsnOnFieldTypeItemClick);
		
		//设置监听
		mSaveIn.setVisibility(View.GONE);
		mPrevious.setOnClickListener(mLsnOnClick);
		mNext.setOnClickListener(mLsnOnClick);
		mSaveIn.setOnClickListener(mLsnOnClick);
		mAddField.setOnClickListener(mLsnOnClick);
		mSave.setOnClickListener(mLsnOnClick);
		mSaveAll.setOnClickListener(mLsnOnClick);
		mViewImage.setOnClickListener(mLsnOnClick);
		mDelete.setOnClickListener(mLsnOnClick);
		mDeleteAll.setOnClickListener(mLsnOnClick);
	}
	
	/**
	 * With unsaved edits it asks first; otherwise it deletes the batch through onDeleteAll and
	 * closes. The discard button clears isModified and calls this again, so that path also ends in
	 * onDeleteAll.
	 */
	private void onCancel(){
		if(isModified){
			showDialog(DIALOG_ID_CANCEL_CONFIRM);
		}else{
			onDeleteAll();
		}
	}
	
	/**
	 * Cards not yet saved are also deleted from storage; saved ones are only dropped from this
	 * batch.
	 */
	private void onDelete(){
		mFiledList.clearFocus();
		if(!multiBizInfo.isSaved(bizIndex)){
			deleteBizcard();
		}
		multiBizInfo.remove(bizIndex);
		imagesName.remove(bizIndex);
		Toast.makeText(this, R.string.g_deleteFinish, Toast.LENGTH_SHORT).show();
		// Removing the last card closes the screen.
		if(multiBizInfo.size() == 0){
			finish();
		}else{
			// Clamps after removing the last entry: with 3 cards and bizIndex 2, the size becomes
			// 2 and bizIndex becomes 1.
			if(bizIndex > multiBizInfo.size() - 1){
				bizIndex = multiBizInfo.size() - 1;
			}
			updateBizPosition();
		}
	}
	
	private void onDeleteAll(){
		BizcardManager.get(this).batchDelBizcard(multiBizInfo);
		finish();
	}
	
	/**
	 * Stores the export toggle, writes back any edits, then moves one card forward. On the last
	 * card the index stays put and the same card is reloaded.
	 */
	private void onNext(){
		mFiledList.clearFocus();
		//添加导出标志
		multiBizInfo.setExported(bizIndex, firstArray.get(0).isChecked);
		if(isModified){
			// The name check only blocks already-saved cards; a failed check returns before moving
			// and leaves isModified set.
			if(multiBizInfo.isSaved(bizIndex)){

				if(bizcard.fields.checkingName() == false){
					Toast.makeText(this, R.string.g_strokeWarn, Toast.LENGTH_SHORT).show();
					return;
				}
			}
			updateBizcard();
			setModifyStatus(false);
		}
		if(bizIndex != multiBizInfo.size() - 1){
			bizIndex ++;
		}
		updateBizPosition();		
		mFiledList.requestViewFocus();
	}
	
	/**
	 * Mirror of onNext: at index 0 the index stays and the same card is reloaded.
	 */
	private void onPrevious(){
		mFiledList.clearFocus();
		//添加导出标志
		multiBizInfo.setExported(bizIndex, firstArray.get(0).isChecked);
		if(isModified){
			if(multiBizInfo.isSaved(bizIndex)){

				if(bizcard.fields.checkingName() == false){
					Toast.makeText(this, R.string.g_strokeWarn, Toast.LENGTH_SHORT).show();
					return;
				}
			}
			updateBizcard();
			setModifyStatus(false);
		}
		if(bizIndex != 0){
			bizIndex --;
		}
		updateBizPosition();
		mFiledList.requestViewFocus();
	}
	
	/**
	 * Saves only the current card: name check first, then the save limit and counter, then the
	 * write-back, then optional export to contacts.
	 */
	private void onSave(){
		mFiledList.clearFocus();
		//添加导出标志
		multiBizInfo.setExported(bizIndex, firstArray.get(0).isChecked);
		if(isModified){
			if(bizcard.fields.checkingName() == false){
				Toast.makeText(this, R.string.g_strokeWarn, Toast.LENGTH_SHORT).show();
				return;
			}
			// The limit is checked and charged only for cards not yet saved, so saving the same
			// card again does not use up quota.
			if(!multiBizInfo.isSaved(bizIndex)){
				//保存限制
				if(!LimitCfg.haveSave(this)){
					showDialog(DIALOG_ID_LIMIT);
					return;
				}
			}
			
			if(!multiBizInfo.isSaved(bizIndex)){
				//增加保存计数
				LimitCfg.addSaveCount(this);
			}
			
			// isValid 1 keeps updateBizPosition from marking this card modified again when it is
			// reloaded.
			bizcard.contactsAccountName = mSaveInSetView.getAccountName();
			bizcard.isValid = 1;
			updateBizcard();
			setModifyStatus(false);
		}else{
			// With no field edits, only a changed target account is written.
			if(bizcard.contactsAccountName != mSaveInSetView.getAccountName()){
				bizcard.contactsAccountName = mSaveInSetView.getAccountName();
				BizcardManager.get(this).updateBizcard(bizcard);
			}
		}
		multiBizInfo.setSaved(bizIndex, true);
		//判断是否导出到系统通讯录
		if(mSaveInSetView.inContacts()){
			// The progress dialog is shown and mThreadId set before the thread starts, so run
			// takes the single-card branch and closes the dialog when it is done.
			showDialog(DIALOG_ID_INSERT_CONTACTS);
			mThreadId = THREAD_ID_INSERT_CONTACTS;
			(new Thread(this)).start();
			addAction(1071, null);
		}else{
			Toast.makeText(this, R.string.g_saveFinish, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Writes back the current card, requires every card in the batch to pass the name check,
	 * charges the save limit for all unsaved cards at once, saves the batch, then exports or
	 * closes the screen.
	 */
	private void onSaveAll(){
		mFiledList.clearFocus();
		if(isModified){
			if(bizcard.fields.checkingName() == false){
				Toast.makeText(this, R.string.g_strokeWarn, Toast.LENGTH_SHORT).show();
				return;
			}
			updateBizcard();
		}
		checkingAllName();
		// The toast gives a 1-based position: a noNameIndex of 2 shows card 3.
		if(noNameIndex != -1){
			Toast.makeText(this, getString(R.string.g_strokeSaveAllWarn, (noNameIndex + 1)),
					Toast.LENGTH_SHORT).show();
			return;
		}else{
			// The count is the number of unsaved cards: with 5 cards of which 2 are saved, 3 saves
			// are checked and then added.
			if(!LimitCfg.haveSave(this, multiBizInfo.unSavedSize())){
				showDialog(DIALOG_ID_LIMIT);
				return;
			}
			else{
				//增加保存计数
				LimitCfg.addSaveCount(this, multiBizInfo.unSavedSize());
			}
		}
		//设置导出标志
		multiBizInfo.setExported(bizIndex, firstArray.get(0).isChecked);
		BizcardManager.get(this).saveBizcardById(multiBizInfo);
		setModifyStatus(false);
		// When exporting, run finishes the activity after the worker loop; otherwise it closes
		// here.
		if(multiBizInfo.isExported()){
			//导出名片信息
			showDialog(DIALOG_ID_INSERT_CONTACTS);
			mThreadId = THREAD_ID_INSERT_CONTACTS_ALL;
			(new Thread(this)).start();
		    addAction(1071, String.valueOf(multiBizInfo.size()));
		}else{
			finish();
		}
		
	}
	
	/**
	 * Replaces the current card's group links with the groups chosen in the save-in view and
	 * updates the summary text.
	 */
	private void setBizGroup(){
		mSaveIn.setText(mSaveInSetView.getDisplayStr());
		
		BizGroupList bizGroupList = new BizGroupList();
		groupIdList = mSaveInSetView.getGroupIdList();
		for(long groupId : groupIdList){
			bizGroupList.add(new BizGroup(bizcard.id, groupId));
		}
		//更新到本地
		BizcardManager.get(this).addBizGroup(bizGroupList, bizcard.id);
	}
	
	private void setModifyStatus(boolean isModified){
		this.isModified = isModified;
	}
	
	/**
	 * 更新bizcard索引
	 */
	private void updateBizPosition(){
		
		// Reloads bizcard from storage for bizIndex, so edits that were not written back are lost.
		// isValid 0 marks the card modified so the next save or navigation writes it; this method
		// never clears the flag.
		bizcard = BizcardManager.get(this).getBizcardById(multiBizInfo.getId(bizIndex));
		if(bizcard.isValid == 0){
			setModifyStatus(true);
		}
		
		mFiledList.setData(bizcard);
		mIndicator.setText(getString(R.string.bizcard_edit_indicator, (bizIndex + 1), multiBizInfo.size()));
		
		groupIdList = BizcardManager.get(this).getGroupIdsByBizId(bizcard.id);
		
		//从数据库中获取对应的组列表
		if (groupList == null) {
			groupList = BizcardManager.get(this).getBizEditGroups();
		}

		groupList.setChecked(groupIdList);
		
		mFocusedView.setImageBitmap(null);

		// Checks the account whose name matches the card's stored account. With no stored name,
		// the first account is preselected: for accounts A and B, A is checked. If no name
		// matches, none is checked.
		boolean chooseFirst = true;
		
		for(Group group : accountList){
			group.isChecked = false;
			if(bizcard.contactsAccountName != null){
				if(group.name.equals(bizcard.contactsAccountName)){
					group.isChecked = true;
				}
			}else{
				if(chooseFirst){
					group.isChecked = true;
					chooseFirst = false;
				}
			}
		}
		
		// The export toggle starts from the per-card flag in multiBizInfo; the account header has
		// id -1 and is always checked.
		firstArray = new GroupList();
		firstArray.add(new Group(0, getString(R.string.g_exportContacts), multiBizInfo.isExported(bizIndex)));
		firstArray.add(new Group(-1, getString(R.string.g_account), true));
		
		secondArray = new ArrayList<GroupList>();
		secondArray.add(accountList);
		secondArray.add(groupList);
		
		mSaveInSetView.initData(firstArray, secondArray);
		mSaveIn.setText(mSaveInSetView.getDisplayStr());
		
		mFiledList.notifyDataSetChanged();
	}
	
	private void updateBizcard(){
		BizcardManager.get(this).updateBizcard(bizcard);
	}

	/**
	 * Request 101 is the image viewer. Result 101 deletes the current card and passes the result
	 * on to the caller; result 102 with isGroupModify reloads the group checks but keeps
	 * firstArray, so the export toggle is not reset.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Debug.i(TAG, "ABizcardEdit-->onActivityResult()");
		switch (requestCode) {		
		case 101:
			if(resultCode == 101){
				setResult(resultCode);
				onDelete();
			}else if(resultCode == 102){
				boolean isModify = data.getBooleanExtra("isGroupModify", false);
				if(isModify){
					groupIdList = BizcardManager.get(this).getGroupIdsByBizId(bizcard.id);

					groupList.setChecked(groupIdList);
					secondArray = new ArrayList<GroupList>();
					secondArray.add(accountList);
					secondArray.add(groupList);
					
					mSaveInSetView.initData(firstArray, secondArray);
					mSaveIn.setText(mSaveInSetView.getDisplayStr());
				}
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Debug.i(TAG, "ABizcardEdit-->onCreate()");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bizcard_edit_multi);
		
		initViews();
		initData();
	}

	/**
	 * showDialog caches each dialog after it is first built. DIALOG_ID_LIMIT is removed on every
	 * exit so that its remaining-count text is rebuilt the next time it is shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		final AlertDialog.Builder builder;
		switch (id) {
		case DIALOG_ID_ADD_FIELD:
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.bizcard_edit_choose_type);
			builder.setView(mAddFieldType);
			return builder.create();
		case DIALOG_ID_CHANGE_FIELD:
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.bizcard_edit_choose_type);
			builder.setView(mChangeFieldType);
			return builder.create();
		// Save runs the full onSaveAll; discard clears the flag first so that onCancel goes on to
		// delete the batch instead of opening this dialog again.
		case DIALOG_ID_CANCEL_CONFIRM:
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.g_remind);
			builder.setMessage(R.string.g_untreatedStrokesWarn);
			builder.setPositiveButton(R.string.g_save,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							onSaveAll();
						}
					});
			builder.setNegativeButton(R.string.g_discard,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface di, int which) {
							setModifyStatus(false);
							onCancel();
						}
					});
			return builder.create();
		// Cannot be cancelled; only run dismisses it, when the export has finished.
		case DIALOG_ID_INSERT_CONTACTS:
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.g_saving));
			dialog.setCancelable(false);
			return dialog;
		case DIALOG_ID_DELETE:
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.g_deleteTitle);
			builder.setMessage(R.string.bizcard_edit_delete_warn);
			builder.setPositiveButton(R.string.g_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							onDelete();
						}
					});
			builder.setNegativeButton(R.string.g_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			return builder.create();
		case DIALOG_ID_DELETE_ALL:
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.g_deleteTitle);
			builder.setMessage(R.string.strokeDeleteAllWarn);
			builder.setPositiveButton(R.string.g_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							onDeleteAll();
						}
					});
			builder.setNegativeButton(R.string.g_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			return builder.create();
		// Not cancellable and with a single button, so the dialog closes through setBizGroup,
		// which saves the group choice.
		case DIALOG_ID_SAVE_IN:
			builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);
			builder.setView(mSaveInSetView);
			builder.setPositiveButton(R.string.g_margin,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							setBizGroup();
						}
					});
			return builder.create();
		case DIALOG_ID_LIMIT:
			builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.g_remainCountTip,LimitCfg.remainCount(this)));
			builder.setPositiveButton(R.string.download_btn,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							removeDialog(DIALOG_ID_LIMIT);
							Intent intent = new Intent(AMultiBizcardEdit.this, ADownloadList.class);
							startActivity(intent);
							addAction(1074, null);
						}
					});
			builder.setNeutralButton(R.string.buy,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							removeDialog(DIALOG_ID_LIMIT);
							Intent intent = new Intent(AMultiBizcardEdit.this, ABuy.class);
							startActivity(intent);
							addAction(1075, null);
						}
					});
			builder.setNegativeButton(R.string.reg_btn,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							removeDialog(DIALOG_ID_LIMIT);
							RegTip.setreg();
							String deviceid=Register.getDeviceId();	
							RegTip.processSingleTip(AMultiBizcardEdit.this, deviceid);
						}
					});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener(){

				@Override
				public void onCancel(DialogInterface dialog) {
					removeDialog(DIALOG_ID_LIMIT);
				}
				
			});
			return builder.create();
		default:
			break;
		}
		return super.onCreateDialog(id);
	}

	/**
	 * A background thread deletes the current card's field images, then every file directly inside
	 * App.FIELD_DIR; File.list returns null when the directory is missing or unreadable, and the
	 * thread then stops.
	 */
	@Override
	protected void onDestroy() {
		Debug.i(TAG, "ABizcardEdit-->onDestroy()");	
		new Thread(new Runnable(){

			@Override
			public void run(){
				// 在onDestroy中删除缓存图片
				BizcardManager.get(AMultiBizcardEdit.this).deleteFieldImageByBizId(bizcard.id);
				File dirImage = new File(App.FIELD_DIR);
				String[] children = dirImage.list();
				if (children == null) {
					return;
				}
				for (String file : children) {
					File f = new File(dirImage, file);
					if (f.exists())
						f.delete();
				}
			}
			
		}).start();		
		super.onDestroy();
	}

	/**
	 * Back always opens the confirm dialog, even with no edits; returning true consumes the key,
	 * so the activity is not closed by default.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			showDialog(DIALOG_ID_CANCEL_CONFIRM);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		Debug.i(TAG, "ABizcardEdit-->onPause()");
		super.onPause();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		Debug.i(TAG, "ABizcardEdit-->onPostCreate()");
		super.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onPostResume() {
		Debug.i(TAG, "ABizcardEdit-->onPostResume()");
		super.onPostResume();
	}

	@Override
	protected void onRestart() {
		Debug.i(TAG, "ABizcardEdit-->onRestart()");
		super.onRestart();
	}

	/**
	 * Restores the batch, the image names and the index from the keys written in
	 * onSaveInstanceState, then reloads the current card from storage.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Debug.i(TAG, "ABizcardEdit-->onRestoreInstanceState()");
		if (savedInstanceState != null) {
			imagesName = savedInstanceState.getStringArrayList("imagesName");
			multiBizInfo = savedInstanceState
					.getParcelable("multiBizList");
			bizIndex = savedInstanceState.getInt("bizIndex");
			updateBizPosition();
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Redraws the field list on each resume.
	 */
	@Override
	protected void onResume() {
		Debug.i(TAG, "ABizcardEdit-->onResume()");
		mFiledList.notifyDataSetChanged();
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Debug.i(TAG, "ABizcardEdit-->onSaveInstanceState()");
		outState.putStringArrayList("imagesName", imagesName);
		outState.putParcelable("multiBizList", multiBizInfo);
		outState.putInt("bizIndex", bizIndex);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		Debug.i(TAG, "ABizcardEdit-->onStart()");
		super.onStart();
	}

	@Override
	protected void onStop() {
		Debug.i(TAG, "ABizcardEdit-->onStop()");
		super.onStop();
	}	

	/**
	 * Worker entry point, picking its job from mThreadId. The batch case loads each card into the
	 * shared bizcard field in turn, so afterwards bizcard holds the last card of the batch.
	 */
	@Override
	public void run() {
		switch (mThreadId) {
		case THREAD_ID_THUMB:
			mThreadId = THREAD_ID_NONE;
			if (bizcard != null && bizcard.imagePath != null) {
				FileUtil.generateOtherImg(bizcard.imagePath);
				return;
			}
			break;
		case THREAD_ID_INSERT_CONTACTS:
			mThreadId = THREAD_ID_NONE;
			//长时间处理
			if(bizcard != null && bizcard.imagePath != null ){
				//添加到通讯录
				bizcard.insertContacts(this, mSaveInSetView.getAccount());
			}
			
			dismissDialog(DIALOG_ID_INSERT_CONTACTS);
			mHandler.sendEmptyMessage(2);
			
			break;
		case THREAD_ID_INSERT_CONTACTS_ALL:
			mThreadId = THREAD_ID_NONE;
			// Exports only cards that have an image path and whose export flag is set, using the
			// account chosen in the save-in view.
			for(int index = 0; index < multiBizInfo.size(); index++){
				bizcard = BizcardManager.get(this).getBizcardById(multiBizInfo.getId(index));
				if(bizcard != null && bizcard.imagePath != null && multiBizInfo.isExported(index)){
					bizcard.insertContacts(this, mSaveInSetView.getAccount());
				}
			}
			dismissDialog(DIALOG_ID_INSERT_CONTACTS);
			mHandler.sendEmptyMessage(3);
			finish();
			break;
		default:
			break;
		}
	}
	/** 数据监听*/
	
	private CompoundButton.OnCheckedChangeListener mLsnOnCheckedChangeClick = new CompoundButton.OnCheckedChangeListener(){

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {}	
	};
	
	private TextWatcher mLsnTextChange = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) { 
			
			// Every keystroke in any field marks the card modified and logs action 1093.
			setModifyStatus(true);
			addAction(1093, null);
		}
		
	};
	
	/* 按钮点击事件的监听*/
	private View.OnClickListener mLsnOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			// Clearing focus first makes the focus listener copy the edited text into bizcard
			// before any handler reads or saves it.
			mFiledList.clearFocus();
			switch (v.getId()) {
			case R.id.bizcard_edit_save:
				onSave();
				break;
			case R.id.bizcard_edit_save_all:
				onSaveAll();
				break;
			case R.id.bizcard_edit_view_image:
				
				Intent intent = new Intent(AMultiBizcardEdit.this, ABizcardImage.class);
				intent.putExtra("bizId", new StringBuilder(String.valueOf(bizcard.id)).toString());
				intent.putExtra("isMain", false);
				intent.putStringArrayListExtra("imagesName", imagesName);
				intent.putExtra("imageIndex", bizIndex);
				startActivityForResult(intent, 101);

				break;
			case R.id.bizcard_edit_delete:
				showDialog(DIALOG_ID_DELETE);
				break;
			case R.id.bizcard_edit_delete_all:
				showDialog(DIALOG_ID_DELETE_ALL);
				break;
			case R.id.bizcard_edit_previous:
				onPrevious();
				break;
			case R.id.bizcard_edit_next:
				onNext();
				break;
			case R.id.bizcard_edit_add_field:
				showDialog(DIALOG_ID_ADD_FIELD);
				addAction(1073, null);
				break;
			case R.id.field_add:
				showDialog(DIALOG_ID_CHANGE_FIELD);
				// The tag holds the field's list position, which the type listener later uses.
				fieldIndex = (Integer) v.getTag();
				addAction(1093, null);
				break;
			case R.id.field_remove:
				int position = (Integer) v.getTag();
				
				// The removed field is marked isValid 0 and kept in delFields instead of being
				// dropped.
				Field removeField = bizcard.fields.get(position);
				removeField.isValid = 0;
				bizcard.fields.remove(position);
				bizcard.delFields.add(removeField);
				
				mFiledList.notifyDataSetChanged();
				setModifyStatus(true);
				addAction(1072, null);
				addAction(1094, null);
				break;
			case R.id.bizcard_edit_save_in:
				showDialog(DIALOG_ID_SAVE_IN);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * On losing focus, copies the edited text into bizcard; on gaining focus, shows the field's
	 * image crop in mFocusedView.
	 */
	private View.OnFocusChangeListener mLsnOnFocusChange = new View.OnFocusChangeListener() {
		public void onFocusChange(View v, boolean hasFocus) {
			switch(v.getId()){
			// The note field is stored in bizcard.note, not in the field list.
			case R.id.bizcard_edit_note_field:
				if(!hasFocus){
					EditText note = (EditText) v;
					bizcard.note = note.getText().toString();
				}
				break;
			default:
				fieldIndex = (Integer) v.getTag();
				if(!hasFocus){
					// Guards against a list that has shrunk: after the last of 4 fields is removed
					// the size is 3, so tag 3 is skipped.
					if (fieldIndex < bizcard.fields.size()) {
						
						EditText edit = (EditText) v;
						bizcard.fields.get(fieldIndex).value = edit.getText().toString();
					}
				}else{
					String path = bizcard.fields.get(fieldIndex).imagePath;
					if(path != null && mFocusedView.getVisibility() == View.VISIBLE){
						mFocusedView.setImageURI(Uri.parse(path));
					}else{
						mFocusedView.setImageBitmap(null);
					}
					mFocusedView.setBackgroundResource(R.color.bizcard_edit_field_color);
				}
				break;
			}
			
			
		}
	};
	
	/**
	 * Adding appends an empty field of the chosen type tied to the current card. Changing sets the
	 * type and matching sortKey of fieldIndex and redraws only that row.
	 */
	private FieldTypeView.OnFieldTypeItemClickListener  mLsnOnFieldTypeItemClick = new FieldTypeView.OnFieldTypeItemClickListener() {
		public void onItemClick(View view, int type) {
			switch (view.getId()) {
			case R.id.field_type_add:
				dismissDialog(DIALOG_ID_ADD_FIELD);
				Field field = new Field(type,"");
				field.bizId = bizcard.id;
				bizcard.fields.add(field);
				mFiledList.notifyDataSetChanged();
				setModifyStatus(true);
				break;
			case R.id.field_type_change:
				dismissDialog(DIALOG_ID_CHANGE_FIELD);
				
				bizcard.fields.get(fieldIndex).type = type;
				bizcard.fields.get(fieldIndex).sortKey = Field.getSortKeyByType(type);
				mFiledList.notifyDataSetChanged(fieldIndex);
				setModifyStatus(true);
				break;
			default:
				break;
			}
			
		}
		
	}; 

	/* 按钮点击事件的监听 End*/
	
}
