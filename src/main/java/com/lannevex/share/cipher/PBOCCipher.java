/*
 * Encrypts or decrypts data of 8, 16 or 24 bytes with a 16-byte key. It splits the data into
 * 8-byte blocks, runs each block separately through TripleDESCipher with the same key, and joins
 * the results in order. The String overloads convert both arguments via ByteUtils, call the
 * byte-array forms and hex-encode the result. Both byte-array forms throw ArithmeticException on
 * null arguments, a key that is not 16 bytes, or data whose length is not a multiple of 8. They
 * return null for lengths that pass this check but match no branch.
 */
package com.lannevex.share.cipher;

import com.lannevex.share.utils.ByteUtils;

/**
 * <b>功能描述：对称加密算法PBOCCipher（3DES的一个变体逻辑） 。 </b>
 * <p>请注意：<em>加密数据key（对称秘钥）长度为16byte，原始数据长度为8byte的整倍数；否则将抛出加密算法异常。</em><p>
 */
public class PBOCCipher extends AbstractCipher {
    /**
     * 对原始数据data利用方法encrypt(byte[] data, byte[] key)进行信息加密并返回16进制字符串。
     *
     * @param data 需要加密的数据byte[]的String类型值。
     * @param key  秘钥byte[]的String类型值。
     * @return 按照PBOC对称加密算法加密的数据的返回值，返回值类型为字符串的十六进制表示形式。
     */
    public static String encrypt(String data, String key) {
        byte[] buffer = encrypt(ByteUtils.toBytes(data), ByteUtils.toBytes(key));
        return ByteUtils.toHexString(buffer);
    }

    /**
     * 使用PBOC加密算法对利用秘钥key矩阵来加密数据data；长度为16byte的秘钥key将数据data按8byte进行分组。
     * <p>仅处理长度为8、16、24byte的数据，其他长度返回null。
     *
     * @param data 原始数据。
     * @param key  对称秘钥，供加密使用（数据与秘钥的长度必须符合三重DES加密规则）。
     * @return 按照PBOC对称加密算法加密的数据的返回值。
     */
    public static byte[] encrypt(byte[] data, byte[] key) throws ArithmeticException {
        // ----------------------------------------------
        // 【校验】
        // 加密秘钥key不能为NULL，长度为16byte，; 加密数据data长度为8byte的整倍数
        if (data == null || key == null) {
            throw new ArithmeticException("The data or key can not be null.");
        }

        // A 12-byte input fails here (12 % 8 = 4), while 0-, 32- or 40-byte inputs pass and later
        // fall through every branch.
        if (data.length % 8 != 0 || key.length != 16) {
            throw new ArithmeticException("The length of data or key is incorrect.");
        }

        // Stays null unless the length is 8, 16 or 24, so a 32-byte input that passed validation
        // returns null rather than throwing.
        byte[] buffer = null;
        // -----------------------------------------------------
        // 【加密】
        // 每8byte分组分别进行3DES加密
        if (data.length == 8) {
            // 数据长度为8byte时，无需截取用TripleDES进行加密
            buffer = TripleDESCipher.encrypt(data, key);

        } else if (data.length == 16) {
            // 将原始数据data按照8byte截取
            byte[] dataLeft = ByteUtils.intercept(data, 0, 8);
            byte[] dataRight = ByteUtils.intercept(data, 8, 8);

            // 利用3DES加密算法加密截取的数据分组
            byte[] bufferLeft = TripleDESCipher.encrypt(dataLeft, key);
            // Each half is encrypted on its own with the same key; no value from the left block
            // feeds into the right one.
            byte[] bufferRight = TripleDESCipher.encrypt(dataRight, key);

            // 加密结果数组合并
            buffer = new byte[bufferLeft.length + bufferRight.length];
            System.arraycopy(bufferLeft, 0, buffer, 0, bufferLeft.length);
            // The right result starts at bufferLeft.length, so the layout follows whatever lengths
            // TripleDESCipher returns rather than a fixed 8.
            System.arraycopy(bufferRight, 0, buffer, bufferLeft.length, bufferRight.length);

        } else if (data.length == 24) {
            // 将原始数据data按照8byte截取
            byte[] dataLeft = ByteUtils.intercept(data, 0, 8);
            byte[] dataCenter = ByteUtils.intercept(data, 8, 8);
            byte[] dataRight = ByteUtils.intercept(data, 16, 8);

            // 利用3DES加密算法加密截取的数据分组
            byte[] bufferLeft = TripleDESCipher.encrypt(dataLeft, key);
            byte[] bufferCenter = TripleDESCipher.encrypt(dataCenter, key);
            byte[] bufferRight = TripleDESCipher.encrypt(dataRight, key);

            // 加密结果数组合并
            buffer = new byte[bufferLeft.length + bufferCenter.length + bufferRight.length];
            System.arraycopy(bufferLeft, 0, buffer, 0, bufferLeft.length);
            System.arraycopy(bufferCenter, 0, buffer, bufferLeft.length, bufferCenter.length);
            // For block results of lengths L and C, the offsets are 0, L and L + C; with 8-byte
            // results that is 0, 8 and 16 in a 24-byte buffer.
            System.arraycopy(bufferRight, 0, buffer, (bufferLeft.length + bufferCenter.length), bufferRight.length);
        }

        return buffer;
    }

