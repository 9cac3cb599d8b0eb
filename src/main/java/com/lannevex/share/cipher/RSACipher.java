package com.lannevex.share.cipher;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * 功能描述：非对称加密算法RSA公钥加解密，算法涉及到大素数的概念以及任意一个大整数的质因数分解。
 */
public class RSACipher extends AbstractCipher {
    /**
     * 非对称加密算法
     */
    private static final String KEY_ALGORITHM = "RSA";

    /**
     * 签名算法
     */
    private static final String SIGNATURE_ALGORITHM = "SHA1WithRSA";

    /**
     * RSA生成的密钥
     * KeyPair(PublicKey,PrivateKey);
     */
    private KeyPair keyPair = null;

    /**
     * 默认构造方法，设定RSA加密算法的加密秘钥长度为1024bit。
     *
     * @throws ArithmeticException 加密算法抛出异常。
     */
    public RSACipher() throws ArithmeticException {
        super();
        if (keyPair == null) {
            this.keyPair = generateKeyPair(1024);
        }
    }

    /**
     * 功能描述：指定RSA加密算法的加密秘钥生成长度。
     *
     * @param bits 秘钥生长长度，单位为bit。
     */
    public RSACipher(int bits) throws ArithmeticException {
        super();
        if (keyPair == null) {
            this.keyPair = generateKeyPair(bits);
        }
    }

    /**
     * 对要操作对象乃是公钥RSA加密过程中的模和指数转成RSA公钥密匙格式。
     *
     * @return 公钥RSA加密过程中里的模和指数转成RSA公钥密匙。
     * @throws ArithmeticException
     */
    public RSAPublicKey getRSAPublicKey() throws ArithmeticException {

        // pubExpBytes公钥中的数字#e：getPublicExponent
        // 必须保证进行强制类型转换成功
        RSAPublicKey pubKey = (RSAPublicKey) keyPair.getPublic();
        BigInteger pubModBytes = pubKey.getModulus();
        BigInteger pubPubExpBytes = pubKey.getPublicExponent();

        return getRSAPublicKey(pubModBytes, pubPubExpBytes);
    }

    /**
     * 对要操作对象乃是私钥RSA加密过程中的模和指数转成RSA私钥密匙格式。
     *
     * @return 私钥RSA加密过程中里的模和指数转成RSA私钥密匙。
     * @throws ArithmeticException
     */
    public RSAPrivateKey getRSAPrivateKey() throws ArithmeticException {

        // priExpBytes 私钥中的数字#d：getPrivateExponent
        // 必须保证进行强制类型转换成功
        RSAPrivateKey priKey = (RSAPrivateKey) keyPair.getPrivate();
        BigInteger priModBytes = priKey.getModulus();
        BigInteger priPriExpBytes = priKey.getPrivateExponent();

        return getRSAPrivateKey(priModBytes, priPriExpBytes);
    }

    /*------------------------------ 类方法 -----------------------------------*/

    /**
     * 创建密钥对象KeyPair
     *
     * @param bits 生成秘钥长度，单位为bit。
     * @throws ArithmeticException
     */
    public static KeyPair generateKeyPair(int bits) throws ArithmeticException {
        KeyPair key;
        try {
            // 执行步骤：
            // 	（1）计算出两个长度均为modulusLength一半的随机大素数p和q
            // 	（2）设置n为p*q
            // 	（3）选取一个长度小于modulusLength、小于n并且与(p-1)(q-1)互质的奇数e
            // 	（4）计算d以便于ed与(p-1)(q-1)模同余
            // 	（5）公钥是(n,e),私钥是(p,q,d)
            KeyPairGenerator generator = KeyPairGenerator.getInstance(KEY_ALGORITHM, new BouncyCastleProvider());
            SecureRandom sr = new SecureRandom();
            generator.initialize(bits, sr);
            key = generator.generateKeyPair();

        } catch (NoSuchAlgorithmException ex) {
            throw new ArithmeticException(ex.getMessage());
        }
        return key;
    }

