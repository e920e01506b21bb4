/*
 * Pins down StringUtil's helpers with plain JUnit and no Android runtime. It covers building the
 * 4-byte request for a frequency, decoding a 20-byte little-endian reply into an FPItem, mapping a
 * raw level to dBm, and the rules of the frequency grid.
 */
package com.symeto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.symeto.domain.FPItem;
import com.symeto.util.StringUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

/** The request and reply format and the frequency grid that every meter job rests on. */
public class StringUtilTest {

	/**
	 * 474 is channel 13, and its check byte is 13 ^ 0xFF = 0xF2. 475 is off the grid, so it gets
	 * channel 0 and check byte 0xFF.
	 */
	@Test
	public void requestCarriesTheChannelAndItsCheck() {
		assertArrayEquals(new byte[] { 0x66, 13, (byte) 0xF2, (byte) 0x99 }, StringUtil.getSendData("474"));
		assertArrayEquals(new byte[] { 0x66, 0, (byte) 0xFF, (byte) 0x99 }, StringUtil.getSendData("475"));
	}

	/**
	 * Byte 2 packs two fields: 0x31 gives MCU 1 from the low nibble and lock 3 from the high
	 * nibble. The raw level 205 at offset 12 decodes to -5 dBm.
	 */
	@Test
	public void replyDecodesEveryField() {
		ByteBuffer reply = ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN);
		reply.put(1, (byte) 13).put(2, (byte) 0x31).put(3, (byte) 6).putInt(4, 30).put(8, (byte) 3).put(10, (byte) 5);
		reply.putShort(12, (short) 205).putInt(14, 6875).put(18, (byte) 77);
		FPItem item = StringUtil.transfer(reply.array());
		assertEquals("474", item.getFp());
		assertEquals(1, item.getMCU());
		assertEquals(3, item.getLock());
		assertEquals(6, item.getQAM());
		assertEquals(30, item.getSNR());
		assertEquals(3, item.getNumber());
		assertEquals(5, item.getUP());
		assertEquals(-5, item.getIntensity());
		assertEquals(6875, item.getRate());
		assertEquals(77, item.getBattery());
	}

	/**
	 * 202 here and 205 in the reply test both give -5, so a raw value that falls between table
	 * entries still maps to a dBm step.
	 */
	@Test
	public void intensityScaleEnds() {
		assertEquals(0, StringUtil.queryIntensity(100));
		assertEquals(-5, StringUtil.queryIntensity(202));
		assertEquals(-98, StringUtil.queryIntensity(900));
	}

	/**
	 * 474 and 482 are legal while 475 and 476 are not, and 466 is rejected between the legal 459
	 * and 474. Non-digits and an 11-digit string must be rejected without throwing. 115 to 131
	 * holds 3 points, and a reversed range counts 0. getNextFrequency gives the next grid point
	 * above an off-grid input, and null past the top.
	 */
	@Test
	public void frequencyGridRules() {
		assertTrue(StringUtil.isLegalFrequency("123"));
		assertTrue(StringUtil.isLegalFrequency("482"));
		assertTrue(StringUtil.isLegalFrequency("459"));
		assertTrue(StringUtil.isLegalFrequency("474"));
		assertFalse(StringUtil.isLegalFrequency("130"));
		assertFalse(StringUtil.isLegalFrequency("466"));
		assertFalse(StringUtil.isLegalFrequency("476"));
		assertFalse(StringUtil.isLegalFrequency("475"));
		assertFalse(StringUtil.isLegalFrequency("851"));
		assertFalse(StringUtil.isLegalFrequency("107"));
		assertFalse(StringUtil.isLegalFrequency("866"));
		assertFalse(StringUtil.isLegalFrequency("4a"));
		assertFalse(StringUtil.isLegalFrequency("12345678901"));
		assertEquals(3, StringUtil.getCountFromRange(115, 131));
		assertEquals(0, StringUtil.getCountFromRange(131, 115));
		assertEquals("123", StringUtil.getNextFrequency("116"));
		assertEquals("474", StringUtil.getNextFrequency("468"));
		assertEquals("482", StringUtil.getNextFrequency("476"));
		assertNull(StringUtil.getNextFrequency("859"));
	}
}
