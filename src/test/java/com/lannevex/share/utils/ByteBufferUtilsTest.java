package com.lannevex.share.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.lannevex.share.exception.NoEnoughBytesException;

public class ByteBufferUtilsTest {

	@Test
	public void appendsAndRemovesInOrder() throws Exception {
		ByteBufferUtils bb = new ByteBufferUtils();
		bb.appendByte((byte) 0x7F);
		bb.appendShort((short) -2);
		bb.appendInteger(258);
		bb.appendLong(0x0102030405060708L);
		bb.appendString("AB");
		bb.appendBytes(new byte[] {9, 8, 7, 6}, 1, 2);
		assertEquals("7FFFFE000001020102030405060708" + "4142" + "0807", ByteUtils.toHexString(bb.getBytes()));
		assertEquals(16, bb.findChar("B"));
		assertArrayEquals(new byte[] {0x41, 0x42}, bb.getBytes(15, 2));
		assertEquals((byte) 0x7F, bb.removeByte());
		assertEquals(-2, bb.removeShort());
		assertEquals(258, bb.removeInteger());
		assertEquals("0304", ByteUtils.toHexString(bb.removeBytes(2, 2)));
		assertEquals("010205", ByteUtils.toHexString(bb.removeByteBuffer(3).getBytes()));
		assertEquals("06070841420807", ByteUtils.toHexString(bb.getBytes()));
		assertNull(bb.removeBytes(0));
		try {
			bb.removeBytes(8);
			fail();
		} catch (NoEnoughBytesException expected) {
		}
		try {
			bb.getByte(7);
			fail();
		} catch (NoEnoughBytesException expected) {
		}
		try {
			bb.removeBytes(6, 2);
			fail();
		} catch (NoEnoughBytesException expected) {
		}
	}
}
