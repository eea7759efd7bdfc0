package com.milador.util.settings;

import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.NamingException;

/**
 * Setting reader for an int[] value.
 */
public class IntegerArraySetting extends SettingImpl{

	/**
	 * Stays null until set; the looking-up constructor fills it from the setting string.
	 */
	private int[]	value;

	/**
	 * @param setting The name of the setting to use
	 * @throws NamingException  if the name could not be found in the declared config resources
	 * @throws SettingsInterpretationException if any of the array elements cannot be parsed as int
	 */
	public IntegerArraySetting(String setting) throws NamingException, SettingsInterpretationException
	{
		super(setting);
	}

	/**
	 * Constructor when the <code>Settings</code> import is not desired
	 * @param setting The name of the setting to use
	 * @param defValue The initial value
	 */
	public IntegerArraySetting(String setting, int[] defValue){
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
				// StringTokenizer drops empty tokens, so "1||2" gives {1, 2} and an empty string
				// gives a zero-length array. Tokens are trimmed, so "1 | 2" also gives {1, 2}.
				int[] res =  new int[st.countTokens()];
				int counter = 0;
				while(st.hasMoreTokens())
				{
					String next = st.nextToken();
					String trimmedNext = next.trim();
					int parsedVal = Integer.parseInt(trimmedNext);
					res[counter] = parsedVal;

					++counter;
				}
				// Assigned only after every token has parsed, so a bad element leaves the previous
				// array in place.
				value = res;
			}
			catch (Exception e)
			{
				// Every failure, including a null argument or a number outside the int range, is
				// rethrown as SettingsInterpretationException.
				throw new SettingsInterpretationException(e.toString());
			}
	}

	/**
	 * Retrieves the contents of the array by reference.
	 * @return Integer array interpreted from the setting.
	 */
	public final int[] get()
	{
		// The caller shares this array; changing its elements changes the setting.
		return value;
	}

	/**
	 * iterates the elements from first to last
	 * @return the iterator for the elements.
	 */
	public final Iterator getIterator()
	{
		int[] val = get();
		Vector res = new Vector();
		// Copies the elements at call time, so later changes to the array do not affect the
		// returned iterator. A null value throws NullPointerException.
		for (int index = 0; index < val.length; ++index){
				res.addElement(new Integer(val[index]));
		}
		return res.iterator();

	}

	/**
	 * Sets the contents of the array by reference.
	 * @param newValue Integer array to set.
	 */
	public final synchronized void set(int[] newValue) {
		value = newValue;
	}

	/*
	 * (non-Javadoc)
	 * @see com.milador.util.settings.Setting#getTypeName()
	 */
	public final String getTypeName() {
		return "int[]";
	}

	/*
	 * Formats the elements joined by DEFAULT_DELIMITER, as parsed by setAsString.
	 * @see com.milador.util.settings.Setting#getAsString()
	 */
	public final String getAsString() {
		// Both null and a zero-length array print as "", which setAsString reads back as a
		// zero-length array.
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
