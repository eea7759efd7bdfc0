package com.milador.util.settings;

import com.milador.util.Log;

import javax.naming.NamingException;

/**
 * Long setting used as a counter that can be incremented and decremented.<br>
 * If the initial setting cannot be found or parsed, the counter starts at 0.
 */
public class CounterSetting extends LongSetting
{
	/**
	 * @param setting The name of the setting to use
	 */
	public CounterSetting(String setting)
	{
		// LongSetting() is called implicitly and does no lookup, so a missing or bad setting can
		// fall back to 0 here instead of failing construction.
		settingsName = setting;
		try
		{
			setAsString(getSetting());
		}
		catch (NamingException e)
		{
			// A missing setting starts silently at 0; only an unparsable one is logged.
			this.value = 0;
		}
		catch (SettingsInterpretationException e)
		{
			Log.logWarning("Counter '" + setting + "' has initial setting that cannot be parsed. Using 0");
			this.value = 0;
		}
	}

	/**
	 * Constructor when the <code>Settings</code>object should not be used.
	 * @param setting The name of the setting to use
	 * @param defValue The initial value
	 */
	public CounterSetting(String setting, long defValue) {
		super(setting,defValue);
	}


	/* (non-Javadoc)
	 * @see com.milador.util.settings.Setting#getTypeName()
	 */
	public final String getTypeName() {
		return "counter";
	}

	/**
	 * This method is synchronized to improve concurrency control. Synchronizing
	 * on the counter object does not work since it is declared as 'long' and not
	 * as a distinct object in the java.lang package.
	 * @return the next value of the counter.
	 */
	public final synchronized long increment() {
		// Returns the value after the change. Past Long.MAX_VALUE it wraps to Long.MIN_VALUE.
		return ++value;
	}

	/**
	 * Opposite to <code>increment()</code>.
	 * @see CounterSetting#increment
	 * This method is synchronized to improve concurrency control.
	 * @return the decremented value of the counter.
	 */
	public final synchronized long decrement() {
		return --value;
	}

}
