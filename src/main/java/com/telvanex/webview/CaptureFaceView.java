/*
 * Image view that draws a black crosshair over its image through the center of the canvas clip
 * bounds, plus two short vertical marks on either side of the center as alignment guides.
 */
package com.telvanex.webview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatImageView;

public class CaptureFaceView extends AppCompatImageView{

    private Paint paint = new Paint();

    /**
     * The paint is set up once here, so onDraw only reads it and allocates nothing for it.
     */
    public CaptureFaceView(Context context) {
        super(context);
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The image is drawn first, so the guide lines are painted on top of it.
        super.onDraw(canvas);
        Rect rect = canvas.getClipBounds();
        canvas.drawLine(0, rect.centerY(), rect.width(), rect.centerY(), paint);
        canvas.drawLine(rect.centerX(), 0, rect.centerX(), rect.height(), paint);
        // Example for a 1200x1000 clip at the origin: deviation is 100 and the mark height is 100,
        // so the marks run from y=450 to y=550 at x=500 and x=700.
        int deviation = rect.width() / 12;
        int verticalCalibrationLineHeight = rect.height() / 10;
        int verticalCalibrationLineStartY = rect.centerY() - verticalCalibrationLineHeight / 2;
        int verticalCalibrationineStopY = rect.centerY() + verticalCalibrationLineHeight / 2;
        canvas.drawLine(rect.centerX() - deviation, verticalCalibrationLineStartY, rect.centerX() - deviation, verticalCalibrationineStopY, paint);
        canvas.drawLine(rect.centerX() + deviation, verticalCalibrationLineStartY, rect.centerX() + deviation, verticalCalibrationineStopY, paint);
    }
}
