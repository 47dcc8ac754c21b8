/*
 * Checks that DataParser and Conversion read each field of sample frames built by Bike.frame, and
 * that Conversion.check rejects a frame after one bit flips. It also checks that getTXData wraps a
 * command payload in fixed framing bytes.
 */
package com.telvitor.lande.lvjia.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telvitor.lande.lvjia.Bike;
import com.telvitor.lande.lvjia.fragment.ArsTipsFragment;

import org.junit.Test;

/**
 * DataParser and Conversion on sample DATA_NORMAL and DATA_VC frames, and the start frame of a check.
 */
public class FrameRulesTest {

	@Test
	public void normalFrame() {
		// version 0, ARS 0x21, speed 25, 48.0 V, 10 A, total 01 02 03, trip 01 23, range 40, 3 bars, gear 0b0100, brake+hall, ARS 0x01
		byte[] f = Bike.frame(0x30, 0x00, 0x21, 25, 0x01, 0xE0, 10, 1, 2, 3, 1, 23, 40, 3, 0x04, 0x05, 0x01);
		assertTrue(Conversion.check(f));
		// byteToHex returns the unsigned value of a byte as an int, not hex text: 25 here, and 200
		// for (byte) 200 below.
		assertEquals(25, Conversion.byteToHex(f[6]));
		// The bytes 0x01 and 0xE0 form 0x01E0 = 480, and 48.0 is that value divided by ten.
		assertEquals(48.0f, DataParser.parseVoltage(f), 0.001f);
		assertEquals(10, DataParser.parseElectricity(f));
		// The three total bytes 1, 2, 3 read as two decimal digits each: 1·10000 + 2·100 + 3 =
		// 10203. The trip bytes 1, 23 give 1·100 + 23 = 123.
		assertEquals(10203, DataParser.parseTotalMileages(f));
		assertEquals(123, DataParser.parseSubtotalMileages(f));
		assertEquals("12.3", Conversion.keep1Dec(123 / 10.0f));
		// keep1Dec pads the integer part to two digits, so 4.8 becomes "04.8".
		assertEquals("04.8", Conversion.keep1Dec(4.8));
		assertEquals(40, DataParser.parseRemainderMileages(f));
		assertEquals(3, DataParser.parseBattery(f));
		assertEquals(4, DataParser.parseShiftLevel(f));
		assertEquals(5, DataParser.parseBreakdowns(f));
		// bytes above 0x7F read unsigned
		assertEquals(200, Conversion.byteToHex((byte) 200));
		// ARS string: [18] bits 3,4; [5] bits 0,1,5,4,7,6,3,2; [18] bit 2; [19] bit 0,1; [18] bit 1; [19] bits 2..5
		assertEquals("001010000011000000", ArsTipsFragment.getParsedStrByByteArray(f));
	}

	@Test
	public void vcFrame() {
		byte[] f = Bike.frame(0x41, 0x02, 0x04, 0x01, 0x00, 0x03, 0x00, 0x40, 0x00, 0x10, 0x00, 0x55);
		assertTrue(Conversion.check(f));
		assertEquals(0x02, DataParser.parsePowerStatus(f));
		assertEquals(0x04, DataParser.parsePowerStatusChecking(f));
		assertEquals(0x01, DataParser.parsePowerSupplyStatus(f));
		assertEquals(0x03, DataParser.parseAssistStatus(f));
		assertEquals(0x40, DataParser.parseVcuStatus(f));
		assertEquals(0x10, DataParser.parseVcuStatus2(f));
		assertEquals(0x55, DataParser.parseCheckingOrChecked(f));
		// Flipping the lowest bit of a single byte must make the check fail.
		f[20] ^= 1;
		assertEquals(false, Conversion.check(f));
	}

	@Test
	public void startFrame() {
		byte[] tx = Conversion.getTXData(new int[] { 0x71, 0x55, 0x00, 0x55, 0x00, 0x00, 0x00 });
		// The seven payload bytes sit between five fixed leading bytes and two trailing ones. The
		// first trailing byte here equals the XOR of the payload: 0x71 ^ 0x55 ^ 0x55 = 0x71.
		assertArrayEquals(new byte[] { -1, -1, 0x24, 0x4C, 0x44, 0x71, 0x55, 0, 0x55, 0, 0, 0, 0x71, 0x0D }, tx);
	}
}
