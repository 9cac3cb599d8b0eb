package com.lannevex.rcreadcard.crypt;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DESTest {
	private static final String KEY = "133457799BBCDFF1";
	private static final String PLAIN = "0123456789ABCDEF";
	private static final String CIPHER = "85E813540F0AB405"; // FIPS 81 / textbook DES vector

	@Test
	public void singleAndTripleDes() {
		assertEquals(CIPHER, DES.ECB_SDES_EN(PLAIN, KEY));
		assertEquals(PLAIN, DES.ECB_SDES_DE(CIPHER, KEY));
		// K1 == K2 reduces 3DES to DES
		assertEquals(CIPHER, DES.ECB_3DES_EN(PLAIN, KEY + KEY));
		assertEquals("ACCF403EAA2C50AB", DES.ECB_3DES_EN("1234567812345678", "23DF5466F644F94878404ABE98FEA78F"));
		assertEquals("1234567812345678", DES.ECB_3DES_DE("ACCF403EAA2C50AB", "23DF5466F644F94878404ABE98FEA78F"));
		// CBC: the second block is chained on the first cipher block
		String cbc = DES.CBC_SDES_EN("0000000000000000", PLAIN + PLAIN, KEY);
		assertEquals(CIPHER + DES.ECB_SDES_EN(DES.xor(CIPHER, PLAIN).toUpperCase(), KEY), cbc);
		assertEquals(PLAIN + PLAIN, DES.CBC_SDES_DE("0000000000000000", cbc, KEY).toUpperCase());
		String cbc3 = DES.CBC_3DES_EN("1122334455667788", PLAIN + PLAIN, "23DF5466F644F94878404ABE98FEA78F");
		assertEquals(PLAIN + PLAIN, DES.CBC_3DES_DE("1122334455667788", cbc3, "23DF5466F644F94878404ABE98FEA78F").toUpperCase());
	}

	@Test
	public void macs() {
		assertEquals("FE6F847FD8D36946", DES.ANSI99MAC("0000000000000000", "11223344556677881122334455667788", "1122334455667788"));
		// PBOC MAC, the demo of RcCard.main: single DES chain, 3DES on the last block
		assertEquals("6EBD5D9C8E2B5F26", DES.PBOCMAC("1122334455667788", "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF8000000000000000", "AFAEADACABAAA9A8A7A6A5A4A3A2A1A0"));
		// one block: plain CBC with the IV
		assertEquals(CIPHER, DES.PBOCMAC("0000000000000000", PLAIN, KEY));
	}
}
