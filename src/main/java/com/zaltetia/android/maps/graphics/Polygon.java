/*
 * Draws a closed polygon through an ordered list of geographic points, projecting each point to
 * pixels on every path request and joining them with straight lines. Points can be appended
 * singly, from an Iterable or as varargs, and the list keeps their order and any duplicates.
 * getPath projects without bearing for drawing and getRegionPath projects with the map's bearing
 * for the selection region. Both reuse one Path and one Point between calls.
 */
package com.zaltetia.android.maps.graphics;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.zaltetia.android.maps.MapView;
import com.zaltetia.android.maps.exception.ShapeException;
import com.zaltetia.android.maps.unit.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 多边形对象
 */
public class Polygon extends Graphic{
	private Path path;
	private List<GeoPoint> points;
	private	Path regionPath;
	private Point pixelPoint;
	private MapView mapView;
	
	public Polygon(MapView mapView) {
		super();
		path = new Path();
		points = new ArrayList<GeoPoint>();
		regionPath = new Path();
		pixelPoint = new Point();
		graphicType = 300003;
		this.mapView = mapView;
	}
	
	public Polygon(List<GeoPoint> points, MapView mapView) {
		super();
		path = new Path();
		// The caller's list is stored itself, not copied, so add and getPoints act on that same
		// list.
		this.points = points;
		regionPath = new Path();
		pixelPoint = new Point();
		graphicType = 300003;
		this.mapView = mapView;
	}
	
	//添加点
	public Polygon add(GeoPoint point){
		points.add(point);
		return this;
	}
	
	//添加点集合
	public Polygon add(Iterable<GeoPoint> points){
		for(GeoPoint point : points)
			this.points.add(point);
		return this;
	}
	
	//添加点数组
	public Polygon add(GeoPoint ... points){
		for(GeoPoint point : points)
			this.points.add(point);
		return this;
	}
	
	//设置填充颜色
	public Polygon fillColor(final int fillColor){
		paint.setColor(fillColor);
		paint.setStyle(Paint.Style.FILL);
		return this;
	}
	
	@Override
	public Path getPath() {
		path.reset();
		int size = points.size();
		// With fewer than three points, the stack trace of a ShapeException is printed, nothing is
		// thrown, and the empty path is returned.
		if(size < 3)
			new ShapeException("\u81f3\u5c11\u9700\u89813\u4e2a\u70b9\u624d\u80fd\u6784\u6210\u4e00\u4e2a\u591a\u8fb9\u5f62\uff0c\u8bf7\u786e\u8ba4\u70b9\u7684\u4e2a\u6570").printStackTrace();
		else{
			if(mapView != null){
				mapView.getProjection().toPixels(points.get(0), pixelPoint);
				path.moveTo(pixelPoint.x, pixelPoint.y);
				for(int i = 1; i < size; ++i){
					mapView.getProjection().toPixels(points.get(i), pixelPoint);
					path.lineTo(pixelPoint.x, pixelPoint.y);
				}
				// close adds the edge from the last point back to the first, so three points give
				// a triangle.
				path.close();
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
			// Unlike getPath, this has no three-point minimum: one point gives a path with only a
			// start, and two points give a closed segment.
			if(mapView != null && !points.isEmpty()){
				int size = points.size();
				mapView.getProjection().toPixels(points.get(0), pixelPoint, mapView.getBearing());
				regionPath.moveTo(pixelPoint.x, pixelPoint.y);
				for(int i = 1; i < size; ++i){
					mapView.getProjection().toPixels(points.get(i), pixelPoint, mapView.getBearing());
					regionPath.lineTo(pixelPoint.x, pixelPoint.y);
				}
				regionPath.close();
			}
		}
		return regionPath;
	}

	public Polygon paint(Paint paint) {
		if (paint!=null) {
			this.paint = paint;
		}
		return this;
	}

	public Polygon setGeoPoint(GeoPoint geoPoint) {
		this.geoPoint = geoPoint;
		return this;
	}

	public Polygon setName(String name) {
		this.name = name;
		return this;
	}

	//设置边框颜色
	public Polygon strokeColor(final int strokeColor){
		paint.setColor(strokeColor);
		paint.setStyle(Paint.Style.STROKE);
		return this;
	}

	//设置边框宽度
	public Polygon strokeWidth(final float strokeWidth){
		if(this.mapView != null){
			// The width is fixed in pixels at the zoom current when this runs; without a MapView
			// only the style becomes STROKE.
			float width=mapView.getProjection().metersToEquatorPixels(strokeWidth);
			paint.setStrokeWidth(width);
		}
		paint.setStyle(Paint.Style.STROKE);
		return this;
	}

	public Polygon visible(boolean visible) {
		this.visible = visible;
		return this;
	}

	public Polygon zIndex(float zIndex) {
		this.zOrder = zIndex;
		return this;
	}
}
