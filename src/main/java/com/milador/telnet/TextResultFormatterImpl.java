package com.milador.telnet;

/**
 * This is the default ResultFormatter implementation for the text mode. Results
 * are formated in their simplest possible form.
 */
class TextResultFormatterImpl implements ResultFormatter
{
	/* (non-Javadoc)
	 * @see com.milador.telnet.ResultFormatter#startCommand(java.lang.String)
	 */
	public String startCommand( String cmdName )
	{
		return "";
	}

	/* (non-Javadoc)
	 * @see com.milador.telnet.ResultFormatter#endCommand()
	 */
	public String endCommand()
	{
		return "";
	}

	/* (non-Javadoc)
	 * @see com.milador.telnet.ResultFormatter#successCommand(java.lang.String, java.lang.String)
	 */
	public String successCommand( String cmdName, String description )
	{
		if( description == null )
		{
			return "Command " + cmdName + " succeeded.";
		}
		else
		{ 
			return description;
		}
	}

	/* (non-Javadoc)
	 * @see com.milador.telnet.ResultFormatter#errorCommand(java.lang.String, java.lang.String)
	 */
	public String errorCommand( String cmdName, String error )
	{
		return "Command " + cmdName + " failed.\r\nError description: " + error;
	}

	/* (non-Javadoc)
	 * @see com.milador.telnet.ResultFormatter#addResult(java.lang.String, java.lang.String[], java.lang.String[])
	 */
	public String addResult( String resultName, String[] attributes, String[] values )
	{
		String result = "";

		for( int i = 0; i < values.length; i++ )
		{
			String attribStr = attributes != null && attributes[i] != null ? attributes[i] + ": " : "";

			if( i > 0 )
			{
				result += ", " + attribStr + values[i];
			}
			else
			{
				result += attribStr + values[i];
			}
		}

		return result + "\r\n";
	}

	/* (non-Javadoc)
	 * @see com.milador.telnet.ResultFormatter#addResult(java.lang.String, java.lang.String, java.lang.String)
	 */
	public String addResult( String resultName, String name, String value )
	{
		return ( name != null ? name + ": " : "" ) + value + "\r\n";
	}

	/* (non-Javadoc)
	 * @see com.milador.telnet.ResultFormatter#startResult(java.lang.String, java.lang.String, java.lang.String)
	 */
	public String startResult( String resultName, String attribute, String value )
	{
		return addResult( resultName, attribute, value );
	}

	/* (non-Javadoc)
	 * @see com.milador.telnet.ResultFormatter#startResult(java.lang.String, java.lang.String[], java.lang.String[])
	 */
	public String startResult( String resultName, String[] attributes, String[] values )
	{
		return addResult( resultName, attributes, values );
	}

	/* (non-Javadoc)
	 * @see com.milador.telnet.ResultFormatter#endResult(java.lang.String)
	 */
	public String endResult( String resultName )
	{
		return "\r\n";
	}

	/* (non-Javadoc)
	 * @see com.milador.telnet.ResultFormatter#addInfoLine(java.lang.String)
	 */
	public String addInfoLine( String info )
	{
		return info + "\r\n";
	}
	
	/* (non-Javadoc)
	 * @see com.milador.telnet.ResultFormatter#supportsMultiline()
	 */
	public boolean supportsMultiline()
	{
		return true;
	}
}
