/*
 * Reads startup settings and uses them to start an SNMP sub agent, a Telnet server and log
 * observers for a module. Each setting name is the current resource prefix plus a fixed name. The
 * prefix comes from a thread-local value that falls back to a shared global one. Auto-managed
 * agents, the auto-managed Telnet server and the names of logged modules are kept in static
 * fields, which teardown() walks to stop services and detach observers. Missing or unreadable
 * settings never abort setup: the code uses a default or skips that service and logs a message.
 */
package com.milador.util;

import com.milador.Version;
import com.milador.snmp.MiladorSnmpAgent;
import com.milador.telnet.TelnetServer;
import com.milador.util.settings.SettingsInterpretationException;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.Locale;
import java.util.Vector;

import javax.naming.NameNotFoundException;

/**
 * Helper class for common startup tasks: starting an SNMP sub agent, a
 * Telnet server and setting up logging to the console (standard error),
 * to file and/or to syslog at selectable levels, as configured in the
 * settings system.
 */
public class Setup {
    /**
     * "#" is the value a thread sees until it sets its own prefix; getResourcePrefix treats it as
     * "not set" and uses the global prefix instead, so a thread whose own prefix is "#" also gets
     * the global one.
     */
    static private ThreadLocal/*String*/ threadPrefix = new ThreadLocal() {
        protected Object initialValue() {
            return "#";
        }
    };
    /**
     * Starts empty, so setting names are used without a prefix until setResourcePrefix is called;
     * every call, from any thread, overwrites it.
     */
    static private String globalPrefix = "";
    /**
     * Sets the prefix put before setting names during the setup process.
     * Default is no prefix. The prefix is stored both for the calling
     * thread and globally; threads that have not set a prefix of their
     * own use the global one.
     */
    public final static void setResourcePrefix(String resourcePrefix) {
        threadPrefix.set(resourcePrefix);
        // Example: thread A sets "pls/"; thread B never called this method, so B's thread-local is
        // still "#" and B also reads "pls/" from here.
        globalPrefix = resourcePrefix;
    }
    private final static String getResourcePrefix() {
        String res = (String) threadPrefix.get();
        // Compares against the "#" value set by initialValue, not a real prefix.
        if (res.equals("#")) {
            res = globalPrefix;
        }
        return res;
    }   

    /** 
     * Setting names, read with the resource prefix in front.
     */
    private final static String TELNET_PORT_SETTING = "TELNET_PORT";
    private final static String SNMP_PORT_SETTING = "SNMP_PORT";
    private final static String LOG_LOCALE = "LOG_LOCALE";
    /**
     * Passed as the language argument to new Locale when the LOG_LOCALE setting cannot be read.
     */
    private final static String DEFAULT_LOCALE = "swSE";
    private final static String STDOUT_ENABLE = "STDOUT_LOG_SWITCH";
    /**
     * By default console logging is off while file and syslog logging are on; each is switched by
     * its boolean setting.
     */
    private final static boolean STDOUT_ENABLE_DEFAULT = false;
    private final static String STDOUT_LOG_LEVEL = "STDOUT_LOG_LEVEL";
    /**
     * Used when the level setting is missing or not recognized by getLogLevel.
     */
    private final static int STDOUT_LOG_LEVEL_DEFAULT = Log.LogLevel.WARNING;
    private final static String STDOUT_TRACEPATHS = "STDOUT_TRACE_PATHS";
    private final static String STDOUT_OMIT_TRACEPATHS = "STDOUT_OMIT_TRACE_PATHS";
    private final static String FILE_ENABLE = "FILE_LOG_SWITCH";
    private final static boolean FILE_ENABLE_DEFAULT = true;
    private final static String FILE_LOG_LEVEL = "FILE_LOG_LEVEL";
    private final static int FILE_LOG_LEVEL_DEFAULT = Log.LogLevel.WARNING;
    private final static String FILE_TRACEPATHS = "FILE_TRACE_PATHS";
    private final static String FILE_OMIT_TRACEPATHS = "FILE_OMIT_TRACE_PATHS";
    private final static String FILE_PATH = "FILE_LOG_PATH";
    private final static String FILE_SIZE = "FILE_SIZE";
    private final static String FILE_COUNT = "FILE_COUNT";
    private final static String SYSLOG_ENABLE = "SYSLOG_SWITCH";
    private final static boolean SYSLOG_ENABLE_DEFAULT = true;
    private final static String SYSLOG_LOG_LEVEL = "SYSLOG_LEVEL";
    private final static int SYSLOG_LOG_LEVEL_DEFAULT = Log.LogLevel.WARNING;
    private final static String SYSLOG_CHANNEL = "SYSLOG_LOCAL_CHANNEL";

