/*
 * Stand-in for the MIB-II sysORTable of the commercial AdventNet SNMP agent library, which no
 * registry serves: sysORID, sysORDescr and sysORUpTime (.1.3.6.1.2.1.1.9.1.{2,3,4}) of the rows
 * the agent adds at start. The rows are not kept in a file.
 */
package com.adventnet.snmp.snmp2.agent;

import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpString;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.utils.agent.AgentTableModel;
import com.adventnet.utils.agent.TableEntry;

import org.snmp4j.smi.TimeTicks;

public class SysORTableRequestHandler extends TableHandler
{
	private static final int[] OID = {1, 3, 6, 1, 2, 1, 1, 9, 1};

	public SysORTableRequestHandler(SnmpAgent agent, String dir, String file, boolean persist)
	{
	}

	public static SysOREntry createSysOREntry(int index, String oid, String descr, long upTime)
	{
		return new SysOREntry(index, oid, descr, upTime);
	}

	public AgentTableModel getAgentTableModel()
	{
		return model;
	}

	public int[] getOidRep()
	{
		return OID;
	}

	protected int[] getSubidList()
	{
		return new int[] {2, 3, 4};
	}

	protected SnmpVar column(TableEntry row, int column)
	{
		SysOREntry entry = (SysOREntry)row;
		switch (column)
		{
			case 2: return new SnmpOID(entry.id);
			case 3: return new SnmpString(entry.descr);
			case 4: return SnmpVar.fromVariable(new TimeTicks(entry.upTime));
		}
		return null;
	}
}
