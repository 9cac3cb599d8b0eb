package com.lannevex.share.cipher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import com.lannevex.rcreadcard.crypt.DES;
import com.lannevex.share.utils.ByteUtils;

public class CipherTest {
	private static final String KEY16 = "23DF5466F644F94878404ABE98FEA78F";

	@Test
	public void aes() {
		// FIPS-197 C.1
		assertEquals("69C4E0D86A7B0430D8CDB78070B4C55A", AESCipher.encrypt("00112233445566778899AABBCCDDEEFF", "000102030405060708090A0B0C0D0E0F"));
		assertEquals("00112233445566778899AABBCCDDEEFF", AESCipher.decrypt("69C4E0D86A7B0430D8CDB78070B4C55A", "000102030405060708090A0B0C0D0E0F"));
		// short data is right-padded with 0x00
		assertEquals(AESCipher.encrypt("11220000000000000000000000000000", KEY16), AESCipher.encrypt("1122", KEY16));
		try {
			AESCipher.encrypt("1122", "0011");
			fail();
		} catch (ArithmeticException expected) {
		}
	}

	@Test
	public void tripleDesPbocAndDiversify() {
		assertEquals("ACCF403EAA2C50AB", TripleDESCipher.encrypt("1234567812345678", KEY16));
		assertEquals("1234567812345678", TripleDESCipher.decrypt("ACCF403EAA2C50AB", KEY16));
		String d = "1122334455667788";
		String e = TripleDESCipher.encrypt(d, KEY16);
		assertEquals(e + e + e, PBOCCipher.encrypt(d + d + d, KEY16));
		assertEquals(d + d, PBOCCipher.decrypt(e + e, KEY16));
		assertNull(PBOCCipher.encrypt(d + d + d + d, KEY16));
		try {
			PBOCCipher.encrypt("112233", KEY16);
			fail();
		} catch (ArithmeticException expected) {
		}
		String div = e + TripleDESCipher.encrypt(AbstractCipher.not(d), KEY16);
		assertEquals(div, DiversifyCipher.encrypt(d, KEY16));
		assertEquals(div, DVSCipher.encrypt(d, KEY16));
		// 16 bytes: the second half is diversified with the first result as key
		assertEquals(DiversifyCipher.encrypt("8877665544332211", div), DiversifyCipher.encrypt(d + "8877665544332211", KEY16));
		assertEquals("FFFFFFFFFFFFFFFF", AbstractCipher.xor(d, "EEDDCCBBAA998877"));
	}

	@Test
	public void macThreeModes() {
		assertEquals(DES.PBOCMAC("1122334455667788", "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF8000000000000000", "AFAEADACABAAA9A8A7A6A5A4A3A2A1A0"),
				MACCipher.calculate("1122334455667788", "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF", "AFAEADACABAAA9A8A7A6A5A4A3A2A1A0", MACCipher.PBOC_3DES));
		assertEquals("6EBD5D9C8E2B5F26",
				MACCipher.calculate("1122334455667788", "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF", "AFAEADACABAAA9A8A7A6A5A4A3A2A1A0", MACCipher.PBOC_3DES));
		String d = "11223344556677881122334455667788";
		assertEquals(DES.ANSI99MAC("0000000000000000", d, "1122334455667788"), MACCipher.calculate(null, d, "1122334455667788", MACCipher.ANSI_X99));
		String cbc = DES.CBC_SDES_EN("0102030405060708", d + "8000000000000000", "1122334455667788");
		assertEquals(cbc.substring(cbc.length() - 16), MACCipher.calculate("0102030405060708", d, "1122334455667788", MACCipher.PBOC_DES));
		try {
			MACCipher.calculate(null, d, KEY16, MACCipher.PBOC_DES);
			fail();
		} catch (ArithmeticException expected) {
		}
	}

	@Test
	public void digests() throws Exception {
		assertEquals("900150983CD24FB0D6963F7D28E17F72", MD5Cipher.encrypt("616263"));
		assertEquals("900150983CD24FB0D6963F7D28E17F72", ByteUtils.toHexString(MD5Cipher.encrypt(new ByteArrayInputStream("abc".getBytes()))));
		assertEquals("A9993E364706816ABA3E25717850C26C9CD0D89D", SHACipher.encrypt("616263"));
		File f = File.createTempFile("sha", ".txt");
		f.deleteOnExit();
		Files.write(f.toPath(), "abc".getBytes());
		assertEquals("A9993E364706816ABA3E25717850C26C9CD0D89D", ByteUtils.toHexString(SHACipher.encrypt(f)));
		assertEquals("352441C2", CRC32Cipher.encrypt("abc".getBytes()));
		assertEquals("352441C2", CRC32Cipher.encrypt(f.getPath()));
	}

	@Test
	public void rsa() {
		RSACipher rsa = new RSACipher(1024);
		byte[] data = new byte[200];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (i * 7 + 1);
		}
		data[0] = 0; // a leading zero byte of a full block survives the round trip
		data[1] = 0;
		byte[] enc = RSACipher.encrypt(data, rsa.getRSAPublicKey());
		assertEquals(256, enc.length);
		assertArrayEquals(data, RSACipher.decrypt(enc, rsa.getRSAPrivateKey()));
		byte[] sig = RSACipher.sign(data, rsa.getRSAPrivateKey());
		assertTrue(RSACipher.verify(data, sig, rsa.getRSAPublicKey()));
		data[5]++;
		assertFalse(RSACipher.verify(data, sig, RSACipher.getRSAPublicKey(rsa.getRSAPublicKey().getModulus(), rsa.getRSAPublicKey().getPublicExponent())));
	}
}
