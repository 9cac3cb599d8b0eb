/*
 * Lets the user pick a group from the stored list and create new groups, then either saves
 * business-card-to-group links or returns the chosen group ids. onCreate must call initViews
 * before initData, because initData attaches the adapter to the ListView that initViews looks up.
 * groupList is shared state: the adapter draws it, the checkbox listener rewrites its isChecked
 * flags, and the add-group dialog appends to it. isModified records that a group was created.
 * While it is set, cancel and back still finish with RESULT_OK, so the caller can tell the group
 * table changed.
 */
package com.fenvatia.android.bcr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatia.android.bcr.base.BaseActivity;
import com.fenvatia.android.bcr.base.Debug;
import com.fenvatia.android.bcr.other.BizcardManager;
import com.fenvatia.android.bcr.vo.BizGroup;
import com.fenvatia.android.bcr.vo.Group;
import com.fenvatia.scan.idcard.R;

import java.util.ArrayList;

/**
 * 分组管理
 * 
 */
public class AGroup extends BaseActivity {
    /**
     * Id passed to showDialog; onCreateDialog and onPrepareDialog both switch on it to build and
     * reset the new-group dialog.
     */
    private static final int DIALOG_ID_GROUP_ADD = 1;

    private Button mOK;
    private Button mAdd;
    private Button mCancel;
    private ListView mGroupList;
    /**
     * Replaced wholesale in initData by the manager's list. From then on the adapter, the checkbox
     * listener and the OK handler all read this same list.
     */
    private ArrayList<Group> groupList = new ArrayList<Group>();
    private GroupAdapter mGroupAdapter;

    private EditText mDialogGroupAdd;
    /**
     * Card ids from the launching Intent; null or empty switches the OK button from saving links
     * to returning group ids.
     */
    private ArrayList<String> bizIds;

    /** 已操作数据布尔值 */
    private boolean isModified = false;

