package com.milador.util.settings;

import javax.naming.NamingException;

/**
 * This is a class to read long-type parameters.
 * The looking-up constructor will throw an exception if the setting can not be read or does not
 * contain a valid long value.
 */
public class LongSetting extends SettingImpl
{
	protected long value;

	/**
	 * @param setting The name of the setting to use
	 * @throws NamingException  if the name could not be found in the declared config resources
	 * @throws SettingsInterpretationException if the setting does not contain a valid long
	 */
	public LongSetting(String setting) throws NamingException, SettingsInterpretationException
	{
		super(setting);
	}

	/**
	 * Leaves settingsName null and value 0. The subclass constructor must set both, as
	 * CounterSetting and GaugeSetting do.
	 */
	LongSetting()
	{
	  // For use of some subclasses
	}

	/**
	 * Constructor when the <code>Settings</code> is not to be used.
	 * @param setting The name of the setting to use
	 * @param defValue The initial value
	 */
	public LongSetting(String setting, long defValue)
	{
		settingsName = setting;
		set(defValue);
	}

	/* (non-Javadoc)
	 * @see com.milador.util.settings.Setting#setAsString(java.lang.String)
	 */
	public final synchronized void setAsString(String newValue) throws SettingsInterpretationException
	{
		try
		{
			// Trimmed before parsing. Values beyond the long range, such as "9223372036854775808",
			// throw. A null argument throws NullPointerException, which is not wrapped.
			this.value = Long.parseLong(newValue.trim());
		}
		catch (NumberFormatException e)
		{
			// The previous value is kept when parsing fails.
			throw new SettingsInterpretationException("Invalid number format for long");
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.milador.util.settings.Setting#getTypeName()
	 */
	public String getTypeName() {
		return "long";
	}

	/**
	 * Retrieves the contents by value.
	 * @return Long value interpreted from the setting.
	 */
	public final synchronized long get()
	{
		return value;
	}

	/**
	 * Sets the value to a long value.<br>
	 * This method is synchronized since some <code>LongSetting</code> classes
	 * contain counters.
	 * @param newValue Long value to set.
	 */
	public final synchronized void set(long newValue) {
		this.value = newValue;
	}


	/*
	 * (non-Javadoc)
	 * @see com.milador.util.settings.Setting#getAsString()
	 */
	public final String getAsString() {
		return Long.toString(this.value);
	}
}
