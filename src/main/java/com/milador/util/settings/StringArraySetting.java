package com.milador.util.settings;

import java.util.StringTokenizer;

import javax.naming.NamingException;

/**
 * Setting reader for a String[] value.
 */
public class StringArraySetting extends SettingImpl{

	private String[]	value;

	/**
	 * @param setting The name of the setting to use
	 * @throws NamingException  if the name could not be found in the declared config resources
	 * @throws SettingsInterpretationException never for strings, declared for the lookup
	 */
	public StringArraySetting(String setting) throws NamingException, SettingsInterpretationException
	{
		super(setting);
	}

	/* (non-Javadoc)
	 * @see com.milador.util.settings.Setting#setAsString(java.lang.String)
	 */
	public final synchronized void setAsString(String newValue) throws SettingsInterpretationException {
			// StringTokenizer drops empty tokens, so an empty string gives a zero-length array.
			StringTokenizer st  = new StringTokenizer(newValue, DEFAULT_DELIMITER);
			String[] res =  new String[st.countTokens()];
			for (int counter = 0; st.hasMoreTokens(); ++counter)
			{
				res[counter] = st.nextToken();
			}
			value = res;
	}

	/**
	 * Retrieves the contents of the array by reference.
	 * @return String array interpreted from the setting.
	 */
	public final String[] get()
	{
		return value;
	}

	/*
	 * (non-Javadoc)
	 * @see com.milador.util.settings.Setting#getTypeName()
	 */
	public final String getTypeName() {
		return "string[]";
	}

	/*
	 * Formats the elements joined by DEFAULT_DELIMITER, as parsed by setAsString.
	 * @see com.milador.util.settings.Setting#getAsString()
	 */
	public final String getAsString() {
		if (value == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		for (int index = 0; index < value.length; ++index){
			if (index > 0) {
				sb.append(DEFAULT_DELIMITER);
			}
			sb.append(value[index]);
		}
		return sb.toString();
	}
}
