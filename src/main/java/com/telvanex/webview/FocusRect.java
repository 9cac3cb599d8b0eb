/*
 * Image view that draws a red 5-pixel outline over its image, centered in the canvas clip bounds
 * and covering 60% of its width and 50% of its height.
 */
package com.telvanex.webview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatImageView;

public class FocusRect extends AppCompatImageView{

    private Paint paint = new Paint();
    /**
     * These are fractions of the clip size, and half of each is taken on each side of the center.
     */
    public final static double WIDTH_PECENTAGE = 0.6;
    public final static double HEIGHT_PECENTAGE = 0.5;

    public FocusRect(Context context) {
        super(context);
        paint.setAntiAlias(true);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect rect = canvas.getClipBounds();
        // Example for a 1000x800 clip at the origin: left=500-300=200, right=800, top=400-200=200,
        // bottom=600; intValue truncates any fractional part toward zero.
        int left = Double.valueOf(rect.centerX() - rect.width() * WIDTH_PECENTAGE / 2).intValue();
        int right = Double.valueOf(rect.centerX() + rect.width() * WIDTH_PECENTAGE / 2).intValue();
        int top = Double.valueOf(rect.centerY() - rect.height() * HEIGHT_PECENTAGE / 2).intValue();
        int bottom = Double.valueOf(rect.centerY() + rect.height() * HEIGHT_PECENTAGE / 2).intValue();
        Rect newRect = new Rect(left, top, right, bottom);
        canvas.drawRect(newRect, paint);
    }
}
