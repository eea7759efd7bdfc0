package com.milador.util.settings;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

/**
 * Factory for the file-tree settings store. Name it in the system property
 * <code>com.milador.initialContextFactory</code>, and the settings directory URL in
 * <code>com.milador.settingsRoot</code>.
 * @see com.milador.util.settings.SettingsContext
 */
public class SettingsContextFactory implements InitialContextFactory
{
	/*
	 * (non-Javadoc)
	 * @see javax.naming.spi.InitialContextFactory#getInitialContext(java.util.Hashtable)
	 */
	public Context getInitialContext(Hashtable env) throws NamingException
	{
		return new SettingsContext((String)env.get(Context.PROVIDER_URL));
	}
}
