/*
 * Stand-in for the access control table of the commercial AdventNet SNMP agent library, which no
 * registry serves. It is only made on a path that nothing takes, so it serves nothing.
 */
package com.adventnet.snmp.snmp2.agent;

public class AclTableRequestHandler
{
	public AclTableRequestHandler(SnmpAgent agent, String dir, String file, boolean persist)
	{
	}

	public void addRegistrationListener(PduRequestHandler dispatcher)
	{
	}
}
