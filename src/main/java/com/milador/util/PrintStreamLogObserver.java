package com.milador.util;

import java.io.PrintStream;

/**
 * Log observer taking a PrintStream; the supplied stream is currently not used
 * and output is handled as in StdErrLogObserver.
 */

public class PrintStreamLogObserver extends StdErrLogObserver {
	
	/**
	 * Module and level go to the superclass. The stream p is stored nowhere.
	 */
	public PrintStreamLogObserver(String module, int level, PrintStream p) {
		super(module, level);
	}
}
