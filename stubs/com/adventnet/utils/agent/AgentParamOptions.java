/*
 * Stand-in for the command-line options of the commercial AdventNet agent library, which no
 * registry serves: -p port, -c read community, -wc write community, -d debug level, -v version.
 */
package com.adventnet.utils.agent;

public class AgentParamOptions
{
	private String version;
	private int debugLevel = -1;
	private int port = -1;
	private String community;
	private String writeCommunity;

	public AgentParamOptions()
	{
	}

	public AgentParamOptions(String[] args)
	{
		for (int i = 0; i + 1 < args.length; i += 2)
		{
			if (args[i].equals("-p")) port = Integer.parseInt(args[i + 1]);
			else if (args[i].equals("-c")) community = args[i + 1];
			else if (args[i].equals("-wc")) writeCommunity = args[i + 1];
			else if (args[i].equals("-d")) debugLevel = Integer.parseInt(args[i + 1]);
			else if (args[i].equals("-v")) version = args[i + 1];
		}
	}

	public String getVersion()
	{
		return version;
	}

	public int getDebugLevel()
	{
		return debugLevel;
	}

	public int getPort()
	{
		return port;
	}

	public String getCommunity()
	{
		return community;
	}

	public String getWriteCommunity()
	{
		return writeCommunity;
	}
}
