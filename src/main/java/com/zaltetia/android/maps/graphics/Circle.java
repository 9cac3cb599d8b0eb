/*
 * Draws a circle whose center is a geographic point and whose radius is in meters, turning both
 * into screen pixels through the MapView's projection each time a path is requested. getPath
 * projects without bearing for drawing, while getRegionPath projects with the map's bearing and is
 * empty when the circle is hidden. Both reuse one Path and one Point, so each call overwrites the
 * result of the previous one.
 */
package com.zaltetia.android.maps.graphics;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.zaltetia.android.maps.MapView;
import com.zaltetia.android.maps.unit.GeoPoint;

/**
 * 圆形对象
 * 圆心为地理坐标点，半径以米为单位，绘制时换算为屏幕像素
 */
public class Circle extends Graphic{
	private GeoPoint center;
	private float radius = 20.0f;
	private Path path;
	private Path regionPath;
	private Point centerPixel;
	private MapView mapView;
	
	public Circle(GeoPoint center, float radius, MapView mapView) {
		super(); 
		this.center = center;
		this.radius = radius;
		this.path = new Path();
		this.regionPath = new Path();
		this.centerPixel = new Point();
		this.graphicType = 100001;
		this.mapView = mapView;
	}
	
	//设置填充色
	public Circle fillColor(final int fillColor){
		paint.setColor(fillColor);
		paint.setStyle(Paint.Style.FILL);
		return this;
	}

	//获取圆心
	public GeoPoint getCenter() {
		return center;
	}

	@Override
	public Path getPath() {
		path.reset();
		if(this.mapView != null){
			mapView.getProjection().toPixels(center, centerPixel);
			// The radius is rescaled on every call, so the drawn size follows the zoom: at 0.5
			// pixels per meter, a 20-meter radius gives 10 pixels.
			float screenRadius=mapView.getProjection().metersToEquatorPixels(this.radius);
			path.addCircle(this.centerPixel.x, this.centerPixel.y, screenRadius, Path.Direction.CW);
		}
		return path;
	}

	//获取半径
	public float getRadius() {
		return radius;
	}

	@Override
	public Path getRegionPath() {
		regionPath.reset();
		if(this.visible){
			if(this.mapView != null){
				mapView.getProjection().toPixels(center, centerPixel, this.mapView.getBearing());
				float screenRadius=this.mapView.getProjection().metersToEquatorPixels(this.radius);
				regionPath.addCircle(this.centerPixel.x, this.centerPixel.y, screenRadius, Path.Direction.CW);
			}
		}
		return regionPath;
	}

	public Circle paint(Paint paint) {
		if (paint!=null) {
			this.paint = paint;
		}
		return this;
	}

	//设置圆心
	public Circle setCenter(GeoPoint center) {
		this.center = center;
		return this;
	}

	public Circle setGeoPoint(GeoPoint geoPoint) {
		this.geoPoint = geoPoint;
		return this;
	}

	public Circle setName(String name) {
		this.name = name;
		return this;
	}

	//设置半径
	public Circle setRadius(float radius) {
		this.radius = radius;
		return this;
	}

	//设置外围颜色
	public Circle strokeColor(final int strokeColor){
		// Color and style live on the same Paint that fillColor sets, so the last of the two calls
		// wins: fillColor followed by strokeColor gives only a stroked outline.
		paint.setColor(strokeColor);
		paint.setStyle(Paint.Style.STROKE);
		return this;
	}

	//设置外围宽度
	public Circle strokeWidth(final float strokeWidth){
		paint.setStyle(Paint.Style.STROKE);
		if(this.mapView != null){
			// The width is converted once, at the zoom current when this runs; with no MapView the
			// style still becomes STROKE but the width is left unchanged.
			float width=mapView.getProjection().metersToEquatorPixels(strokeWidth);
			paint.setStrokeWidth(width);
		}
		return this;
	}

	public Circle visible(boolean visible) {
		this.visible = visible;
		return this;
	}

	public Circle zIndex(float zIndex) {
		this.zOrder = zIndex;
		return this;
	}
}
