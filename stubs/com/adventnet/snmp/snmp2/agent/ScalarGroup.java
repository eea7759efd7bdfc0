/*
 * Part of the stand-in for the commercial AdventNet SNMP agent library: the scalars of a MIB-II
 * group served at getOidRep().subid.0.
 */
package com.adventnet.snmp.snmp2.agent;

import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;

abstract class ScalarGroup extends SimpleRequestHandler
{
	/**
	 * @return the value of the scalar, null if there is none
	 */
	abstract SnmpVar value(int subid);

	void set(int subid, SnmpVar value, int version) throws AgentSnmpException
	{
		AgentUtil.throwNotWritable(version);
	}

	private void checkInstance(SnmpVarBind varb, int version) throws AgentSnmpException
	{
		int[] oid = (int[])varb.getObjectID().toValue();
		if (oid.length != getOidRep().length + 2 || oid[oid.length - 1] != 0) AgentUtil.throwNoSuchInstance(version);
	}

	protected void processGetRequest(SnmpVarBind varb, AgentNode node, VarBindRequestEvent event) throws AgentSnmpException
	{
		checkInstance(varb, event.getVersion());
		SnmpVar value = value(node.getSubId());
		if (value == null) AgentUtil.throwNoSuchInstance(event.getVersion());
		varb.setVariable(value);
	}

	protected void processSetRequest(SnmpVarBind varb, AgentNode node, VarBindRequestEvent event) throws AgentSnmpException
	{
		checkInstance(varb, event.getVersion());
		set(node.getSubId(), varb.getVariable(), event.getVersion());
	}

	protected void processGetNextRequest(SnmpVarBind varb, AgentNode node, VarBindRequestEvent event) throws AgentSnmpException
	{
		SnmpVar value = value(node.getSubId());
		if (((int[])varb.getObjectID().toValue()).length >= getOidRep().length + 2 || value == null) AgentUtil.throwNoNextObject();
		varb.setVariable(value);
		varb.setObjectID(AgentUtil.getScalarSnmpOID(getOidRep(), node.getSubId()));
	}
}
