/*
 * Backs a grid of images held in an ImageList; each cell shows a thumbnail and a check box tied to
 * that Image's checked flag. getView turns each name into a file path and then a thumbnail path
 * through App, and decodes the thumbnail only if that file exists. The other methods pass
 * selection and removal work straight to the ImageList, which is also exposed as a public field.
 */
package com.fenvatia.android.bcr.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;

import com.fenvatia.android.bcr.base.App;
import com.fenvatia.android.bcr.base.Debug;
import com.fenvatia.android.bcr.other.FileUtil;
import com.fenvatia.android.bcr.vo.Image;
import com.fenvatia.android.bcr.vo.ImageList;
import com.telvanex.webview.R;

import java.util.ArrayList;

public class GalleryAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	public ImageList imagelist;


	public GalleryAdapter(Context context, ImageList imagelist)
	{
		this.imagelist = imagelist;
		mInflater = LayoutInflater.from(context);


	}

	@Override
	public int getCount()
	{
		return imagelist.size();
	}

	@Override
	public String getItem(int position)
	{
		// Returns the image name, not the Image object.
		return imagelist.get(position).imageName;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Debug.println("imagelist.size()" + imagelist.size() + "position"
				+ position);
		
		ViewHolder holder = null;
		String imageName = imagelist.get(position).imageName;
		boolean ischeck = imagelist.get(position).isChecked();
		Debug.println("resolveInfo======  "+imageName);
		
		if (null == convertView)
		{
			convertView = mInflater.inflate(R.layout.gridview_item, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(com.fenvatia.scan.idcard.R.id.grid_item_iv);
			holder.cb = (CheckBox) convertView.findViewById(com.fenvatia.scan.idcard.R.id.grid_item_cb);
			holder.cb.setFocusable(false);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// A name with no path leaves the thumbnail path null, which takes the else branch and
		// clears the cell.
		String imagePath = App.getImagePath(imageName);
		String thumbnailImagePath = null;
		if(imagePath!=null){
			thumbnailImagePath = App.getIconPathByPath(imagePath);
		}
		
		if (thumbnailImagePath != null && FileUtil.exist(thumbnailImagePath))
		{

			imgdraw = new BitmapDrawable(
					BitmapFactory.decodeFile(thumbnailImagePath));
			holder.img.setBackgroundDrawable(imgdraw);
		}
		else
		{
			// Both the image and the background are cleared, so a recycled cell doesn't keep
			// another image's thumbnail.
			holder.img.setImageBitmap(null);
			holder.img.setBackgroundDrawable(null);
		}

		
		// The tag is set before setChecked, so a listener left from the cell's last use writes the
		// new item's own state back to the new position and changes nothing.
		holder.cb.setTag(position);
		holder.cb.setChecked(ischeck);
		holder.cb.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// The position is read from the tag so it follows whatever row the cell currently
				// shows.
				int pos = Integer.valueOf(buttonView.getTag().toString());
				imagelist.get(pos).setChecked(isChecked);
				Debug.println("setOnCheckedChangeListener --> pos = " + pos);
			}
		});

		return convertView;
	}

	public void removeCheckedImages()
	{
		imagelist.removeCheckedImages();
	}
	
	public void clearNotExistImages()
	{
		imagelist.clearNotExistImages();
	}
	
	public ArrayList<String> getCheckedImagesName()
	{
		return imagelist.getCheckedImagesName();
	}
	
	public int getCheckedImagesCount()
	{
		return imagelist.getCheckedImagesCount();
	}

	class ViewHolder
	{
		ImageView img;
		CheckBox cb;
	}
	public void addImageName(String imageName)
	{
		// New images go to the front of the list and start checked.
		imagelist.add(0,new Image(imageName, true));
	}
	
	public void clearChecked()
	{
		imagelist.clearChecked();
	}
	/**
	 * Holds the most recently decoded thumbnail; it is replaced for each cell that has one.
	 */
	private Drawable imgdraw;

}
