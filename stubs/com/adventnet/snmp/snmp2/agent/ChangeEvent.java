/*
 * Stand-in for the table change event of the commercial AdventNet SNMP agent library, which no
 * registry serves: a request about to act on a table column. Nothing reads it.
 */
package com.adventnet.snmp.snmp2.agent;

public class ChangeEvent
{
	public ChangeEvent()
	{
	}
}
