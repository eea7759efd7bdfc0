/*
 * Stand-in for the helpers of the commercial AdventNet SNMP agent library, which no registry
 * serves: the errors of requests, for SNMPv1 (version 0) and SNMPv2c, and OID arithmetic.
 */
package com.adventnet.snmp.snmp2.agent;

import com.adventnet.common.agent.AgentException;
import com.adventnet.snmp.snmp2.SnmpInt;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpVar;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.SMIConstants;

public class AgentUtil
{
	private static AgentSnmpException error(int version, int v2Status, int v1Status)
	{
		return new AgentSnmpException("SNMP error", version == 0 ? v1Status : v2Status, 0);
	}

	public static void throwNoSuchInstance(int version) throws AgentSnmpException
	{
		if (version == 0) throw error(0, 0, SnmpConstants.SNMP_ERROR_NO_SUCH_NAME);
		throw new AgentSnmpException("noSuchInstance", 0, SMIConstants.EXCEPTION_NO_SUCH_INSTANCE);
	}

	public static void throwNoNextObject() throws AgentSnmpException
	{
		throw new AgentSnmpException("No next object", AgentSnmpException.NO_NEXT_OBJECT, 0);
	}

	public static void throwNoAccess(int version) throws AgentSnmpException
	{
		throw error(version, SnmpConstants.SNMP_ERROR_NO_ACCESS, SnmpConstants.SNMP_ERROR_NO_SUCH_NAME);
	}

	public static void throwReadOnly(int version) throws AgentSnmpException
	{
		throw error(version, SnmpConstants.SNMP_ERROR_NOT_WRITEABLE, SnmpConstants.SNMP_ERROR_READ_ONLY);
	}

	public static void throwNotWritable(int version) throws AgentSnmpException
	{
		throwReadOnly(version);
	}

	public static void throwWrongType(int version) throws AgentSnmpException
	{
		throw error(version, SnmpConstants.SNMP_ERROR_WRONG_TYPE, SnmpConstants.SNMP_ERROR_BAD_VALUE);
	}

	public static void throwWrongValue(int version) throws AgentSnmpException
	{
		throw error(version, SnmpConstants.SNMP_ERROR_WRONG_VALUE, SnmpConstants.SNMP_ERROR_BAD_VALUE);
	}

	public static void throwGenErr() throws AgentSnmpException
	{
		throw new AgentSnmpException("genErr");
	}

	/**
	 * The error for the code of the exception: an SNMPv2 error status (10 is wrongValue). For
	 * SNMPv1 the errors of values become badValue, the others genErr.
	 */
	public static AgentSnmpException convertToAgentSnmpException(int version, AgentException e)
	{
		int code = e.getCode();
		int v1 = (code >= SnmpConstants.SNMP_ERROR_WRONG_TYPE && code <= SnmpConstants.SNMP_ERROR_WRONG_VALUE)
			? SnmpConstants.SNMP_ERROR_BAD_VALUE : SnmpConstants.SNMP_ERROR_GENERAL_ERROR;
		return new AgentSnmpException(e.getMessage(), version == 0 ? v1 : code, 0);
	}

	/**
	 * @return the arcs of the OID from the position given
	 */
	public static int[] getInstance(int[] oid, int from)
	{
		return Arrays.copyOfRange(oid, Math.min(from, oid.length), oid.length);
	}

	/**
	 * @return base.subId.0
	 */
	public static SnmpOID getScalarSnmpOID(int[] base, int subId)
	{
		int[] res = Arrays.copyOf(base, base.length + 2);
		res[base.length] = subId;
		return new SnmpOID(res);
	}

	/**
	 * @return base.column.instance
	 */
	public static SnmpOID getColumnarOid(int[] base, int column, int[] instance)
	{
		int[] res = Arrays.copyOf(base, base.length + 1 + instance.length);
		res[base.length] = column;
		System.arraycopy(instance, 0, res, base.length + 1, instance.length);
		return new SnmpOID(res);
	}

	/**
	 * Only one INTEGER index is known: {SnmpInt(instance[0])} for the types {2}, else null.
	 */
	public static SnmpVar[] resolveIndex(int[] instance, byte[] types)
	{
		if (types.length == 1 && types[0] == 2 && instance.length == 1)
		{
			return new SnmpVar[] {new SnmpInt(instance[0])};
		}
		return null;
	}

	/**
	 * Lexicographic order of OIDs: negative, zero or positive.
	 */
	public static int compareTo(int[] a, int[] b)
	{
		for (int i = 0; i < a.length && i < b.length; i++)
		{
			if (a[i] != b[i]) return Long.compare(a[i] & 0xffffffffL, b[i] & 0xffffffffL);
		}
		return a.length - b.length;
	}

	public static byte[] getBytes(String s)
	{
		return s.getBytes(StandardCharsets.ISO_8859_1);
	}
}
