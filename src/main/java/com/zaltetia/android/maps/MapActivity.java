/*
 * Hosts a MapView in an Android Activity: onCreate records the screen size in pixels, and
 * setMapView then hands that size and the stored license path to the view. Once a view is
 * attached, state saving, state restoring and destruction are passed on to it. initLisence must
 * run before setMapView, because the path is copied into the view only at that moment.
 */
package com.zaltetia.android.maps;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;

public class MapActivity extends Activity {
	
	private int width;
	private int height;
	private MapView mapView;
	private String licensePaht;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.createMap();
	}

	/**
	 * 设置license路径
	 * @param licensePath license路径
	 */
	public void initLisence(String licensePath){
		this.licensePaht = licensePath;
	}
	
	/**
	 * 读取屏幕宽高
	 */
	private void createMap(){
		// If reading the metrics throws, the exception is dropped and width and height stay 0, and
		// setMapView passes those zeros on.
		try{
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			width = dm.widthPixels;
			height = dm.heightPixels;
		}catch(Exception e){
		}
	}
	
	void setMapView(MapView mapView) {
		this.mapView = mapView;
		this.mapView.setLicensePath(this.licensePaht);
		this.mapView.initMapView(this.width, this.height);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		if (mapView!=null) 
			mapView.onRestoreInstanceState(state);
		super.onRestoreInstanceState(state);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (mapView!=null) 
			mapView.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mapView!=null) 
			mapView.destroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
