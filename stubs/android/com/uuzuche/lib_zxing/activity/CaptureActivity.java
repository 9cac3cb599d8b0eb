/*
 * Stand-in for lib_zxing's CaptureActivity, the QR/bar-code scanner screen (outside code that
 * cannot be had). The camera is stood in for by an image file the run provides:
 *   <getExternalFilesDir("zxing")>/frame.png  (any format BitmapFactory reads)
 * The screen decodes it with ZXing and finishes with RESULT_OK and the extras of CodeUtils:
 * result_type = RESULT_SUCCESS and result_string = the decoded text, or result_type = RESULT_FAILED
 * and result_string = "" when no code is found in the frame. Without a frame file the user is taken
 * to have left the screen: RESULT_CANCELED, no data.
 */
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File frame = new File(getExternalFilesDir("zxing"), "frame.png");
        Bitmap bitmap = frame.isFile() ? decodeFrame(frame) : null;
        if (bitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        String text = decode(bitmap);
        Bundle bundle = new Bundle();
        bundle.putInt(CodeUtils.RESULT_TYPE, text != null ? CodeUtils.RESULT_SUCCESS : CodeUtils.RESULT_FAILED);
        bundle.putString(CodeUtils.RESULT_STRING, text != null ? text : "");
        setResult(RESULT_OK, new Intent().putExtras(bundle));
        finish();
    }

    /** Decodes the frame, scaled down to the screen size kept by ZXingLibrary. */
    private Bitmap decodeFrame(File frame) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(frame.getPath(), o);
        int limit = Math.max(ZXingLibrary.screenWidth, ZXingLibrary.screenHeight);
        int sample = 1;
        while (limit > 0 && Math.max(o.outWidth, o.outHeight) / (sample * 2) >= limit) {
            sample *= 2;
        }
        o = new BitmapFactory.Options();
        o.inSampleSize = sample;
        return BitmapFactory.decodeFile(frame.getPath(), o);
    }

    private static String decode(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            return new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))), hints).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
