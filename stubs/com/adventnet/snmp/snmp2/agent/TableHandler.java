/*
 * Part of the stand-in for the commercial AdventNet SNMP agent library: a read-only table served
 * at getOidRep().column.instance from the rows of its table model.
 */
package com.adventnet.snmp.snmp2.agent;

import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import com.adventnet.utils.agent.AgentTableModel;
import com.adventnet.utils.agent.TableEntry;

public abstract class TableHandler extends SimpleRequestHandler
{
	protected AgentTableModel model = new AgentTableModel();

	/**
	 * @return the value of the column in the row, null if there is none
	 */
	protected abstract SnmpVar column(TableEntry row, int column);

	protected void processGetRequest(SnmpVarBind varb, AgentNode node, VarBindRequestEvent event) throws AgentSnmpException
	{
		int[] oid = (int[])varb.getObjectID().toValue();
		TableEntry row = model.get(AgentUtil.getInstance(oid, getOidRep().length + 1));
		SnmpVar value = (row == null || oid.length < getOidRep().length + 2) ? null : column(row, node.getSubId());
		if (value == null) AgentUtil.throwNoSuchInstance(event.getVersion());
		varb.setVariable(value);
	}

	protected void processSetRequest(SnmpVarBind varb, AgentNode node, VarBindRequestEvent event) throws AgentSnmpException
	{
		AgentUtil.throwNotWritable(event.getVersion());
	}

	protected void processGetNextRequest(SnmpVarBind varb, AgentNode node, VarBindRequestEvent event) throws AgentSnmpException
	{
		int[] oid = (int[])varb.getObjectID().toValue();
		TableEntry row = (oid.length < getOidRep().length + 2) ? model.getFirstEntry()
			: model.getNext(AgentUtil.getInstance(oid, getOidRep().length + 1));
		for (; row != null; row = model.getNextEntry(row))
		{
			SnmpVar value = column(row, node.getSubId());
			if (value != null)
			{
				varb.setVariable(value);
				varb.setObjectID(AgentUtil.getColumnarOid(getOidRep(), node.getSubId(), row.getInstanceOID()));
				return;
			}
		}
		AgentUtil.throwNoNextObject();
	}
}
