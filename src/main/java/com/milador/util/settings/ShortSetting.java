package com.milador.util.settings;

import javax.naming.NamingException;

/**
 * This is a class to read short-type parameters.
 * The looking-up constructor will throw an exception if the setting can not be read or does not
 * contain a valid short value.
 */
public class ShortSetting extends SettingImpl
{
	protected short value;

	/**
	 * @param setting The name of the setting to use
	 * @throws NamingException  if the name could not be found in the declared config resources
	 * @throws SettingsInterpretationException if the setting does not contain a valid short
	 */
	public ShortSetting(String setting) throws NamingException, SettingsInterpretationException
	{
		super(setting);
	}

	/* (non-Javadoc)
	 * @see com.milador.util.settings.Setting#setAsString(java.lang.String)
	 */
	public final synchronized void setAsString(String newValue) throws SettingsInterpretationException
	{
		try{
			this.value = Short.parseShort(newValue.trim());
		}
		catch (NumberFormatException e){
			throw new SettingsInterpretationException("Invalid number format for short");
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.milador.util.settings.Setting#getTypeName()
	 */
	public String getTypeName() {
		return "short";
	}

	/**
	 * Retrieves the contents by value.
	 * @return Short value interpreted from the setting.
	 */
	public final short get()
	{
		return value;
	}

	/*
	 * (non-Javadoc)
	 * @see com.milador.util.settings.Setting#getAsString()
	 */
	public final String getAsString() {
		return Short.toString(value);
	}
}
