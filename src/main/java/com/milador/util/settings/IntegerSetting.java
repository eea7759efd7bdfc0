package com.milador.util.settings;

import javax.naming.NamingException;

/**
 * This is a class to read integer-type parameters.
 * The looking-up constructor will throw an exception if the setting can not be read or does not
 * contain a valid integer value.
 */
public class IntegerSetting extends SettingImpl
{
	protected int value;

	/**
	 * @param setting The name of the setting to use
	 * @throws NamingException  if the name could not be found in the declared config resources
	 * @throws SettingsInterpretationException if the setting does not contain a valid integer
	 */
	public IntegerSetting(String setting) throws NamingException, SettingsInterpretationException
	{
		super(setting);
	}

	/**
	 * Constructor when the <code>Settings</code> import is not desired<br><br>
	 * @param setting The name of the setting to use
	 * @param defValue The initial value
	 */
	public IntegerSetting(String setting, int defValue){
		// No lookup is done; the value comes only from defValue.
		this.settingsName = setting;
		set(defValue);
	}

	/* (non-Javadoc)
	 * @see com.milador.util.settings.Setting#setAsString(java.lang.String)
	 */
	public final synchronized void setAsString(String newValue) throws SettingsInterpretationException
	{
		try{
			// Trimmed, so " 42 " parses. Values outside the int range, such as "2147483648",
			// throw. A null argument throws NullPointerException, which is not caught here.
			this.value = Integer.parseInt(newValue.trim());
		}
		catch (NumberFormatException e){
			// The previous value is kept when parsing fails.
			throw new SettingsInterpretationException("Invalid number format for int");
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.milador.util.settings.Setting#getTypeName()
	 */
	public String getTypeName() {
		return "int";
	}

	/**
	 * Retrieves the contents by value.
	 * @return Integer value interpreted from the setting.
	 */
	public final int get()
	{
		return value;
	}

	/**
	 * Sets the value to an integer value.<br>
	 * This method is synchronized since some <code>IntegerSetting</code> classes
	 * are updated concurrently.
	 * @param newValue Integer value to set.
	 */
	public final synchronized void set(int newValue) {
		this.value = newValue;
	}


	/*
	 * (non-Javadoc)
	 * @see com.milador.util.settings.Setting#getAsString()
	 */
	public final String getAsString() {
		return Integer.toString(value);
	}
}