    /**
     * 对原始数据data利用方法decrypt(byte[] data, byte[] key)进行信息解密并返回16进制字符串。
     *
     * @param data 需要解密的数据。
     * @param key  秘钥。
     * @return 按照PBOC对称加密算法解密的数据的返回值，返回值类型为字符串的十六进制表示形式。
     */
    public static String decrypt(String data, String key) {
        byte[] buffer = decrypt(ByteUtils.toBytes(data), ByteUtils.toBytes(key));
        // The hex string is built from the decrypted bytes, so the plaintext comes back in hex
        // form rather than as the original text.
        return ByteUtils.toHexString(buffer);
    }

    /**
     * 处理方法：<br>
     * （1）当待解密数据data长度为8byte时，直接执行TripleDES解密方法。<br>
     * （2）当待解密数据data长度为16或24byte时，按8byte截取后分组执行TripleDES解密方法并合并结果。<br>
     * （3）其他长度返回null。<br>
     *
     * @param data 原始数据。
     * @param key  对称秘钥，供解密使用（数据与秘钥的长度必须符合三重DES加密规则）。
     * @return 按照PBOC对称加密算法解密的数据的返回值。
     */
    public static byte[] decrypt(byte[] data, byte[] key) throws ArithmeticException {
        // ----------------------------------------------
        // 【校验】
        // 加密秘钥key不能为NULL，长度为16byte，; 加密数据data长度为8byte的整倍数
        if (data == null || key == null) {
            throw new ArithmeticException("The data or key can not be null.");
        }

        // These are the same checks as in encrypt, so decryption also needs a 16-byte key and data
        // whose length is a multiple of 8.
        if (data.length % 8 != 0 || key.length != 16) {
            throw new ArithmeticException("The length of data or key is incorrect.");
        }

        // As in encrypt, lengths other than 8, 16 and 24 leave this null and it is returned as is.
        byte[] buffer = null;
        // 【解密】
        // 利用3DES算法进行解密操作
        if (data.length == 8) {
            buffer = TripleDESCipher.decrypt(data, key);

        } else if (data.length == 16) {
            // 将原始数据data按照8byte截取
            byte[] dataLeft = ByteUtils.intercept(data, 0, 8);
            byte[] dataRight = ByteUtils.intercept(data, 8, 8);

            // 利用3DES解密算法解密截取的数据分组
            byte[] bufferLeft = TripleDESCipher.decrypt(dataLeft, key);
            // Blocks are decrypted independently, so this reverses encrypt only when the
            // ciphertext is split at the same 8-byte boundaries.
            byte[] bufferRight = TripleDESCipher.decrypt(dataRight, key);

            // 解密结果数组合并
            buffer = new byte[bufferLeft.length + bufferRight.length];
            System.arraycopy(bufferLeft, 0, buffer, 0, bufferLeft.length);
            System.arraycopy(bufferRight, 0, buffer, bufferLeft.length, bufferRight.length);

        } else if (data.length == 24) {
            // 将原始数据data按照8byte截取
            byte[] dataLeft = ByteUtils.intercept(data, 0, 8);
            byte[] dataCenter = ByteUtils.intercept(data, 8, 8);
            byte[] dataRight = ByteUtils.intercept(data, 16, 8);

            // 利用3DES解密算法解密截取的数据分组
            byte[] bufferLeft = TripleDESCipher.decrypt(dataLeft, key);
            byte[] bufferCenter = TripleDESCipher.decrypt(dataCenter, key);
            byte[] bufferRight = TripleDESCipher.decrypt(dataRight, key);

            // 解密结果数组合并
            buffer = new byte[bufferLeft.length + bufferCenter.length + bufferRight.length];
            System.arraycopy(bufferLeft, 0, buffer, 0, bufferLeft.length);
            System.arraycopy(bufferCenter, 0, buffer, bufferLeft.length, bufferCenter.length);
            // The third result is placed after the combined lengths of the first two, mirroring
            // the layout built in encrypt.
            System.arraycopy(bufferRight, 0, buffer, (bufferLeft.length + bufferCenter.length), bufferRight.length);
        }

        return buffer;
    }

}
