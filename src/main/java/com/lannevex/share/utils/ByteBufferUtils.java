package com.lannevex.share.utils;

import com.lannevex.share.exception.NoEnoughBytesException;

/** 机能概要：字节缓冲区 
 *  详细记述：按先进先出普通队列处理
 */

public final class ByteBufferUtils {
	/**数据缓冲区*/
	private byte[] buffer = new byte[0];
	
	/**构造函数
	 */
	public ByteBufferUtils (){
		buffer = new byte[0];
	}

	/** 构造函数（根据字节数组创建字节类）
	 * @param b	字节数组
	 */	
	public ByteBufferUtils (final byte[] b) {
		if (b != null) {
			// The caller's array is kept as is. Mutators always swap in a new array, so that array
			// is never written here.
			buffer = b;
		}
	}

	/** 构造函数（根据字节缓冲区类创建字节类）
	 * @param b	字节缓冲区类
	 */	
	public ByteBufferUtils (final ByteBufferUtils b) {
		if (b != null) {
			buffer = b.getBytes();
		}
	}

	/** 根据字节数组装载缓冲区
	 * @param b	字节数组
	 */	
	public void setBytes (final byte[] b) {
		if (b != null) {
			buffer = b;
		}
	}

	/** 返回缓冲区字节数组
	 * @return 字节数组
	 */	
	public byte[] getBytes () {
		// This returns the internal array itself, so changes the caller makes show up in this
		// buffer.
		return buffer;
	}

	/** 返回缓冲区长度
	 * @return 缓冲区长度（字节）
	 */	
	public int getBufferLength () {
		return (buffer == null) ? 0 : buffer.length;
	}

	/** 在缓冲区中添加一个字节
	 * @param oneByte	字节数据
	 */	
	public void appendByte (final byte oneByte) {
		byte[] b = new byte [1];
		b[0] = oneByte;
		appendBytes (b);
	}

	/** 在缓冲区中添加一组字节数据
	 * @param newBuffer	字节数组
	 */	
	public void appendBytes (final byte[] newBuffer) {
		if (newBuffer != null) {
			appendBytes (newBuffer, 0, newBuffer.length);
		}
	}

	/** 在缓冲区中添加一个字节缓冲区对象
	 * @param newByteBuffer	字节缓冲区对象
	 */	
	public void appendByteBuffer (final ByteBufferUtils newByteBuffer) {
		if (newByteBuffer == null) {
			return;
		}
		appendBytes (newByteBuffer.getBytes ());
	}

	/** 在缓冲区中添加两个字节数据
	 * @param value	16位数据（2字节）
	 */	
	public void appendShort (final short value) {
		byte[] b = new byte [2];
		b[1] = (byte) (value & 0x00FF);
		// High byte first (big-endian), e.g. 0x1234 appends 12 34.
		b[0] = (byte) ((value >>> 8) & 0x00FF);
		appendBytes (b, 0, 2);
	}

	/** 在缓冲区中添加一组四字节数据（32位数据）
	 * @param value	32位数据（4字节）
	 */	
	public void appendInteger (final int value) {
		byte[] b = new byte [4];
		b[3] = (byte) (value & 0x00FF);
		b[2] = (byte) ((value >>> 8) & 0x00FF);
		b[1] = (byte) ((value >>> 16) & 0x00FF);
		b[0] = (byte) ((value >>> 24) & 0x00FF);
		appendBytes (b);
	}

	/** 在缓冲区中添加一组八字节数据（64位数据）
	 * @param value	64位数据
	 */
	public void appendLong (final long value) {
		  final byte[] b = new byte[8];
		    for (int i = 0; i < 8; i++) {
		      // Filling b from index 7 downward puts the most significant byte first, matching
		      // appendInteger.
		      b[7 - i] = (byte) ((value >>> (8 * i)) & 0xFF);
		    }
		    appendBytes (b);	
	}

	/** 在缓冲区中添加字符串（按平台默认编码）
	 * @param value	字符串
	 */
	public void appendString (final String value) {
		if (value != null) {
			// Uses the platform default charset, so the appended bytes can differ between
			// machines.
			appendBytes (value.getBytes ());
		}
	}

	/** 在缓冲区中添加一组字节数据
	 * @param addBytes	字节缓冲数组
	 * @param pos		起始位置
	 * @param length	字节数据长度
	 */	
	public void appendBytes (final byte [] addBytes, final int pos, final int length) {
		if (addBytes == null || pos < 0 || length < 0) {
			return;
		} //边界检查
		
		//空间不足
		if (addBytes.length < pos + length) {
			return;
		}
		
		// Every append allocates a new array and copies the whole buffer, so appending n times
		// costs time proportional to n squared.
		byte[] arrBytes = new byte [length + buffer.length];
		System.arraycopy (buffer, 0, arrBytes, 0, buffer.length);
		System.arraycopy (addBytes, pos, arrBytes, buffer.length, length);
		buffer = null;
		buffer = arrBytes;
		arrBytes = null;
	}

	/** 从缓冲区首部开始清除指定长度的字节数据
	 * @param length	字节数据长度
	 * @return 字节数据
	 */	
	public byte[] removeBytes (final int length) throws NoEnoughBytesException {
		byte[] tmp_buf;
		byte[] result = null;
		int	buf_len, tmp_len;
			
		buf_len = getBufferLength ();
		if (length < 1) {
			// A non-positive length returns null, not an empty array. removeByteBuffer relies on
			// this and gives an empty buffer.
			return null;
		} //边界检查
		
		if (length > buf_len) {
			throw new NoEnoughBytesException (); //数据空间不足
		}
		tmp_len = buf_len - length;
		tmp_buf	= new byte [tmp_len];
		result	= new byte [length];
		System.arraycopy (buffer, 0, result, 0, length);
		System.arraycopy (buffer, length, tmp_buf, 0, tmp_len);
		buffer = null;
		buffer = tmp_buf;
		tmp_buf = null;

		return result;
	}