    /**
     * Values that getLogLevel returns for "DEBUG" and "THREAD"; setupLog checks for them and never
     * passes them to an observer as a threshold, using INFORMATION plus trace paths instead.
     */
    private final static int DEBUG_LOG_LEVEL = -1;
    private final static int DEBUG_THREADS_LOG_LEVEL = -2;

    /**
     * Agents registered with autoManage true; teardown() empties this list.
     */
    private static Vector snmpAgents = new Vector();
    /**
     * At most one auto-managed server; a later auto-managed server is not stored while this is
     * non-null.
     */
    private static TelnetServer telnetServer = null;
    /**
     * Module names passed to setupLog; a name is added once per call, so repeated calls add
     * duplicates and teardown detaches that module's observers once per entry.
     */
    private static Vector logs = new Vector();

    /**
     * Sets up an SNMP sub agent. The port is read from the settings system
     * from the setting named by the resource prefix followed by "SNMP_PORT".
     * @param agentClass An {@link MiladorSnmpAgent} subclass with a constructor taking an integer (port) as parameter
     * @param autoManage If true, the agent is unregistered and stopped by {@link #teardown()}
     * @return The started SNMP sub agent, or null if none was started
     */
    public final static synchronized MiladorSnmpAgent setupSnmpSubAgent(Class agentClass,
                                                                      boolean autoManage) {
        // Stays -1 when the setting is missing or unreadable, so the port > 0 check below skips
        // agent creation.
        int port = -1;
        MiladorSnmpAgent res = null;

        Log.trace(Setup.class, "Initializing SNMP support");

        String settingName = getResourcePrefix() + SNMP_PORT_SETTING;

        try {
            // A missing setting throws NameNotFoundException and a non-integer value throws
            // SettingsInterpretationException; both leave port at -1.
            port = Settings.getIntegerSetting(settingName).get();
        } catch (NameNotFoundException e) {
            Log.logInformation("To enable SNMP support, set the port in " +
                "setting '" + settingName + "'");
        } catch (SettingsInterpretationException e) {
            Log.logWarning("SNMP port setting '" + settingName +
                "' cannot be interpreted as an integer (can not start SNMP)");
        }
        // A configured port of zero or below is handled like a missing one: no agent is built.
        if (port > 0) {
            try {
                // Get sub agent constructor with port as parameter and build an agent instance
                Constructor agentConstructor =
                    agentClass.getConstructor(new Class[] { Integer.TYPE });
                res = (MiladorSnmpAgent) agentConstructor.newInstance(new Object[] { 
                    new Integer(port) });
                Log.logInformation("SNMP sub agent listening to port " + port);
            } catch (NoSuchMethodException e) {
                Log.logError("No suitable constructor in SNMP sub agent subclass " +
                            "(can not start SNMP)");
            } catch (Exception e) {
                Log.logError("Error when creating SNMP sub agent " +
                                "(can not start SNMP)", e);
            }
        } else {
            Log.logInformation("Started without SNMP support");
        }
        // Only agents that were actually built are recorded; a null result is never added.
        if (autoManage && res != null) snmpAgents.add(res);

        Log.trace(Setup.class, "Finished initializing SNMP support");

        return res;
    }

