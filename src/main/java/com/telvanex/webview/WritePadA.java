/*
 * Freehand drawing pad that lets the user draw with a finger on an in-memory bitmap. OK saves that
 * bitmap to the device image store and returns its content URI to the caller. The drawing view is
 * built only after the first layout pass, because its bitmap is sized from the measured frame.
 * Each stroke is kept in a Path while the finger moves and drawn live over the cached bitmap. When
 * the finger lifts, the stroke is burned into that bitmap. Clear wipes the bitmap to white, and
 * Cancel finishes without setting a result.
 */
package com.telvanex.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;

public class WritePadA extends Activity {

    private PaintView mPaintView;
    private static final int BACKGROUND_COLOR = Color.WHITE;
    /**
     * Measured size of the frame, written in the posted runnable and read by PaintView.init to
     * size the first bitmap.
     */
    private int paintViewWidth, paintViewHeight;
    public static final String PARAM_QMBITMAP_BASE64="_qmbitmap_base64";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.write_pad);
        final FrameLayout frameLayout = findViewById(R.id.tablet_view);

        // 由于在onCreate中无法同步取到FrameLayout的长宽
        frameLayout.post(new Runnable() {
            @Override
            public void run() {
                // These must be set before the PaintView is constructed, since init() reads both
                // fields; read before layout they would be 0, and Bitmap.createBitmap rejects a
                // zero width or height.
                paintViewWidth = frameLayout.getRight() - frameLayout.getLeft();
                paintViewHeight = frameLayout.getBottom() - frameLayout.getTop();

                //根据FrameLayout的长宽获取到画笔View
                mPaintView = new PaintView(WritePadA.this,null);
                frameLayout.addView(mPaintView);
                mPaintView.requestFocus();

            }
        });

        Button btnClear = (Button)findViewById(R.id.tablet_clear);
        btnClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPaintView.clear();
            }
        });

        Button btnOk = (Button)findViewById(R.id.tablet_ok);
        btnOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // insertImage stores the cached bitmap, which holds committed strokes only (a
                // stroke still being drawn lives in path), as a new image and returns its content
                // URI string, or null when the insert fails.
                String url = MediaStore.Images.Media.insertImage(getContentResolver(),
                        mPaintView.getCachebBitmap(), null, null);
                if (url == null) {
                    setResult(RESULT_CANCELED);
                    finish();
                    return;
                }

                // The launching intent is reused as the result, with the URI put both in the "url"
                // extra and in the intent data so the caller can read either.
                Intent intent = getIntent();
                intent.putExtra("url", url);
                intent.setData(Uri.parse(url));
                setResult(RESULT_OK, intent);

                finish();
            }
        });

        Button btnCancel = (Button)findViewById(R.id.tablet_cancel);
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() with no setResult call leaves the result as RESULT_CANCELED.
                finish();
            }
        });
    }

    /**
     * Drawing surface backed by an off-screen bitmap: finished strokes are drawn into cachebBitmap
     * through cacheCanvas, and only the stroke in progress lives in path.
     */
    class PaintView extends View {

        private Paint paint;
        private Canvas cacheCanvas;
        private Bitmap cachebBitmap;
        private Path path;

        public Bitmap getCachebBitmap(){
            return cachebBitmap;
        }

        /**
         * A null bitmap, as onCreate passes, makes init allocate one of the measured frame size; a
         * non-null one is drawn on directly, and either is then filled with BACKGROUND_COLOR.
         */
        public PaintView(Context context , Bitmap qmBitmap){
            super(context);
            init(qmBitmap);
        }

        private void init(Bitmap qmBitmap){
            paint = new Paint();
            paint.setAntiAlias(true);
            // 设置画笔宽度
            paint.setStrokeWidth(3);
            // STROKE style makes drawPath render only the pen line along the path rather than
            // filling the area it encloses.
            paint.setStyle(Style.STROKE);
            // 设置画笔颜色
            paint.setColor(Color.BLACK);

            path = new Path();

            // 画布大小
            if(qmBitmap==null){
                cachebBitmap = Bitmap.createBitmap(paintViewWidth, paintViewHeight, Bitmap.Config.ARGB_8888);
            }else{
                cachebBitmap = qmBitmap;
            }
            cacheCanvas = new Canvas(cachebBitmap);



            cacheCanvas.drawColor(BACKGROUND_COLOR);



        }



        /**
         * drawPaint and drawColor both cover the whole bitmap regardless of STROKE style; the
         * paint is set back to black before invalidate so later strokes draw in ink color again.
         */
        public void clear(){
            if(cacheCanvas != null){
                paint.setColor(BACKGROUND_COLOR);
                cacheCanvas.drawPaint(paint);
                paint.setColor(Color.BLACK);
                cacheCanvas.drawColor(BACKGROUND_COLOR);
                invalidate();
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Bitmap first, then the live path on top, so the stroke being drawn shows over
            // finished ones before it is committed.
            canvas.drawBitmap(cachebBitmap, 0, 0, null);
            // 画出当前正在书写的笔迹
            canvas.drawPath(path, paint);
        }

        /**
         * The bitmap only grows: each dimension becomes the larger of bitmap and view, and old
         * content is copied to the top-left. Example: a 600x400 bitmap and a new view size of
         * 800x300 give an 800x400 bitmap; a 500x300 view returns early and keeps the old one.
         */
        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {

            // 获取bitmap 的大小
            int curW = cachebBitmap != null ? cachebBitmap.getWidth() : 0;
            int curH = cachebBitmap != null ? cachebBitmap.getHeight() : 0;

            boolean sizeChanged = false;
            if(curW >= w && curH >= h) {
                return;
            }

            if(curW < w) {
                curW = w;
                sizeChanged = true;
            }
            if(curH < h) {
                curH = h;
                sizeChanged = true;
            }

            if(sizeChanged){
                // 重新创建 和 copy bitmap
                Bitmap newBitmap = Bitmap.createBitmap(curW, curH, Bitmap.Config.ARGB_8888);
                Canvas newCanvas = new Canvas();
                newCanvas.setBitmap(newBitmap);
                if(cachebBitmap != null) {
                    newCanvas.drawBitmap(cachebBitmap, 0, 0, null);
                }
                cachebBitmap = newBitmap;
                cacheCanvas = newCanvas;
            }
        }

        // 保存上次触摸屏幕时的坐标
        private float curX,curY;
        /**
         * Returning true claims the gesture so MOVE and UP events keep arriving; the invalidate
         * after every event makes onDraw show the path so far.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event)
        {
            float x = event.getX();
            float y = event.getY();
            // 判断手势动作
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    // 每当触摸事件开始处理新手势前都会触发该动作
                    path.moveTo(x, y);
                    // 记录按下时的坐标
                    curX = x;
                    curY = y;
                    break;

                // The path's current point already equals (curX, curY), so each quadTo segment
                // runs from the previous sample straight to the new one.
                case MotionEvent.ACTION_MOVE:
                    // 移动过程中只记录轨迹到Path, 通过invalidate()在onDraw中不断重画
                    path.quadTo(curX, curY, x, y);
                    // 记录本次坐标, 作为下一段曲线的起点
                    curX = x;
                    curY = y;
                    break;
                case MotionEvent.ACTION_UP:
                    // 每当触摸事件结束时都会触发该动作
                    // 将本次笔迹画到内存中的画布上, 然后重置Path开始新的笔迹
                    cacheCanvas.drawPath(path, paint);
                    // Resetting after the commit lets the next DOWN start a fresh path and keeps
                    // onDraw from drawing the finished stroke a second time.
                    path.reset();
                    break;
            }
            invalidate();
            return true;
        }



    }
}
