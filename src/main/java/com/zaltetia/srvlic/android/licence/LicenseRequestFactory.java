/*
 * Checks a license file and returns the request it carries. LicenseXMLReader pulls out three
 * hex-decoded byte blocks: the encrypted request, a signature and a certificate path. The first
 * two certificates of the path must pair a certificate with the built-in root modulus and one
 * signed by it. The non-root certificate's public key then verifies the SHA1withRSA signature over
 * the encrypted bytes and derives the DES key that decrypts them. The plaintext is read as UTF-8
 * XML by LicenseRequestXMLDecoder. Checked failures reach the caller as LicenseException.
 */
package com.zaltetia.srvlic.android.licence;

import com.zaltetia.srvlic.common.codec.Hex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.xml.sax.SAXException;

/**
 * 许可请求对象工厂对象
 */
public final class LicenseRequestFactory {
	
	/**
	 * 许可根证书公钥的模数(十进制)
	 */
	private final String rootLicPublicKey;

	/**
	 * The root modulus is kept as decimal text because verifyCertPath compares it with
	 * BigInteger.toString(), which also prints base 10.
	 */
	public LicenseRequestFactory() {
		this.rootLicPublicKey = "1042122202994200469332463465093049952029063440997138568944612783983271945296689076226468"
	+ "78078673930173091273954443129407185926376016273881664990875351001171076308390014507123433531106830656973486751085190804901422654796990897315953312847158037388734994663304265959326382911572845022369738314223085388312444729";
	}

	/**
	 * generateCertPath reads the bytes in the factory's default certificate-path encoding.
	 * Malformed input throws CertificateException.
	 */
	private CertPath createCertificatePath(byte[] certPathDer)
			throws CertificateException, IOException, NoSuchProviderException {
		ByteArrayInputStream bais = new ByteArrayInputStream(certPathDer);
		try {
			CertPath crtPath = CertificateFactory.getInstance("X.509").generateCertPath(bais);
			return crtPath;
		} finally {
			bais.close();
		}
	}

	/**
	 * 根据许可信息输入流创建一个许可对象
	 * @param licenseInputStream 许可信息输入流
	 * @return LicenseRequest 许可对象
	 * @throws LicenseException 创建许可时异常
	 */
	public LicenseRequest createLicenseRequest(InputStream licenseInputStream)
			throws LicenseException {
		// IOException, SAXException and GeneralSecurityException are wrapped with separate
		// messages. A LicenseException from the inner steps passes through unchanged.
		try {
			License lic = new LicenseXMLReader().load(licenseInputStream);
			return createLicenseRequest(lic);
		} catch (IOException e) {
			throw new LicenseException("许可文件获得解析错误", e);
		} catch (SAXException e) {
			throw new LicenseException("许可文件XML格式错误", e);
		} catch (GeneralSecurityException e) {
			throw new LicenseException("许可验证一般性错误", e);
		}
	}

