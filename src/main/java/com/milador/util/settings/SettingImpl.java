package com.milador.util.settings;

import com.milador.util.Settings;

import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

/**
 * Contains generic implementation for all Settings included to access parameters looked up through
 * <code>Settings</code>.<br>
 * The DEFAULT_DELIMITER is used in <code>StringTokenizer</code> methods for parsing arrays.
 */
abstract class SettingImpl implements Setting
{
	/**
	 * Default delimiter to use when parsing array strings.
	 */
    static final String DEFAULT_DELIMITER = "|";

    /**
     * The name under which the setting can be looked up.
     */
    protected String settingsName;

    /**
     * Extended constructor.<br>
     * This will look up the named setting and synchronize the
     * instance variables accordingly.<br><br>
     *
     * @param setting Which setting to lookup from the settings resources.
     * @throws NameNotFoundException If the settings parameter 'setting' could not be found.
     * @throws SettingsInterpretationException If the value cannot be parsed as the setting type
     */
    SettingImpl(String setting) throws NameNotFoundException, SettingsInterpretationException
    {
    	this.settingsName = setting;
        // Runs the subclass setAsString before the subclass field initializers and constructor
        // body. A subclass value field must therefore have no initializer, or that initializer
        // would overwrite the parsed value.
        setAsString(getSetting());
    }

    SettingImpl()
    {
      // For subclasses that set the name and value themselves
    }

	/*
	 * (non-Javadoc)
	 * @see com.milador.util.settings.Setting#setAsString(java.lang.String)
	 */
	public abstract void setAsString(String newValue) throws SettingsInterpretationException;

	/**
	 * Looks up the value of the setting through <code>Settings.hostLookup</code>.<br>
	 * @return The string representation of the settings value. Format is set by the subclass.
	 * @throws NameNotFoundException if the setting could not be looked up.
	 */
	protected final String getSetting() throws NameNotFoundException
	{
	  try
      {
        // Any naming failure is rethrown below as NameNotFoundException carrying only the name, so
        // the original cause is dropped. The cast throws ClassCastException if the lookup yields
        // anything other than a String.
        return (String)Settings.hostLookup(settingsName);
      }
      catch (NamingException e)
      {
        throw new NameNotFoundException("'" + settingsName + "' not found");
      }
   }

    /*
     *  @(non-Javadoc)
     * @see com.milador.util.settings.Setting#getName()
     */
    public final String getName()
    {
        return this.settingsName;
    }

	public final String toString() {
		StringBuffer sb = new StringBuffer();
		// Example: an IntegerSetting named "timeout" holding 30 prints "timeout=30 (int)".
		sb.append(getName()).append('=').append(getAsString()).append(" (").append(getTypeName()).append(')');
		return sb.toString();
	}
}
