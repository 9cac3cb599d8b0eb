package com.zaltetia.android.maps.views;

import android.view.View;

import com.zaltetia.android.maps.MapView;

/**
 * Zooms the map out one level, then enables each of the controller's buttons only while the map
 * can still zoom that way (zoom-out is child 0, zoom-in child 1).
 */
public class ZoomOutClickListener implements View.OnClickListener {
	private final ZoomController controller;
	private final MapView mapView;

	public ZoomOutClickListener(ZoomController controller, MapView mapView) {
		this.controller = controller;
		this.mapView = mapView;
	}

	@Override
	public void onClick(View v) {
		mapView.zoomOut();
		controller.getChildAt(0).setEnabled(mapView.canZoomOut());
		controller.getChildAt(1).setEnabled(mapView.canZoomIn());
	}
}
