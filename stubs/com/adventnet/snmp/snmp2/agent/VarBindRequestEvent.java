/*
 * Stand-in for the request event of the commercial AdventNet SNMP agent library, which no registry
 * serves. A SET is done in a single pass, so there is no rollback pass.
 */
package com.adventnet.snmp.snmp2.agent;

public class VarBindRequestEvent
{
	private final int version;

	/**
	 * @param version 0 for SNMPv1, 1 for SNMPv2c
	 */
	public VarBindRequestEvent(int version)
	{
		this.version = version;
	}

	public int getVersion()
	{
		return version;
	}

	public boolean isRollback()
	{
		return false;
	}

	public boolean isRemoveEntry()
	{
		return false;
	}
}
