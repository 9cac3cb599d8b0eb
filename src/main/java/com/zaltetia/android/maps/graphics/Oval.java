/*
 * Draws an ellipse inscribed in the box spanned by two geographic corners, projecting them to
 * pixels on every path request. getPath projects without bearing for drawing; getRegionPath uses
 * the map's bearing and returns an empty path while the oval is hidden. The Path and Point fields
 * are reused, so the next call overwrites a path that was returned earlier.
 */
package com.zaltetia.android.maps.graphics;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;

import com.zaltetia.android.maps.MapView;
import com.zaltetia.android.maps.unit.GeoPoint;

/**
 * 椭圆对象
 * 包含左上角坐标和右下角坐标
 */
public class Oval extends Graphic {
	private GeoPoint leftTop;
	private GeoPoint rightBottom;
	private Path path;
	private	Path regionPath;
	private Point leftTopPixel;
	private Point rightBottomPixel;
	private MapView mapView;
	
	public Oval(GeoPoint leftTop, GeoPoint rightBottom, MapView mapView) {
		super();
		this.leftTop = leftTop;
		this.rightBottom = rightBottom;
		path = new Path();
		regionPath = new Path();
		leftTopPixel = new Point();
		rightBottomPixel = new Point();
		graphicType = 400004;
		this.mapView = mapView;
	}
	
	//设置填充颜色
	public Oval fillColor(final int fillColor){
		paint.setColor(fillColor);
		paint.setStyle(Paint.Style.FILL);
		return this;
	}
	
	@Override
	public Path getPath() {
		path.reset();
		if(this.mapView != null){
			mapView.getProjection().toPixels(leftTop, leftTopPixel);
			mapView.getProjection().toPixels(rightBottom, rightBottomPixel);
			// The rectangle is built straight from the two projected corners in the order given,
			// with no sorting.
			RectF rf = new RectF(leftTopPixel.x, leftTopPixel.y, rightBottomPixel.x, rightBottomPixel.y);
		    path.addOval(rf, Path.Direction.CCW);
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
				RectF rf = new RectF(leftTopPixel.x, leftTopPixel.y, rightBottomPixel.x, rightBottomPixel.y);
				regionPath.addOval(rf, Path.Direction.CCW);
			}
		}
		return regionPath;
	}

	public GeoPoint get_Left_top() {
		return leftTop;
	}

	public GeoPoint get_Right_bottom() {
		return rightBottom;
	}

	/**
	 * A null Paint is ignored; otherwise the given object itself is kept, so later fillColor or
	 * strokeColor calls change the caller's Paint as well.
	 */
	public Oval paint(Paint paint) {
		if (paint!=null) {
			this.paint = paint;
		}
		return this;
	}

	public Oval setGeoPoint(GeoPoint geoPoint) {
		this.geoPoint = geoPoint;
		return this;
	}

	public Oval setName(String name) {
		this.name = name;
		return this;
	}

	//设置边框颜色
	public Oval strokeColor(final int strokeColor){
		// Shares the Paint with fillColor, so whichever of the two runs last decides both color
		// and style.
		paint.setColor(strokeColor);
		paint.setStyle(Paint.Style.STROKE);
		return this;
	}

	//设置边框宽度
	public Oval strokeWidth(final float strokeWidth){
		if(this.mapView != null){
			// Meters are turned into pixels once, at the current zoom; without a MapView only the
			// style changes.
			float width=mapView.getProjection().metersToEquatorPixels(strokeWidth);
			paint.setStrokeWidth(width);
		}
		paint.setStyle(Paint.Style.STROKE);
		return this;
	}

	public Oval visible(boolean visible) {
		this.visible = visible;
		return this;
	}

	public Oval zIndex(float zIndex) {
		this.zOrder = zIndex;
		return this;
	}

}
