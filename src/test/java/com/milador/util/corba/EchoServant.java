package com.milador.util.corba;

import com.milador.corba.DatabaseCommunicationException;

import echo.EchoPOA;
import echo.Refused;

/**
 * The servant of the CORBA tests: answers with its name. "db" fails once with a
 * DatabaseCommunicationException, "dbdown" always, "refuse" raises Refused, "sleep:N" answers
 * after N ms.
 */
public class EchoServant extends EchoPOA
{
	private final String name;
	private int calls;
	private boolean failedOnce;

	public EchoServant(String name)
	{
		this.name = name;
	}

	public synchronized String echo(String text) throws Refused, DatabaseCommunicationException
	{
		calls++;
		if (text.equals("dbdown") || text.equals("db") && !failedOnce)
		{
			failedOnce = true;
			throw new DatabaseCommunicationException("lost for a while");
		}
		if (text.equals("refuse")) throw new Refused("refused by " + name);
		if (text.startsWith("sleep:"))
		{
			try { Thread.sleep(Long.parseLong(text.substring(6))); } catch (InterruptedException e) { }
		}
		return name + ":" + text;
	}

	public synchronized int calls()
	{
		return calls;
	}
}
