/*
 * Stand-in for the Kernal OCR SDK's camera screen (outside code that cannot be had). The camera and
 * the OCR engine are stood in for by two files the run provides in getExternalFilesDir("kernal"):
 *   frame.jpg  the picture the camera takes;
 *   frame.txt  what the engine reads on it: UTF-8, one field a line, "label=value", in the engine's
 *              field order (line 1 is field 0); blank lines and lines without '=' are skipped.
 *              An optional first line "type=<n>" names the card type on the picture; when it is
 *              not the configured nMainId the card is not recognized.
 * With the picture, the screen saves it to the SavePath's full, cropped and head paths (when the
 * configure asks for each; the cropped and head pictures are the whole frame, there being no
 * engine to cut them) and finishes with RESULT_OK:
 *   recognized: extra "resultbundle" = Bundle { "resultMessage": ResultMessage (ReturnRecogIDCard =
 *               nMainId, GetFieldName / GetRecogResult from the lines), "picpath": String[3]
 *               {full, cropped, head} (null where not saved) };
 *   otherwise:  extras "error" = why, "strpicpath" = the saved full picture's path (or null).
 * Without frame.jpg (nothing taken) it finishes with RESULT_CANCELED.
 */
package com.kernal.passportreader.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import kernal.idcard.android.ResultMessage;
import kernal.idcard.camera.CardOcrRecogConfigure;
import kernal.idcard.camera.SavePath;

public class CardsCameraActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File dir = getExternalFilesDir("kernal");
        File frame = new File(dir, "frame.jpg");
        if (!frame.isFile()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        CardOcrRecogConfigure conf = CardOcrRecogConfigure.getInstance();
        SavePath savePath = conf.savePath;
        String[] picPath = new String[3];
        Intent result = new Intent();
        try {
            if (savePath != null) {
                picPath[0] = conf.saveFullPic ? copy(frame, savePath.getFullPicPath()) : null;
                picPath[1] = conf.saveCut ? copy(frame, savePath.getCropPicPath()) : null;
                picPath[2] = conf.saveHeadPic ? copy(frame, savePath.getHeadPicPath()) : null;
            }
            ResultMessage message = recognize(new File(dir, "frame.txt"), conf.nMainId);
            if (message == null) {
                result.putExtra("error", "recognition failed");
                result.putExtra("strpicpath", picPath[0]);
            } else {
                Bundle bundle = new Bundle();
                bundle.putSerializable("resultMessage", message);
                bundle.putStringArray("picpath", picPath);
                result.putExtra("resultbundle", bundle);
            }
        } catch (IOException e) {
            result.putExtra("error", String.valueOf(e.getMessage()));
            result.putExtra("strpicpath", picPath[0]);
        }
        setResult(RESULT_OK, result);
        finish();
    }

    /** The engine's reading of the frame, or null when it recognized no card of type nMainId. */
    private static ResultMessage recognize(File fields, int nMainId) throws IOException {
        if (!fields.isFile()) {
            return null;
        }
        List<String> names = new ArrayList<>();
        List<String> values = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(fields), StandardCharsets.UTF_8))) {
            String line;
            boolean first = true;
            while ((line = in.readLine()) != null) {
                int eq = line.indexOf('=');
                if (eq < 0) {
                    continue;
                }
                String name = line.substring(0, eq).trim();
                String value = line.substring(eq + 1).trim();
                if (first && name.equals("type")) {
                    if (Integer.parseInt(value) != nMainId) {
                        return null;
                    }
                } else {
                    names.add(name);
                    values.add(value);
                }
                first = false;
            }
        }
        if (names.isEmpty()) {
            return null;
        }
        ResultMessage message = new ResultMessage();
        message.ReturnRecogIDCard = nMainId;
        message.GetFieldName = names.toArray(new String[0]);
        message.GetRecogResult = values.toArray(new String[0]);
        return message;
    }

    private static String copy(File from, String to) throws IOException {
        File target = new File(to);
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(target)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
        return target.getAbsolutePath();
    }
}
