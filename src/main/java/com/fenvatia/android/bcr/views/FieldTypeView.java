/*
 * Shows a white list of field types that can be picked, with each row having an icon and a label.
 * Labels come from the string array bcr_field_type_names in list order, and each position maps to
 * a type code through SELECT_TYPES. Tapping a row's icon or name reads the type code stored in
 * that widget's tag and passes it to the registered OnFieldTypeItemClickListener. For example,
 * tapping position 2 reports type 11.
 */
package com.fenvatia.android.bcr.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatia.android.bcr.vo.Field;
import com.telvanex.webview.R;

public class FieldTypeView extends ListView
{
	private String[] selectFieldItems;
	private LayoutInflater mLayoutInflater;

	public FieldTypeView(Context context)
	{
		super(context);
		// The cache color hint is 0 and the background is opaque white. The adapter is installed
		// last, after the inflater it needs has been set up.
		this.setCacheColorHint(0);
		this.setBackgroundColor(0XFFFFFFFF);
		mLayoutInflater = LayoutInflater.from(context);
		initAdapter();
	}
	public FieldTypeView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.setCacheColorHint(0);
		this.setBackgroundColor(0XFFFFFFFF);
		mLayoutInflater = LayoutInflater.from(context);
		initAdapter();
	}
	public FieldTypeView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.setCacheColorHint(0);
		this.setBackgroundColor(0XFFFFFFFF);
		mLayoutInflater = LayoutInflater.from(context);
		initAdapter();
	}

	/**
	 * Field types in the order of the labels in bcr_field_type_names (the display order of
	 * Field.getSortKeyByType).
	 */
	private static final int[] SELECT_TYPES = {1, 4, 11, 5, 6, 3, 7, 9};

	public static int getSelectType(int position)
	{
		// Throws ArrayIndexOutOfBoundsException when position is not between 0 and 7. The label
		// array must therefore have no more entries than SELECT_TYPES.
		return SELECT_TYPES[position];
	}

	public void initAdapter()
	{
		this.setAdapter(new ViewAdapter());
	}

	private OnFieldTypeItemClickListener mOnItemClickListener;
	public void setOnFieldTypeItemClickListener(OnFieldTypeItemClickListener listener)
	{
		mOnItemClickListener = listener;
	}
	public interface OnFieldTypeItemClickListener
	{
		public void onItemClick(View view, int type);
	}
	
	private class ViewAdapter extends BaseAdapter
	{
		public ViewAdapter()
		{
			// Fills the outer class's label array, which getCount and getItem then read.
			selectFieldItems = getResources().getStringArray(R.array.bcr_field_type_names);
		}

		@Override
		public int getCount()
		{
			return selectFieldItems.length;
		}

		@Override
		public String getItem(int position)
		{
			return selectFieldItems[position];
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent)
		{
			ViewHolder holder = null;
			int type;
			// A new row is inflated when there is no view to reuse or the view carries no tag.
			// Otherwise the holder stored in its tag is reused.
			if(view == null || view.getTag() == null)
			{
				holder = new ViewHolder();

				view = mLayoutInflater.inflate(R.layout.bcr_field_type_item, null);
				holder.icon = (ImageView) view.findViewById(com.fenvatia.scan.idcard.R.id.field_type_view_icon);
				holder.name = (TextView) view.findViewById(com.fenvatia.scan.idcard.R.id.field_type_view_name);
			}
			else
			{
				holder = (ViewHolder) view.getTag();
			}
			type = getSelectType(position);
            int imageRId = Field.getImageRId(type, false);
            // A value of -1 means the type has no icon. The image is cleared so that a reused row
            // does not keep another type's icon.
            if (imageRId != -1)
            {
            	holder.icon.setImageResource(imageRId);
            }
            else
            {
            	holder.icon.setImageBitmap(null);
            }
            holder.name.setText(getItem(position));

            // The type code is stored as the tag. The click handler reads it back with toString
            // and Integer.valueOf.
            holder.icon.setTag(type);
            holder.name.setTag(type);
            holder.icon.setOnClickListener(mLsnOnClick);
            holder.name.setOnClickListener(mLsnOnClick);

			return view;
		}

		private class ViewHolder
		{
			private ImageView icon;
			private TextView name;
		}

		private android.view.View.OnClickListener mLsnOnClick = new View.OnClickListener()
		{
			public void onClick(View view)
			{
				// Reports the FieldTypeView itself as the view, not the tapped child. A listener
				// must be registered before any tap.
				mOnItemClickListener.onItemClick(FieldTypeView.this, Integer.valueOf(view.getTag().toString()));
			}
		};
	}
}
