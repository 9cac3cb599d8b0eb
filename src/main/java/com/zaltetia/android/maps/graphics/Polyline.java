/*
 * Draws an open line through an ordered list of geographic points, projecting each point to pixels
 * on every path request. getPath joins the points with straight lines for drawing, while
 * getRegionPath builds a separate selection shape around each segment using the map's bearing. The
 * Path and Point fields are reused, so each call overwrites the previous result.
 */
package com.zaltetia.android.maps.graphics;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.zaltetia.android.maps.MapView;
import com.zaltetia.android.maps.unit.GeoPoint;
import com.zaltetia.android.maps.unit.LineUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 折线对象
 */
public class Polyline extends Graphic{
	private Path path;
	private List<GeoPoint> points;
	private	Path regionPath;
	private Point pixelPoint;
	private Point endPixelPoint;
	private MapView mapView;
	
	public Polyline(MapView mapView) {
		super();
		path = new Path();
		points = new ArrayList<GeoPoint>();
		regionPath = new Path();
		pixelPoint = new Point();
		endPixelPoint = new Point();
		graphicType = 200002;
		this.mapView = mapView;
	}

	public Polyline(List<GeoPoint> points, MapView mapView) {
		super();
		path = new Path();
		// The caller's list is kept as it is, not copied, so add and getPoints work on that same
		// list.
		this.points = points;
		regionPath = new Path();
		pixelPoint = new Point();
		endPixelPoint = new Point();
		graphicType = 200002;
		this.mapView = mapView;
	}
	
	//添加点
	public Polyline add(GeoPoint point){
		points.add(point);
		return this;
	}
	
	//添加点集合
	public Polyline add(Iterable<GeoPoint> points){
		for(GeoPoint point : points)
			this.points.add(point);
		return this;
	}
	
	//添加点数组
	public Polyline add(GeoPoint ... points){
		for(GeoPoint point : points)
			this.points.add(point);
		return this;
	}
	
	@Override
	public Paint getPaint() {
		// The style is forced to STROKE on every read, so a line is never filled, even if a Paint
		// with FILL style was passed to paint.
		paint.setStyle(Paint.Style.STROKE);
		return super.getPaint();
	}

	@Override
	public Path getPath() {
		int size = points.size();
		path.reset();
		// With no points the path stays empty; a single point gives only a start position and no
		// segment.
		if(mapView != null && size > 0){
			mapView.getProjection().toPixels(points.get(0), pixelPoint);
			path.moveTo(pixelPoint.x, pixelPoint.y);
			for(int i = 1; i < size; ++i){
				mapView.getProjection().toPixels(points.get(i), pixelPoint);
				path.lineTo(pixelPoint.x, pixelPoint.y);
			}
		}
		return path;
	}
	
	//获取点集合
	public List<GeoPoint> getPoints(){
		return points;
	}

	@Override
	public Path getRegionPath() {
		regionPath.reset();
		if(this.visible){
			int size = points.size();
			//逐段生成线段的点选区域
			for(int i = 0; i < size - 1; ++i){
				mapView.getProjection().toPixels(points.get(i), pixelPoint, mapView.getBearing());
				mapView.getProjection().toPixels(points.get(i + 1), endPixelPoint, mapView.getBearing());
				regionPath.addPath(LineUtils.segmentPath(pixelPoint.x, pixelPoint.y, endPixelPoint.x, endPixelPoint.y));
			}
		}
		return regionPath;
	}

	public Polyline paint(Paint paint) {
		if (paint!=null) {
			this.paint = paint;
		}
		return this;
	}

	public Polyline setGeoPoint(GeoPoint geoPoint) {
		this.geoPoint = geoPoint;
		return this;
	}

	public Polyline setName(String name) {
		this.name = name;
		return this;
	}

	//设置边框颜色
	public Polyline strokeColor(final int strokeColor){
		paint.setColor(strokeColor);
		return this;
	}

	//设置边框宽度
	public Polyline strokeWidth(final float strokeWidth){
		if(this.mapView != null){
			
			// Converted once at the zoom current when this runs; without a MapView the width is
			// left as it was.
			float width=mapView.getProjection().metersToEquatorPixels(strokeWidth);
			paint.setStrokeWidth(width);
		}
		return this;
	}

	public Polyline visible(boolean visible) {
		this.visible = visible;
		return this;
	}

	public Polyline zIndex(int zIndex) {
		this.zOrder = zIndex;
		return this;
	}
}
