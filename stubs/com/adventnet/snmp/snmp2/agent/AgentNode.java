/*
 * Stand-in for the MIB node of the commercial AdventNet SNMP agent library, which no registry
 * serves: one leaf (scalar or column) of a request handler.
 */
package com.adventnet.snmp.snmp2.agent;

import java.util.Arrays;

public class AgentNode
{
	private final SimpleRequestHandler handler;
	private final int subId;

	public AgentNode(SimpleRequestHandler handler, int subId)
	{
		this.handler = handler;
		this.subId = subId;
	}

	public int getSubId()
	{
		return subId;
	}

	/**
	 * @return the leaf of the same handler that holds or follows the OID, null if none does
	 */
	public AgentNode getNearestLeafCell(int[] oid)
	{
		int[] base = handler.getOidRep();
		int[] subids = handler.getSubidList().clone();
		Arrays.sort(subids);
		int from = (oid.length > base.length) ? oid[base.length] : 0;
		for (int i = 0; i < subids.length; i++)
		{
			if (subids[i] >= from) return new AgentNode(handler, subids[i]);
		}
		return null;
	}
}
