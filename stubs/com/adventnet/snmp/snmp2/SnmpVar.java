/*
 * Stand-in for the SNMP value class of the commercial AdventNet SNMP library, which no registry
 * serves. Each value wraps an SNMP4J variable.
 */
package com.adventnet.snmp.snmp2;

import org.snmp4j.smi.Counter64;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.Opaque;
import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.Variable;

public abstract class SnmpVar
{
	final Variable variable;

	SnmpVar(Variable variable)
	{
		this.variable = variable;
	}

	/**
	 * Parses the text as a value of the given type (the SnmpAPI type tags, 70 for Counter64).
	 */
	public static SnmpVar createVariable(String value, byte type) throws SnmpException
	{
		try
		{
			switch (type)
			{
				case SnmpAPI.INTEGER: return new SnmpInt(Integer.parseInt(value.trim()));
				case SnmpAPI.STRING: return new SnmpString(value);
				case SnmpAPI.OID:
					SnmpOID oid = new SnmpOID(value);
					if (oid.toValue() == null) break;
					return oid;
				case SnmpAPI.IPADDRESS:
					IpAddress address = new IpAddress();
					if (!address.parseAddress(value.trim())) break;
					return new Other(address);
				case SnmpAPI.COUNTER: return new SnmpCounter(Long.parseLong(value.trim()));
				case SnmpAPI.GAUGE: return new SnmpGauge(Long.parseLong(value.trim()));
				case SnmpAPI.TIMETICKS: return new Other(new TimeTicks(Long.parseLong(value.trim())));
				case SnmpAPI.OPAQUE: return new Other(new Opaque(value.getBytes(SnmpString.CHARSET)));
				case SnmpAPI.COUNTER64: return new Other(new Counter64(Long.parseLong(value.trim())));
			}
		}
		catch (RuntimeException e)
		{
			// a number that does not parse or lies out of range
		}
		throw new SnmpException("Cannot make a value of type " + type + " from '" + value + "'");
	}

	/**
	 * The value as a Java object: Integer, String (an OID in dotted form), Long or the text.
	 */
	public Object getVarObject()
	{
		switch (variable.getSyntax())
		{
			case SMIConstants.SYNTAX_COUNTER32:
			case SMIConstants.SYNTAX_GAUGE32:
			case SMIConstants.SYNTAX_TIMETICKS:
			case SMIConstants.SYNTAX_COUNTER64:
				return Long.valueOf(variable.toLong());
		}
		return variable.toString();
	}

	public String toString()
	{
		return variable.toString();
	}

	/**
	 * The SNMP4J form of this value.
	 */
	public Variable toVariable()
	{
		return variable;
	}

	/**
	 * The value for an SNMP4J variable.
	 */
	public static SnmpVar fromVariable(Variable v)
	{
		switch (v.getSyntax())
		{
			case SMIConstants.SYNTAX_INTEGER32: return new SnmpInt(v.toInt());
			case SMIConstants.SYNTAX_OCTET_STRING: return new SnmpString(((org.snmp4j.smi.OctetString)v).getValue());
			case SMIConstants.SYNTAX_OBJECT_IDENTIFIER: return new SnmpOID(((org.snmp4j.smi.OID)v).getValue());
			case SMIConstants.SYNTAX_COUNTER32: return new SnmpCounter(v.toLong());
			case SMIConstants.SYNTAX_GAUGE32: return new SnmpGauge(v.toLong());
		}
		return new Other(v);
	}

	/**
	 * Values of the other types.
	 */
	static final class Other extends SnmpVar
	{
		Other(Variable v)
		{
			super(v);
		}
	}
}
