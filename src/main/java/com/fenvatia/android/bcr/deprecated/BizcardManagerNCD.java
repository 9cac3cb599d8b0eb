package com.fenvatia.android.bcr.deprecated;

import android.util.Log;

import com.fenvatia.android.bcr.base.App;
import com.fenvatia.android.bcr.vo.Bizcard;
import com.fenvatia.android.bcr.vo.BizcardList;

import java.io.FileInputStream;

/**
 * Reads the "hcbcr.ncd" format: a 4-byte little-endian record count followed by the records. The
 * record layout is unknown, so a file with records yields null (see read).
 */
public class BizcardManagerNCD {
	
    public static final String DATABASE_FILENAME    = "hcbcr.ncd";
	
	// 数据库的总记录数
	private int mCount = 0;

    public static BizcardManagerNCD get() {
        return new BizcardManagerNCD();
    }
 
	/**
	 * The record layout of this format is not known, so no record can be read: the whole file
	 * counts as unreadable (loadBizcards then returns null) instead of giving empty cards.
	 * 
	 * @param	fis		文件流
	 * @return	never returns normally
	 */
	private Bizcard read(FileInputStream fis) throws java.io.IOException {
	    throw new java.io.IOException("hcbcr.ncd record layout unknown");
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
			// The length prefix is two little-endian bytes read into the front of the caller's
			// buffer.
			if (result == -1) return string;
			strLength = TypeManager.byteArray2Short(str);
			// A zero length, or a negative one when the high bit of the prefix is set, returns an
			// empty string. Null is returned only when an exception is thrown.
			if (strLength <= 0) return string;

			// 再读取字符串
			result = fis.read(str, 0, strLength);
			if (result == -1) return string;

			// The bytes are decoded with the platform default charset.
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
			int result = fis.read(bTemp, 0, 4);
			// A file shorter than 4 bytes yields an empty list rather than null.
			if (result != -1 && result == 4) {
				mCount = TypeManager.byteArray2Int(bTemp);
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
			// Any exception, including a missing file, makes the method return null.
			bizcards = null;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (java.io.IOException e) {
				}
			}
		}
	
		return bizcards;
    }

	/**
	 * 从BCR的旧版数据库中读取所有的BeanCard
	 * 
	 * @param	file		文件路径名
	 * @return	BeanCard的列表，失败返回null
	 */
	public BizcardList loadBizcards(String file)
	{
		BizcardList bizcards;
		Bizcard bizcard;

		FileInputStream fis = null;
		try {
		    bizcards = new BizcardList();
			fis = new FileInputStream(file);
			byte[] bTemp;
		
			// 保存备注内容
            bTemp = new byte[65536];
			// The leading note string is read only to move the stream past it. The record count
			// follows it.
			readString(fis, bTemp);
		
			// 读取数据库中的记录数
			bTemp = new byte[4];
			int result = fis.read(bTemp, 0, 4);
			if (result != -1 && result == 4) {
				mCount = TypeManager.byteArray2Int(bTemp);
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
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (java.io.IOException e) {
				}
			}
		}
	
		return bizcards;
	}
}
