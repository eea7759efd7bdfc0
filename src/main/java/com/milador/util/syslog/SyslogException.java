package com.milador.util.syslog;

/**
 * Thrown when syslog cannot be opened or a message cannot be sent.
 */
public class SyslogException extends Exception
{
	public SyslogException(String message)
	{
		super(message);
	}
}
