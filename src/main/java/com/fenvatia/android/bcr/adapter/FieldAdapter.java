/*
 * Binds a list of card fields to rows that show each value as text, with one row at a time
 * switched to an editable box and an OK button. A long press on a row's text marks that row for
 * editing by storing its position and redrawing; OK calls setEditPosition(-1). When an edit box
 * loses focus, its text is written into the Field and saved through BizcardManager. A tap on the
 * text calls the dismiss listener with the adapter's type, starts a dial, SMS, mail, browser or
 * map activity for the value, and then stamps the card's update date.
 */
package com.fenvatia.android.bcr.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatia.android.bcr.base.Debug;
import com.fenvatia.android.bcr.other.BizcardManager;
import com.fenvatia.android.bcr.vo.Field;
import com.fenvatia.android.bcr.vo.FieldList;
import com.fenvatia.scan.idcard.R;

public class FieldAdapter extends BaseAdapter {

	/**
	 * Values for the type passed to the constructor; the type decides which activity a tap on any
	 * row starts.
	 */
	public static final int TYPE_TEL = 1;
	public static final int TYPE_SMS = 2;
	public static final int TYPE_EMAIL = 3;
	public static final int TYPE_WEB = 4;
	public static final int TYPE_ADDRESS = 5;
	
	private int type;
	private FieldList data;
	private LayoutInflater mLayoutInflater;
	private DialogDismissListener mDialogDismissListener;
	private Context mContext;
	/**
	 * Position of the row shown in edit mode; -1 means no row is being edited.
	 */
	private int editPosition = -1;
	
	public FieldAdapter(Context c, FieldList data, int type) {
		mLayoutInflater = LayoutInflater.from(c);
		mContext = c;
		this.data = data;
		this.type = type;
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Field getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids can't tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		Field f = getItem(position);
		
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.field_item, null);
			holder = new ViewHolder();
			holder.mView = (TextView) convertView.findViewById(R.id.field_adapter_view);
			holder.mEdit = (EditText) convertView.findViewById(R.id.field_adapter_edit);
			holder.mOK = (Button) convertView.findViewById(R.id.field_adapter_ok);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A recycled row may have been in edit mode for another position, so both branches set the
		// visibility of all three views.
		if (editPosition == position) {
			holder.mView.setVisibility(View.GONE);
			holder.mEdit.setVisibility(View.VISIBLE);
			holder.mOK.setVisibility(View.VISIBLE);
		} else {
			holder.mView.setVisibility(View.VISIBLE);
			holder.mEdit.setVisibility(View.GONE);
			holder.mOK.setVisibility(View.GONE);
		}
		
		// The position is stored as the tag on the text and edit views; the shared listeners read
		// it back to find the Field.
		holder.mView.setTag(position);
		holder.mView.setText(f.value);
		holder.mEdit.setTag(position);
		holder.mEdit.setText(f.value);
		// The OK button is kept from taking focus in any mode.
		holder.mOK.setFocusable(false);
		holder.mOK.setFocusableInTouchMode(false);
		
		// One listener instance of each kind serves all rows; only the tags tell them which row
		// fired.
		holder.mView.setOnClickListener(mLsnOnClick);
		holder.mView.setOnLongClickListener(mLsnLongClick);
		holder.mEdit.setOnFocusChangeListener(mLsnOnFocusChange);
		holder.mOK.setOnClickListener(mLsnOnClick);
		
