/*
 * Lets the user edit one business card loaded by the "bizId" intent extra, then save it, cancel
 * it, or export it to the device contacts. Row clicks, text edits and focus changes from
 * FieldListView write straight into the shared bizcard object, and isModified records whether
 * anything changed. Cancel and the back key both go through onCancel. Save goes through onSave,
 * which can chain into the share-my-card dialog, then a background contacts insert, then finish.
 * Managed dialogs are created in onCreateDialog, and run() does the threaded work chosen by
 * mThreadId, which must be set before each new Thread(this) is started.
 */
package com.fenvatia.android.bcr;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.fenvatia.android.bcr.base.App;
import com.fenvatia.android.bcr.base.BaseActivity;
import com.fenvatia.android.bcr.base.Debug;
import com.fenvatia.android.bcr.config.LimitCfg;
import com.fenvatia.android.bcr.other.BizcardManager;
import com.fenvatia.android.bcr.other.EventUtil;
import com.fenvatia.android.bcr.other.FileUtil;
import com.fenvatia.android.bcr.other.Setting;
import com.fenvatia.android.bcr.other.SrvXMLAPI;
import com.fenvatia.android.bcr.register.RegTip;
import com.fenvatia.android.bcr.register.Register;
import com.fenvatia.android.bcr.statistics.ActionTypes;
import com.fenvatia.android.bcr.views.AlertDialog;
import com.fenvatia.android.bcr.views.FieldListView;
import com.fenvatia.android.bcr.views.FieldTypeView;
import com.fenvatia.android.bcr.views.SaveInSetView;
import com.fenvatia.android.bcr.vo.BizGroup;
import com.fenvatia.android.bcr.vo.BizGroupList;
import com.fenvatia.android.bcr.vo.Bizcard;
import com.fenvatia.android.bcr.vo.Field;
import com.fenvatia.android.bcr.vo.Group;
import com.fenvatia.android.bcr.vo.GroupList;
import com.telvanex.webview.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements Runnable so the same instance can be handed to new Thread(this); run() reads
 * mThreadId to decide which job to perform.
 */
public class ABizcardEdit extends BaseActivity implements Runnable {

    private static final String TAG = "ABizcardEdit";

    private static final int THREAD_ID_NONE = 0;

    private static final int THREAD_ID_THUMB = 1;

    private static final int THREAD_ID_INSERT_CONTACTS = 2;

    /**
     * Dialog ids passed to showDialog/dismissDialog and switched on in onCreateDialog; the value 5
     * is not used by any case here.
     */
    private static final int DIALOG_ID_ADD_FIELD = 1;

    private static final int DIALOG_ID_CHANGE_FIELD = 2;

    private static final int DIALOG_ID_CANCEL_CONFIRM = 3;

    private static final int DIALOG_ID_INSERT_CONTACTS = 4;

    private static final int DIALOG_ID_SAVE_IN = 6;

    private static final int DIALOG_ID_LIMIT = 7;

    private static final int DIALOG_ID_SHARE_MYCARD = 8;

    private TextView mAddField;

    private FieldTypeView mAddFieldType;

    private FieldTypeView mChangeFieldType;

    private Button mCancel;

    private FieldListView mFiledList;

    private TextView mSaveIn;

    private SaveInSetView mSaveInSetView;

    private ImageView mFocusedView;

    private Button mSave;

    private ImageButton mViewImage;

    /**
     * The card being edited; every listener reads and writes this one instance, and onSave
     * persists it through BizcardManager.
     */
    private Bizcard bizcard;

    /**
     * Ids of the groups the card belongs to, read from the database in initData and replaced by
     * the save-in view's selection in setBizGroup.
     */
    private ArrayList<Long> groupIdList;

    private GroupList groupList;

    /**
     * One Group per device account, each with id -2, the account name and the account type in
     * other; the checked entry marks the target account for the contacts export.
     */
    private GroupList accountList;

    /**
     * Group lists shown as second-level choices in mSaveInSetView; initData puts only groupList
     * here, while the 102 result path rebuilds it with accountList first.
     */
    private ArrayList<GroupList> secondArray;

    /**
     * Holds the single "export to contacts" toggle entry (id -1) shown as the first level of
     * mSaveInSetView.
     */
    private GroupList firstArray;

    /**
     * Read by run() and reset to THREAD_ID_NONE there, so each started thread performs its job
     * once.
     */
    private int mThreadId = THREAD_ID_NONE;

