package com.milador.util.settings;

import javax.naming.NamingException;

/**
 * This is a class to read parameters that are to be interpreted as boolean.
 * The looking-up constructor will throw an exception if the setting can not be read or does not
 * contain a valid boolean value.
 */
public class BooleanSetting extends SettingImpl
{
	/**
	 * Starts false; both constructors assign it.
	 */
	private boolean value;

	/**
	 * Constructor when the settings import is to be done via <code>SettingsContext</code>
	 * @see com.milador.util.settings.SettingsContext
	 * @param setting the name of the setting to use
	 * @throws NamingException if the name could not be found in the declared config resources
	 * @throws SettingsInterpretationException if the setting does not contain a valid boolean
	 */
	public BooleanSetting(String setting) throws NamingException, SettingsInterpretationException
	{
		super(setting);
	}



	/**
	 * @param setting the name of the setting
	 * @param defValue the initial value; no lookup is done
	 */
	public BooleanSetting(String setting, boolean defValue)
	{
		// No lookup is done; the name is only recorded for getName and toString.
		settingsName = setting;
		set(defValue);
	}

	/**
	 * Updates the value according to the given string.
	 * @param newValue yes, on, true or 1 to set to true; no, off, false or 0 to set to false
	 * @throws SettingsInterpretationException If the string is none of the accepted values.
	 */
	public final synchronized void setAsString(String newValue) throws SettingsInterpretationException
	{
		// Trimmed and compared ignoring case, so " Yes " and "TRUE" both give true. A null
		// argument throws NullPointerException, not SettingsInterpretationException.
		final String trimmedValue = newValue.trim();
		if (trimmedValue.equalsIgnoreCase("yes"))
		{
			this.value = true;
		}
		else if (trimmedValue.equalsIgnoreCase("on"))
		{
			this.value = true;
		}
		else if (trimmedValue.equalsIgnoreCase("true"))
		{
			this.value = true;
		}
		else if (trimmedValue.equalsIgnoreCase("1"))
		{
			this.value = true;
		}
		else if (trimmedValue.equalsIgnoreCase("no"))
		{
			this.value = false;
		}
		else if (trimmedValue.equalsIgnoreCase("off"))
		{
			this.value = false;
		}
		else if (trimmedValue.equalsIgnoreCase("false"))
		{
			this.value = false;
		}
		else if (trimmedValue.equalsIgnoreCase("0"))
		{
			this.value = false;
		}
		else
		{
			// An unrecognised string leaves the previous value unchanged.
			throw new SettingsInterpretationException("Boolean strings are encoded as \'true\' or \'false\'");
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.milador.util.settings.Setting#getTypeName()
	 */
	public final String getTypeName() {
		return "boolean";
	}

	/**
	 * Retrieves the contents by value.
	 * @return Boolean value interpreted from the setting.
	 */
	public boolean get()
	{
		return value;
	}

	/**
	 * Sets the value to a boolean value.
	 * @param newValue Boolean value to set.
	 */
	public synchronized void set(boolean newValue) {
		value = newValue;
	}

	/**
	 * (re)format the setting as a string. This is for use in settings interfaces.
	 * @return The boolean parameter as a string.
	 */
	public final String getAsString()
	{
		// Always "true" or "false", so a setting read as "yes" or "1" is written back as "true".
		// setAsString accepts both forms.
		if(this.value){
			return "true";
		}

		return "false";
	}



}