    /**
     * 模和指数转成RSA公钥密匙格式。
     * <p>公钥的模：<p>
     * <p>pub_modBytes.length证书/公钥数字#N的长度：getLength<p>
     * <p>pubModBytes    公钥的模证书/公钥数字#N：getModulus<p>
     *
     * @param modulus        证书、公钥和私钥中的数字#N：<code>modulus=p*q</code>;<br>
     *                       其中<code>p,q</code>均为随机大素数选取的大质数。
     * @param publicExponent 公钥中的数字#e：<code>publicKeyExponent=e</code>;<br>
     *                       其中<code>(e,(p-1)(q-1))=1;<code>
     * @return 公钥RSA加密过程中里的模和指数转成RSA公钥密匙。
     * @throws ArithmeticException
     */
    public static RSAPublicKey getRSAPublicKey(BigInteger modulus, BigInteger publicExponent) throws ArithmeticException {
        RSAPublicKey key;
        try {
            // 利用公钥模和指数创建公钥：
            KeyFactory factory = KeyFactory.getInstance(KEY_ALGORITHM, new BouncyCastleProvider());
            RSAPublicKeySpec pubKeySpec = new RSAPublicKeySpec(modulus, publicExponent);
            key = (RSAPublicKey) factory.generatePublic(pubKeySpec);

        } catch (Exception ex) {
            throw new ArithmeticException(ex.getMessage());
        }
        return key;
    }


    /**
     * 将模和指数转成RSA私钥密匙格式。
     * <p>私钥的模：<p>
     * <p>priModBytes.length证书/公钥数字#N的长度：getLength<p>
     * <p>priModBytes     私钥的模证书/公钥数字#N：getModulus<p>
     *
     * @param modulus         证书、公钥和私钥中的数字#N：<code>modulus=p*q</code>;<br>
     *                        需要保证与公钥的模一致。
     * @param privateExponent 私钥中的数字#d：<code>privateKeyExponent=d</code>;<br>
     *                        其中<code>(e,(p-1)(q-1))=1;<code>
     * @return 私钥RSA加密过程中里的模和指数转成RSA私钥密匙。
     * @throws ArithmeticException
     */
    public static RSAPrivateKey getRSAPrivateKey(BigInteger modulus, BigInteger privateExponent)
            throws ArithmeticException {

        // 利用私钥模和指数创建私钥：
        RSAPrivateKey key;
        try {

            KeyFactory factory = KeyFactory.getInstance(KEY_ALGORITHM, new BouncyCastleProvider());
            RSAPrivateKeySpec priKeySpec = new RSAPrivateKeySpec(modulus, privateExponent);
            key = (RSAPrivateKey) factory.generatePrivate(priKeySpec);

        } catch (Exception ex) {
            throw new ArithmeticException(ex.getMessage());
        }
        return key;
    }

    /**
     * 公钥加密方法。
     *
     * @param data 需要加密的数据字节数组。
     * @param key  秘钥；一般针对公钥进行加密，对私钥解密。
     * @return 加密后的二进制数组。
     * @throws ArithmeticException
     */
    public static byte[] encrypt(byte[] data, Key key) throws ArithmeticException {
        byte[] raw;
        try {
            Cipher cipher = Cipher.getInstance(KEY_ALGORITHM, new BouncyCastleProvider());

            // 设置构造函数的加解密模式
            cipher.init(Cipher.ENCRYPT_MODE, key);

            int blockSize = cipher.getBlockSize();

            // 每个数据块加密后的输出长度
            int outputSize = cipher.getOutputSize(data.length);
            int leavedSize = data.length % blockSize;

            // 需要加密的数据块个数
            int blocksSize = leavedSize != 0 ? data.length / blockSize + 1 : data.length / blockSize;

            // outputSize前面已经计算出来，已经确定了其具体的大小。
            raw = new byte[outputSize * blocksSize];
            int i = 0;

            // 需要加密的数据块需要小于blockSize的长度；进行循环分段加密
            while (data.length - i * blockSize > 0) {
                if (data.length - i * blockSize > blockSize) {
                    // 第i*blockSize个分段的数据加密;
                    // 范围[i*blockSize, (i+1)*blockSize)；
                    // 要存放的数据位置[i*outputSize, (i+1)*outputSize)
                    cipher.doFinal(data, i * blockSize, blockSize, raw, i * outputSize);

                } else {
                    // 余留不满足一个单位的直接作为最后一块进行加密
                    cipher.doFinal(data, i * blockSize, data.length - i * blockSize, raw, i * outputSize);
                }
                i++;
            }
        } catch (Exception ex) {
            throw new ArithmeticException(ex.getMessage());
        }
        return raw;
    }