	private LicenseRequest createLicenseRequest(License license)
			throws IOException, GeneralSecurityException, LicenseException {
		// Order matters. The path is checked first, then the signature over the ciphertext is
		// checked, and only then is the ciphertext decrypted. Any failing check throws before the
		// request is decoded.
		CertPath sessionCertPath = createCertificatePath(license.getCertificate());
		// order is the index of the non-root certificate: 1 when the root sits at index 0,
		// otherwise 0.
		int order = verifyCertPath(sessionCertPath);
		PublicKey asynPublicKey = 
			sessionCertPath.getCertificates().get(order).getPublicKey();
		verifyLicenseRequest(asynPublicKey, license.getEncryptRequest(), license
				.getSignature());
		SecretKey sessionSynKey = createSessionKey(asynPublicKey);
		try {
			byte[] requestXml = decode_des(sessionSynKey, license
					.getEncryptRequest());
			// UTF-8 is always available in Java, so the encoding exception can only be wrapped.
			return new LicenseRequestXMLDecoder().decode(new String(requestXml,
					"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The key's X.509 encoding is hashed with SHA-1, giving 20 bytes. Bytes 0 to 7 become the DES
	 * key and the other 12 are dropped. The cast throws ClassCastException for a non-RSA key.
	 */
	private SecretKey createSessionKey(PublicKey key)
			throws GeneralSecurityException {
		byte[] sessionAsynPublicKeyEnc = new RSAPublicKeyWrap((RSAPublicKey)key)
				.getEncoded();
		MessageDigest digest = MessageDigest.getInstance("SHA1");
		byte[] secretKeyEnc = digest.digest(sessionAsynPublicKeyEnc);
		SecretKey sessionSynKey = new SecretKeySpec(secretKeyEnc, 0, 8, "DES");
		return sessionSynKey;
	}

	private byte[] decode_des(SecretKey key, byte[] entrypt)
			throws GeneralSecurityException, IOException {
		// With ECB and PKCS5 padding, the ciphertext must be a multiple of 8 bytes long. A wrong
		// key or bad padding throws a GeneralSecurityException, which the public method reports as
		// a general verification error.
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5PADDING");
		cipher.init(Cipher.DECRYPT_MODE, key);
		byte[] plain = cipher.doFinal(entrypt);
		return plain;
	}

	/**
	 * Returns false for a signature that does not match. A malformed signature may throw
	 * SignatureException instead.
	 */
	private boolean verify(PublicKey key, byte[] data, byte[] signature)
			throws GeneralSecurityException, IOException {
		Signature sig = Signature.getInstance("SHA1withRSA");
		sig.initVerify(key);
		sig.update(data);
		return sig.verify(signature);
	}

	/**
	 * Only the first two certificates are examined. If certificate 0 has the root modulus,
	 * certificate 1 must be signed by it and 1 is returned. Otherwise certificate 0 must be signed
	 * by certificate 1, certificate 1 must carry the root modulus, and 0 is returned.
	 */
	private int verifyCertPath(CertPath sessionCertPath) throws CertificateException,
			NoSuchAlgorithmException, InvalidKeyException,
			NoSuchProviderException, SignatureException {
		if (sessionCertPath.getCertificates().size() < 2)
			throw new CertificateException("证书链太短");
		
		List<? extends Certificate> certList = sessionCertPath.getCertificates();
		Certificate cert = certList.get(0);
		RSAPublicKey key1 = (RSAPublicKey)cert.getPublicKey();
		boolean isRoot1 = key1.getModulus().toString().equals(this.rootLicPublicKey);
		Certificate rootCert = certList.get(1);
		RSAPublicKey key2 = (RSAPublicKey)rootCert.getPublicKey();
		boolean isRoot2 = key2.getModulus().toString().equals(this.rootLicPublicKey);
		// verify throws SignatureException when the signature does not check out, so reaching the
		// next test means the signature holds.
		if (isRoot1)
			rootCert.verify(cert.getPublicKey());
		else 
			cert.verify(rootCert.getPublicKey());
		// In the else branch, the signature was checked against certificate 1 before its modulus
		// was compared. This test rejects a pair in which neither key is the root.
		if (! (isRoot1 || isRoot2))
			throw new CertificateException("证书没有经过许可根证书签名");
		return isRoot1 ? 1:0;
	}
	
	void printKey(PublicKey key){
		System.out.println(new String(Hex.encode(key.getEncoded())));
	}
	
	/**
	 * Turns a false result from verify into a LicenseException, so callers need not check a return
	 * value.
	 */
	private void verifyLicenseRequest(PublicKey key, byte[] data, byte[] sign)
			throws GeneralSecurityException, IOException, LicenseException {
		boolean isSignOK = verify(key, data, sign);
		if (!isSignOK) {
			throw new LicenseException("许可密钥签名错误");
		}
	}
	
	/**
	 * 内部类：生成RSA公钥的X.509编码,用于计算会话密钥
	 *
	 */
	@SuppressWarnings("restriction")
	class RSAPublicKeyWrap {

		private BigInteger n; // modulus
		private BigInteger e; // public exponent

		/**
		 * Keeps only the modulus and exponent. The X.509 encoding is rebuilt from them in
		 * getEncoded.
		 */
		public RSAPublicKeyWrap(RSAPublicKey key) throws InvalidKeyException {
			this(key.getModulus(), key.getPublicExponent());
		}

		/**
		 * Make an RSA public key out of a modulus and public exponent.
		 */
		public RSAPublicKeyWrap(BigInteger modulus, BigInteger publicExponent)
				throws InvalidKeyException {
			this.n = modulus;
			this.e = publicExponent;
		}

		/**
		 * Returns the DER-encoded X.509v1 <code>SubjectPublicKeyInfo</code> ASN.1
		 * structure corresponding to this key.
		 * 
		 * @return byte[] the encoded X.509 public key
		 */
		public byte[] getEncoded() throws GeneralSecurityException {
			// The JDK writes the same SubjectPublicKeyInfo: rsaEncryption OID with NULL parameters,
			// then the BIT STRING of SEQUENCE { n, e }.
			return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(n, e)).getEncoded();
		}
	}
}
