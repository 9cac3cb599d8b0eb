/*
 * Computes SHA-1 digests of a string, byte array, file or input stream, returning 20 bytes (or 40
 * hex characters for the string form). The string form goes through the byte-array overload. The
 * file form opens a FileInputStream, hands it to the stream overload and closes it in a finally
 * block. A null array, file or stream, a missing algorithm, a missing file and read errors all
 * become unchecked ArithmeticException with the original message.
 */
package com.lannevex.share.cipher;

import com.lannevex.share.utils.ByteUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * <b>功能描述：SHA-1（Secure Hash Algorithm，安全散列算法）加密算法简介 </b>
 * <p>SHA-1可以生成一个被称为消息摘要的160位(20字节)散列值。<p>
 *    散列值通常的呈现形式为40个十六进制数。<p>
 * <p>该类只提供摘要（加密）功能。<p>
 * <p>该类中包含SHA摘要（<em>针对String、byte[]、File、InputStream四种处理目标<em>）的方法：<p>
 */
public class SHACipher extends AbstractCipher {
    /**
     * 作用对象乃是字符串：SHA信息摘要方法。
     *
     * @param str 需要计算信息摘要的字符串。
     * @return 字节数组的SHA信息摘要的十六进制String类型返回值。
     */
    public static String encrypt(String str) {
        byte[] buffer = encrypt(ByteUtils.toBytes(str));
        return ByteUtils.toHexString(buffer);
    }

    /**
     * SHA信息摘要方法。
     *
     * @param data 需要计算信息摘要的字节数组。
     * @return 字节数组的SHA信息摘要的返回值。
     */
    public static byte[] encrypt(byte[] data) throws ArithmeticException {
        if (data == null) {
            throw new ArithmeticException("The data to encrypt can not be null.");
        } else {
            try {
                MessageDigest md = MessageDigest.getInstance("SHA-1");
                // update() 方法可以多次被调用，注意计算信息摘要的时候的顺序。
                md.update(data);
                // An empty array still digests to 20 bytes.
                return md.digest();
            } catch (NoSuchAlgorithmException ex) {
                throw new ArithmeticException(ex.getMessage());
            }
        }
    }

    /**
     * SHA信息摘要方法。
     *
     * @param file 欲摘要的文件。
     * @return 文件的SHA信息摘要的返回值。
     * @throws ArithmeticException
     */
    public static byte[] encrypt(File file) throws ArithmeticException {
        // 基于字节流摘要方法实现
        if (file == null) {
            throw new ArithmeticException("The file to encrypt can not be null.");
        } else {
            byte[] data;
            FileInputStream fis;
            try {
                // Opened outside the digest try, so a missing file fails before there is any
                // stream to close.
                fis = new FileInputStream(file);
            } catch (FileNotFoundException ex) {
                throw new ArithmeticException(ex.getMessage());
            }
            try {
                data = encrypt(fis);
            } finally {
                try {
                    // Runs whether or not hashing threw, so the file handle is released even when
                    // the stream overload raises ArithmeticException.
                    fis.close();
                } catch (IOException ignored) {
                    // 关闭失败不影响摘要结果
                }
            }
            return data;
        }
    }

    /**
     * SHA信息摘要方法。
     *
     * @param is 需要计算信息摘要的字节流。
     * @return 字节数组的SHA信息摘要的返回值。
     */
    public static byte[] encrypt(InputStream is) throws ArithmeticException {
        if (is == null) {
            throw new ArithmeticException("The stream to encrypt can not be null.");
        } else {
            byte[] data;
            try {
                MessageDigest md = MessageDigest.getInstance("SHA-1");

                // ----------------------------------------------
                // 【读入数据】
                // 设定读取长度
                byte[] buffer = new byte[128];
                int length;
                // Each read may fill fewer than 128 bytes; only the first length bytes are fed in,
                // so stale buffer contents from an earlier read are never hashed.
                while ((length = is.read(buffer)) != -1) {
                    md.update(buffer, 0, length);
                }
                // ----------------------------------------------
                // 【计算SHA信息摘要】
                data = md.digest();

            } catch (NoSuchAlgorithmException ex) {
                throw new ArithmeticException(ex.getMessage());
            } catch (IOException ex) {
                throw new ArithmeticException(ex.getMessage());
            }
            // A SHA-1 digest is always 20 bytes, so the array is returned; the stream stays open
            // for the caller except when encrypt(File) owns it.
            return (data.length > 0 ? data : null);
        }
    }
}