		return convertView;
	}

	public void setData(FieldList data) {
		this.data = data;
	}
	
	public void setDialogDismissListener(DialogDismissListener l) {
		mDialogDismissListener = l;
	}
	
	public interface DialogDismissListener {
		void doDismiss(int type);
	}
	
	public void setEditPosition(int editPosition) {
		if (this.editPosition != editPosition) {
			this.editPosition = -1;
			this.notifyDataSetChanged();
		}
	}
	
	private class ViewHolder {
		private TextView mView;
		private EditText mEdit;
		private Button mOK;
	}
	
	private OnLongClickListener mLsnLongClick = new OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			Debug.e("FieldAdapter --> mLsnLongClick");
			// The tag set in getView gives the row position, and the redraw then shows that row in
			// edit mode.
			editPosition = (Integer) v.getTag();
			notifyDataSetChanged();
			return true;
		}
	};
	
	private OnClickListener mLsnOnClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.field_adapter_view:
				Debug.e("FieldAdapter --> mLsnOnClick");
				int pos = (Integer) v.getTag();
				Field f = data.get(pos);
				
				try {
					// The adapter's type, not the field, picks the action. Each branch calls the
					// dismiss listener before starting its activity and shows a toast if no app
					// handles the intent.
					switch (type) {
						case TYPE_TEL:
							mDialogDismissListener.doDismiss(TYPE_TEL);
							try {
								Intent call_intent = new Intent(Intent.ACTION_CALL);
								call_intent.setData(Uri.parse("tel:" + f.value));
								mContext.startActivity(call_intent);
							} catch (ActivityNotFoundException e) {
								Toast.makeText(mContext, R.string.intent_not_found_phone, Toast.LENGTH_SHORT).show();
							}
							break;
							
						case TYPE_SMS:
							mDialogDismissListener.doDismiss(TYPE_SMS);
							try {
								Intent sms_intent = new Intent(Intent.ACTION_SENDTO);
								sms_intent.setData(Uri.parse("smsto:" + f.value));
								mContext.startActivity(sms_intent);
							} catch (ActivityNotFoundException e) {
								Toast.makeText(mContext, R.string.intent_not_found_sms, Toast.LENGTH_SHORT).show();
							}
							break;
							
						case TYPE_EMAIL:
							mDialogDismissListener.doDismiss(TYPE_EMAIL);
							try {
								//发送邮件
								Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
								emailIntent.setData(Uri.parse("mailto:" + f.value));
								mContext.startActivity(emailIntent);
							} catch (ActivityNotFoundException e) {
								Toast.makeText(mContext, R.string.intent_not_found_email, Toast.LENGTH_SHORT).show();
							}
							break;
							
						case TYPE_WEB:
							mDialogDismissListener.doDismiss(TYPE_WEB);
							try {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								String url = f.value;
								if (!url.startsWith("http://") && !url.startsWith("https://")) {
									url = "http://" + url;
									intent.setData(Uri.parse(url));
								} else {
									intent.setData(Uri.parse(url));
								}
								mContext.startActivity(intent);
							} catch (ActivityNotFoundException e) {
								Toast.makeText(mContext, R.string.intent_not_found_web, Toast.LENGTH_SHORT).show();
							}
							break;
							
						case TYPE_ADDRESS:
							mDialogDismissListener.doDismiss(TYPE_ADDRESS);
							try {
								// The address becomes an encoded geo query, so a space in "1 Main
								// St" turns into %20; 0,0 gives no fixed map point.
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(f.value)));
								mContext.startActivity(intent);
							} catch (ActivityNotFoundException e) {
								Toast.makeText(mContext, R.string.intent_not_found_map, Toast.LENGTH_SHORT).show();
							}
							break;
					}
				} catch (ActivityNotFoundException e) {
					Debug.e("", e);
				} finally {
					// This runs whether or not an activity started, so each tap on a row stamps
					// its card's update date.
					BizcardManager.get(mContext).updateBizcardUpdateDate(f.bizId);
				}
				break;
				
			case R.id.field_adapter_ok:
				setEditPosition(-1);
				break;
			}
		}
	};
	
	private OnFocusChangeListener mLsnOnFocusChange = new OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Saving happens only on loss of focus: the typed text replaces the Field's value in
			// the list, and that same object is passed to updateField.
			if (!hasFocus) {
				int pos = (Integer) v.getTag();
				String val = ((EditText)v).getText().toString();
				data.get(pos).value = val;
				BizcardManager.get(mContext).updateField(data.get(pos));
			}
		}
	};
}
