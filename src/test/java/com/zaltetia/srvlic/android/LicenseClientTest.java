package com.zaltetia.srvlic.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zaltetia.srvlic.common.codec.Hex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V1TBSCertificateGenerator;
import org.junit.Test;

/** Licence files that must be refused: none can pass without the vendor's root key. */
public class LicenseClientTest {

	private static LicenseLoadException refuse(String xml) {
		try {
			new LicenseClient().getLicense(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		} catch (LicenseLoadException e) {
			return e;
		}
		throw new AssertionError("licence accepted");
	}

	private static X509Certificate cert(String subject, PublicKey key, String issuer, PrivateKey signer)
			throws Exception {
		AlgorithmIdentifier alg = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha1WithRSAEncryption, DERNull.INSTANCE);
		V1TBSCertificateGenerator gen = new V1TBSCertificateGenerator();
		gen.setSerialNumber(new ASN1Integer(BigInteger.ONE));
		gen.setIssuer(new X500Name("CN=" + issuer));
		gen.setSubject(new X500Name("CN=" + subject));
		gen.setStartDate(new Time(new Date(0)));
		gen.setEndDate(new Time(new Date(4102444800000L)));
		gen.setSignature(alg);
		gen.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(key.getEncoded()));
		TBSCertificate tbs = gen.generateTBSCertificate();
		Signature sig = Signature.getInstance("SHA1withRSA");
		sig.initSign(signer);
		sig.update(tbs.getEncoded());
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(tbs);
		v.add(alg);
		v.add(new DERBitString(sig.sign()));
		return (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(new DERSequence(v).getEncoded()));
	}

	@Test
	public void refusesBogusIncompleteAndForeignLicences() throws Exception {
		assertEquals("许可文件XML格式错误", refuse("not a licence").getMessage());

		LicenseLoadException noCert = refuse("<License><LicenseRequest>00</LicenseRequest></License>");
		assertEquals("许可验证一般性错误", noCert.getMessage());
		assertTrue(noCert.getCause().getCause() instanceof java.security.cert.CertificateException);

		// A well-formed chain signed by a root of our own: verified, but not the vendor's root.
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(1024);
		KeyPair root = kpg.generateKeyPair();
		KeyPair session = kpg.generateKeyPair();
		byte[] path = CertificateFactory.getInstance("X.509").generateCertPath(Arrays.asList(
				cert("session", session.getPublic(), "root", root.getPrivate()),
				cert("root", root.getPublic(), "root", root.getPrivate()))).getEncoded();
		Signature sig = Signature.getInstance("SHA1withRSA");
		sig.initSign(session.getPrivate());
		sig.update(new byte[8]);
		LicenseLoadException foreign = refuse("<License><LicenseRequest>0000000000000000</LicenseRequest><Signature>"
				+ new String(Hex.encode(sig.sign())) + "</Signature><Certificate>"
				+ new String(Hex.encode(path)) + "</Certificate></License>");
		assertEquals("许可验证一般性错误", foreign.getMessage());
		assertEquals("证书没有经过许可根证书签名", foreign.getCause().getCause().getMessage());

		try {
			new LicenseClient().getLicense(new File("no/such/licence.lic"));
			fail();
		} catch (LicenseLoadException e) {
			assertEquals("许可证文件不存在或者无法读取", e.getMessage());
		}
	}

	@Test
	public void mainPrintsWhyAFileIsRefused() throws Exception {
		File lic = File.createTempFile("licence", ".lic");
		Files.write(lic.toPath(), "<License/>".getBytes(StandardCharsets.UTF_8));
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			LicenseClient.main(new String[] { lic.getPath() });
			LicenseClient.main(new String[] { lic.getPath() + ".missing" });
		} finally {
			System.setOut(out);
			lic.delete();
		}
		assertEquals("许可验证一般性错误\n许可文件没有找到\n", buf.toString("UTF-8").replace("\r", ""));
	}
}
