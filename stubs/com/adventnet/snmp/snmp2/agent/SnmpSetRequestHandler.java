/*
 * Stand-in for the snmpSet group of the commercial AdventNet SNMP agent library, which no registry
 * serves: snmpSetSerialNo (.1.3.6.1.6.3.1.1.6.1.0), a TestAndIncr that a SET of its current value
 * advances.
 */
package com.adventnet.snmp.snmp2.agent;

import com.adventnet.snmp.snmp2.SnmpInt;
import com.adventnet.snmp.snmp2.SnmpVar;

import org.snmp4j.mp.SnmpConstants;

public class SnmpSetRequestHandler extends ScalarGroup
{
	private static final int[] OID = {1, 3, 6, 1, 6, 3, 1, 1, 6};

	private int serialNo;

	public SnmpSetRequestHandler(SnmpAgent agent)
	{
	}

	public int[] getOidRep()
	{
		return OID;
	}

	protected int[] getSubidList()
	{
		return new int[] {1};
	}

	SnmpVar value(int subid)
	{
		return new SnmpInt(serialNo);
	}

	void set(int subid, SnmpVar value, int version) throws AgentSnmpException
	{
		if (!(value instanceof SnmpInt)) AgentUtil.throwWrongType(version);
		if (((Integer)value.getVarObject()).intValue() != serialNo)
		{
			throw new AgentSnmpException("inconsistentValue", version == 0 ? SnmpConstants.SNMP_ERROR_BAD_VALUE : SnmpConstants.SNMP_ERROR_INCONSISTENT_VALUE, 0);
		}
		serialNo = (serialNo + 1) & Integer.MAX_VALUE;
	}
}
