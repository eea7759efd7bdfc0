/*
 * Stand-in for the SNMP API class of the commercial AdventNet SNMP agent library, which no registry
 * serves: the type tags of SNMP values and the PDU type tags. The protocol work is done by SNMP4J.
 */
package com.adventnet.snmp.snmp2;

public class SnmpAPI
{
	public static final byte INTEGER = 2;
	public static final byte STRING = 4;
	public static final byte OID = 6;
	public static final byte IPADDRESS = 64;
	public static final byte COUNTER = 65;
	public static final byte GAUGE = 66;
	public static final byte TIMETICKS = 67;
	public static final byte OPAQUE = 68;
	public static final byte COUNTER64 = 70;

	public static final byte GET_REQ_MSG = (byte)0xA0;
	public static final byte GETNEXT_REQ_MSG = (byte)0xA1;
	public static final byte GET_RSP_MSG = (byte)0xA2;
	public static final byte SET_REQ_MSG = (byte)0xA3;
	public static final byte TRP_REQ_MSG = (byte)0xA4;
	public static final byte GETBULK_REQ_MSG = (byte)0xA5;
	public static final byte TRP2_REQ_MSG = (byte)0xA7;
}
