/*
 * Turns map animation requests into Message objects and posts them to a handler shared with the
 * map. The what code tells the receiving handler which kind of animation to run, and obj carries
 * its parameters.
 */
package com.zaltetia.android.maps.views.controllers;

import android.os.Handler;
import android.os.Message;

import com.zaltetia.android.maps.MapView;
import com.zaltetia.android.maps.map.animation.AnimationTarget;
import com.zaltetia.android.maps.unit.GeoPoint;

public class MapViewController {
	
	final MapView mapView;
	final Handler animationHandler;
	
	public MapViewController(MapView mapView,Handler handler) {
		this.mapView = mapView;
		this.animationHandler = handler;
	}

	public void animateTo(double originX, double originY, double endX, double endY) {
		AnimationTarget target = new AnimationTarget(originX, originY, endX, endY);
		Message message = new Message();
		// zoom-to-span animation request
		message.what = 2002;
		message.obj = target;
		// sendMessage only queues the message, so the animation runs later on the handler's
		// thread, after this method has returned.
		animationHandler.sendMessage(message);
	}
	
	public void animateTo(final GeoPoint point) {
		Message message = new Message();
		// animate-to-point request
		message.what = 2000;
		message.obj = point;
		animationHandler.sendMessage(message);
	}
	
	
}
