/*
 * Computes CRC-32 checksums of a byte array or a whole file and returns them as uppercase hex
 * without leading zeros, so a value of 0x00ABCDEF comes back as ABCDEF.
 */
package com.lannevex.share.cipher;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

public class CRC32Cipher extends AbstractCipher {
	
	/**
	 * 使用CRC32算法对指定的源数据进行校验
	 * @param data 源数据
	 * @return 返回源数据校验后的结果
	 */
	public static String encrypt(byte[] data) {
		CRC32 crc32 = new CRC32();
		crc32.update(data);
		return Long.toHexString(crc32.getValue()).toUpperCase();
	}
	
	/**
	 * 使用CRC32算法对指定的文件进行校验
	 * @param filename 文件路径
	 * @return 返回文件中源数据校验后的结果
	 * @throws ArithmeticException
	 */
	public static String encrypt(String filename) throws ArithmeticException {
		CRC32 crc32 = new CRC32();
		FileInputStream fis = null;
		CheckedInputStream cis = null;
		try {
			fis = new FileInputStream(new File(filename));
			cis = new CheckedInputStream(fis, crc32);
			while (cis.read() != -1);
			return Long.toHexString(crc32.getValue()).toUpperCase();
		} catch (IOException ex) {
			throw new ArithmeticException(ex.getMessage());
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
				
				if (cis != null) {
					cis.close();
				}
			} catch (IOException ex) {
				throw new ArithmeticException(ex.getMessage());
			}
		}
	}
}
