/*
 * Draws a plain or rounded rectangle spanned by two geographic corners, projecting them to pixels
 * on every path request. The constructor that takes rx and ry sets flag, which makes getPath round
 * the corners with those radii; the other constructor leaves flag false and the default radii
 * unused. getRegionPath gives a square-cornered box with the map's bearing applied and is empty
 * while the rectangle is hidden. The Path and Point fields are reused between calls.
 */
package com.zaltetia.android.maps.graphics;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;

import com.zaltetia.android.maps.MapView;
import com.zaltetia.android.maps.unit.GeoPoint;

/**
 * 矩形对象
 * 使用带两个半径的构造方法时为圆角矩形
 */
public class Rectangle extends Graphic {
	private GeoPoint leftTop;
	private GeoPoint rightBottom;
	/**
	 * Corner radii are passed straight to addRoundRect, so they are in pixels, not meters, and do
	 * not scale with the zoom.
	 */
	private float rx = 10.0f;
	private float ry = 10.0f;
	private Path path;
	private	Path regionPath;
	private Point leftTopPixel;
	private Point rightBottomPixel;
	/**
	 * True only when built with corner radii; it selects addRoundRect over addRect in getPath.
	 */
	private boolean flag;
	private MapView mapView;
	
	public Rectangle(GeoPoint leftTop, GeoPoint rightBottom, float rx, float ry, MapView mapView) {
		super();
		this.leftTop = leftTop;
		this.rightBottom = rightBottom;
		this.rx = rx;
		this.ry = ry;
		flag = true;
		path = new Path();
		regionPath = new Path();
		leftTopPixel = new Point();
		rightBottomPixel = new Point();
		graphicType = 500005;
		this.mapView = mapView;
	}
	
	public Rectangle(GeoPoint leftTop, GeoPoint rightBottom, MapView mapView) {
		super();
		this.leftTop = leftTop;
		this.rightBottom = rightBottom;
		flag = false;
		path = new Path();
		regionPath = new Path();
		leftTopPixel = new Point();
		rightBottomPixel = new Point();
		graphicType = 500005;
		this.mapView = mapView;
	}
	
	//设置填充色
	public Rectangle fillColor(final int fillColor){
		paint.setColor(fillColor);
		paint.setStyle(Paint.Style.FILL);
		return this;
	}

	public GeoPoint getLeft_top() {
		return leftTop;
	}
	
	@Override
	public Path getPath() {
		path.reset();
		if(mapView != null){
			mapView.getProjection().toPixels(leftTop, leftTopPixel);
			mapView.getProjection().toPixels(rightBottom, rightBottomPixel);
			// Taking the min and max on each axis gives a valid box whatever the screen order of
			// the corners: projected corners (200, 50) and (100, 150) give left 100, top 50, right
			// 200, bottom 150.
			RectF rf = new RectF(Math.min(leftTopPixel.x, rightBottomPixel.x), Math.min(leftTopPixel.y, rightBottomPixel.y),
					Math.max(leftTopPixel.x, rightBottomPixel.x), Math.max(leftTopPixel.y, rightBottomPixel.y));
			if(flag)
				path.addRoundRect(rf, rx, ry, Path.Direction.CCW);
			else
				path.addRect(rf, Path.Direction.CCW);
			path.close();
		}
		return path;
	}

	@Override
	public Path getRegionPath() {
		regionPath.reset();
		if(this.visible){
			if(mapView != null){
				mapView.getProjection().toPixels(leftTop, leftTopPixel, mapView.getBearing());
				mapView.getProjection().toPixels(rightBottom, rightBottomPixel, mapView.getBearing());
				// Uses the raw projected corners and no rounding, even when flag is set.
				regionPath.addRect(leftTopPixel.x, leftTopPixel.y, rightBottomPixel.x, rightBottomPixel.y, Path.Direction.CCW);
			}
		}
		return regionPath;
	}

	public GeoPoint getRight_bottom() {
		return rightBottom;
	}

	public float getRx() {
		return rx;
	}

	public float getRy() {
		return ry;
	}
	
	public boolean isFlag() {
		return flag;
	}

	public Rectangle paint(Paint paint) {
		if (paint!=null) {
			this.paint = paint;
		}
		return this;
	}

	public Rectangle setGeoPoint(GeoPoint geoPoint) {
		this.geoPoint = geoPoint;
		return this;
	}

	public Rectangle setName(String name) {
		this.name = name;
		return this;
	}
	
	//设置边框颜色
	public Rectangle strokeColor(final int strokeColor){
		paint.setColor(strokeColor);
		paint.setStyle(Paint.Style.STROKE);
		return this;
	}

	//设置边框宽度
	public Rectangle strokeWidth(final float strokeWidth){
		if(mapView != null){
			// The pixel width is fixed at the zoom current when this runs; without a MapView only
			// the style becomes STROKE.
			float width=mapView.getProjection().metersToEquatorPixels(strokeWidth);
			paint.setStrokeWidth(width);
		}
		paint.setStyle(Paint.Style.STROKE);
		return this;
	}

	public Rectangle visible(boolean visible) {
		this.visible = visible;
		return this;
	}

	public Rectangle zIndex(float zIndex) {
		this.zOrder = zIndex;
		return this;
	}

}
