/*
 * Stand-in for the table model of the commercial AdventNet agent library, which no registry
 * serves: the rows of a table, kept in the order of their instances.
 */
package com.adventnet.utils.agent;

import com.adventnet.snmp.snmp2.agent.AgentSnmpException;
import com.adventnet.snmp.snmp2.agent.AgentUtil;

import java.util.Vector;

public class AgentTableModel
{
	private Vector rows = new Vector();

	public AgentTableModel()
	{
	}

	/**
	 * @return the rows, in order; the model works on this vector itself
	 */
	public Vector getTableVector()
	{
		return rows;
	}

	/**
	 * @param rows rows in instance order, which the model works on from now on
	 */
	public void setTableVector(Vector rows)
	{
		this.rows = rows;
	}

	public synchronized TableEntry get(int[] instance)
	{
		for (int i = 0; i < rows.size(); i++)
		{
			if (AgentUtil.compareTo(getEntryAt(i).getInstanceOID(), instance) == 0) return getEntryAt(i);
		}
		return null;
	}

	public synchronized TableEntry getFirstEntry()
	{
		return rows.isEmpty() ? null : getEntryAt(0);
	}

	/**
	 * @return the first row after the instance, null if none
	 */
	public synchronized TableEntry getNext(int[] instance)
	{
		for (int i = 0; i < rows.size(); i++)
		{
			if (AgentUtil.compareTo(getEntryAt(i).getInstanceOID(), instance) > 0) return getEntryAt(i);
		}
		return null;
	}

	public synchronized TableEntry getNextEntry(TableEntry entry)
	{
		return getNext(entry.getInstanceOID());
	}

	/**
	 * Adds the row in instance order.
	 * @throws AgentSnmpException if a row of that instance is there already
	 */
	public synchronized void addRow(TableEntry entry) throws AgentSnmpException
	{
		int i = 0;
		while (i < rows.size() && AgentUtil.compareTo(getEntryAt(i).getInstanceOID(), entry.getInstanceOID()) < 0) i++;
		if (i < rows.size() && AgentUtil.compareTo(getEntryAt(i).getInstanceOID(), entry.getInstanceOID()) == 0)
		{
			throw new AgentSnmpException("Row exists: " + utils.intArrayToString(entry.getInstanceOID()));
		}
		rows.insertElementAt(entry, i);
	}

	public synchronized void deleteRow(TableEntry entry)
	{
		rows.remove(entry);
	}

	public synchronized int size()
	{
		return rows.size();
	}

	public synchronized TableEntry getEntryAt(int index)
	{
		return (TableEntry)rows.elementAt(index);
	}
}
