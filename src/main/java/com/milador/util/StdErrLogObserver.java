/*
 * Logs to standard error by passing LogHandler a new ConsoleHandler, which writes to System.err.
 * The constructors differ only in the locale, given or fixed, and the brief flag, given or false;
 * close prints the formatter's tail before the superclass closes.
 */
package com.milador.util;

import java.util.Locale;
import java.util.logging.ConsoleHandler;

/**
 * The StdErrLogObserver logs to STD ERR.
 * 
 * 
 */
public class StdErrLogObserver extends LogHandler {

    public StdErrLogObserver(String moduleName, Locale logLocale,
			     int logLevelThreshold) {
	super(moduleName, "Console", "stderr", logLocale, false, logLevelThreshold,
	      new ConsoleHandler());
    }

    public StdErrLogObserver(String moduleName, int logLevelThreshold) {
	super(moduleName, "Console", "stderr", new Locale("swSE"), false,
	      logLevelThreshold, new ConsoleHandler());
    }

    public StdErrLogObserver(String moduleName, int logLevelThreshold,
			     boolean brief) {
	super(moduleName, "Console", "stderr", new Locale("swSE"), brief,
	      logLevelThreshold, new ConsoleHandler());
    }

    /**
     * Prints the formatter's tail to STD ERR before closing.
     */
    public void close() throws SecurityException {
	// The tail goes straight to System.err, ahead of the superclass close.
	System.err.print(getSharedHandler().getFormatter().getTail(
								   getSharedHandler()));
	super.close();
    }

}
