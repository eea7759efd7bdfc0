/*
 * Stand-in for the exception of the commercial AdventNet SNMP library, which no registry serves.
 */
package com.adventnet.snmp.snmp2;

public class SnmpException extends Exception
{
	public SnmpException(String message)
	{
		super(message);
	}
}
