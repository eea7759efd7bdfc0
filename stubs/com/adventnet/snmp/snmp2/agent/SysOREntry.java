/*
 * Stand-in for a row of the MIB-II sysORTable of the commercial AdventNet SNMP agent library,
 * which no registry serves.
 */
package com.adventnet.snmp.snmp2.agent;

import com.adventnet.utils.agent.TableEntry;

public class SysOREntry implements TableEntry
{
	private int[] instance;
	final String id;
	final String descr;
	final long upTime;

	SysOREntry(int index, String id, String descr, long upTime)
	{
		this.instance = new int[] {index};
		this.id = id;
		this.descr = descr;
		this.upTime = upTime;
	}

	public int[] getInstanceOID()
	{
		return instance;
	}

	public void setInstanceOID(int[] instance)
	{
		this.instance = instance;
	}
}
