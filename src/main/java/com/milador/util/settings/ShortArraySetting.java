package com.milador.util.settings;

import java.util.StringTokenizer;

import javax.naming.NamingException;

/**
 * Setting reader for a short[] value.
 */
public class ShortArraySetting extends SettingImpl{

	private short[]	value;

	/**
	 * @param setting The name of the setting to use
	 * @throws NamingException  if the name could not be found in the declared config resources
	 * @throws SettingsInterpretationException if any of the array elements cannot be parsed as short
	 */
	public ShortArraySetting(String setting) throws NamingException, SettingsInterpretationException
	{
		super(setting);
	}

	/* (non-Javadoc)
	 * @see com.milador.util.settings.Setting#setAsString(java.lang.String)
	 */
	public final synchronized void setAsString(String newValue) throws SettingsInterpretationException {
			try
			{
				// Parse the values and store in the array
				StringTokenizer st  = new StringTokenizer(newValue, DEFAULT_DELIMITER);
				short[] res =  new short[st.countTokens()];
				int counter = 0;
				while(st.hasMoreTokens())
				{
					res[counter] = Short.parseShort(st.nextToken().trim());
					++counter;
				}
				value = res;
			}
			catch (Exception e)
			{
				throw new SettingsInterpretationException(e.toString());
			}
	}

	/**
	 * Retrieves the contents of the array by reference.
	 * @return Short array interpreted from the setting.
	 */
	public final short[] get()
	{
		return value;
	}

	/*
	 * (non-Javadoc)
	 * @see com.milador.util.settings.Setting#getTypeName()
	 */
	public final String getTypeName() {
		return "short[]";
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
