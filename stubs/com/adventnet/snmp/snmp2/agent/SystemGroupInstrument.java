/*
 * Stand-in for the MIB-II system group of the commercial AdventNet SNMP agent library, which no
 * registry serves: .1.3.6.1.2.1.1.1-8 of the agent that serves it. sysContact, sysName and
 * sysLocation can be set.
 */
package com.adventnet.snmp.snmp2.agent;

import com.adventnet.common.agent.AgentException;
import com.adventnet.snmp.snmp2.SnmpInt;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpString;
import com.adventnet.snmp.snmp2.SnmpVar;

import org.snmp4j.smi.TimeTicks;

public class SystemGroupInstrument extends ScalarGroup
{
	private static final int[] OID = {1, 3, 6, 1, 2, 1, 1};

	private SnmpAgent agent;
	private String sysDescr = "";
	private String sysObjectID = ".1.3.6.1.4.1";
	private String sysContact = "";
	private String sysName = "";
	private String sysLocation = "";
	private long sysORLastChange;
	private int sysServices;

	public SystemGroupInstrument()
	{
	}

	void serve(SnmpAgent agent, PduRequestHandler dispatcher)
	{
		this.agent = agent;
		addRegistrationListener(dispatcher);
	}

	public void setSysContact(String value) throws AgentException
	{
		sysContact = value;
	}

	public void setSysDescr(String value) throws AgentException
	{
		sysDescr = value;
	}

	public void setSysLocation(String value) throws AgentException
	{
		sysLocation = value;
	}

	public void setSysName(String value) throws AgentException
	{
		sysName = value;
	}

	public void setSysObjectID(String value) throws AgentException
	{
		sysObjectID = value;
	}

	public void setSysORLastChange(Long value) throws AgentException
	{
		sysORLastChange = value.longValue();
	}

	public void setSysServices(Integer value) throws AgentException
	{
		sysServices = value.intValue();
	}

	public int[] getOidRep()
	{
		return OID;
	}

	protected int[] getSubidList()
	{
		return new int[] {1, 2, 3, 4, 5, 6, 7, 8};
	}

	SnmpVar value(int subid)
	{
		switch (subid)
		{
			case 1: return new SnmpString(sysDescr);
			case 2: return new SnmpOID(sysObjectID);
			case 3: return SnmpVar.fromVariable(new TimeTicks(agent.getUpTime()));
			case 4: return new SnmpString(sysContact);
			case 5: return new SnmpString(sysName);
			case 6: return new SnmpString(sysLocation);
			case 7: return new SnmpInt(sysServices);
			case 8: return SnmpVar.fromVariable(new TimeTicks(sysORLastChange));
		}
		return null;
	}

	void set(int subid, SnmpVar value, int version) throws AgentSnmpException
	{
		if (subid < 4 || subid > 6) AgentUtil.throwNotWritable(version);
		if (!(value instanceof SnmpString)) AgentUtil.throwWrongType(version);
		if (subid == 4) sysContact = value.toString();
		if (subid == 5) sysName = value.toString();
		if (subid == 6) sysLocation = value.toString();
	}
}
