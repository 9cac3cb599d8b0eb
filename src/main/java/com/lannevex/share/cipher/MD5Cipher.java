/*
 * Computes MD5 digests of a string, a byte array or an input stream. The string form converts
 * through ByteUtils, digests via the byte-array overload and returns the 16-byte result as hex.
 * The stream form feeds 128-byte reads into one MessageDigest. A null array or stream, a missing
 * algorithm and read errors all surface as unchecked ArithmeticException that carries only the
 * original message. Each call builds its own MessageDigest, so nothing is shared between calls.
 */
package com.lannevex.share.cipher;

import com.lannevex.share.utils.ByteUtils;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * <b>功能描述：MD5加密算法简介： </b>
 * <p>  MD5即Message-Digest Algorithm 5（信息-摘要算法），用于确保信息传输完整一致。<p>
 * <p>  通常适用于对口令或其他需认证的信息进行加密保存，而不是对通信消息进行加密，明文信息的长度在MD5算法下是无限制的。<p>
 * <p>  MD5是一个性能良好的Hash算法，它的目的是对任意的一段信息产生一个128位(16个字节)的指纹或报文摘要，不同的明文对应不同的密文。<p>
 * <p>  同时在理论上它是不可逆的。此算法对相同的报文始终产生相同的摘要，因此只提供加密功能。<p>
 * <p> 该类中包含两种方式的MD5信息摘要（<em>针对byte[]、InputStream两种处理目标<em>）的方法：<p>
 */
public class MD5Cipher extends AbstractCipher {
    /**
     * 作用对象乃是字符串：MD5信息摘要方法。
     * @param str 需要计算信息摘要的字符串。
     * @return 字节数组的MD5信息摘要的十六进制String类型返回值。
     */
    public static String encrypt(String str) {
        byte[] buffer = encrypt(ByteUtils.toBytes(str));
        return ByteUtils.toHexString(buffer);
    }

    /**
     * MD5信息摘要方法。
     * @param data 需要计算信息摘要的字节数组。
     * @return 字节数组的MD5信息摘要的返回值。
     */
    public static byte[] encrypt(byte[] data) throws ArithmeticException {
        if (data == null) {
            throw new ArithmeticException("The data to encrypt can not be null.");
        } else {
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                // update() 方法可以多次被调用，注意计算信息摘要的时候的顺序。
                md.update(data);
                // An empty array still yields a full 16-byte digest; the digest object is local,
                // so the reset done by digest() has no later effect.
                return md.digest();
            } catch (NoSuchAlgorithmException ex) {
                throw new ArithmeticException(ex.getMessage());
            }
        }
    }

    /**
     * MD5信息摘要方法。
     * <p>按128字节分块读取字节流并进行增量摘要。
     * @param is 需要计算信息摘要的字节流。
     * @return 字节数组的MD5信息摘要的返回值。
     */
    public static byte[] encrypt(InputStream is) throws ArithmeticException {
        if (is == null) {
            throw new ArithmeticException("The data to encrypt can not be null.");
        } else {
            byte[] data;
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");

                // ----------------------------------------------
                // 【读入数据】
                // 设定读取长度
                byte[] buffer = new byte[128];
                int length;
                // read returns -1 only at end of stream; the stream is not closed here, so the
                // caller keeps ownership of it.
                while ((length = is.read(buffer)) != -1) {
                    md.update(buffer, 0, length);
                }
                // ----------------------------------------------
                // 【计算MD5信息摘要】
                data = md.digest();

            } catch (NoSuchAlgorithmException ex) {
                throw new ArithmeticException(ex.getMessage());
            } catch (IOException ex) {
                throw new ArithmeticException(ex.getMessage());
            }
            // An MD5 digest is 16 bytes even for an empty stream, so the array is returned.
            return (data.length > 0 ? data : null);
        }
    }
}
