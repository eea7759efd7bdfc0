package com.milador.util.settings;

import javax.naming.CompositeName;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingException;

/**
 * Parses setting names for <code>SettingsContext</code>: components are separated by '/',
 * as the directories of the settings tree are. The syntax is the same in every context,
 * so the context name given is not kept.
 */
public class SettingsContextNameParser implements NameParser
{
	public SettingsContextNameParser(Name contextName)
	{
	}

	public SettingsContextNameParser(String contextName)
	{
	}

	/*
	 * (non-Javadoc)
	 * @see javax.naming.NameParser#parse(java.lang.String)
	 */
	public Name parse(String name) throws NamingException
	{
		return new CompositeName(name);
	}
}
