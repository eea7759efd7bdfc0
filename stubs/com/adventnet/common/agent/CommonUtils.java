/*
 * Stand-in for the file and date helpers of the commercial AdventNet agent library, which no
 * registry serves. Dates are RFC 2579 DateAndTime values; their text form is the display form
 * "2024-5-17,13:45:9.3,+2:0".
 */
package com.adventnet.common.agent;

import com.adventnet.snmp.snmp2.agent.SnmpAgent;
import com.adventnet.utils.agent.utils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class CommonUtils
{
	private static SnmpAgent agent;

	public static void setAgentReference(SnmpAgent agentRef)
	{
		agent = agentRef;
	}

	/**
	 * Writes value.toString() over the file.
	 */
	public static void writeIntoFile(String dirWithSeparator, String file, Object value)
	{
		try
		{
			Files.writeString(Path.of(dirWithSeparator + file), String.valueOf(value), StandardCharsets.ISO_8859_1);
		}
		catch (IOException e)
		{
			utils.handleError(e);
		}
	}

	/**
	 * @return the content of the file, null if it cannot be read
	 */
	public static String readFromFile(String dirWithSeparator, String file)
	{
		try
		{
			return Files.readString(Path.of(dirWithSeparator + file), StandardCharsets.ISO_8859_1);
		}
		catch (IOException e)
		{
			utils.handleError(e);
			return null;
		}
	}

	/**
	 * @param date the 8 or 11 bytes of a DateAndTime
	 * @return its display form
	 */
	public static String dateString(byte[] date)
	{
		StringBuffer sb = new StringBuffer();
		sb.append(((date[0] & 0xff) << 8) | (date[1] & 0xff)).append('-').append(date[2]).append('-').append(date[3]);
		sb.append(',').append(date[4]).append(':').append(date[5]).append(':').append(date[6]).append('.').append(date[7]);
		if (date.length >= 11)
		{
			sb.append(',').append((char)date[8]).append(date[9]).append(':').append(date[10]);
		}
		return sb.toString();
	}

	/**
	 * The bytes of a DateAndTime in display form.
	 */
	public static byte[] dateStringToByteArray(String date)
	{
		String[] parts = date.trim().split(",");
		String[] day = parts[0].split("-");
		String[] time = parts[1].split("[:.]");
		byte[] res = new byte[parts.length > 2 ? 11 : 8];
		int year = Integer.parseInt(day[0]);
		res[0] = (byte)(year >> 8);
		res[1] = (byte)year;
		res[2] = Byte.parseByte(day[1]);
		res[3] = Byte.parseByte(day[2]);
		for (int i = 0; i < 4; i++)
		{
			res[4 + i] = Byte.parseByte(time[i]);
		}
		if (parts.length > 2)
		{
			String[] zone = parts[2].substring(1).split(":");
			res[8] = (byte)parts[2].charAt(0);
			res[9] = Byte.parseByte(zone[0]);
			res[10] = Byte.parseByte(zone[1]);
		}
		return res;
	}
}
