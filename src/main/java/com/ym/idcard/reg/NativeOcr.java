package com.ym.idcard.reg;

import com.fenvatia.android.bcr.base.Debug;

/**
 * Native method names and signatures must match the library's exported symbols. Renaming one or
 * changing a parameter type breaks the binding at its first call.
 */
public class NativeOcr {
	private final static String TAG = "NativeOcr";
	private final static String LIB = "Abcdefghijkl";
	/**
	 * Progress state is static, so it is shared by every instance and every recognition run.
	 */
	private static int mProgress = 0;// global
	private static boolean mCancel = false;

	static {
		// Only Exception is caught here; a missing library raises UnsatisfiedLinkError, which
		// passes through class initialization.
		try {
			System.loadLibrary(LIB);
		} catch (Exception e) {
			Debug.e("ocrengine", e);
		}
	}

	// 由原生库回调，返回0表示取消
	public static int Progress(int percent, int op) {
		// A nonzero op adds to the running total, and zero replaces it. For example, 30 with op 0
		// and then 20 with op 1 gives 50.
		if (op != 0) {
			mProgress += percent;
		} else {
			mProgress = percent;
		}

		// A pending cancel clears the state before returning 0, so the next run starts from zero.
		if (mCancel) {
			reset();
			return 0;
		}
		return 1;
	}

	public static int getProgress() {
		return mProgress;
	}

	public static void reset() {
		mProgress = 0;
		mCancel = false;
	}

	/**
	 * 返回版本号
	 * @param strBuff
	 * @param buffSize
	 */
	public native int getVersionString(byte[] strBuff, int buffSize);

	@Override
	public void finalize() {
	}

	/**
	 * @param data RGB图像
	 * @param width 宽度
	 * @param height 高度
	 */
	public native long getYData(byte[] data, int width, int height);

	/**
	 * 创建BCR图片对象
	 */
	public native long loadImageMem(long width, long height, int ptr,
			int mode, int flags);

	/**
	 * 将图片转换成RGB格式
	 * @param BBCRImg 图片(loadImageMem中返回的图片)
	 * @param rgbBuff RGB数据
	 * @param size rgbBuff的个数
	 */
	public native int codeConvert(long BBCRImg, byte[] rgbBuff, int size);

	/**
	 * 对RGB图片数据进行均衡化处理（loadImageMem之前进行操作）
	 * @param ptr rgb图像数据
	 */
	public native int HistEqualizationForRGB(long ptr);

	public native int ImageConvert(long handle, long image, int type);

	/**
	 * 图片预处理
	 * @param BBCRImg 图像数据(loadImageMem返回的图像数据)
	 * @param BcrImageType 图像类型
	 */
	public native int imageChecking(long handle, long BBCRImg, int BcrImageType);

	/**
	 * BCR识别
	 * @param handle 识别线程
	 * @param config 配置文件
	 * @param BCRImgs 图像数据
	 * @param imgNum
	 */
	public native int startBCR(long[] handle, byte[] config, byte[] BCRImgs,
			int imgNum);

	/**
	 * BCR识别
	 * @param handle 识别线程
	 * @param inStyle 数据类型
	 * @param data 数据
	 */
	public native int doImageBCR(long handle, long inStyle, long[] data);

	/**
	 * 关闭线程
	 * @param handle
	 */
	public native int closeBCR(long[] handle);

	/**
	 * 释放BBCR Image 图像
	 * @param handle
	 * @param BImage
	 */
	public native int freeImage(long handle, long[] BImage);

	/**
	 * 错误代码提示
	 * @param errCode
	 * @param strBuff  错误返回信息
	 * @param bufLen 长度
     */
	public native int getLastErr(long errCode, byte[] strBuff, int bufLen);

	/**
	 * 字段ID
     * @param pField 字段
	 */
	public native int getFieldId(long pField);

	/**
	 * 字段的文本内容
     * @param pField  字段
     * @param textBuff text 内容接收缓冲区
     * @param buffLen 缓冲区长度
	 */
	public native int getFieldText(long pField, byte[] textBuff, int buffLen);

	/**
	 * 获取字段的矩形框数据
     * @param pField 字段
     * @param pRect 坐标数据
	 */
	public native int getFieldRect(long pField, int[] pRect);

	/**
	 * 获取下一个字段
     * @param pField 字段
     * @return 字段
	 */
	public native long getNextField(long pField);
	
	/**
	 * This is separate from codeConvert: native names are case-sensitive, so the two bind to
	 * different symbols.
	 */
	public native int CodeConvert(long pField, byte[] time, int type);

	/**
     * 释放BBCR Field
     */
    public native void freeBField(long BImage, long pField, int validTime);

    /**
     * 执行图像行识别
     * @param width 图像的宽度
     * @param height 图像的高度
     */
	public native int DoLineOCR(long width, long height, byte[] llangType, int numLayout);

    public native int GetCropAndDeskewInfo(long recType, long inImgPtr, int[] pCropInfo, long retBBCRLayout);

	/**
     * 字段是否有拼音
     * @param pBField 字段
     */
	public native int hasPinYin(long pBField);
	
	/**
     * 获取字段的拼音
     * @param pBField 字段
     * @param buffer 缓冲区
     * @param len 长度
     */
	public native int getPinYin(long pBField, byte[] buffer, int len);

	public native int setoption(long pSvrSetCfg, byte[] buf, byte[] value);

	public native void setProgressFunc(long pBcr,
			boolean setOrcCallMehtodFunc);
}
