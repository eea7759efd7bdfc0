/*
 * Stand-in for the Counter32 value of the commercial AdventNet SNMP library (an SNMP4J Counter32).
 */
package com.adventnet.snmp.snmp2;

import org.snmp4j.smi.Counter32;

public class SnmpCounter extends SnmpVar
{
	public SnmpCounter(long value)
	{
		super(new Counter32(value));
	}
}
