package com.milador.util.settings;

import com.milador.util.Log;

import javax.naming.NamingException;

/**
 * Long setting used as a gauge.<br>
 * If the initial setting cannot be found or parsed, the gauge starts at 0.
 */
public class GaugeSetting extends LongSetting
{

	/**
	 * @param setting The name of the setting to use
	 */
	public GaugeSetting(String setting)
	{
		// Same fallback as CounterSetting: LongSetting() does no lookup. A missing setting gives 0
		// silently, and an unparsable one logs a warning.
		this.settingsName = setting;
		try
		{
			setAsString(getSetting());
		}
		catch (NamingException e)
		{
			this.value = 0;
		}
		catch (SettingsInterpretationException e)
		{
			Log.logWarning("Gauge '" + setting + "' has initial setting that cannot be parsed. Using 0");
			this.value = 0;
		}
	}

	/**
	 * Constructor when the <code>Settings</code>object should not be used.
	 * @param setting The name of the setting to use
	 * @param defValue The initial value
	 */
	public GaugeSetting(String setting, long defValue)
	{
		this.settingsName = setting;
		set(defValue);
	}

	/* (non-Javadoc)
	 * @see com.milador.util.settings.Setting#getTypeName()
	 */
	public final String getTypeName() {
		return "gauge";
	}

}
