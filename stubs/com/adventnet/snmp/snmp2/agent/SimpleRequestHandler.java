/*
 * Stand-in for the request handler base of the commercial AdventNet SNMP agent library, which no
 * registry serves. A subclass serves the leaves getOidRep().subid for the subids it lists.
 */
package com.adventnet.snmp.snmp2.agent;

import com.adventnet.snmp.snmp2.SnmpVarBind;
import com.adventnet.utils.agent.utils;

public abstract class SimpleRequestHandler
{
	public SimpleRequestHandler()
	{
	}

	public abstract int[] getOidRep();

	protected abstract int[] getSubidList();

	protected abstract void processGetRequest(SnmpVarBind varb, AgentNode node, VarBindRequestEvent event) throws AgentSnmpException;

	protected abstract void processSetRequest(SnmpVarBind varb, AgentNode node, VarBindRequestEvent event) throws AgentSnmpException;

	protected abstract void processGetNextRequest(SnmpVarBind varb, AgentNode node, VarBindRequestEvent event) throws AgentSnmpException;

	/**
	 * Runs a SET on a leaf; subclasses may act once it has succeeded.
	 */
	protected void processSet(SnmpVarBind varb, AgentNode node, VarBindRequestEvent event) throws AgentSnmpException
	{
		processSetRequest(varb, node, event);
	}

	/**
	 * Registers the leaves of this handler with the dispatcher.
	 */
	public void addRegistrationListener(PduRequestHandler dispatcher)
	{
		int[] subids = getSubidList();
		for (int i = 0; i < subids.length; i++)
		{
			final AgentNode node = new AgentNode(this, subids[i]);
			dispatcher.register(utils.addIntArrays(getOidRep(), new int[] {subids[i]}), new PduRequestHandler.Node()
			{
				public void get(SnmpVarBind varb, VarBindRequestEvent event) throws AgentSnmpException
				{
					processGetRequest(varb, node, event);
				}

				public void set(SnmpVarBind varb, VarBindRequestEvent event) throws AgentSnmpException
				{
					processSet(varb, node, event);
				}

				public void getNext(SnmpVarBind varb, VarBindRequestEvent event) throws AgentSnmpException
				{
					processGetNextRequest(varb, node, event);
				}
			});
		}
	}
}