    /**
     * 私钥解密方法。
     *
     * @param data 需要解密的数据字节数组。
     * @param key  秘钥；一般针对私钥进行解密，对公钥加密。
     * @return 解密后的二进制数组。
     */
    public static byte[] decrypt(byte[] data, Key key) throws ArithmeticException {
        byte[] raw;
        try {
            Cipher cipher = Cipher.getInstance(KEY_ALGORITHM, new BouncyCastleProvider());
            // 设置构造函数的加解密模式
            cipher.init(Cipher.DECRYPT_MODE, key);

            ByteArrayOutputStream bos = new ByteArrayOutputStream(64);
            int i = 0;
            int blockSize = cipher.getBlockSize();
            while (data.length - i * blockSize > 0) {
                // 按blockSize分块解密
                byte[] buffer = cipher.doFinal(data, i * blockSize, blockSize);
                // 非末块按明文分块长度左补回被去掉的0x00
                if (data.length - (i + 1) * blockSize > 0) {
                    bos.write(new byte[cipher.getOutputSize(blockSize) - buffer.length]);
                }
                bos.write(buffer);
                i++;
            }

            // 取出流的数组
            raw = bos.toByteArray();

        } catch (Exception ex) {
            throw new ArithmeticException(ex.getMessage());
        }

        return raw;
    }

    /**
     * 功能描述：数字签名方法；签名信息，防止信息篡改<p>
     * 签名算法——SHA1WithRSA（利用明文）<p>
     * 默认采用私钥进行信息签名、公钥进行验签。<p>
     *
     * @param data       用户信息签名、验签明文。
     * @param privateKey 私钥，信息签名时需要使用。
     * @return 签名的数据。
     */
    public static byte[] sign(byte[] data, PrivateKey privateKey) throws ArithmeticException {
        byte[] buffer;
        try {
            //Generating (signing) Java SHA1 with RSA signature
            //First create an empty Signature object, that hashes with SHA1, and signs with RSA.
            //Then we supply a private key, without which we can't sign data.
            //Then we add data, which will be signed.
            //Then we sign the data.
            //
            //Signature = the signed data, in short the "signature" itself.
            Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
            // 签名秘钥
            signature.initSign(privateKey);
            signature.update(data);
            buffer = signature.sign();

        } catch (Exception ex) {
            throw new ArithmeticException(ex.getMessage());
        }
        return buffer;
    }

    /**
     * 功能描述：数字签名验签方法
     *
     * @param original  需要验签的明文数据，口令、手机号等
     * @param signed    需要验签的签名数据，通常为签名之后的信息
     * @param publicKey 公钥，验签信息时需要使用。
     * @return true——验签成功, false——验签失败。
     */
    public static boolean verify(byte[] original, byte[] signed, PublicKey publicKey) throws ArithmeticException {
        boolean result;
        try {
            //Verifying Java SHA1 with RSA signature
            //So we create a signature, the same way, using the public key, the same data and the same signature.
            //Then we can verify the signed data, against our signature.
            Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
            // 验签秘钥
            signature.initVerify(publicKey);
            signature.update(original);
            result = signature.verify(signed);

        } catch (Exception ex) {
            throw new ArithmeticException(ex.getMessage());
        }
        return result;
    }
}
