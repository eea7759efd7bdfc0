/*
 * Stand-in for the OCTET STRING value of the commercial AdventNet SNMP library (an SNMP4J
 * OctetString). Text and bytes convert as ISO-8859-1.
 */
package com.adventnet.snmp.snmp2;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.snmp4j.smi.OctetString;

public class SnmpString extends SnmpVar
{
	static final Charset CHARSET = StandardCharsets.ISO_8859_1;

	public SnmpString(String value)
	{
		super(new OctetString(value.getBytes(CHARSET)));
	}

	public SnmpString(byte[] value)
	{
		super(new OctetString(value));
	}

	public byte[] toBytes()
	{
		return ((OctetString)variable).getValue();
	}

	public Object getVarObject()
	{
		return toString();
	}

	public String toString()
	{
		return new String(toBytes(), CHARSET);
	}
}
