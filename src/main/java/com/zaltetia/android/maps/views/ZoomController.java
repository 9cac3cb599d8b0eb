/*
 * Builds a horizontal strip of two image buttons, zoom-out on the left and zoom-in on the right.
 * Each button gets a click listener bound to this strip and the given map view. Each button's
 * background switches between three images (normal, pressed and disabled) through setPressedBg, so
 * disabling a button changes its look without further code.
 */
package com.zaltetia.android.maps.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.zaltetia.android.maps.MapView;
import com.zaltetia.android.maps.unit.Ut;

public class ZoomController extends LinearLayout {

	private ImageButton zoomIn;
	private ImageButton zoomOut;

	public ZoomController(Context context, MapView mapView) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		Drawable zoomUpN = Ut.getDrawable("/assets/btn_zoom_up_normal.png");
		Drawable zoomUpD = Ut.getDrawable("/assets/btn_zoom_up_disabled.png");
		Drawable zoomUpP = Ut.getDrawable("/assets/btn_zoom_up_pressed.png");
		Drawable zoomDownN = Ut.getDrawable("/assets/btn_zoom_down_normal.png");
		Drawable zoomDownD = Ut.getDrawable("/assets/btn_zoom_down_disabled.png");
		Drawable zoomDownP = Ut.getDrawable("/assets/btn_zoom_down_pressed.png");
		zoomIn = new ImageButton(context);
		zoomOut = new ImageButton(context);
		zoomIn.setOnClickListener(new ZoomInClickListener(this, mapView));
		zoomOut.setOnClickListener(new ZoomOutClickListener(this, mapView));
		setPressedBg(zoomIn, zoomUpN, zoomUpD, zoomUpP);
		setPressedBg(zoomOut, zoomDownN, zoomDownD, zoomDownP);
		// Children of a horizontal LinearLayout appear in the order they are added, so zoom-out
		// sits left of zoom-in.
		addView(zoomOut, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT));
		addView(zoomIn, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT));
	};

	/**
	 * StateListDrawable uses the first state set that matches the view's current state, so
	 * pressed+enabled must be added before enabled alone or the pressed image would never show. A
	 * negated attribute matches when that state is absent, so the last entry covers a disabled
	 * button.
	 */
	public void setPressedBg (View v, Drawable drawable, Drawable drawable_d, Drawable drawable_p) {
		StateListDrawable bg = new StateListDrawable();
		int[] pressedAndEnabled = new int[2];
		pressedAndEnabled[0] = android.R.attr.state_pressed;
		pressedAndEnabled[1] = android.R.attr.state_enabled;
		int[] enabled = new int[1];
		enabled[0] = android.R.attr.state_enabled;
		bg.addState(pressedAndEnabled, drawable_p);
		bg.addState(enabled, drawable);
		bg.addState(new int[] { -android.R.attr.state_enabled }, drawable_d);
		v.setBackgroundDrawable(bg);
	}
}
