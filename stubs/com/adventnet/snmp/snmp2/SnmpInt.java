/*
 * Stand-in for the INTEGER value of the commercial AdventNet SNMP library (an SNMP4J Integer32).
 */
package com.adventnet.snmp.snmp2;

import org.snmp4j.smi.Integer32;

public class SnmpInt extends SnmpVar
{
	public SnmpInt(int value)
	{
		super(new Integer32(value));
	}

	public Object getVarObject()
	{
		return Integer.valueOf(variable.toInt());
	}
}
