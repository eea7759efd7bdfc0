/*
 * Stand-in for the OBJECT IDENTIFIER value of the commercial AdventNet SNMP library (an SNMP4J OID).
 * The text form has a leading dot. A text that is no OID gives an OID without a value.
 */
package com.adventnet.snmp.snmp2;

import java.util.Arrays;

import org.snmp4j.smi.OID;

public class SnmpOID extends SnmpVar
{
	private final String text;

	/**
	 * @param oid ".1.3.6" or "1.3.6"
	 */
	public SnmpOID(String oid)
	{
		super(parse(oid));
		text = oid;
	}

	public SnmpOID(int[] oid)
	{
		super(new OID(oid));
		text = null;
	}

	private static OID parse(String oid)
	{
		String s = oid.startsWith(".") ? oid.substring(1) : oid;
		if (!s.matches("\\d+(\\.\\d+)*")) return null;
		try
		{
			return new OID(s);
		}
		catch (RuntimeException e)
		{
			return null;
		}
	}

	/**
	 * @return the arcs, null for a text that is no OID
	 */
	public Object toValue()
	{
		return variable == null ? null : ((OID)variable).getValue();
	}

	public Object getVarObject()
	{
		return toString();
	}

	public String toString()
	{
		return variable == null ? text : "." + variable.toString();
	}

	public boolean equals(Object o)
	{
		return o instanceof SnmpOID && Arrays.equals((int[])toValue(), (int[])((SnmpOID)o).toValue());
	}

	public int hashCode()
	{
		return Arrays.hashCode((int[])toValue());
	}
}