    /**
     * Tries to setup a telnet server. The port is read from the settings
     * system from the setting named by the resource prefix followed by the
     * <tt>TELNET_PORT_SETTING</tt> constant. Only one server can be auto
     * managed.
     */
    public final static synchronized TelnetServer setupTelnetServer(String promptName, 
                                                                    boolean autoManage) {
        int port = -1;
        TelnetServer res = null;

        Log.trace(Setup.class, "Initializing Telnet support");

        // Example: with prefix "pls/" the port is read from "pls/TELNET_PORT".
        String settingName = getResourcePrefix() + TELNET_PORT_SETTING;

        try {
            port = Settings.getIntegerSetting(settingName).get();
        } catch (NameNotFoundException e) {
            Log.logInformation("To enable Telnet support, set the port in " +
                "setting '" + settingName + "'");
        } catch (SettingsInterpretationException e) {
            Log.logWarning("Telnet port setting '" + settingName +
                "' cannot be interpreted as an integer (can not start Telnet)");
        }

        // As for SNMP, zero, a negative port or a missing setting means no server.
        if (port > 0) {
            try {
                res = new TelnetServer(port, promptName);
                Log.logInformation("Telnet server listening to port " + port);
            } catch (Exception e) {
                Log.logError("Error when creating Telnet server " +
                                "(can not start Telnet)", e);
            }
        } else {
            Log.logInformation("Started without Telnet support");
        }

        // A second auto-managed server is still returned but not stored here, so teardown() will
        // not close it; the caller must.
        if (autoManage && res != null) {
            if (telnetServer == null) {
                telnetServer = res;
            } else {
                Log.logWarning("SETUP: Can only auto manage one Telnet server instance");
            }
        }

        Log.trace(Setup.class, "Finished initializing Telnet support");

        return res;
    }

    /**
     * Sets up a Telnet server with a prompt name of "". 
     */
    public final static synchronized TelnetServer setupTelnetServer(boolean autoManage) {
        // Uses an empty prompt name and the same port setting as the two-argument overload.
        return setupTelnetServer("", autoManage);
    }


    /**
     * Shuts down auto managed SNMP sub agents and Telnet server, if any is
     * running, and detaches all log observers.
     */
    public final static synchronized void teardown() {
        if (snmpAgents.size() > 0) {
            Log.logInformation("Shutting down SNMP support");
            // Each agent is removed from the head before it is stopped; if unregistering or
            // stopping throws, the exception leaves the method and the agents still listed are not
            // stopped.
            while (snmpAgents.size() > 0) {
                MiladorSnmpAgent agent = (MiladorSnmpAgent) snmpAgents.remove(0);
                // The agent is unregistered from the master agent first and only then stopped.
                agent.unregisterWithMasterAgent();
                agent.stopSnmpAgent();
            }
        }
        if (telnetServer != null) {
            Log.logInformation("Shutting down Telnet support");
            telnetServer.close();
            // Clearing the field lets a later setupTelnetServer call auto-manage a new server.
            telnetServer = null;
        }
        while (logs.size() > 0) {
            String module = (String)logs.remove(0);
            // Removes the observers that setupLog attached to this module's Logger.
            Log.getLogger(module).detachAllLogObservers();
        }
        
        // Removes the observers setupLog attached to the global Log.
        Log.detachAllLogObservers();
    }
    
