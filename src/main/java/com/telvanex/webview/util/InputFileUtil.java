/*
 * Maps the prefix of a file-chooser accept type to a system intent for image, video or sound
 * capture.
 */
package com.telvanex.webview.util;

import android.content.Intent;
import android.provider.MediaStore;

/**
 * 调用摄像头处理类
 *
 */
public class InputFileUtil {
    public static Intent createIntent(String acceptType) {
        Intent intent = null;
        // Any other prefix returns null, and a null acceptType throws NullPointerException at this
        // call.
        if (acceptType.startsWith("image")) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        } else if (acceptType.startsWith("video")) {
            intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            // A quality of 0 requests low-quality video capture.
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
            intent.putExtra("acceptType", "video");
        } else if (acceptType.startsWith("audio")) {
            intent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
        }
        return intent;
    }
}
