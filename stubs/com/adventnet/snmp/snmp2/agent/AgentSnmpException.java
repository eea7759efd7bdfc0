/*
 * Stand-in for the request error of the commercial AdventNet SNMP agent library, which no registry
 * serves. It carries an SNMP error status, or for SNMPv2c the exception value (noSuchInstance...)
 * of a variable binding.
 */
package com.adventnet.snmp.snmp2.agent;

public class AgentSnmpException extends Exception
{
	/** The status of an error that is no SNMP error: there is nothing after the OID here. */
	static final int NO_NEXT_OBJECT = -1;

	private final int errorStatus;
	private final int exceptionValue;

	/**
	 * A genErr.
	 */
	public AgentSnmpException(String message)
	{
		this(message, org.snmp4j.mp.SnmpConstants.SNMP_ERROR_GENERAL_ERROR, 0);
	}

	/**
	 * @param errorStatus the SNMP error status
	 * @param exceptionValue the syntax of an SNMPv2 exception value, 0 for none
	 */
	AgentSnmpException(String message, int errorStatus, int exceptionValue)
	{
		super(message);
		this.errorStatus = errorStatus;
		this.exceptionValue = exceptionValue;
	}

	public int getErrorStatus()
	{
		return errorStatus;
	}

	public int getExceptionValue()
	{
		return exceptionValue;
	}
}
