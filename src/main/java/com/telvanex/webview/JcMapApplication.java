/*
 * Sets up map storage for the app: onCreate creates the EzMap folder and its licence subfolder on
 * external storage and sets the marker icon path, and getters share these paths, an icon map and
 * two marker type lists. Paths are null until onCreate runs.
 */
package com.telvanex.webview;

import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.telvanex.webview.map.MarkerType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class JcMapApplication extends JcApplication {
	//ezMap路径
	private String ezMapPath;
	//Lic文件路径
	private String ezMapLicPath;
	//markerIcon路径
	private String markerIconPath;
	//图标Map
	private Map<String, Drawable> markerIconMap = new HashMap<String, Drawable>();
	//可输入的MarkerType
	private List<MarkerType> writeableTypeList = new ArrayList<MarkerType>();
	//可读取的MarkerType
	private List<MarkerType> readableTypeList = new ArrayList<MarkerType>();

	@Override
	public void onCreate() {
		super.onCreate();
		//地图路径
		ezMapPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/EzMap/";
		ezMapLicPath = ezMapPath + "lic/";
		File ezMapDir = new File(ezMapPath);
		if (!ezMapDir.exists()) 
		{
			ezMapDir.mkdir();
		}
		// The licence folder is made after its parent because mkdir creates only one level.
		File ezMapLicDir = new File(ezMapLicPath);
		if (!ezMapLicDir.exists()) 
		{
			ezMapLicDir.mkdir();
		}
		
		//图标路径
		markerIconPath = getRootPath() + "/markerIcon/";
	}

	public String getEzMapPath() {
		return ezMapPath;
	}

	public String getEzMapLicPath() {
		return ezMapLicPath;
	}

	/**
	 * Returns the live map, so callers fill the shared registry directly.
	 */
	public Map<String, Drawable> getMarkerIconMap() {
		return markerIconMap;
	}

	public List<MarkerType> getWriteableTypeList() {
		return writeableTypeList;
	}

	public List<MarkerType> getReadableTypeList() {
		return readableTypeList;
	}

	public String getMarkerIconPath() {
		return markerIconPath;
	}

	/**
	 * Swaps the reference; lists fetched earlier stay unchanged.
	 */
	public void setReadableTypeList(List<MarkerType> readableTypeList) {
		this.readableTypeList = readableTypeList;
	}

	public void setWriteableTypeList(List<MarkerType> writeableTypeList) {
		this.writeableTypeList = writeableTypeList;
	}
	
	
	
}
