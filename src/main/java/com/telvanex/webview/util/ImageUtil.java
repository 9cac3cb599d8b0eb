package com.telvanex.webview.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片读取、压缩、加水印
 */
public class ImageUtil {
    private static final String TAG = "ImageUtil";
    // 压缩后图片的最长边
    private static final int COMPRESSED_MAX_SIDE = 1280;
    // 相册缩略图的最长边
    private static final int THUMBNAIL_MAX_SIDE = 200;

    /**
     * 文件的file://地址（StrictMode已放开对file://的检查）
     */
    public static Uri getUri(Context context, File file) {
        return Uri.fromFile(file);
    }

    /**
     * 读取uri指向的图片，缩到最长边不超过1280，按JPEG逐步降低质量直到不超过maxKb千字节
     */
    public static byte[] getCompressedBytesFromUri(Context context, Uri uri, int maxKb) throws IOException {
        Bitmap bitmap = getCompressedBitmapFromUri(context, uri);
        while (true) {
            for (int quality = 90; quality >= 10; quality -= 10) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                if (out.size() <= maxKb * 1024 || (quality == 10 && bitmap.getWidth() <= 16)) {
                    return out.toByteArray();
                }
            }
            bitmap = resizeImage(bitmap, 0.5);
        }
    }

    /**
     * 读取uri指向的图片，按2的幂缩小到最长边不超过1280
     */
    public static Bitmap getCompressedBitmapFromUri(Context context, Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decodeStream(context, uri, options);
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, COMPRESSED_MAX_SIDE);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = decodeStream(context, uri, options);
        if (bitmap == null) {
            throw new IOException("cannot decode image: " + uri);
        }
        return bitmap;
    }

    private static Bitmap decodeStream(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open: " + uri);
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    private static int sampleSize(int width, int height, int maxSide) {
        int sampleSize = 1;
        while (Math.max(width, height) / sampleSize > maxSide) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * 在图片左下角画上多行文字水印
     */
    public static Bitmap createWaterBitmap(Bitmap src, String text) {
        Bitmap result = src.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        paint.setTextSize(Math.max(12, Math.min(result.getWidth(), result.getHeight()) / 24f));
        paint.setShadowLayer(1f, 1f, 1f, Color.BLACK);
        String[] lines = text.split("\n");
        float lineHeight = paint.getFontSpacing();
        float margin = lineHeight / 2;
        float y = result.getHeight() - margin - lineHeight * (lines.length - 1);
        for (String line : lines) {
            canvas.drawText(line, margin, y, paint);
            y += lineHeight;
        }
        return result;
    }

    /**
     * 把图片以JPEG保存到外部缓存目录下的fileName
     */
    public static File bitmapToFile(Context context, Bitmap bitmap, String fileName) throws IOException {
        File file = new File(context.getExternalCacheDir(), fileName);
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        return file;
    }

    /**
     * 相册中最新一张照片的缩略图，没有照片或无法读取时返回null
     */
    public static Bitmap getLastestPhoto(Context context) {
        Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try {
            Cursor cursor = context.getContentResolver().query(imagesUri, new String[]{MediaStore.Images.Media._ID},
                    null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor == null) {
                return null;
            }
            Uri photoUri = null;
            try {
                if (cursor.moveToFirst()) {
                    photoUri = ContentUris.withAppendedId(imagesUri, cursor.getLong(0));
                }
            } finally {
                cursor.close();
            }
            if (photoUri == null) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decodeStream(context, photoUri, options);
            options.inSampleSize = sampleSize(options.outWidth, options.outHeight, THUMBNAIL_MAX_SIDE);
            options.inJustDecodeBounds = false;
            return decodeStream(context, photoUri, options);
        } catch (Exception e) {
            Log.e(TAG, "getLastestPhoto: " + e.getMessage());
            return null;
        }
    }

    /**
     * 读取图片文件；width、height都给出时缩放到不超过width x height（保持比例），为null时不缩放
     */
    public static Bitmap readImageFile(String path, Integer width, Integer height) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null || width == null || height == null) {
            return bitmap;
        }
        double scale = Math.min((double) width / bitmap.getWidth(), (double) height / bitmap.getHeight());
        return scale < 1 ? resizeImage(bitmap, scale) : bitmap;
    }

    /**
     * 图片转JPEG字节
     */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    /**
     * 按比例缩放图片
     */
    public static Bitmap resizeImage(Bitmap bitmap, double scale) {
        Matrix matrix = new Matrix();
        matrix.postScale((float) scale, (float) scale);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 字节解码为图片并按比例缩放
     */
    public static Bitmap bytesToBitmap(byte[] bytes, double scale) {
        return resizeImage(BitmapFactory.decodeByteArray(bytes, 0, bytes.length), scale);
    }
}
