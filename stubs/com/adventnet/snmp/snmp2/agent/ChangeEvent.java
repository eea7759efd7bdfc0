/*
 * Stand-in for the table change event of the commercial AdventNet SNMP agent library, which no
 * registry serves: a request about to act on a table column.
 */
package com.adventnet.snmp.snmp2.agent;

import com.adventnet.snmp.snmp2.SnmpVarBind;

public class ChangeEvent
{
	private final byte requestType;
	private final SnmpVarBind varbind;

	public ChangeEvent(byte requestType, SnmpVarBind varbind)
	{
		this.requestType = requestType;
		this.varbind = varbind;
	}

	public byte getRequestType()
	{
		return requestType;
	}

	public SnmpVarBind getVarBind()
	{
		return varbind;
	}
}
