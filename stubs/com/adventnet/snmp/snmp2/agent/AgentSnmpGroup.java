/*
 * Stand-in for the MIB-II snmp group of the commercial AdventNet SNMP agent library, which no
 * registry serves: the packet counters of the agent under .1.3.6.1.2.1.11.
 */
package com.adventnet.snmp.snmp2.agent;

import com.adventnet.snmp.snmp2.SnmpCounter;
import com.adventnet.snmp.snmp2.SnmpInt;
import com.adventnet.snmp.snmp2.SnmpVar;

public class AgentSnmpGroup extends ScalarGroup
{
	private static final int[] OID = {1, 3, 6, 1, 2, 1, 11};

	long inPkts;
	long outPkts;
	long badCommunityNames;
	long outTraps;

	public AgentSnmpGroup()
	{
	}

	/**
	 * The agent counts its packets and refused communities in this group.
	 */
	public AgentSnmpGroup getAuthenticationListener()
	{
		return this;
	}

	public int[] getOidRep()
	{
		return OID;
	}

	protected int[] getSubidList()
	{
		// snmpInPkts, snmpOutPkts, snmpInBadCommunityNames, snmpOutTraps, snmpEnableAuthenTraps
		return new int[] {1, 2, 4, 29, 30};
	}

	SnmpVar value(int subid)
	{
		switch (subid)
		{
			case 1: return new SnmpCounter(inPkts);
			case 2: return new SnmpCounter(outPkts);
			case 4: return new SnmpCounter(badCommunityNames);
			case 29: return new SnmpCounter(outTraps);
			case 30: return new SnmpInt(2);
		}
		return null;
	}
}