    private View.OnClickListener mLsnOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.group_ok: {
                    Debug.println(";;; mLsnOnClick ;;;");
                    // Save mode runs only when card ids were passed in. Otherwise the else branch
                    // hands the selection back to the caller without touching storage.
                    if (bizIds != null && bizIds.size() > 0) {
                        // Builds one link for every pair of checked group and card id. For
                        // example, 2 checked groups and 3 card ids give 6 BizGroup rows.
                        // Long.valueOf throws NumberFormatException on an id that is not numeric.
                        ArrayList<BizGroup> bizGroups = new ArrayList<BizGroup>();
                        BizGroup bizGroup;
                        for (Group g : groupList) {
                            if (g.isChecked) {
                                for (String id : bizIds) {
                                    bizGroup = new BizGroup();
                                    bizGroup.bizId = Long.valueOf(id);
                                    bizGroup.groupId = g.id;
                                    bizGroups.add(bizGroup);
                                }
                            }
                        }
                        // break leaves the switch without finishing, so the user stays on the
                        // screen to change the choice.
                        if (bizGroups.size() < 1) {
                            Toast.makeText(AGroup.this,
                                    R.string.bcr_choose_group, Toast.LENGTH_SHORT).show();
                            break;
                        }
                        // bizIds is passed along with the links; on a false return the screen
                        // stays open after the toast.
                        if (!BizcardManager.get(AGroup.this).addBizGroups(bizGroups, bizIds)) {
                            Toast.makeText(AGroup.this,
                                    R.string.bcr_group_save_failed, Toast.LENGTH_SHORT).show();
                            break;
                        }

                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // Select mode: the ids go back as strings in the "groupIds" extra, and
                        // nothing is written here.
                        ArrayList<String> groupIds = new ArrayList<String>();
                        for (Group g : groupList) {
                            if (g.isChecked) {
                                groupIds.add(g.id + "");
                            }
                        }

                        Intent intent = new Intent();
                        intent.putStringArrayListExtra("groupIds", groupIds);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    break;
                }
                case R.id.group_add:
                    showDialog(DIALOG_ID_GROUP_ADD);
                    break;

                case R.id.group_cancel: {
                    // A group added through the dialog is already stored by addGroup, so cancel
                    // still reports RESULT_OK (with no data) in that case.
                    if (isModified) {
                        setResult(RESULT_OK);
                    }
                    finish();
                    break;
                }
            }
        }
    };

    private void initData(){
        // May be null when the caller supplies no "bizIds" extra; the OK handler checks for that.
        bizIds = getIntent().getStringArrayListExtra("bizIds");

        groupList = BizcardManager.get(this).getGroups();
        // Preselects the first group, which requires getGroups to return at least one group; an
        // empty list throws IndexOutOfBoundsException here.
        groupList.get(0).isChecked = true;

        mGroupAdapter = new GroupAdapter(this);
        mGroupList.setAdapter(mGroupAdapter);
    }

    private void initViews() {
        mOK = (Button) findViewById(R.id.group_ok);
        mAdd = (Button) findViewById(R.id.group_add);
        mCancel = (Button) findViewById(R.id.group_cancel);
        mGroupList = (ListView) findViewById(R.id.group_list);

        // One EditText built in code and reused by the dialog each time it is shown;
        // onPrepareDialog clears it before every showing.
        mDialogGroupAdd = new EditText(AGroup.this);
        mDialogGroupAdd.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        mDialogGroupAdd.setSingleLine(true);
        // Caps the name length through LengthFilter, at 6 characters for non-ASCII text and 15
        // otherwise.
        mDialogGroupAdd.setFilters(new InputFilter[] {
            new LengthFilter()
        });
        mDialogGroupAdd.setTextColor(getResources().getColor(R.color.white));

        mOK.setOnClickListener(mLsnOnClick);
        mAdd.setOnClickListener(mLsnOnClick);
        mCancel.setOnClickListener(mLsnOnClick);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bcr_group);

        initViews();
        initData();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog ret = null;
        switch (id) {
            case DIALOG_ID_GROUP_ADD:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.bcr_new_group);
                builder.setView(mDialogGroupAdd);

                builder.setPositiveButton(R.string.g_ok,
                        new DialogInterface.OnClickListener() {
                            // 确定
                            public void onClick(DialogInterface dialog, int which) {
                                // Surrounding spaces are trimmed, so a name of only spaces counts
                                // as empty and gets the empty-name toast.
                                String groupName = mDialogGroupAdd.getText().toString().trim();
                                if (groupName != null && !"".equals(groupName)) {
                                    // Names containing a single quote are rejected before any
                                    // storage call. The return still lets the dialog close, as
                                    // AlertDialog buttons dismiss it.
                                    if (groupName.contains("'")) {
                                        Toast.makeText(AGroup.this,
                                                R.string.bcr_group_no_quote,
                                                Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    if (BizcardManager.get(AGroup.this).groupExists(groupName)) {
                                        Toast.makeText(AGroup.this,
                                                R.string.bcr_group_exists,
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        Group group = new Group();
                                        group.name = groupName;
                                        group.isValid = 1;
                                        // The id returned by addGroup is kept on the new Group.
                                        // That way the OK handler can link or return it without
                                        // reloading the list.
                                        group.id = BizcardManager.get(AGroup.this).addGroup(group);
                                        groupList.add(group);
                                        // The new group is appended unchecked unless Group
                                        // defaults isChecked otherwise. The adapter is then told
                                        // to redraw the extra row.
                                        mGroupAdapter.notifyDataSetChanged();
                                        isModified = true;
                                    }
                                } else {
                                    Toast.makeText(AGroup.this,
                                            R.string.bcr_group_name_empty,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                builder.setNegativeButton(R.string.g_cancel,
                        new DialogInterface.OnClickListener() {
                            // 取消
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                ret = builder.create();
                break;

            default:
                ret = super.onCreateDialog(id);
                break;
        }
        return ret;
    }

    /**
     * 捕获返回按键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        switch (keyCode) {
            // With changes pending, back finishes with RESULT_OK and returns true to consume the
            // key. Without changes, the default handling runs.
            case KeyEvent.KEYCODE_BACK:// 返回
                if (isModified) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ret = super.onKeyDown(keyCode, event);
                }
                break;

            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case DIALOG_ID_GROUP_ADD:
                // showDialog reuses the dialog created once by onCreateDialog, so the text from
                // the previous use is cleared here.
                mDialogGroupAdd.setText("");
                mDialogGroupAdd.setFocusable(true);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mDialogGroupAdd, InputMethodManager.SHOW_FORCED);
                // Opens the soft keyboard for the name field as the dialog appears.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                break;

            default:
                break;
        }
        super.onPrepareDialog(id, dialog);
    }

    private class GroupAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;

        public GroupAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Row count follows groupList directly, so any append must be followed by
            // notifyDataSetChanged.
            return groupList.size();
        }

        @Override
        public Group getItem(int position) {
            return groupList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; rows are addressed by position through the view tags
            // instead.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Debug.println(";;; getView ;;;");
            final Group group = getItem(position);
            // Inflates a fresh row on every call and ignores convertView. Because of that, no
            // listener from an earlier row is attached when setChecked runs below.
            convertView = mLayoutInflater.inflate(R.layout.group_list_item, null);
            TextView groupName = (TextView) convertView.findViewById(R.id.group_list_name);
            CheckBox groupCheck = (CheckBox) convertView.findViewById(R.id.group_list_check);

            groupName.setText(group.name);
            groupName.setTag(position);
            groupName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            groupCheck.setTag(position);
            // The state is set before the listener is attached, so drawing a row does not fire
            // onCheckedChanged.
            groupCheck.setChecked(group.isChecked);
            groupCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The position comes back from the tag set above and is parsed from its string
                    // form.
                    int pos = Integer.valueOf(buttonView.getTag().toString());
                    for (int i = 0; i < groupList.size(); i++) {
                        // Checking a box clears every other group, giving single selection.
                        // Unchecking changes nothing in groupList, so the redraw below shows the
                        // box checked again and the selection only moves.
                        if (isChecked) {
                            if (i == pos) {
                                groupList.get(i).isChecked = true;
                            } else {
                                groupList.get(i).isChecked = false;
                            }
                        }
                    }
                    GroupAdapter.this.notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }

    /**
     * Limits input by length. Text whose bytes (default charset) outnumber its characters gets 6
     * characters; text that is all single-byte gets 15. mMax is recomputed on every call.
     */
    public static class LengthFilter implements InputFilter {
        private int mMax;

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Whole source plus whole dest is tested, so one multi-byte character anywhere
            // switches the limit for the full edit.
            String tmp = source.toString() + dest.toString();
            Debug.e("tmp = " + tmp);
            if (tmp.getBytes().length > tmp.length()) {
                mMax = 6;
            } else
                mMax = 15;
            // keep is the room left once the replaced range dend-dstart is removed. For example,
            // an ASCII dest "abc" with a 16-character paste at the end gives mMax 15 and keep 15-3
            // = 12.
            int keep = mMax - (dest.length() - (dend - dstart));
            if (keep <= 0) {
                Debug.e("return \"\"");
                // No room remains, so the inserted text is dropped.
                return "";
            } else if (keep >= end - start) {
                Debug.e("return null");
                // null tells the framework to accept the source unchanged.
                return null;
            } else {
                Debug.e("source.subSequence(start, start + keep)");
                // Keeps only what fits; in the "abc" example, the first 12 pasted characters.
                return source.subSequence(start, start + keep);
            }
        }
    }
}
