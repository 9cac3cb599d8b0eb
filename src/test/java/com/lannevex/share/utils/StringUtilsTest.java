package com.lannevex.share.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class StringUtilsTest {

	@Test
	public void conversionsAndPadding() throws Exception {
		assertEquals("绍兴市", StringUtils.toString("绍兴市".getBytes("GBK")));
		assertEquals("0a", StringUtils.toHexString("00001010"));
		assertEquals("0000000100000010", StringUtils.toBinaryString("0102"));
		assertEquals("ff", StringUtils.toHexString(255));
		assertEquals("3.14", StringUtils.toFixed("3.14159", 2));
		assertEquals("1.50KB", StringUtils.sizeKB(1536));
		assertTrue(StringUtils.toBoolean("YES"));
		assertEquals("", StringUtils.toEmpty(" null "));
		assertEquals("0007", StringUtils.padding("7", 4, ' ', 1));
		assertEquals("7xx", StringUtils.padding("7", 3, 'x', 2));
		assertTrue(StringUtils.find("a,B,c", "x,b", ","));
		assertFalse(StringUtils.find("a,B,c", "d", ","));
		assertEquals("2", StringUtils.getQueryString("a=1&b=2", "b"));
		assertEquals("1", StringUtils.getQueryString("a=1", "a"));
		assertNull(StringUtils.getQueryString("page", "a"));
		assertEquals("", StringUtils.getQueryString("a=&b=2", "a"));
		assertEquals("a|1", StringUtils.join(new Object[] {"a", 1}, '|'));
		assertEquals("a,b", StringUtils.join(Arrays.asList("a", "b")));
		assertEquals("cba", StringUtils.reverse("abc"));
		assertTrue(StringUtils.isHex("0aF") && StringUtils.isBinary("0110") && StringUtils.isEmail("ab_c@d.com.cn") && StringUtils.isNumeric("0123"));
	}

	@Test
	public void escapeAndSmsCodings() {
		String text = "a b/汉&1";
		assertEquals("a%20b%2f%u6c49%261", StringUtils.escape(text));
		assertEquals(text, StringUtils.unescape(StringUtils.escape(text)));
		assertEquals("a b/汉&1", StringUtils.unescape("a%20b%2F%u6C49%261"));
		// GSM 03.38 packing of "hellohello"
		assertEquals("E8329BFD4697D9EC37", StringUtils.encode7Bits("hellohello"));
		assertEquals("E8329BFD4697D9EC37", StringUtils.encode7Bits_2("hellohello"));
		assertEquals("hellohello", StringUtils.decode7Bits("E8329BFD4697D9EC37"));
		assertEquals("hellohello", StringUtils.decode7Bits_2("E8329BFD4697D9EC37").substring(0, 10));
		assertEquals("00416C49", StringUtils.encodeUCS2("A汉"));
		assertEquals("A汉", StringUtils.decodeUCS2("00416C49"));
		assertEquals("A汉", StringUtils.decodeUCS2_2(StringUtils.encodeUCS2_2("A汉")));
	}
}
