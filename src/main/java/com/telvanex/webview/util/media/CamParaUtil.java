package com.telvanex.webview.util.media;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.util.DisplayMetrics;
import android.util.Log;

import com.telvanex.webview.util.DisplayUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 相机参数：按屏幕比例选择照片、预览尺寸
 */
public class CamParaUtil {
    private static final String TAG = "CamParaUtil";
    // 比例相差在此之内视为相同
    private static final float RATE_TOLERANCE = 0.03f;
    private static final int PICTURE_MIN_WIDTH = 1000;
    private static final int PREVIEW_MIN_WIDTH = 600;

    private static CamParaUtil instance;

    // checkCameraParameters的结果：后置摄像头是否有合适的拍摄、预览尺寸及其大小
    private static boolean catchPicture;
    private static boolean catchPreview;
    private static int srcwidth;
    private static int srcheight;
    private static int previewWidth;
    private static int previewHeight;

    public static synchronized CamParaUtil getInstance() {
        if (instance == null) {
            instance = new CamParaUtil();
        }
        return instance;
    }

    /**
     * 读取后置摄像头支持的尺寸，按屏幕比例选出拍摄和预览尺寸；没有摄像头或打开失败时结果为否
     */
    public static void checkCameraParameters(Context context) {
        catchPicture = false;
        catchPreview = false;
        Camera camera = null;
        try {
            camera = Camera.open();
            if (camera == null) {
                Log.i(TAG, "no back-facing camera");
                return;
            }
            Camera.Parameters parameters = camera.getParameters();
            float rate = DisplayUtil.getScreenRate(context);
            Size picSize = getInstance().getPropSize(parameters.getSupportedPictureSizes(), rate, PICTURE_MIN_WIDTH);
            if (picSize != null) {
                catchPicture = true;
                srcwidth = picSize.width;
                srcheight = picSize.height;
            }
            Size previewSize = getInstance().getPropSize(parameters.getSupportedPreviewSizes(), rate, PREVIEW_MIN_WIDTH);
            if (previewSize != null) {
                catchPreview = true;
                previewWidth = previewSize.width;
                previewHeight = previewSize.height;
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "checkCameraParameters: " + e.getMessage());
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
    }

    /**
     * 选出宽不小于minWidth、宽高比与rate相同的最小尺寸；没有时取宽不小于minWidth中比例最接近的，
     * 再没有时取最大的。list为空时返回null
     */
    public Size getPropSize(List<Size> list, float rate, int minWidth) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        List<Size> sizes = new ArrayList<Size>(list);
        Collections.sort(sizes, new Comparator<Size>() {
            @Override
            public int compare(Size lhs, Size rhs) {
                return lhs.width != rhs.width ? lhs.width - rhs.width : lhs.height - rhs.height;
            }
        });
        Size closest = null;
        float closestDiff = Float.MAX_VALUE;
        for (Size size : sizes) {
            if (size.width < minWidth) {
                continue;
            }
            float diff = Math.abs((float) size.width / size.height - rate);
            if (diff <= RATE_TOLERANCE) {
                return size;
            }
            if (diff < closestDiff) {
                closestDiff = diff;
                closest = size;
            }
        }
        return closest != null ? closest : sizes.get(sizes.size() - 1);
    }

    /**
     * 按预览尺寸的比例，求在屏幕内能放下的最大显示尺寸（x为长边，y为短边）
     */
    public Point getOptimizedSize(Context context, Size previewSize) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int longSide = Math.max(dm.widthPixels, dm.heightPixels);
        int shortSide = Math.min(dm.widthPixels, dm.heightPixels);
        float previewRate = (float) Math.max(previewSize.width, previewSize.height)
                / Math.min(previewSize.width, previewSize.height);
        if ((float) longSide / shortSide > previewRate) {
            return new Point(Math.round(shortSide * previewRate), shortSide);
        }
        return new Point(longSide, Math.round(longSide / previewRate));
    }

    public static boolean isCatchPicture() {
        return catchPicture;
    }

    public static boolean isCatchPreview() {
        return catchPreview;
    }

    public static int getSrcwidth() {
        return srcwidth;
    }

    public static int getSrcheight() {
        return srcheight;
    }

    public static int getPreviewWidth() {
        return previewWidth;
    }

    public static int getPreviewHeight() {
        return previewHeight;
    }
}
