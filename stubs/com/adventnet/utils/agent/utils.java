/*
 * Stand-in for the helpers of the commercial AdventNet agent library, which no registry serves:
 * OID arrays and strings, debug output (at debug level 3) and table sorting.
 */
package com.adventnet.utils.agent;

import com.adventnet.snmp.snmp2.agent.AgentUtil;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class utils
{
	private static boolean debug = false;

	public static void setDebug(boolean on)
	{
		debug = on;
	}

	/**
	 * Sends standard output and error to the stream.
	 */
	public static void setupStdOutErr(OutputStream out)
	{
		PrintStream print = new PrintStream(out, true);
		System.setOut(print);
		System.setErr(print);
	}

	public static void debugPrintLow(String message)
	{
		if (debug) System.out.println(message);
	}

	public static void debugPrintMedium(String message)
	{
		if (debug) System.out.println(message);
	}

	public static void handleError(Exception e)
	{
		if (debug) e.printStackTrace(System.out);
	}

	/**
	 * @return ".a.b.c"
	 */
	public static String intArrayToString(int[] oid)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < oid.length; i++)
		{
			sb.append('.').append(oid[i] & 0xffffffffL);
		}
		return sb.toString();
	}

	/**
	 * @param oid ".a.b.c" or "a.b.c"
	 */
	public static int[] stringToIntArray(String oid)
	{
		String[] arcs = (oid.startsWith(".") ? oid.substring(1) : oid).split("\\.");
		int[] res = new int[arcs.length];
		for (int i = 0; i < arcs.length; i++)
		{
			res[i] = (int)Long.parseLong(arcs[i]);
		}
		return res;
	}

	/**
	 * @return a followed by b; a null a counts as empty
	 */
	public static int[] addIntArrays(int[] a, int[] b)
	{
		if (a == null) a = new int[0];
		int[] res = new int[a.length + b.length];
		System.arraycopy(a, 0, res, 0, a.length);
		System.arraycopy(b, 0, res, a.length, b.length);
		return res;
	}

	/**
	 * Splits at each occurrence of the separator, keeping empty fields; a trailing separator ends
	 * the last field.
	 */
	public static String[] getArray(String text, String separator)
	{
		List res = new ArrayList();
		int from = 0;
		for (int at = text.indexOf(separator); at >= 0; at = text.indexOf(separator, from))
		{
			res.add(text.substring(from, at));
			from = at + separator.length();
		}
		if (from < text.length()) res.add(text.substring(from));
		return (String[])res.toArray(new String[0]);
	}

	/**
	 * @param mode "r" or "rw"
	 * @return true if the file can be used so
	 */
	public static boolean checkFilePerms(String file, String mode)
	{
		File f = new File(file);
		return f.canRead() && (!mode.contains("w") || f.canWrite());
	}

	/**
	 * Sorts table rows by instance.
	 */
	public static void sort(Vector rows)
	{
		rows.sort((a, b) -> AgentUtil.compareTo(((TableEntry)a).getInstanceOID(), ((TableEntry)b).getInstanceOID()));
	}
}