	/** 从缓冲区指定位置开始清除指定长度的字节数据
	 * @param start		起始位置
	 * @param length	字节数据长度
	 * @return 字节数据
	 */	
	public byte[] removeBytes (final int start, final int length)  throws NoEnoughBytesException {
		byte[] tmp_buf1, tmp_buf2;
		byte[] result = null;
		int	buf_len, tmp_len1, tmp_len2;
			
		buf_len = getBufferLength ();
		if (length < 1) {
			return null;
		} //边界检查
		
		if (start + length  > buf_len) {
			throw new NoEnoughBytesException (); //数据空间不足
		}
		tmp_len1 = start;
		tmp_len2 = buf_len - start - length;
		tmp_buf1	= new byte [tmp_len1];
		tmp_buf2	= new byte [tmp_len2];
		result	= new byte [length];
		// The removed range is copied out before the buffer is rebuilt from the parts before and
		// after it.
		System.arraycopy (buffer, start, result, 0, length);
		System.arraycopy (buffer, 0, tmp_buf1, 0, tmp_len1);
		System.arraycopy (buffer, start + length, tmp_buf2, 0, tmp_len2);
		buffer = null;
		buffer = new byte [tmp_len1 + tmp_len2];
		System.arraycopy (tmp_buf1, 0, buffer, 0, tmp_len1);
		System.arraycopy (tmp_buf2, 0, buffer, tmp_len1, tmp_len2);
		tmp_buf1 = null;
		tmp_buf2 = null;

		return result;
	}

	/** 从缓冲区首部开始清除指定长度的字节数据
	 * @param length	字节数据长度
	 * @return 从缓冲区首部清除的数据字节对象
	 */	
	public ByteBufferUtils removeByteBuffer (final int length)  throws NoEnoughBytesException {
		ByteBufferUtils bb = new ByteBufferUtils ();
		byte[] bs = removeBytes (length);
		if (bs != null) {
			bb.setBytes (bs);
		}
		return bb;
	}

	/** 从缓冲区首部开始清除四个字节数据
	 * @return 从缓冲区首部清除的32位数据
	 */	
	public int removeInteger () throws NoEnoughBytesException {
		byte[] bs = removeBytes (4);
		int result = 0; //第一个字节是最高位
		for (int i = 0; i < 4; i++) {
			result <<= 8; //左移8位 
			// The & 0xFF keeps a negative byte from sign-extending. For example, 00 00 01 02 gives
			// 258.
			result |= ((int) bs [i] & 0xFF); //新字节加入，位与与或运算
		}
		return result;
	}

	/** 从缓冲区首部开始清除两个字节数据
	 * @return 从缓冲区首部清除的16位数据
	 */	
	public short removeShort () throws NoEnoughBytesException {
		byte[] bs = removeBytes (2);
		int result = 0; //第一个字节是最高位
		for (int i = 0; i < 2; i++) {
			result <<= 8; //左移8位 
			result |= ((int) bs [i] & 0xFF); //新字节加入，位与与或运算
		}
		// The cast keeps the low 16 bits, so FF FE gives -2.
		return (short) result;
	}

	/** 从缓冲区首部开始清除一个字节数据
	 * @return 从缓冲区首部清除的字节数据
	 */	
	public byte removeByte () throws NoEnoughBytesException {
		byte[] bs = removeBytes (1);
		return bs [0];
	}

	/** 从缓冲区中指定位置获取指定长度的字节数据
	 * @param pos		起始位置
	 * @param length	字节数据长度
	 * @return 字节数据
	 */	
	public byte[] getBytes (final int pos, final int length)  throws NoEnoughBytesException {
		if (length < 1 || pos < 0) {
			return null;
		} //边界检查
		
		if (pos + length > getBufferLength ()) {
			throw new NoEnoughBytesException (); //数据空间不足
		}
		
		byte[] bs = new byte [length];
		System.arraycopy (buffer, pos, bs, 0, length);
		return bs;
	}
	
	/** 从缓冲区中指定位置获取一个字节数据
	 * @param pos		起始位置
	 * @return 字节数据
	 */	
	public byte getByte (final int pos) throws NoEnoughBytesException {
		byte[] bs = getBytes (pos, 1);
		return bs [0];
	}
	
	/** 从缓冲区首部获取一个字节数据（不清除）
	 * @return 缓冲区首部的字节数据
	 */	
	public byte getByte () throws NoEnoughBytesException {
		byte[] bs = getBytes (0, 1);
		return (byte) bs [0];
	}
	
	/** 查找与字符串首字节相同的字节，返回最后一次出现的位置
	 * @param ch	字符串
	 * @return 位置，未找到时为-1
	 */
	public int findChar (final String ch) {
		int id = -1;
		if (ch == null || ch.length () == 0) {
			return id;
		}
		
		for (int i = 0; i < buffer.length; ++i) {
			// Only the first byte of ch in the default charset is compared. The loop scans the
			// whole buffer, so the last match wins.
			if (buffer[i] == ch.getBytes ()[0]) {
				id = i;
			}
		}
		return id;
	}
}//End of ByteBufferUtils.java
