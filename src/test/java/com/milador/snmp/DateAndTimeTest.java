/*
 * Checks the layout of DateAndTime for the current time: 11 bytes, the year big-endian in bytes 0
 * and 1, the offset sign in byte 8, and offset hours and minutes in bytes 9 and 10.
 */
package com.milador.snmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

/**
 * The current time as an RFC 2579 DateAndTime.
 */
class DateAndTimeTest
{
	@Test
	void elevenBytesOfNow()
	{
		byte[] now = new DateAndTime().getBytes();
		Calendar c = Calendar.getInstance();
		assertEquals(11, now.length);
		assertEquals(c.get(Calendar.YEAR), ((now[0] & 0xff) << 8) | (now[1] & 0xff));
		// Offset in minutes; for UTC+5:30 it is 330, so bytes 9 and 10 hold 5 and 30 and 5 * 60 +
		// 30 gives 330 back.
		int offset = TimeZone.getDefault().getOffset(c.getTimeInMillis()) / 60000;
		assertEquals(offset < 0 ? '-' : '+', (char)now[8]);
		assertEquals(Math.abs(offset), now[9] * 60 + now[10]);
		assertTrue(new DateAndTime().toByteString().startsWith(now[0] + " " + now[1] + " " + now[2] + " "));
	}
}
