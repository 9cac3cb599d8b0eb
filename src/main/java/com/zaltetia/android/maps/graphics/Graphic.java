/*
 * Base state shared by every map shape: visibility, z-order, a type code, a Paint, a name and an
 * anchor point, with subclasses supplying the screen paths for drawing and for the selection
 * region.
 */
package com.zaltetia.android.maps.graphics;

import android.graphics.Paint;
import android.graphics.Path;

import com.zaltetia.android.maps.unit.GeoPoint;

public abstract class Graphic {
	/**
	 * 是否可见
	 */
	protected boolean visible = true;

	/**
	 * 图形叠加层次
	 */
	protected float zOrder = 0;

	/**
	 * 图形类型
	 */
	protected int graphicType = 0;

	/**
	 * 画笔对象
	 */
	protected Paint paint = new Paint();

	/**
	 * 图形名称
	 */
	protected String name = "无名称";

	/**
	 * 图形所在坐标
	 */
	protected GeoPoint geoPoint = new GeoPoint(116.3972282409668, 39.90960456049752);

	public GeoPoint getGeoPoint() {
		return this.geoPoint;
	}

	public int getGraphicType() {
		return graphicType;
	}

	public String getName() {
		return name;
	}

	/**
	 * 获取画笔对象，并开启抗锯齿
	 */
	public Paint getPaint(){
		// Anti-aliasing is switched on at every read, so it holds even after a subclass has
		// swapped in a caller's Paint.
		paint.setAntiAlias(true);
		return this.paint;
	}

	public abstract Path getPath();

	public abstract Path getRegionPath();

	public float getzIndex() {
		return this.zOrder;
	}

	public boolean isVisible() {
		return this.visible;
	}
}