    /**
     * Sets up and returns the <tt>Logger</tt> for the given module.
     * Depending on the settings, log observers for the console (standard
     * error), file and syslog are attached, each with its own level. The
     * DEBUG and THREAD levels enable tracing of the given trace paths.
     */
    public final static Logger setupLog(String moduleName, 
        String[] defaultTracePaths) {
        Logger log = Log.getLogger(moduleName);
        String locale;
        
        // This method is not synchronized on the class like the others, so adding to the shared
        // list is guarded by the list's own lock.
        synchronized (logs) {
            logs.add(moduleName);
            locale = null;
        }
        try {
            // Any failure, including a missing setting, falls back to DEFAULT_LOCALE; the locale
            // is used by the console debug observer, the file observer and syslog.
            locale = Settings.getStringSetting(
                getResourcePrefix() + LOG_LOCALE).get();
        } catch (Exception ignore) {
            log.logInformation("SETUP: Could not find log locale " + 
                "(setting '" + getResourcePrefix() + LOG_LOCALE + 
                "') - using '" + DEFAULT_LOCALE + "'");
            locale = DEFAULT_LOCALE;
        }
        
        boolean stdout = getSetting(STDOUT_ENABLE, 
            STDOUT_ENABLE_DEFAULT);

        if (stdout) {
            // Setup console logging (to standard error)
            int stdLevel = getLogLevel(getSetting(STDOUT_LOG_LEVEL,
                ""), STDOUT_LOG_LEVEL_DEFAULT);
            StdErrLogObserver pslo;
            // DEBUG and THREAD build an observer at INFORMATION level and limit tracing to trace
            // paths; any other level builds a plain observer at that level.
            if (stdLevel == DEBUG_LOG_LEVEL || 
                    stdLevel == DEBUG_THREADS_LOG_LEVEL) {
                pslo = new StdErrLogObserver(moduleName, new Locale(
                    locale), Log.LogLevel.INFORMATION);                
                // The caller's defaultTracePaths are used when the setting is missing and also
                // when it is set to an empty list.
                String[] stdoutTracePaths = getSetting(STDOUT_TRACEPATHS,
                    defaultTracePaths);
                if (stdoutTracePaths.length == 0)
                    stdoutTracePaths = defaultTracePaths;
                for (int i = 0; i < stdoutTracePaths.length; i++)
                    pslo.addTracePath(stdoutTracePaths[i]);
                // Omitted paths are removed after all included paths were added, so an omit entry
                // wins over an include entry.
                String[] stdoutOmitTracePaths = getSetting(
                    STDOUT_OMIT_TRACEPATHS, new String[0]);
                for (int i = 0; i < stdoutOmitTracePaths.length; i++)
                    pslo.removeTracePath(stdoutOmitTracePaths[i]);
                // Thread tracing is on only for THREAD, not for DEBUG.
                pslo.traceThreads(stdLevel == DEBUG_THREADS_LOG_LEVEL);
            } else {
                // This path gives the observer no locale argument.
                pslo = new StdErrLogObserver(moduleName, stdLevel);
            }
            // The same observer goes to the global Log, and its share() goes to this module's
            // Logger; teardown() detaches both.
            Log.attachLogObserver(pslo);
            log.attachLogObserver(pslo.share());
        }

        boolean file = getSetting(FILE_ENABLE, FILE_ENABLE_DEFAULT);
        // The label lets a missing file path leave this block early with break fileLog.
        fileLog: if (file) {
            int fileLevel = getLogLevel(getSetting(FILE_LOG_LEVEL, 
                ""), FILE_LOG_LEVEL_DEFAULT);
            String filePath = null;
            // Default size is 1024*1024*10 = 10485760 bytes (the "10 MB" in the message below),
            // with 10 files.
            int fileSize = 1024*1024*10;
            int fileCount = 10;
            // Any failure reading the size or count keeps the default and logs an information
            // message.
            try {
                fileSize = Settings.getIntegerSetting(
                    getResourcePrefix() + FILE_SIZE).get();
            } catch (Exception ignore) {
                log.logInformation(
                    "SETUP: Could not find log file size (setting '" +
                    getResourcePrefix() + FILE_SIZE + "') - using " + 
                    "10 MB");
            }
            try {
                fileCount = Settings.getIntegerSetting(
                    getResourcePrefix() + FILE_COUNT).get();
            } catch (Exception ignore) {
                log.logInformation(
                    "SETUP: Could not find log file count (setting '" +
                    getResourcePrefix() + FILE_COUNT + "') - using 10");
            }
            try {
                filePath = Settings.getStringSetting(
                    getResourcePrefix() + FILE_PATH).get();
            } catch (Exception e) {
                log.logError(
                    "SETUP: Could not find log file path (setting '" +
                    getResourcePrefix() + FILE_PATH + "')");
                // Cleared so the "no logging enabled" check at the end counts the file log as off.
                file = false;
                // A missing path ends the file step here; syslog and the version line follow.
                break fileLog;
            }
            FileLogObserver flo = null;
            // Same debug handling as the console: INFORMATION threshold, included trace paths,
            // then omitted ones, and thread tracing only for THREAD.
            if (fileLevel == DEBUG_LOG_LEVEL || 
                    fileLevel == DEBUG_THREADS_LOG_LEVEL) {
                try {
                    flo = new FileLogObserver(moduleName, new Locale(
                        locale), Log.LogLevel.INFORMATION, filePath, fileCount, 
                        fileSize);                
                    String[] fileTracePaths = getSetting(FILE_TRACEPATHS,
                        defaultTracePaths);
                    if (fileTracePaths.length == 0)
                        fileTracePaths = defaultTracePaths;
                    for (int i = 0; i < fileTracePaths.length; i++)
                        flo.addTracePath(fileTracePaths[i]);
                    String[] fileOmitTracePaths = getSetting(
                        FILE_OMIT_TRACEPATHS, new String[0]);
                    for (int i = 0; i < fileOmitTracePaths.length; i++)
                        flo.removeTracePath(fileOmitTracePaths[i]);
                    flo.traceThreads(
                        fileLevel == DEBUG_THREADS_LOG_LEVEL);
                } catch (IOException e) {
                    log.logError(
                        "SETUP: Error starting file log" ,e);
                    file = false;
                    flo = null;
                }
            } else {
                try {
                    flo = new FileLogObserver(moduleName, new Locale(
                        locale), fileLevel, filePath, fileCount, 
                        fileSize);                
                } catch (IOException e) {
                    log.logError(
                        "SETUP: Error starting file log" ,e);
                    file = false;
                    flo = null;
                }
            }
            // Attached only when construction succeeded, globally and as a share to the module
            // Logger.
            if (flo != null) {
                Log.attachLogObserver(flo);
                log.attachLogObserver(flo.share());
            }        
        }
        
        boolean syslog = getSetting(SYSLOG_ENABLE, SYSLOG_ENABLE_DEFAULT);
        if (syslog) {
            // Setup syslogging
            int syslogLevel = getLogLevel(getSetting(SYSLOG_LOG_LEVEL,
                ""), SYSLOG_LOG_LEVEL_DEFAULT);
            SharedSyslogObserver slo = null;
            // DEBUG and THREAD are lowered to 1, which is INFO.
            if (syslogLevel == DEBUG_LOG_LEVEL || syslogLevel == DEBUG_THREADS_LOG_LEVEL) {
                log.logWarning(
                    "SETUP: Debugging not supported on syslog - setting level INFO");
                syslogLevel = Log.LogLevel.INFORMATION;
            }
            // A missing or unreadable channel setting and a failing observer constructor both end
            // in the catch below, so syslog is then off.
            try {
                int channel = Settings.getIntegerSetting(
                    getResourcePrefix() + SYSLOG_CHANNEL).get();
                slo = new SharedSyslogObserver(
                    moduleName, new Locale(locale), channel, syslogLevel);
            } catch (Exception e) {
                /*
                 * Syslog could not be set up, so syslogging
                 * stays off.
                 */
                String error = "SETUP: Failed to setup syslog (" +
                    e.toString() + ")";
                // When the console log is off and the file log is on, the message is also written
                // to standard error without a trailing newline, besides the logError call.
                if (!stdout && file)
                    System.err.print(error);
                log.logError(error);
                // Cleared so the final check counts syslog as off.
                syslog = false;
            }
            if (slo != null) {
                Log.attachLogObserver(slo);
                log.attachLogObserver(slo.share());
            }
        }
        
        // Reached when all three are off, whether from settings or from failures above.
        if (!file && !stdout && !syslog)
            log.logInformation("No logging enabled - logging to stdout");

        log.trace(Setup.class, "Finished initializing logging facilities");

        // A patched version is reported as two warnings; otherwise the version is logged at
        // information level.
        if (Version.isPatched()) {
            log.logWarning("Running patched version '" + Version.getVersion(false) +
                              "'");
            log.logWarning("PATCHED VERSIONS SHOULD ONLY BE RUNNING TEMPORARILY - keep in contact with your Milador representative");
        } else {
            log.logInformation("System version: " + Version.getVersion(false));
        }

        return log;
    }

