package com.fenvatia.android.bcr.deprecated;

import android.util.Log;

/**
 * Little-endian conversions between primitives and byte arrays. Index 0 holds the lowest byte.
 */
public class TypeManager {
	
	/**
	 * <p><b>描述:</b></br>
	 * byte -> boolean
	 * <p><b>参数:</b></br>
	 * b				待转换的变量
	 * @return			byte不为0时返回true
	 */
    static public boolean byte2Bool(byte b) {
        return (b == 0 ? false : true);
    }
	
	/**
	 * <p><b>描述:</b></br>
	 * byte -> int
	 * <p><b>参数:</b></br>
	 * b				待转换的变量
	 * @return			byte的正数转换的对应int型数值
	 */
	static public int byte2Int(byte b) {
		return byte2Short(b);
	}
	
	/**
	 * <p><b>描述:</b></br>
	 * byte -> short
	 * <p><b>参数:</b></br>
	 * b				待转换的变量
	 * @return			byte的正数转换的对应short型数值
	 */
	static public short byte2Short(byte b) {
		// Treats the byte as unsigned, so -1 (0xFF) becomes 255.
		return (b >= 0) ? (short)b : (short)((int)b + 256);
	}
	
	/**
	 * <p><b>描述:</b></br>
	 * byte[4] -> int
	 * <p><b>参数:</b></br>
	 * byteArray		待转换的变量
	 * @return			byte[4]的小端转换的对应int型数值
	 */
	static public int byteArray2Int(byte[] byteArray) {
		int i = 0;
		
		// An array shorter than four bytes fails on the first access to index 3. The exception is
		// logged and 0 is returned.
		try {
	        // Built from the highest index down. {0x01, 0x02, 0x00, 0x00} gives 0x0201 = 513. A
	        // byte at index 3 of 0x80 or more gives a negative int.
	        i = byte2Int(byteArray[3]);
	        i = (i << 8) + byte2Int(byteArray[2]); 
	        i = (i << 8) + byte2Int(byteArray[1]); 
	        i = (i << 8) + byte2Int(byteArray[0]); 
		} catch (Exception e) {
			Log.e("Exception", e.getMessage());
		}
	
		return i;
	}
	
	/**
	 * <p><b>描述:</b></br>
	 * byte[8] -> long
	 * <p><b>参数:</b></br>
	 * byteArray		待转换的变量
	 * @return			byte[8]的小端转换的对应long型数值
	 */
	static public long byteArray2Long(byte[] byteArray) {
		long i = 0;
		
		try {
	        // The shifts run on a long, so all eight bytes are kept. A byte at index 7 of 0x80 or
	        // more gives a negative long.
	        i = byte2Int(byteArray[7]);
	        i = (i << 8) + byte2Int(byteArray[6]); 
	        i = (i << 8) + byte2Int(byteArray[5]); 
	        i = (i << 8) + byte2Int(byteArray[4]); 
	        i = (i << 8) + byte2Int(byteArray[3]); 
	        i = (i << 8) + byte2Int(byteArray[2]); 
	        i = (i << 8) + byte2Int(byteArray[1]); 
	        i = (i << 8) + byte2Int(byteArray[0]);
		} catch (Exception e) {
			Log.e("Exception", e.getMessage());
		}
	
		return i;
	}
	
	/**
	 * <p><b>描述:</b></br>
	 * byte[2] -> short
	 * <p><b>参数:</b></br>
	 * byteArray		待转换的变量
	 * @return			byte[2]的小端转换的对应short型数值
	 */
	static public short byteArray2Short(byte[] byteArray) {
		short s = 0;
		
		try {
	        s = byte2Short(byteArray[1]);
            // The cast back to short makes {0x00, 0x80} come out as -32768. readString relies on
            // its <= 0 check for such values.
            s = (short)((int)s << 8);
	        s = (short)((int)s + byte2Short(byteArray[0])); 
		} catch (Exception e) {
			Log.e("Exception", e.getMessage());
		}
	
		return s;
	}
	
	/**
	 * <p><b>描述:</b></br>
	 * int -> boolean
	 * <p><b>参数:</b></br>
	 * i				待转换的变量
	 * @return			int型数值转换的对应boolean型数值
	 */
	static public boolean int2Bool(int i) {
		return (i == 0 ? false : true);
	}
	
	/**
	 * <p><b>描述:</b></br>
	 * int -> byte[4]
	 * <p><b>参数:</b></br>
	 * i				待转换的变量
	 * @return			int型数值的小端转换的对应的byte[4]型数值
	 */
	static public byte[] int2ByteArray(int i) {
		byte[] array = new byte[4];  
        for (int j = 0; j < array.length; j++) {  
        	// The lowest byte is written first, matching byteArray2Int: 513 gives {0x01, 0x02,
        	// 0x00, 0x00}.
        	array[j] = (byte) ((i >> (j << 3)) & 0xFF);  
        }  
        return array;  
	}
	
	/**
	 * <p><b>描述:</b></br>
	 * long -> byte[8]
	 * <p><b>参数:</b></br>
	 * i				待转换的变量
	 * @return			long型数值的小端转换的对应的byte[8]型数值
	 */
	static public byte[] long2ByteArray(long i) {
		byte[] array = new byte[8];  
        for (int j = 0; j < array.length; j++) {  
        	array[j] = (byte) ((i >> (j << 3)) & 0xFF);  
        }  
        return array;  
	}
	
	/**
	 * <p><b>描述:</b></br>
	 * short -> byte[2]
	 * <p><b>参数:</b></br>
	 * i				待转换的变量
	 * @return			short型数值的小端转换的对应的byte[2]型数值
	 */
	static public byte[] short2ByteArray(short i) {
		byte[] array = new byte[2];  
        for (int j = 0; j < array.length; j++) {  
        	// The short is sign-extended by the shift, but the mask keeps only 8 bits per
        	// position, so -1 gives {0xFF, 0xFF}.
        	array[j] = (byte) ((i >> (j << 3)) & 0xFF);  
        }  
        return array;  
	}
	
	/**
	 * <p><b>描述:</b></br>
	 * boolean -> btye
	 * <p><b>参数:</b></br>
	 * b				待转换的变量
	 * @return			boolean型数值转换的对应byte型数值
	 */
    public static byte bool2Byte(boolean b) {
        return b ? (byte) 1 : (byte) 0;
    }

	/**
	 * <p><b>描述:</b></br>
	 * boolean -> int
	 * <p><b>参数:</b></br>
	 * b				待转换的变量
	 * @return			boolean型数值转换的对应int型数值
	 */
    public static int bool2Int(boolean b) {
        return b ? (int) 1 : (int) 0;
    }
    
}
