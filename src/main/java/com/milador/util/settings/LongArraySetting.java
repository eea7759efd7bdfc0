package com.milador.util.settings;

import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.NamingException;

/**
 * Setting reader for a long[] value.
 */
public class LongArraySetting extends SettingImpl{

	private long[]	value;

	/**
	 * @param setting The name of the setting to use
	 * @throws NamingException  if the name could not be found in the declared config resources
	 * @throws SettingsInterpretationException if any of the array elements cannot be parsed as long
	 */
	public LongArraySetting(String setting) throws NamingException, SettingsInterpretationException
	{
		super(setting);
	}

	/**
	 * Constructor when the <code>Settings</code> import is not desired
	 * @param setting The name of the setting to use
	 * @param defValue The initial value
	 */
	public LongArraySetting(String setting, long[] defValue){
		this.settingsName = setting;
		set(defValue);
	}

	/* (non-Javadoc)
	 * @see com.milador.util.settings.Setting#setAsString(java.lang.String)
	 */
	public final synchronized void setAsString(String newValue) throws SettingsInterpretationException {
			try
			{
				// Parse the values and store in the array
				StringTokenizer st  = new StringTokenizer(newValue, DEFAULT_DELIMITER);
				long[] res =  new long[st.countTokens()];
				int counter = 0;
				while(st.hasMoreTokens())
				{
					String next = st.nextToken();
					String trimmedNext = next.trim();
					long parsedVal = Long.parseLong(trimmedNext);
					res[counter] = parsedVal;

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
	 * @return Long array interpreted from the setting.
	 */
	public final long[] get()
	{
		return value;
	}

	/**
	 * @return the iterator for the element in the array
	 */
	public final Iterator getIterator()
	{
		long[] val = get();
		Vector res = new Vector();
		for (int index = 0; index < val.length; ++index){
				res.addElement(new Long(val[index]));
		}
		return res.iterator();
	}

	/**
	 * Sets the contents of the array by reference.
	 * @param newValue Long array to set.
	 */
	public final synchronized void set(long[] newValue) {
		value = newValue;
	}

	/*
	 * (non-Javadoc)
	 * @see com.milador.util.settings.Setting#getTypeName()
	 */
	public final String getTypeName() {
		return "long[]";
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