    /**
     * Matching is case-insensitive: "warn" gives WARNING, "thread" gives DEBUG_THREADS_LOG_LEVEL.
     * An empty string, which is what getSetting returns for a missing setting, gives defaultLevel
     * silently; any other unknown text, e.g. "verbose", logs a warning and also gives
     * defaultLevel.
     */
    private final static int getLogLevel(String logLevel, int defaultLevel) {
        if (logLevel.equalsIgnoreCase("DEBUG"))
            return DEBUG_LOG_LEVEL;
        else if (logLevel.equalsIgnoreCase("THREAD"))
            return DEBUG_THREADS_LOG_LEVEL;
        else if (logLevel.equalsIgnoreCase("INFO"))
            return Log.LogLevel.INFORMATION;
        else if (logLevel.equalsIgnoreCase("WARN"))
            return Log.LogLevel.WARNING;
        else if (logLevel.equalsIgnoreCase("ERR"))
            return Log.LogLevel.ERROR;
        else if (logLevel.equalsIgnoreCase("CRIT"))
          return Log.LogLevel.FATAL;
        else if (logLevel.length() > 0)
            Log.logWarning("SETUP: Unrecognized log level '" + 
                logLevel + "'");
        return defaultLevel;
    }

    /**
     * Every exception from the settings lookup is swallowed, so a missing or malformed setting
     * yields defaultValue; the overload is chosen by the default's type.
     */
    private final static boolean getSetting(String name,
                                            boolean defaultValue) {
        String fullSettingsName = getResourcePrefix() + name;
        boolean res = defaultValue;
        try {
            res = Settings.getBooleanSetting(fullSettingsName).get();
        } catch (Exception e) {}
        return res;
    }

