/*
 * Singleton that turns a freehand stroke of screen points into geographic coordinates and reports
 * them as well-known-text geometry. collectCoordinates converts each point through the map view's
 * projection and keeps the "lon lat" pairs in coordinateBuffer. It then picks a point, line or
 * polygon type from the point count and the pixel gap between the first and last point, and passes
 * the geo points, type code and a radius to BufferBuilder. Afterwards it leaves free-hand mode and
 * hands getCoordinates() to the listener. The two Paint objects and the radius are shared state
 * set through the setters, and setMapView must be called first or collectCoordinates returns
 * without doing anything.
 */
package com.zaltetia.android.maps.paint;

import android.graphics.Color;
import android.graphics.Paint;

import com.zaltetia.android.maps.MapView;
import com.zaltetia.android.maps.unit.GeoPoint;

import java.util.List;

public class PaintManager
{

    // 单例变量
    private static PaintManager instance;

    // 原始图形和缓冲区图形的绘图画笔
    private final Paint originalPaint;
    private final Paint bufferPaint;

    // 绘制类型 0 11 22 33
    private int paintType;
    // 当前mapview
    private MapView mapView;

    /**
     * Package-private; collectCoordinates reads it through getInstance(), which is this same
     * singleton.
     */
    PaintFinishedListener paintFinishedListener;
    /**
     * Distance passed to BufferBuilder; line strokes pass double this value, and setRadius falls
     * back to 1000 for non-positive input.
     */
    private float radius;
    // 已绘制坐标的字符串缓冲区
    private StringBuffer coordinateBuffer;

    /**
     * 构建 这个是单例模式
     */
    private PaintManager()
    {
        paintFinishedListener = null;
        mapView = null;
        radius = 1000F;
        paintType = 0;
        originalPaint = new Paint();
        bufferPaint = new Paint();
        originalPaint.setColor(Color.rgb(245, 245, 69));
        bufferPaint.setColor(Color.rgb(233, 227, 133));
        originalPaint.setStyle(android.graphics.Paint.Style.STROKE);
        originalPaint.setStrokeWidth(8F);
        bufferPaint.setStyle(android.graphics.Paint.Style.FILL);
        // Alpha is set after setColor because Android's setColor also replaces the alpha channel.
        bufferPaint.setAlpha(150);
        originalPaint.setAntiAlias(true);
        originalPaint.setDither(true);
        bufferPaint.setAntiAlias(true);
        bufferPaint.setDither(true);
        bufferPaint.setStrokeJoin(android.graphics.Paint.Join.ROUND);
        bufferPaint.setStrokeCap(android.graphics.Paint.Cap.ROUND);
    }

    /**
     * 单例模式！
     */
    public static synchronized PaintManager getInstance()
    {
        if(instance == null)
            instance = new PaintManager();
        return instance;
    }

    /**
     * Does nothing if no map view is set or the list is null; each call replaces the coordinates
     * and type of the previous stroke.
     */
    void collectCoordinates(List<ScreenPoint> list, PaintStroke pointList)
    {
        if(mapView == null)
            return;
        if(list == null)
            return;
        int len = list.size();
        GeoPoint[] geoPoints = new GeoPoint[len];
        // A fresh buffer per stroke, so getCoordinates only ever reflects the latest stroke.
        coordinateBuffer = new StringBuffer();
        for(int i = 0; i < len; i++)
        {
            ScreenPoint point = list.get(i);
            // The current bearing is passed along with the pixel position for the conversion.
            GeoPoint geoPoint = mapView.getProjection().fromPixels(point.x, point.y,
                    mapView.getBearing());
            geoPoints[i] = geoPoint;
            // Longitude comes before latitude, separated by a space, with a comma after each pair,
            // matching well-known-text order.
            coordinateBuffer.append(geoPoint.getLongitude()).append(" ").append(geoPoint.getLatitude())
                    .append(",");
        }

        // 删除末尾的逗号
        coordinateBuffer.deleteCharAt(coordinateBuffer.length() - 1);
        BufferBuilder pc = BufferBuilder.getInstance();

        if(len == 1)// 生成点对象坐标
        {
            pc.build(11, geoPoints, radius);
            paintType = 11;
        }
        else if(len > 1)
        {
            ScreenPoint first = list.get(0);
            ScreenPoint lastP = list.get(len - 1);
            // Straight-line pixel distance between the stroke's ends, e.g. first (0,0) and last
            // (90,120) give 150, which is not above 150, so the stroke becomes a polygon.
            float pixelDis = (float) Math.sqrt((first.x - lastP.x) * (first.x - lastP.x)
                    + (first.y - lastP.y) * (first.y - lastP.y));
            // 首尾像素距离较远时为线，否则闭合为面
            if(pixelDis > 150)
            {
                // With the default radius of 1000 a line is built with 2000.
                pc.build(22, geoPoints, radius * 2);
                paintType = 22;
            }
            else
            {
                // Repeats the first pair so the text ring ends where it starts; the geoPoints
                // array itself is not extended.
                coordinateBuffer.append(",").append(geoPoints[0].getLongitude()).append(" ")
                        .append(geoPoints[0].getLatitude());
                pc.build(33, geoPoints, radius);
                paintType = 33;
            }

        }
        mapView.setFreeHandMode(false);
        // The listener receives the same text that getCoordinates returns afterwards.
        if(getInstance().paintFinishedListener != null)
        {
            getInstance().paintFinishedListener.onPaintFinished(getCoordinates());
        }

    }

    public Paint getBufferPaint()
    {
        return bufferPaint;
    }

    /**
     * Returns null before any stroke and an empty string while paintType is still 0; e.g. type 22
     * with buffer "1 2,3 4" gives "LINESTRING(1 2,3 4)".
     */
    public String getCoordinates()
    {
        if(coordinateBuffer == null)
            return null;
        StringBuffer ch = new StringBuffer("");
        switch(paintType)
        {
            case 11:
                ch.append("POINT(").append(coordinateBuffer.toString()).append(")");
                break;
            case 22:
                ch.append("LINESTRING(").append(coordinateBuffer.toString()).append(")");
                break;
            case 33:
                ch.append("POLYGON((").append(coordinateBuffer.toString()).append("))");
                break;
        }
        return ch.toString();
    }

    public Paint getOriginalPaint()
    {
        return originalPaint;
    }

    public int getPaintType()
    {
        return paintType;
    }

    public void setBufferPaintAlpha(int alpha)
    {
        bufferPaint.setAlpha(alpha);
    }

    /**
     * setColor also sets the alpha, so call setBufferPaintAlpha afterwards to keep the fill
     * translucent.
     */
    public void setBufferPaintColor(int color)
    {
        bufferPaint.setColor(color);
    }

    public void setMapView(MapView mapview)
    {
        mapView = mapview;
    }

    public void setPaintAlpha(int alpha)
    {
        originalPaint.setAlpha(alpha);
    }

    public void setPaintColor(int color)
    {
        originalPaint.setColor(color);
    }

    public void setPaintFinishedListener(PaintFinishedListener paintfinishedlistener)
    {
        paintFinishedListener = paintfinishedlistener;
    }

    public void setPaintWidth(int width)
    {
        originalPaint.setStrokeWidth(width);
    }

    public void setRadius(float newRadius)
    {
        if(newRadius > 0.0F)
            radius = newRadius;
        else
            radius = 1000F;
    }
}