    /**
     * Once true, cancelling shows a confirmation and saving counts toward the save limit; only
     * setModifyStatus changes it.
     */
    private boolean isModified = false;

    /**
     * Index into bizcard.fields of the row last touched, taken from the view tag; the change-type
     * dialog writes to this index.
     */
    private int fieldIndex = -1;

    /**
     * True when the card was just created by the caller, so leaving without changes deletes it and
     * the share prompt may be offered.
     */
    private boolean isNewBiz = false;

    /**
     * Chooses what the view-image button does: open ABizcardImage when true, otherwise just finish
     * and return to the caller.
     */
    private boolean isMain = true;

    /**
     * True for cards whose type is 2; such cards skip the save limit, and the save-in control and
     * export toggle start disabled.
     */
    private boolean isCC = false;

    private String[] fieldItems;

    // 推荐的时候, 是否选择添加附件
    private boolean shareMycardAttachment = true;

    /**
     * Central click handler for the footer, the toolbar buttons and each field row's add/remove
     * buttons; clearing focus first commits any text still in an EditText through the focus
     * listener.
     */
    private View.OnClickListener mLsnOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            mFiledList.clearFocus();
            switch (v.getId()) {
                case com.fenvatia.scan.idcard.R.id.bizcard_edit_add_field:
                    showDialog(DIALOG_ID_ADD_FIELD);
                    addAction(1073, null);
                    break;
                case R.id.field_add:
                    showDialog(DIALOG_ID_CHANGE_FIELD);
                    // The tag holds the row index; the type chosen in the dialog is applied later
                    // through this field, so it has to be set before the user picks a type.
                    fieldIndex = (Integer) v.getTag();
                    if (isNewBiz) {
                        addAction(1093, null);
                    }
                    break;
                case R.id.bizcard_edit_cancel:
                    onCancel();
                    break;
                case R.id.bizcard_edit_view_image:
                    if (isMain) {
                        // Opens the full image only when the path is set and the file still exists
                        // on disk; request code 101 routes the reply to onActivityResult.
                        if (bizcard.imagePath != null
                                && new File(bizcard.imagePath).exists()) {
                            Intent intent = new Intent(ABizcardEdit.this,
                                    ABizcardImage.class);
                            intent.putExtra("bizId",
                                    bizcard.id + "");
                            intent.putExtra("isMain", false);
                            startActivityForResult(intent, 101);
                        } else {
                            Toast.makeText(ABizcardEdit.this,
                                    R.string.bcr_image_missing,
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        finish();
                    }
                    break;
                case R.id.bizcard_edit_save:
                    onSave();
                    break;
                case R.id.bizcard_edit_save_in:
                    showDialog(DIALOG_ID_SAVE_IN);
                    break;
                case R.id.field_remove:
                    // The removed Field is marked invalid and moved from fields to delFields, so
                    // the manager keeps a record of it while the list no longer shows it.
                    int index = (Integer) v.getTag();
                    Field f = bizcard.fields.get(index);
                    f.isValid = 0;
                    bizcard.fields.remove(index);
                    bizcard.delFields.add(f);
                    mFiledList.notifyDataSetChanged();
                    setModifyStatus(true);
                    addAction(1072, null);
                    addAction(1094, null);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Any keystroke in a row marks the card modified; nothing is written to the model here,
     * because the text is copied when the row loses focus.
     */
    private TextWatcher mLsnTextChange = new TextWatcher() {

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            setModifyStatus(true);
            if (isNewBiz) {
                addAction(1093, null);
            }
        }

    };

    /**
     * Stores the state of the "attach my card" checkbox in the share dialog; it is read again only
     * if that dialog is rebuilt.
     */
    private CompoundButton.OnCheckedChangeListener mLsnOnCheckedChange = new CompoundButton.OnCheckedChangeListener() {

        public void onCheckedChanged(CompoundButton buttonView,
                boolean isChecked) {
            shareMycardAttachment = isChecked;
        }

    };

    /**
     * Commits edited text to the model on focus loss and updates the scan preview on focus gain.
     * The note field is handled separately because it has no index tag.
     */
    private View.OnFocusChangeListener mLsnOnFocusChange = new View.OnFocusChangeListener() {

        public void onFocusChange(View v, boolean hasFocus) {
            switch (v.getId()) {
                case R.id.bizcard_edit_note_field:
                    if (!hasFocus) {
                        EditText view = (EditText) v;
                        bizcard.note = view.getText().toString();
                    }
                    break;
                default:
                    // Every other focused view is a field row whose tag is its index in
                    // bizcard.fields.
                    fieldIndex = (Integer) v.getTag();
                    if (!hasFocus) {
                        // Guards against a row that no longer exists; after a removal the list is
                        // shorter than the index the view still carries, and get() would throw.
                        if (fieldIndex < bizcard.fields.size()) {
                            EditText view = (EditText) v;
                            bizcard.fields.get(fieldIndex).value = view
                                    .getText()
                                    .toString();
                        }
                    } else {
                        // On focus gain the preview shows the field's own scanned crop if it has
                        // one. For cards that are not new, mFocusedView is GONE, so the preview is
                        // always cleared.
                        String imagePath = bizcard.fields
                                .get(fieldIndex).imagePath;

                        // 不存在field扫描图像的, 则focusView也应该相应的改变
                        if (imagePath == null
                                || mFocusedView.getVisibility() != View.VISIBLE) {
                            mFocusedView.setImageBitmap(null);
                        } else {
                            mFocusedView.setImageURI(Uri.parse(imagePath));
                        }
                        mFocusedView
                                .setBackgroundResource(com.fenvatia.scan.idcard.R.color.bizcard_edit_field_color);
                    }
                    break;
            }
        }

    };

    /**
     * Both type dialogs share this listener and are told apart by the ids set in initViews: the
     * add dialog appends a new empty field and the change dialog retypes the row at fieldIndex.
     */
    private FieldTypeView.OnFieldTypeItemClickListener mLsnOnFieldTypeItemClick = new FieldTypeView.OnFieldTypeItemClickListener() {

        public void onItemClick(View v, int id) {
            switch (v.getId()) {
                case R.id.field_type_add:
                    dismissDialog(DIALOG_ID_ADD_FIELD);
                    // New fields start with an empty value and the card's id, so they are tied to
                    // this card when it is saved.
                    Field field = new Field(id, "");
                    field.bizId = bizcard.id;
                    bizcard.fields.add(field);
                    mFiledList.notifyDataSetChanged();
                    setModifyStatus(true);
                    break;
                case R.id.field_type_change:
                    dismissDialog(DIALOG_ID_CHANGE_FIELD);
                    // The sort key is derived from the new type so that retyped rows sort with
                    // their new kind.
                    bizcard.fields.get(fieldIndex).type = id;
                    bizcard.fields.get(fieldIndex).sortKey = Field
                            .getSortKeyByType(id);
                    mFiledList.notifyDataSetChanged(fieldIndex);
                    setModifyStatus(true);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Removes the card from storage; called only when a new card is abandoned without changes.
     */
    private void deleteBizcard() {
        BizcardManager mgr = BizcardManager.get(this);
        mgr.deleteBizcardById(bizcard.id);
    }

    /**
     * Loads the card and builds the save-in choices. It must run after initViews because it writes
     * to mFocusedView, mSaveIn, mFiledList and mSaveInSetView.
     */
    private void initData() {
        fieldItems = getResources().getStringArray(R.array.bcr_field_type_names);

        isMain = getIntent().getBooleanExtra("isMain", true);
        isNewBiz = getIntent().getBooleanExtra("isNewBiz", false);
        String bizId = getIntent().getStringExtra("bizId");
        bizcard = BizcardManager.get(this).getBizcardById(bizId);

        // Type 2 is the only card type that gets the exemptions described for isCC.
        isCC = (bizcard.type == 2);

        if (!isNewBiz) {
            mFocusedView.setVisibility(View.GONE);
        } else {
            setModifyStatus(true);
        }
        // Cards of type 2 cannot change where they are saved.
        mSaveIn.setClickable(!isCC);

        mFiledList.setData(bizcard);

        // Marks the card's current groups as checked among all groups offered for editing.
        groupIdList = BizcardManager.get(this).getGroupIdsByBizId(bizcard.id);

        groupList = BizcardManager.get(this).getBizEditGroups();
        groupList.setChecked(groupIdList);
        // Account preselection: if the card already names an account, only the account with that
        // exact name is checked; otherwise a new card checks the first account. For example, with
        // accounts A and B and no saved name on a new card, A is checked; with a saved name B,
        // only B is checked.
        Account[] accounts = AccountManager.get(this).getAccounts();
        int i = 0;
        accountList = new GroupList();
        for (Account account : accounts) {
            Group group = new Group(-2, account.name);
            group.other = account.type;
            if (bizcard.contactsAccountName != null) {
                if (group.name.equals(bizcard.contactsAccountName)) {
                    group.isChecked = true;
                }
            } else if (isNewBiz) {
                // i counts only in this branch, so only the first account in the array is checked.
                if (i++ == 0) {
                    group.isChecked = true;
                }
            }
            accountList.add(group);
        }

        // The third Group argument is !isCC, so the export entry starts on for every card type
        // except type 2.
        firstArray = new GroupList();
        firstArray.add(new Group(-1, getString(R.string.g_exportContacts), isCC ? false : true));
        secondArray = new ArrayList<GroupList>();
        secondArray.add(groupList);
        mSaveInSetView.initData(firstArray, secondArray);

        // Shows a summary of the current save-in selection on the clickable label.
        mSaveIn.setText(mSaveInSetView.getDisplayStr());
    }

    /**
     * Finds the views and wires the listeners. Each FieldTypeView gets a fixed id so the shared
     * type listener can tell which dialog it belongs to.
     */
    private void initViews() {
        mFocusedView = (ImageView) findViewById(R.id.bizcard_edit_image_focused);
        mSaveIn = (TextView) findViewById(R.id.bizcard_edit_save_in);
        mFiledList = (FieldListView) findViewById(R.id.field_list);
        mSave = (Button) findViewById(R.id.bizcard_edit_save);
        mViewImage = (ImageButton) findViewById(R.id.bizcard_edit_view_image);
        mCancel = (Button) findViewById(R.id.bizcard_edit_cancel);
        // The add-field button sits in the footer below the field rows.
        LinearLayout footer = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.bizcard_edit_title, null);
        // The add-field view is looked up in the inflated footer rather than the activity layout,
        // because it lives in the footer.
        mAddField = (TextView) footer.findViewById(com.fenvatia.scan.idcard.R.id.bizcard_edit_add_field);
        // Adds the footer as the list's last, non-selectable row so it scrolls with the fields.
        mFiledList.addFooterView(footer, null, false);
        // Passes the click, text and focus listeners to the list, which attaches them to each row
        // it creates.
        mFiledList.setListener(mLsnOnClick, mLsnTextChange, mLsnOnFocusChange);

        // The save-in view and both type pickers are built once and reused as content of their
        // managed dialogs.
        mSaveInSetView = new SaveInSetView(this);
        mAddFieldType = new FieldTypeView(this);
        mAddFieldType.setId(R.id.field_type_add);
        mAddFieldType.setOnFieldTypeItemClickListener(mLsnOnFieldTypeItemClick);
        mChangeFieldType = new FieldTypeView(this);
        mChangeFieldType.setId(R.id.field_type_change);
        mChangeFieldType
                .setOnFieldTypeItemClickListener(mLsnOnFieldTypeItemClick);

        // Final clickability of the save-in label is set in initData from the card type.
        mSaveIn.setClickable(false);

        mSaveIn.setOnClickListener(mLsnOnClick);
        mAddField.setOnClickListener(mLsnOnClick);
        mSave.setOnClickListener(mLsnOnClick);
        mViewImage.setOnClickListener(mLsnOnClick);
        mCancel.setOnClickListener(mLsnOnClick);
    }

    /**
     * Leaves the editor, asking first if anything changed. When nothing changed, a new card is
     * deleted and result 101 is returned; an existing card returns RESULT_CANCELED.
     */
    private void onCancel() {
        if (isModified) {
            showDialog(DIALOG_ID_CANCEL_CONFIRM);
        } else {
            // 新建的名片未修改就返回时, 删除该名片
            if (isNewBiz) {
                deleteBizcard();
                setResult(101);
            } else {
                setResult(RESULT_CANCELED);
            }
            finish();
        }

        // Runs on both branches, so the cancel action is recorded even when only the confirm
        // dialog is shown.
        addAction(1077, null);
    }

    /**
     * Saves the card and picks the next step. It stops early on a double tap, a failed name check
     * or the save limit; otherwise it persists and either offers to share my card or exports to
     * contacts or finishes.
     */
    private void onSave() {
        if (EventUtil.isDoubleClick()) {
            return;
        }

        // Clearing focus fires the focus-lost listener, copying the EditText being edited into its
        // field before validation and saving read the model.
        mFiledList.clearFocus();

        // The fields' name check must pass before anything is written; on failure only a warning
        // toast is shown.
        if (!bizcard.fields.checkingName()) {
            Toast.makeText(this,
                    R.string.g_strokeWarn,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // Only a modified card uses up the save quota.
        if (isModified) {
            // Cards of type 2 bypass LimitCfg.haveSave; for other cards an exhausted quota shows
            // the download/buy/register dialog instead of saving.
            if (!LimitCfg.haveSave(this) && !isCC) {
                showDialog(DIALOG_ID_LIMIT);
                return;
            } else {
                LimitCfg.addSaveCount(this);

                // The account chosen in the save-in view and isValid = 1 are set before
                // updateBizcard so both are persisted with the card.
                bizcard.contactsAccountName = mSaveInSetView.getAccountName();
                bizcard.isValid = 1;
                BizcardManager.get(this).updateBizcard(bizcard);
                // displayName is copied from the fields after the update, so the in-memory card
                // matches the saved names.
                bizcard.displayName = bizcard.fields.displayName;
            }
        } else {
            // An unmodified card is still written when the save-in view returns a different
            // account-name reference than the card holds.
            if (bizcard.contactsAccountName != mSaveInSetView
                    .getAccountName()) {
                bizcard.contactsAccountName = mSaveInSetView.getAccountName();
                BizcardManager.get(this).updateBizcard(bizcard);
            }
        }

        // 推荐邮片
        if (isNewBiz && bizcard.type == 0 && Setting.isInvite()
                && BizcardManager.get(this).getMyCardCount() > 0) {
            // Offered only for a new card of type 0 when Setting.isInvite() is true and at least
            // one of my cards exists; the dialog's buttons then resume the flow through
            // onActivityResult(114).
            showDialog(DIALOG_ID_SHARE_MYCARD);
        } else {
            // The contacts export runs off the UI thread behind a non-cancelable progress dialog;
            // run() finishes the activity when the insert is done.
            if (mSaveInSetView.inContacts()) {
                showDialog(DIALOG_ID_INSERT_CONTACTS);
                // Must be set before start() because run() switches on this value.
                mThreadId = THREAD_ID_INSERT_CONTACTS;
                new Thread(this).start();
                addAction(1071, null);
            } else {
                finish();
            }
            addAction(1076, null);
        }
    }

    /**
     * Applies the OK choice from the save-in dialog: it refreshes the label and stores one
     * BizGroup link per selected group id for this card through addBizGroup.
     */
    private void setBizGroup() {
        mSaveIn.setText(mSaveInSetView.getDisplayStr());

        BizGroupList bizGroupList = new BizGroupList();

        groupIdList = mSaveInSetView.getGroupIdList();
        for (long e : groupIdList) {
            bizGroupList.add(new BizGroup(bizcard.id, e));
        }
        BizcardManager.get(this).addBizGroup(bizGroupList, bizcard.id);
    }

    private void setModifyStatus(boolean isModified) {
        this.isModified = isModified;
    }

    /**
     * Request 101 is the image screen started from the view-image button; 114 is called directly
     * by the share dialog to continue saving.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Debug.i(TAG, TAG + "-->onActivityResult()");
        switch (requestCode) {
            // Result 101 means the card was dropped on the image screen, so the modified flag is
            // cleared and onCancel deletes a new card or returns cancelled. Result 102 carries
            // group, note and contact changes.
            case 101:
                if (resultCode == 101) {
                    setModifyStatus(false);
                    onCancel();
                } else if (resultCode == 102) {
                    // Group membership is reloaded from the database and the save-in view is
                    // rebuilt with accounts and groups as second-level lists.
                    if (data.getBooleanExtra("isGroupModify", false)) {
                        groupIdList = BizcardManager.get(this)
                                .getGroupIdsByBizId(bizcard.id);
                        groupList.setChecked(groupIdList);
                        secondArray = new ArrayList<GroupList>();
                        secondArray.add(accountList);
                        secondArray.add(groupList);
                        mSaveInSetView.initData(firstArray, secondArray);
                        mSaveIn.setText(mSaveInSetView.getDisplayStr());
                    }
                    if (data.getBooleanExtra("isNoteModify",
                            false)) {
                        bizcard.note = data.getStringExtra("note");
                        mFiledList.notifyDataSetChanged();
                    }
                    // Adopts a contact id from the image screen only when the card has none yet
                    // (-1) and the returned id is positive.
                    if (bizcard.contactId == -1
                            && data.getLongExtra("contactId", -1) > 0) {
                        bizcard.contactId = data.getLongExtra(
                                "contactId", -1);
                    }
                }
                break;
            // Reached from the share dialog with null data, so this branch never reads the intent.
            case 114:
                if (mSaveInSetView.inContacts()) {
                    showDialog(DIALOG_ID_INSERT_CONTACTS);
                    mThreadId = THREAD_ID_INSERT_CONTACTS;
                    new Thread(this).start();
                } else {
                    finish();
                }
                break;
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Inflates the layout, then builds the views before initData, which depends on them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Debug.i(TAG, TAG + "-->onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bizcard_edit);

        initViews();
        initData();
    }

    /**
     * Builds each managed dialog once per id. Listeners hold the long-lived views and fields, so
     * the same dialog reflects the current state when it is shown again.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        AlertDialog.Builder builder = null;
        switch (id) {
            case DIALOG_ID_ADD_FIELD:
                builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.bizcard_edit_choose_type);
                builder.setView(mAddFieldType);
                dialog = builder.create();
                break;
            case DIALOG_ID_CHANGE_FIELD:
                builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.bizcard_edit_choose_type);
                builder.setView(mChangeFieldType);
                dialog = builder.create();
                break;
            // Save runs the full onSave path; discard clears the flag so onCancel can leave
            // without asking again.
            case DIALOG_ID_CANCEL_CONFIRM:
                builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.g_remind);
                builder.setMessage(R.string.g_untreatedStrokesWarn);
                builder.setPositiveButton(R.string.g_save,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                    int which) {
                                onSave();
                            }
                        });
                builder.setNegativeButton(R.string.g_discard,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                    int which) {
                                setModifyStatus(false);
                                onCancel();
                            }
                        });
                dialog = builder.create();
                break;
            // Shown during the contacts insert; setCancelable(false) keeps the user from
            // dismissing it while run() is working.
            case DIALOG_ID_INSERT_CONTACTS:
                dialog = new ProgressDialog(this);
                ((ProgressDialog) dialog).setMessage(getString(R.string.g_saving));
                ((ProgressDialog) dialog).setCancelable(false);
                break;
            // Quota-exhausted dialog: download, buy, or start device registration for this device
            // id.
            case DIALOG_ID_LIMIT:
                builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.bcr_save_limit);
                builder.setPositiveButton(R.string.download_btn,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                    int which) {
                                Intent intent = new Intent(ABizcardEdit.this,
                                        ADownloadList.class);
                                startActivity(intent);
                                addAction(1074, null);
                            }

                        });
                builder.setNeutralButton(R.string.buy,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                Intent intent = new Intent(ABizcardEdit.this,
                                        ABuy.class);
                                startActivity(intent);
                                addAction(1075, null);
                            }
                        });
                builder.setNegativeButton(R.string.reg_btn,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                RegTip.setreg();
                                String deviceId = Register.getDeviceId();
                                RegTip.processSingleTip(ABizcardEdit.this,
                                        deviceId);
                            }
                        });
                dialog = builder.create();
                break;
            // Non-cancelable so the selection is closed only with OK, which stores it through
            // setBizGroup.
            case DIALOG_ID_SAVE_IN:
                builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                builder.setView(mSaveInSetView);
                builder.setPositiveButton(R.string.g_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                setBizGroup();
                            }
                        });
                dialog = builder.create();
                break;
            case DIALOG_ID_SHARE_MYCARD:
                builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                builder.setTitle(R.string.bcr_prompt);
                // The checkbox starts at shareMycardAttachment and writes back through
                // mLsnOnCheckedChange.
                builder.setMessageCheckBox(
                        R.string.bcr_recommend_mycard,
                        R.string.bcr_attach_mycard,
                        shareMycardAttachment,
                        mLsnOnCheckedChange);
                builder.setPositiveButton(
                        R.string.bcr_recommend,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // Uses the default my-card and falls back to the first of my
                                // cards; onSave offers this dialog only when the my-card count is
                                // positive.
                                Bizcard mycard = BizcardManager.get(
                                        ABizcardEdit.this).getMyCard();
                                if (mycard == null) {
                                    mycard = BizcardManager.get(
                                            ABizcardEdit.this)
                                            .getMyCards().get(0);
                                }
                                // Resumes the save flow, either starting the contacts export or
                                // finishing, before sending the recommendation.
                                onActivityResult(114,
                                        Activity.RESULT_OK, null);
                                mycard.initDisplayStr();
                                // Sends my card as vCard content to the edited card's email
                                // account, with a subject and the names, company and job title
                                // used in the message.
                                SrvXMLAPI.doUpload(ABizcardEdit.this,
                                        bizcard.getEmailAccount(), getString(R.string.bcr_mycard_subject),
                                        mycard.getVCardContent(),
                                        bizcard.getFirstValueName(),
                                        mycard.getFirstValueName(),
                                        mycard.getFirstValueCompany(),
                                        mycard.getFirstValueJobTitle());

                                addAction(1078, null);
                            }

                        });
                builder.setNegativeButton(
                        R.string.bcr_no_thanks,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // Declining goes straight to the same continuation as
                                // recommending, with no upload.
                                onActivityResult(114,
                                        Activity.RESULT_OK, null);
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

    /**
     * Cleans up off the UI thread so closing the screen is not blocked by disk work.
     */
    @Override
    protected void onDestroy() {
        Debug.i(TAG, TAG + "-->onDestroy()");
        // Deletes the stored field crops for this card and then every file in App.FIELD_DIR,
        // freeing the disk space the scan crops used.
        new Thread(new Runnable() {

            @Override
            public void run() {
                BizcardManager.get(ABizcardEdit.this).deleteFieldImageByBizId(
                        bizcard.id);

                // 释放磁盘空间
                File fieldDir = new File(App.FIELD_DIR);
                String[] names = fieldDir.list();
                // File.list returns null when the directory is missing or cannot be read; in that
                // case there is nothing to delete.
                if (names == null) {
                    return;
                }
                for (String filename : names) {
                    File file = new File(fieldDir, filename);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        }).start();

        super.onDestroy();
    }

    /**
     * Back goes through the same path as the cancel button, so it confirms unsaved edits and drops
     * unchanged new cards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onCancel();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        Debug.i(TAG, TAG + "-->onPause()");

        // Ends the timed event for action 1014 that onResume began, so the event spans exactly the
        // time the editor is in the foreground.
        MobileProbe.onEventEnd(
                this,
                ActionTypes.ActionNameMap
                        .get(1014));

        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        Debug.i(TAG, TAG + "-->onPostCreate()");
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onPostResume() {
        Debug.i(TAG, TAG + "-->onPostResume()");
        super.onPostResume();
    }

    @Override
    protected void onRestart() {
        Debug.i(TAG, TAG + "-->onRestart()");
        super.onRestart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Debug.i(TAG, TAG + "-->onRestoreInstanceState()");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        Debug.i(TAG, TAG + "-->onResume()");
        // Redraws the rows on return, for example after the image screen has changed the note.
        mFiledList.notifyDataSetChanged();

        MobileProbe.onEventBegin(
                this,
                ActionTypes.ActionNameMap
                        .get(1014));

        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Debug.i(TAG, TAG + "-->onSaveInstanceState()");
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

    /**
     * Work run on the background threads started in this class; the job is chosen by mThreadId,
     * which is reset at the start of each case.
     */
    @Override
    public void run() {
        switch (mThreadId) {
            case THREAD_ID_THUMB:
                // Builds the derived images from the card's scan when a path exists.
                mThreadId = THREAD_ID_NONE;
                if (bizcard != null && bizcard.imagePath != null) {
                    FileUtil.generateOtherImg(bizcard.imagePath);
                }
                break;
            case THREAD_ID_INSERT_CONTACTS:
                mThreadId = THREAD_ID_NONE;
                // The contacts insert runs only when the card has an image path, and the new
                // contact id is returned to the caller with RESULT_OK.
                if (bizcard != null && bizcard.imagePath != null) {
                    long contactId = bizcard.insertContacts(this,
                            mSaveInSetView.getAccount());
                    Intent intent = new Intent();
                    intent.putExtra("contactId", contactId);
                    setResult(Activity.RESULT_OK, intent);
                }

                // Called from the worker thread; the IllegalArgumentException is caught and logged
                // so that finish still runs if the dialog cannot be dismissed.
                try {
                    dismissDialog(DIALOG_ID_INSERT_CONTACTS);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                finish();
                break;
            default:
                break;
        }
    }

}
