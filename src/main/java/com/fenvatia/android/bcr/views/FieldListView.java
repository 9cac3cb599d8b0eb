/*
 * Shows a business card's fields as a vertical stack of editable rows, one per field, then a note
 * row, then an optional footer. setData supplies the card and setListener the shared callbacks;
 * both must come before notifyDataSetChanged, because rows get their listeners only when they are
 * built. Each field row tags its controls with the field's index, so one shared listener can tell
 * which field fired.
 */
package com.fenvatia.android.bcr.views;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvatia.android.bcr.vo.Bizcard;
import com.fenvatia.android.bcr.vo.Field;
import com.fenvatia.android.bcr.vo.FieldList;
import com.telvanex.webview.R;

public class FieldListView extends LinearLayout
{
	private View mFooterView;
	private FieldList fieldList;
	private Bizcard bizcard;

	private View.OnClickListener mLsnOnClick;
	private View.OnFocusChangeListener mLsnOnFocusChange;
	private TextWatcher mLsnTextChange;
	private Context mContext;

	public FieldListView(Context context)
	{
		super(context);
		this.mContext = context;
	}
	public FieldListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.mContext = context;
	}

	/**
	 * Field rows occupy child indexes 0 to size-1, matching their list positions. The note row
	 * goes right after them.
	 */
	private void fillListView()
	{
		if(fieldList != null)
		{
			int length = fieldList.size();
			for(int i = 0; i < length; i++)
			{
				BizcardEditItem item = getItemView(i);
				addView(item, i);
			}
			BizcardEditItem item = getNoteView();
			addView(item);
		}
	}
	private BizcardEditItem getItemView(int position)
	{
		Field field = fieldList.get(position);
		BizcardEditItem item = new BizcardEditItem(this.mContext);

		// Tagging with the position lets the shared click, focus and text listeners map an event
		// back to fieldList.get(position).
		item.mFieldType.setTag(position);
		item.mFieldValue.setTag(position);
		item.mFieldDelete.setTag(position);

		String fieldName = Field.getFieldName(field.type, false);
        item.mFieldType.setText(fieldName);
        item.mFieldValue.setText(field.value);
        item.mFieldValue.addTextChangedListener(mLsnTextChange);
        item.mFieldValue.setOnFocusChangeListener(mLsnOnFocusChange);
        item.mFieldType.setOnClickListener(mLsnOnClick);
        item.mFieldDelete.setOnClickListener(mLsnOnClick);
		
		return item;
	}
	private BizcardEditItem getNoteView()
	{
		BizcardEditItem item = new BizcardEditItem(this.mContext);

		// The note row uses type 99, reads bizcard.note instead of a list entry, and gets no tags
		// or click listeners.
		String fieldName = Field.getFieldName(99, false);
        item.mFieldType.setText(fieldName);
        item.mFieldValue.setId(R.id.bizcard_edit_note_field);
        item.mFieldValue.setText(bizcard.note);
        item.mFieldValue.addTextChangedListener(mLsnTextChange);
        item.mFieldValue.setOnFocusChangeListener(mLsnOnFocusChange);
		
		return item;
	}

	public void addFooterView(LinearLayout view, Object data, boolean isSelectable)
	{
		// The footer is kept so that a full rebuild can add it back after the field and note rows.
		mFooterView = view;
		this.addView(mFooterView);
	}
	public void notifyDataSetChanged()
	{
		this.removeAllViews();
		fillListView();
		if(mFooterView != null)
		{
			this.addView(mFooterView);
		}
	}
	public void notifyDataSetChanged(int position)
	{
		// Rebuilds a single field row in place. position must be a valid field index, because
		// child and field indexes line up.
		this.removeViewAt(position);
		BizcardEditItem item = getItemView(position);
		this.addView(item, position);
	}
	public boolean requestViewFocus()
	{
		// Focuses the first field row, or the view itself when there are no children.
		return this.getChildCount() > 0 ? this.getChildAt(0).requestFocus() : this.requestFocus();
	}

	public void setData(Bizcard bizcard)
	{
		// Only stores the data; nothing is redrawn until notifyDataSetChanged is called.
		this.fieldList = bizcard.fields;
		this.bizcard = bizcard;
	}
	public void setListener(OnClickListener click, TextWatcher text, OnFocusChangeListener focus)
	{
		mLsnOnClick = click;
		mLsnTextChange = text;
		mLsnOnFocusChange = focus;
	}
}
