package com.milador.util;

import com.milador.util.syslog.Syslog;
import com.milador.util.syslog.SyslogException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * The SyslogObserver logs to a syslog server.
 * Implementation using java.util.logging
 * 
 * 
 * 
 */
public class SyslogObserver extends Handler {

    /**
     * Syslog has been initialized correctly.
     */
    private boolean initialized = false;

    /**
     * Channel for syslogd.
     */
    private int facility = 0;
    
    /**
     * Logging level threshold
     */
    private int logLevelThreshold = 0;

    /**
     * Default syslogd host address.
     */
    private static String LOCALHOST = "127.0.0.1";

    /**
     * Hostname for syslogd.
     */
	private String hostName;

    /**
     * Construct a new syslogger pointing to 'localhost'.
     */
    public SyslogObserver(String moduleName, int facility, int logLevel) {
	this(moduleName, LOCALHOST, facility, logLevel);
    }

    /**
     * Construct a new syslogger pointing to a host.
     */
    public SyslogObserver(String moduleName, String hostName, int facility, int logLevel) {
	
	super();

	// If Syslog.open throws, only the message goes to STD ERR. Nothing below is set, so
	// initialized stays false and hostName stays null.
	try {
		// Syslog.open and Syslog.close are static calls, not bound to this instance.
		Syslog.open(hostName, "Syslog", 0);
		this.facility = facility;
		this.initialized = true;
	    this.logLevelThreshold = logLevel;
	    this.hostName = hostName;
	    // levelTranslator is static, so each construction rebuilds the shared map. translateLevel
	    // needs it built before the first publish.
	    initLevelTranslator();
	    setFormatter(new DefaultLogFormatter(moduleName, false));
		setLevel(CustomLogLevels.milador2Java(logLevel));
	} catch ( SyslogException e ) {
	    System.err.println("Unable to initialize logging to syslogd: "+e);
	}
    }

    /**
     * Return the info about this handler.
     */
    public final String toString() {
		return "Syslog logger (channel="+facility+", host="+hostName+")";
    }

	public void close() throws SecurityException {
	    Syslog.close();
	}

    
	/**
	 * Maps the internal log levels to syslog priorities.
	 */
	private static void initLevelTranslator() {
		
		// Keys are internal levels from CustomLogLevels.java2Milador, 0 to 4; values are the
		// priorities passed to Syslog.log.
		HashMap levelTranslatorHashMap = new HashMap();
		
		levelTranslatorHashMap.put(new Integer(Log.LogLevel.ALL), new Integer(8));
		levelTranslatorHashMap.put(new Integer(Log.LogLevel.INFORMATION), new Integer(6));
		levelTranslatorHashMap.put(new Integer(Log.LogLevel.WARNING), new Integer(4));
		levelTranslatorHashMap.put(new Integer(Log.LogLevel.ERROR), new Integer(3));
		levelTranslatorHashMap.put(new Integer(Log.LogLevel.FATAL), new Integer(0));
		
		levelTranslator = Collections.unmodifiableMap(levelTranslatorHashMap);
	}
	
	private static Map levelTranslator;
	
	private static Integer translateLevel( Level level ) {
		return (Integer)levelTranslator.get(new Integer(CustomLogLevels.java2Milador(level)));
	}	
	
	/* (non-Javadoc)
	 * @see java.util.logging.Handler#flush()
	 */
	public void flush() {
		//Do nothing as publish method flushes (sends) on write.
	}

	/* (non-Javadoc)
	 * @see java.util.logging.Handler#publish(java.util.logging.LogRecord)
	 */
	public void publish(LogRecord record) {
		// As the java.util.logging stream handlers do: the level, and the filter that a LogHandler
		// sets to apply its own level and trace paths. Without syslog nothing is sent.
		if (!initialized || !isLoggable(record)) return;
		// Formatting runs outside the try, so only SyslogException from sending is caught here.
		String toLog = getFormatter().format(record);
		try {
			Integer level = translateLevel(record.getLevel());
			// Records whose internal level has no entry in levelTranslator are dropped without
			// output.
			if ( level != null ) Syslog.log(facility, level, toLog);
		} catch ( SyslogException e ) {
			System.err.println("Unable to log to syslogd");
		}
		
	}
}
