package com.milador.util.settings;

import javax.naming.NamingException;

/**
 * This is a class to read string-type parameters.
 * The looking-up constructor will throw an exception if the setting can not be read.
 */
public class StringSetting extends SettingImpl
{
	protected String value;

	/**
	 * @param setting The name of the setting to use
	 * @throws NamingException  if the name could not be found in the declared config resources
	 * @throws SettingsInterpretationException never for a string, declared for the lookup
	 */
	public StringSetting(String setting) throws NamingException, SettingsInterpretationException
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
		return "string";
	}

	/**
	 * Retrieves the contents by value.
	 * @return String value of the setting.
	 */
	public final String get()
	{
		return value;
	}

	/*
	 * (non-Javadoc)
	 * @see com.milador.util.settings.Setting#getAsString()
	 */
	public final String getAsString() {
		return value;
	}
}
