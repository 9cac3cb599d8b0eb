/*
 * Reads a file whose first four bytes give a little-endian record count and returns a list with
 * that many Bizcard objects. read consumes no bytes, so every card is a new empty Bizcard. If
 * opening or reading throws, the stream is closed and null is returned instead of a list.
 */
package com.fenvatia.android.bcr.deprecated;

import android.util.Log;

import com.fenvatia.android.bcr.base.App;
import com.fenvatia.android.bcr.vo.Bizcard;
import com.fenvatia.android.bcr.vo.BizcardList;

import java.io.FileInputStream;

public class CopyOfBizcardManagerNCD {
	
    public static final String DATABASE_FILENAME    = "hcbcr.ncd";
	
	// 数据库的总记录数
	private int mCount = 0;

    /**
     * Each call creates a new instance, so mCount is not shared between loads.
     */
    public static CopyOfBizcardManagerNCD get() {
        return new CopyOfBizcardManagerNCD();
    }
 
	/**
	 * 返回一个空的名片，不从文件流中读取数据
	 * 
	 * @param	fis		文件流
	 * @return	新建的名片
	 */
	private Bizcard read(FileInputStream fis) {
	    return new Bizcard();
	}

	/**
	 * 读取一个不超过64K的字符串，长度也读入缓冲区的前两个字节
	 * 
	 * @param	fis		文件流
	 * @param	str		字符串缓冲区
	 * @return	读到的字符串，失败返回null
	 */
	private String readString(FileInputStream fis, byte[] str)
	{
		String string = "";		// 读取的字符串
		short strLength;
		int	result;

		try {
			// 先读取字符串的长度
			result = fis.read(str, 0, 2);
			if (result == -1) return string;
			strLength = TypeManager.byteArray2Short(str);
			// byteArray2Short returns a signed short, so a stored length of 32768 or more comes
			// out negative and yields "", just as zero does.
			if (strLength <= 0) return string;

			// 再读取字符串
			result = fis.read(str, 0, strLength);
			if (result == -1) return string;

			string = new String(str, 0, strLength);
		}
		catch (Exception e)
		{
			Log.e("Exception", e.getMessage());
			string = null;
		}

		return string;
	}


	/**
	 * 从BCR的旧版数据库中读取所有的BeanCard
	 * 
	 * @return	BeanCard的列表，失败返回null
	 */
    public BizcardList loadBizcards() {
        String dbFilePath = App.getOldDatabasePath();
		BizcardList bizcards;
		Bizcard bizcard;
		FileInputStream fis = null;

		try {
		    bizcards = new BizcardList();
			fis = new FileInputStream(dbFilePath);

			// 读取数据库中的记录数
			byte[] bTemp = new byte[4];
			// A file shorter than four bytes skips the loop and returns an empty list.
			int result = fis.read(bTemp, 0, 4);
			if (result != -1 && result == 4) {
				mCount = TypeManager.byteArray2Int(bTemp);
				// A negative count skips the loop; any positive count adds that many empty cards.
				for (int i = 0; i < mCount; i++) {
	                bizcard = read(fis);
				    if (bizcard != null) {
				        bizcards.add(bizcard);
				    }
				}
			}
		
            fis.close();
		} catch (Exception e) {
			Log.e("Exception", e.getMessage());
			bizcards = null;
			// On the success path the stream is closed above, so this close only handles the
			// exception path.
			if (fis != null) {
				try { fis.close(); } catch (Exception ignored) { }
			}
		}
	
		return bizcards;
    }
}