    /**
     * Returns defaultValue itself when the lookup fails; setupLog also replaces an empty
     * configured array with the defaults.
     */
    private final static String[] getSetting(String name,
                                            String[] defaultValue) {
        String fullSettingsName = getResourcePrefix() + name;
        String[] res = defaultValue;
        try {
            res = Settings.getStringArraySetting(fullSettingsName).get();
        } catch (Exception e) {}
        return res;
    }

    /**
     * Used for level names; the "" default makes getLogLevel fall back quietly.
     */
    private final static String getSetting(String name,
                                            String defaultValue) {
        String fullSettingsName = getResourcePrefix() + name;
        String res = defaultValue;
        try {
            res = Settings.getStringSetting(fullSettingsName).get();
        } catch (Exception e) {}
        return res;
    }

    /**
     * Simple test of the class.
     */
    public final static void main(String[] args) {
        try {
            // Settings are then read as "pls/" plus each name, for example "pls/FILE_LOG_PATH".
            setResourcePrefix("pls/");
            setupLog("SETUP", new String[] { "com.milador.util.*" });
            // The server is auto-managed, so teardown() would close it.
            setupTelnetServer("Test", true);
            Log.trace(Setup.class, "Testing debug");
            Log.logInformation("Testing info");
            Log.logWarning("Testing warning");
            Log.logError("Testing error");
            Log.logFatal("Testing fatal");
            boolean cont = true;
            while (cont) Thread.sleep(10000);
            teardown();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
