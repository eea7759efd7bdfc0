/*
 * Stand-in for the instrumentation error of the commercial AdventNet agent library, which no
 * registry serves. The code is an SNMP error status, e.g. 10 = wrongValue.
 */
package com.adventnet.common.agent;

public class AgentException extends Exception
{
	private final byte code;

	public AgentException(String message, byte code)
	{
		super(message);
		this.code = code;
	}

	public byte getCode()
	{
		return code;
	}
}
