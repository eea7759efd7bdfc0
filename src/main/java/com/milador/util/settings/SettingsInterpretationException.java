package com.milador.util.settings;

import com.milador.util.MiladorException;

/**
 * Thrown when the string form of a setting cannot be interpreted as the setting's type.
 */
public class SettingsInterpretationException extends MiladorException
{
	public SettingsInterpretationException(String details)
	{
		super(details);
	}
}
