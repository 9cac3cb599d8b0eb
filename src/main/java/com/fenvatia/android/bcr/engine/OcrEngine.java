package com.fenvatia.android.bcr.engine;

import android.graphics.BitmapFactory;
import android.os.Handler;

import com.fenvatia.android.bcr.base.App;
import com.fenvatia.android.bcr.base.Debug;
import com.fenvatia.android.bcr.vo.Bizcard;
import com.fenvatia.android.bcr.vo.Field;
import com.ym.idcard.reg.NativeOcr;

import java.io.UnsupportedEncodingException;

/**
 * Card recognition over the native engine. Result codes: 1 fields found, 0 stopped by the user
 * after the blur question, 2 no field found, 3 the image cannot be read, 4 engine error, 5 is
 * posted to the handler while a blurred image waits for the user, -1 cancelled, -2 the engine
 * cannot start.
 */
public class OcrEngine {

    private static final String CFG_NAME = "/ScanBcr_mob_ch.cfg";

    private final NativeOcr mOcr = new NativeOcr();
    private final long[] mHandle = new long[1];
    private boolean mStarted = false;
    private volatile boolean mPause = false;
    private volatile boolean mStop = false;
    private volatile boolean mCancel = false;

    public boolean startBCR(String cfg, String dir, int lang) {
        mStarted = mOcr.startBCR(mHandle, (cfg + "\0").getBytes(), (dir + "\0").getBytes(), lang) == 1;
        return mStarted;
    }

    public void closeBCR() {
        if (mStarted) {
            mOcr.closeBCR(mHandle);
            mStarted = false;
        }
    }

    /**
     * One image: starts the engine, recognizes, closes it again.
     */
    public int recognize(byte[] jpeg, int lang, int keyLang, boolean blur, Bizcard out, Handler h, String s) {
        if (!startBCR(App.getAppPath() + CFG_NAME, App.getAppPath(), lang)) {
            return -2;
        }
        try {
            return recognizeMulti(jpeg, lang, keyLang, blur, out, h, s);
        } finally {
            closeBCR();
        }
    }

    /**
     * One image of a batch, with the engine started by startBCR.
     */
    public int recognizeMulti(byte[] jpeg, int lang, int keyLang, boolean blur, Bizcard out, Handler h, String s) {
        if (mCancel) {
            return -1;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, opts);
        long image = opts.outWidth > 0 ? mOcr.getYData(jpeg, opts.outWidth, opts.outHeight) : 0;
        if (image == 0) {
            return 3;
        }
        try {
            if (blur && mOcr.imageChecking(mHandle[0], image, keyLang) == 0) {
                mPause = true;
                h.sendEmptyMessage(5);
                while (mPause && !mCancel) {
                    Thread.sleep(50);
                }
                if (mCancel) {
                    return -1;
                }
                if (mStop) {
                    return 0;
                }
            }
            long[] data = { image, 0 };
            int count = mOcr.doImageBCR(mHandle[0], keyLang, data);
            if (mCancel) {
                if (data[1] != 0) {
                    mOcr.freeBField(image, data[1], 0);
                }
                return -1;
            }
            if (count < 0) {
                return 4;
            }
            int found = 0;
            byte[] buff = new byte[1024];
            for (long field = data[1]; field != 0; field = mOcr.getNextField(field)) {
                int len = mOcr.getFieldText(field, buff, buff.length);
                if (len > 0) {
                    out.fields.add(new Field(mOcr.getFieldId(field), new String(buff, 0, len, "UTF-8")));
                    found++;
                }
            }
            if (data[1] != 0) {
                mOcr.freeBField(image, data[1], 0);
            }
            return found > 0 ? 1 : 2;
        } catch (InterruptedException e) {
            return -1;
        } catch (UnsupportedEncodingException e) {
            Debug.e("OcrEngine", e);
            return 4;
        } finally {
            mOcr.freeImage(mHandle[0], new long[] { image });
        }
    }

    public void setPause(boolean pause) {
        mPause = pause;
    }

    public void setStop(boolean stop) {
        mStop = stop;
    }

    public void doCancel() {
        mCancel = true;
    }

    public boolean isCancel() {
        return mCancel;
    }

    public void finalize() {
        closeBCR();
        mOcr.finalize();
    }
}
