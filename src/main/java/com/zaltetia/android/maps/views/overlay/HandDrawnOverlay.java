/*
 * Draws a live, caller-owned list of geo points in one of three modes: markers only, an open
 * polyline, or a closed filled polygon. The list is read on every draw and edited in place by the
 * rollback methods, so points added or removed by either side show on the next redraw. The
 * constructor fixes the paint style and creates the path for the two line modes. Vertex markers
 * use one drawable, which each draw anchors at its bottom centre and which can be hidden.
 */
package com.zaltetia.android.maps.views.overlay;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.zaltetia.android.maps.MapView;
import com.zaltetia.android.maps.unit.GeoPoint;
import com.zaltetia.android.maps.unit.Ut;

import java.util.List;

public class HandDrawnOverlay extends Overlay {
	
	/**
	 * These values are the same literals the constructor and draw() switch on.
	 */
	public static final class HandDrawnType{
		public static final int POINT_MODE = 27;
		public static final int POLYLINE_MODE = 18;
		public static final int POLYGON_MODE = 9;
	}
	
	private Drawable drawable;
	private boolean drawableHidden = false;
	private int handDrawnMode = 18;
	private Paint paint;
	private Path path;
	private List<GeoPoint> pointList;
	private MapView.Projection projection;
	private Point screenPoint;
	
	/**
	 * 画图层初始化
	 * @param pointList
	 * @param handDrawnMode
	 */
	public HandDrawnOverlay(List<GeoPoint> pointList, int handDrawnMode){
		this.pointList = pointList;
		this.handDrawnMode = handDrawnMode;
		screenPoint = new Point();
		paint = new Paint();
		drawable = Ut.getDrawable("/assets/ic_locate.png");
		paint.setAntiAlias(true);
		paint.setStrokeWidth(3.0F);
		// Point mode (27) creates no path and needs none. A mode matching no case also leaves path
		// null, and draw() then draws nothing.
		switch (handDrawnMode) {
			case 18:
				path = new Path();
				paint.setStyle(Paint.Style.STROKE);
				break;
			case 9:
				path = new Path();
				// Filling closes the open outline back to the first point, but the stroke does
				// not, so drawPolygon() closes the path.
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				break;
		}
	}
	
	private Drawable anchorDrawable(Drawable drawable){
		int width = drawable.getIntrinsicWidth();
		int halfWidth = width / 2;
		// Puts the image's horizontal centre and bottom edge at the origin: a 21×30 image gets
		// bounds (-10, -29, 11, 1).
		drawable.setBounds(-halfWidth, 1 - drawable.getIntrinsicHeight(), width - halfWidth, 1);
		return drawable;
	}
	
	private void drawPoints(int size, Canvas canvas, boolean shadow){
		for(int i = 0; i < size; ++i){
			projection.toPixels(pointList.get(i), screenPoint);
			drawAt(canvas, drawable, screenPoint.x, screenPoint.y, shadow);
		}
	}
	
	private void drawPolygon(final int size, Canvas canvans, boolean shadow, MapView mapView){
		
		path.reset();
		// A single vertex only gets a marker, because a path holding just a move draws no line.
		if(size < 2) {
			projection.toPixels(pointList.get(0), screenPoint, mapView.getBearing());
			drawMarker(canvans, screenPoint.x, screenPoint.y, shadow);
			path.moveTo(screenPoint.x, screenPoint.y);
		} else if(size < 3) {
			projection.toPixels(pointList.get(0), screenPoint);
			drawMarker(canvans, screenPoint.x, screenPoint.y, shadow);
			path.moveTo(screenPoint.x, screenPoint.y);
			projection.toPixels(pointList.get(1), screenPoint);
			drawMarker(canvans, screenPoint.x, screenPoint.y, shadow);
			path.lineTo(screenPoint.x, screenPoint.y);
		} else {
			projection.toPixels(pointList.get(0), screenPoint);
			drawMarker(canvans, screenPoint.x, screenPoint.y, shadow);
			path.moveTo(screenPoint.x, screenPoint.y);
			for(int i = 1; i < size; i++){
				projection.toPixels(pointList.get(i), screenPoint);
				drawMarker(canvans, screenPoint.x, screenPoint.y, shadow);
				path.lineTo(screenPoint.x, screenPoint.y);
			}
			path.close();
		}
		canvans.drawPath(path, paint);
		
		
		
	}
	
	/**
	 * Skipped while markers are hidden; drawPoints calls drawAt directly, so point mode ignores
	 * the hide flag.
	 */
	private void drawMarker(Canvas canvas, int width, int height, boolean shadow){
		if(!drawableHidden) {
			drawAt(canvas, drawable, width, height, shadow);
		}
		
	}
	
	private void drawPolyline(int size, Canvas canvas, boolean shadow){
		path.reset();
		// draw() calls this only when the list has at least one point, so index 0 exists.
		projection.toPixels(pointList.get(0), screenPoint);
		drawMarker(canvas, screenPoint.x, screenPoint.y, shadow);
		path.moveTo(screenPoint.x, screenPoint.y);
		
		for(int i = 1; i < size; ++i){
			projection.toPixels(pointList.get(i), screenPoint);
			drawMarker(canvas, screenPoint.x, screenPoint.y, shadow);
			path.lineTo(screenPoint.x, screenPoint.y);
		}
		canvas.drawPath(path, paint);
	}
	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow){
		super.draw(canvas, mapView, shadow);
		// An empty list draws nothing beyond the superclass.
		int size = pointList.size();
		if(size > 0){
			// Re-anchoring every frame also anchors a drawable that was swapped in through
			// setDrawable.
			drawable = anchorDrawable(drawable);
			// The projection is re-read each frame because the map may have panned or zoomed since
			// the last draw.
			projection = mapView.getProjection();
			switch (handDrawnMode) {
				case 27:
					drawPoints(size, canvas, shadow);
					break;
				case 18:
					drawPolyline(size, canvas, shadow);
					break;
				case 9:
					drawPolygon(size, canvas, shadow, mapView);
					break;
			}
		}
	}
	
	/**
	 * Sets the bounds on the passed drawable itself and returns that same object.
	 */
	public Drawable getDrawable(Drawable drawable){
		return anchorDrawable(drawable);
	}
	
	public int getHandDrawnMode(){
		return handDrawnMode;
	}
	
	public List<GeoPoint> getList(){
		return pointList;
	}
	
	public void rollBack1Point(){
		int size = pointList.size();
		if(size > 0) {
			pointList.remove(size - 1);
		}
	}
	
	public void rollBackAll(){
		// Removing the list from itself empties it, and the caller sees the same empty list
		// because it is shared.
		pointList.removeAll(pointList);
	}
	
	public void setDrawable(Drawable value){
		// A null value is ignored and the current marker kept; a non-null one also makes markers
		// visible again.
		if(value != null){
			drawableHidden = false;
			drawable = value;
		}
	}
	
	public void setDrawableDisplay(){
		drawableHidden = false;
	}
	
	public void setDrawableHide(){
		drawableHidden = true;
	}
	
	public void setStrokeColor(int color){
		paint.setColor(color);
	}
	
	public void setStrokeWidth(float width){
		paint.setStrokeWidth(width);
	}

}
