/*
 * Stand-in for the table update listener of the commercial AdventNet agent library, which no
 * registry serves: it writes its table into a file.
 */
package com.adventnet.common.agent;

public interface UpdateListener
{
	void writeIntoFile();
}
