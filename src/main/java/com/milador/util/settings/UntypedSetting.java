package com.milador.util.settings;

import javax.naming.NamingException;

/**
 * Setting of no known type: it keeps the raw string and accepts any value.
 * <code>Settings.getSetting</code> hands these out until a typed setting takes the name.
 */
public class UntypedSetting extends SettingImpl
{
	protected String value;

	/**
	 * @param setting The name of the setting to use
	 * @throws NamingException  if the name could not be found in the declared config resources
	 * @throws SettingsInterpretationException never, declared for the lookup
	 */
	public UntypedSetting(String setting) throws NamingException, SettingsInterpretationException
	{
		super(setting);
	}

	/* (non-Javadoc)
	 * @see com.milador.util.settings.Setting#setAsString(java.lang.String)
	 */
	public final synchronized void setAsString(String newValue) throws SettingsInterpretationException
	{
		this.value = newValue;
	}

	/*
	 * (non-Javadoc)
	 * @see com.milador.util.settings.Setting#getTypeName()
	 */
	public String getTypeName() {
		return "untyped";
	}

	/*
	 * (non-Javadoc)
	 * @see com.milador.util.settings.Setting#getAsString()
	 */
	public final String getAsString() {
		return value;
	}
}
