/*
 * Stand-in for the start-up error of the commercial AdventNet SNMP agent library, which no
 * registry serves: the agent cannot bind its port.
 */
package com.adventnet.snmp.snmp2.agent;

public class AgentRuntimeException extends RuntimeException
{
	public AgentRuntimeException()
	{
	}
}
