/*
 * Stand-in for the Gauge32 value of the commercial AdventNet SNMP library (an SNMP4J Gauge32).
 */
package com.adventnet.snmp.snmp2;

import org.snmp4j.smi.Gauge32;

public class SnmpGauge extends SnmpVar
{
	public SnmpGauge(long value)
	{
		super(new Gauge32(value));
	}
}
