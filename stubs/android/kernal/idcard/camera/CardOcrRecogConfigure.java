/*
 * Stand-in for the Kernal OCR SDK's CardOcrRecogConfigure (outside code that cannot be had): the
 * settings the camera screen (CardsCameraActivity) reads when it recognizes a card.
 */
package kernal.idcard.camera;

import android.content.Context;

public class CardOcrRecogConfigure {
    private static final CardOcrRecogConfigure INSTANCE = new CardOcrRecogConfigure();

    public Context context;
    public SavePath savePath;
    public boolean saveCut;
    public boolean saveFullPic;
    public boolean saveHeadPic;
    public int nMainId = 2;
    public int nSubID;
    public int nCropType;

    public static CardOcrRecogConfigure getInstance() {
        return INSTANCE;
    }

    public CardOcrRecogConfigure initLanguage(Context context) {
        this.context = context;
        return this;
    }

    public CardOcrRecogConfigure setSavePath(SavePath savePath) {
        this.savePath = savePath;
        return this;
    }

    public CardOcrRecogConfigure setSaveCut(boolean saveCut) {
        this.saveCut = saveCut;
        return this;
    }

    public CardOcrRecogConfigure setnMainId(int nMainId) {
        this.nMainId = nMainId;
        return this;
    }

    public CardOcrRecogConfigure setnSubID(int nSubID) {
        this.nSubID = nSubID;
        return this;
    }

    public CardOcrRecogConfigure setSaveFullPic(boolean saveFullPic) {
        this.saveFullPic = saveFullPic;
        return this;
    }

    public CardOcrRecogConfigure setSaveHeadPic(boolean saveHeadPic) {
        this.saveHeadPic = saveHeadPic;
        return this;
    }

    public CardOcrRecogConfigure setnCropType(int nCropType) {
        this.nCropType = nCropType;
        return this;
    }
}
