/*
 * Stand-in for the table row of the commercial AdventNet agent library, which no registry serves:
 * a row knows its instance, the index part of the OIDs of its cells.
 */
package com.adventnet.utils.agent;

public interface TableEntry
{
	int[] getInstanceOID();

	void setInstanceOID(int[] instance);
}
