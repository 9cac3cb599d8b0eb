/*
 * Drives an external ID-card recognition app. gotoIdcardRunner starts it for a result,
 * processOcrResult reads the returned codes, and parseRecogResult turns the recognised fields into
 * JSON for a listener. On success processOcrResult returns the field list; on a failure it puts a
 * message on the activity's own intent, sets RESULT_CANCELED and finishes the activity.
 * parseRecogResult calls the listener only when PID.IDCheck accepts the ID number. deletePhotos
 * passes OCR_PATH to FileUtil.deleteFile.
 */
package com.telvanex.webview.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.telvanex.webview.PID;
import com.telvanex.webview.R;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OcrUtil {

    private static final String TAG = "OcrUtil";

    //文通身份证识别正面照识别
    public static final int WENTONGOCR_MAINID_EDZ = 2;
    public final static int REQUEST_CODE_OCR_WENTONG = 9001;//启动文通身份证扫描程式

    /**
     * This path is computed once, when the class loads, from the external storage root.
     */
    public final static String OCR_PATH = android.os.Environment.getExternalStorageDirectory().toString() + "/wtimage/";



    //    ================================文通OCR扫身份证================================================================================
    public static void gotoIdcardRunner(Activity activity,int nMainID, String lpFileName) {
        // Any exception, such as no app handling the action, is caught and shown as a toast that
        // names the action.
        try {
            String logopath = "";
            Intent intent = new Intent("wintone.idcard");
            Bundle bundle = new Bundle();
            int nTypeInitIDCard = 0;
            bundle.putInt("nTypeInitIDCard", nTypeInitIDCard);
            bundle.putString("lpFileName", lpFileName);
            bundle.putInt("nTypeLoadImageToMemory", 0);
            bundle.putInt("nMainID", nMainID);
            int[] nSubID = null;
            bundle.putIntArray("nSubID", nSubID);
            bundle.putBoolean("GetVersionInfo", true);
            bundle.putString("sn", "");
            bundle.putString("devcode", "YOUR_DEVCODE");
            bundle.putString("logo", logopath);
            bundle.putBoolean("isCut", true);
            bundle.putString("returntype", "withvalue");

            intent.putExtras(bundle);
            // The result arrives in the activity's onActivityResult with REQUEST_CODE_OCR_WENTONG,
            // which is the code processOcrResult checks for.
            activity.startActivityForResult(intent, REQUEST_CODE_OCR_WENTONG);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, activity.getString(R.string.noFoundProgram) + "wintone.idcard", Toast.LENGTH_LONG).show();
        }
    }

    public static List<String> processOcrResult(Activity activity,int requestCode, int resultCode, Intent data) {
        // Any other request code, or a result that is not RESULT_OK, skips everything and returns
        // null without touching the activity.
        if (requestCode == REQUEST_CODE_OCR_WENTONG
                && resultCode == activity.RESULT_OK) {
            String errorMessage = "";
            // -100000 is the fallback when an extra is absent, so it marks a code the recognition
            // app did not return.
            int ReturnAuthority = data.getIntExtra("ReturnAuthority", -100000);
            int ReturnInitIDCard = data.getIntExtra("ReturnInitIDCard", -100000);
            int ReturnLoadImageToMemory = data.getIntExtra(
                    "ReturnLoadImageToMemory", -100000);
            int ReturnRecogIDCard = data.getIntExtra("ReturnRecogIDCard", -100000);

            // Success needs the first three codes to be exactly 0 and the recognition code to be
            // positive. For example, 0,0,0,3 succeeds, while 0,0,0,0 fails.
            if (ReturnAuthority == 0 && ReturnInitIDCard == 0
                    && ReturnLoadImageToMemory == 0 && ReturnRecogIDCard > 0) {
                String[] fieldvalue = (String[]) data.getSerializableExtra("GetRecogResult");
                return Arrays.asList(fieldvalue);
            } else {
                // The codes are checked in order and only the first failing one is reported. A
                // missing authority code gets its own message, ahead of a nonzero one.
                if (ReturnAuthority == -100000) {
                    errorMessage = activity.getString(R.string.exception)
                            + ReturnAuthority;
                } else if (ReturnAuthority != 0) {
                    errorMessage = activity.getString(R.string.exception1)
                            + ReturnAuthority;
                } else if (ReturnInitIDCard != 0) {
                    errorMessage = activity.getString(R.string.exception2)
                            + ReturnInitIDCard;
                } else if (ReturnLoadImageToMemory != 0) {
                    // Load codes 3 and 1 have their own messages, and every other nonzero value
                    // uses the general one.
                    if (ReturnLoadImageToMemory == 3) {
                        errorMessage = activity.getString(R.string.exception3)
                                + ReturnLoadImageToMemory;
                    } else if (ReturnLoadImageToMemory == 1) {
                        errorMessage = activity.getString(R.string.exception4)
                                + ReturnLoadImageToMemory;
                    } else {
                        errorMessage = activity.getString(R.string.exception5)
                                + ReturnLoadImageToMemory;
                    }
                } else if (ReturnRecogIDCard != 0) {
                    // This branch is reached only with a negative recognition code. A code of
                    // exactly 0 matches no branch, so errorMessage stays empty.
                    errorMessage = activity.getString(R.string.exception6)
                            + ReturnRecogIDCard;
                }
                // The message goes back on the activity's own launching intent. Finishing closes
                // that activity, and the method still returns null afterwards.
                Intent intent = activity.getIntent();
                intent.putExtra("message", errorMessage);
                activity.setResult(Activity.RESULT_CANCELED, intent);
                activity.finish();
            }
        }
        return null;
    }

    /**
     * 删除拍照后的照片
     */
    public static void deletePhotos() {
        FileUtil.deleteFile(OCR_PATH);
    }

    /**
     * 解析扫描到的参数
     * @param recogResult
     * 用到的字段：
     * [1]	--  姓名
     * [3]	--  民族
     * [5]	--  住址
     * [6]	--  身份证号
     */
    public static void parseRecogResult(String[] recogResult, String sfzPath, OcrListner ocrListner) {
        // Only indexes 1, 3, 5 and 6 are read, so the array needs at least seven entries.
        String xm = recogResult[1];
        String mz = recogResult[3];
        String hkxz = recogResult[5];
        // A lowercase x in the ID number is made uppercase before validation.
        String gmsfhm = recogResult[6].replaceAll("x", "X");

        //验证通过
        if (PID.IDCheck(gmsfhm)) {
            // mz is replaced by the value PID.getMz returns for it, while sex and birth date come
            // from the ID number rather than from the scanned fields.
            mz = PID.getMz(mz);
            String xb = PID.getXbFromId(gmsfhm);
            String csrq = PID.getCsrqFromId(gmsfhm);
            Log.i(TAG, "recogResult====xb:" + xb + " mz:" + mz + " csrq:" + csrq);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("xm", xm);
                jsonObject.put("xb", xb);
                jsonObject.put("mz", mz);
                jsonObject.put("csrq", csrq);
                jsonObject.put("hkxz", hkxz);
                jsonObject.put("gmsfhm", gmsfhm);
                jsonObject.put("sfzPath", sfzPath);
            } catch (JSONException e) {
                // A JSON error is only logged, and the listener still receives whichever fields
                // were added before it.
                Log.e(TAG, e.getMessage());
            }
            ocrListner.onParseRecogResultSuccess(jsonObject.toString());
        }
    }

    public interface OcrListner{
        /**
         * 解析扫描到的参数成功后的返回
         * @param jsonResult json格式，含 xm、xb、mz、csrq、hkxz、gmsfhm、sfzPath
         */
        void onParseRecogResultSuccess(String jsonResult);
    }
}
