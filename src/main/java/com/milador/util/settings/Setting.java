package com.milador.util.settings;

/**
 * This is the interface implemented by all available Settings construct
 * classes. Subclasses are recommended to supply a get() method (as the setAsString()
 * is synchronized).
 *
 */
public interface Setting
{
	/**
	 * Gets the name used to look up the string representation of this settings' value.
	 * @return The name of this setting.
	 */
	String getName();

	/**
	 * Gets the type of the setting, e.g. long, int etc.
	 * @return The type of this setting.
	 */
	String getTypeName();

	/**
	 * Interprets the argument according to implementations format and sets the internal value to this.
	 * @param newValue the new value for this setting.
	 * @throws SettingsInterpretationException If the string cannot be parsed as the intended setting.
	 */
	void setAsString(String newValue) throws SettingsInterpretationException;

	/**
	 * (re)format the setting as a string
	 * @return The value of this setting as a string.
	 */
	public String getAsString();
	/**
	 * Every object already has toString, so this adds no requirement. SettingImpl makes it final
	 * in the form name=value (type).
	 */
	public String toString();

}
