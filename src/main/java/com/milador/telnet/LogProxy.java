/*
 * Exposes the logging setup through telnet commands registered under the name "log". It lists each
 * java.util.logging namespace with its LogHandler handlers, attaches file, syslog or stderr
 * observers to a Log logger, and edits, relevels or detaches existing handlers by id.
 * handleCommand picks one handler method by command name and argument count; a wrong count falls
 * back to a syntax error built from getHelpLine. Handler ids are not stored: handleStatusCommand
 * and getLogObserver each recount LogHandler instances over the same walk of logger names, so an
 * id only has meaning against the handlers present at that moment. After a handler's trace paths
 * or level change, observersChanged notifies each Log logger that holds it.
 */
package com.milador.telnet;

import com.milador.util.CustomLogLevels;
import com.milador.util.FileLogObserver;
import com.milador.util.Log;
import com.milador.util.LogHandler;
import com.milador.util.StdErrLogObserver;
import com.milador.util.SharedSyslogObserver;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

public class LogProxy
implements CommandHandler
{
    /**
     * Registers one instance with TelnetServerSession under the name "log", the prefix that
     * appears in every help line below.
     */
    static final void register()
    {
        LogProxy handler = new LogProxy();
        TelnetServerSession.registerCommandHandler("log", handler);
    }

    /**
     * These are the command names handleCommand recognises; each one has a syntax line in
     * getHelpLine.
     */
    public final String[] getCommands()
    {
        return new String[] {"status", "addtracer", "addlogger", "removelogger", "addtracepath", "removetracepath", "setloglevel", "log", "trace"};
    }

    /**
     * The syntax text goes into the error reply that handleCommand builds for a bad argument
     * count. An unknown command gives an empty string, so that reply ends right after "Correct
     * syntax: ".
     */
    public final String getHelpLine(String command)
    {
        if (command.equals("status"))
            return "log.status";
        if (command.equals("addlogger"))
            return "log.addlogger .|module INFO|WARN|ERR|CRIT [filename]|[syslogchannel]";
        if (command.equals("addtracer"))
            return "log.addtracer .|module tracepath[;tracepath]* [filename]";
        if (command.equals("removelogger"))
            return "log.removelogger loggerid";
        if (command.equals("addtracepath"))
            return "log.addtracepath loggerid tracepath[;tracepath]*";
        if (command.equals("removetracepath"))
            return "log.removetracepath loggerid tracepath";
        if (command.equals("setloglevel"))
            return "log.setloglevel loggerid INFO|WARN|ERR|CRIT";
        if (command.equals("log"))
            return "log.log module INFO|WARN|ERR|FATAL message";
        if (command.equals("trace"))
            return "log.trace .|module tracepath message";
        return "";
    }

    /**
     * Maps a level word from a command to a Log level. Matching is exact and case sensitive, CRIT
     * and FATAL both give FATAL, and ALL is accepted although no help line lists it. Any other
     * word gives -1, and every caller treats a result below zero as an unknown level.
     */
    private final int getLevel(String level)
    {
        if (level.equals("INFO"))
            return Log.LogLevel.INFORMATION;
        if (level.equals("ERR"))
            return Log.LogLevel.ERROR;
        if (level.equals("WARN"))
            return Log.LogLevel.WARNING;
        if (level.equals("ALL"))
            return Log.LogLevel.ALL;
        if (level.equals("FATAL") || level.equals("CRIT"))
            return Log.LogLevel.FATAL;
        return -1;
    }

    /**
     * Turns a handler's java.util.logging level back into the word that log.status shows. The
     * words sit one step above the Java names, so FINE shows as INFO and INFO shows as WARN. A
     * level outside the five listed prints as its Java name.
     */
    private final String getLevel(Level level)
    {
        if (level.intValue() == Level.FINER.intValue())
            return "DEBUG";
        if (level.intValue() == Level.FINE.intValue())
            return "INFO";
        if (level.intValue() == Level.INFO.intValue())
            return "WARN";
        if (level.intValue() == Level.WARNING.intValue())
            return "ERR";
        if (level.intValue() == Level.SEVERE.intValue())
            return "CRIT";
        return level.toString();
    }

    /**
     * Takes the names the LogManager knows at this moment, skipping the empty root name and
     * "global". Both handleStatusCommand and getLogObserver walk this list, and that shared walk
     * is what makes their ids agree.
     */
    private final Iterator getLoggerNames()
    {
        Vector res = new Vector();
        for (Enumeration loggers = LogManager.getLogManager().getLoggerNames(); loggers.hasMoreElements();)
        {
            String name = (String)loggers.nextElement();
            if (name.length() <= 0 || name.equals("global"))
                continue;
            res.add(name);
        }

        // The names are copied into a new Vector, so the caller iterates over a snapshot rather
        // than over the LogManager enumeration.
        return res.iterator();
    }

    /**
     * Writes one info line per namespace and one Handlers row per LogHandler under it, all between
     * startCommand and endCommand.
     */
    private final String handleStatusCommand(ResultFormatter rf)
    {
        // The id counter keeps counting across namespaces instead of restarting, and only
        // LogHandler instances take a number. getLogObserver counts the same way, so the printed
        // id is what removelogger, addtracepath, removetracepath and setloglevel expect. Example:
        // namespaces holding 2 and 1 LogHandlers give ids 1, 2 and 3.
        int id = 1;
        StringBuffer sb = new StringBuffer("");
        sb.append(rf.startCommand("log.status"));
        for (Iterator loggers = getLoggerNames(); loggers.hasNext();)
        {
            String name = (String)loggers.next();
            sb.append(rf.addInfoLine("Name space '" + name + "'"));
            Logger l = Logger.getLogger(name);
            if (l != null)
            {
                Handler hs[] = l.getHandlers();
                String names[] = {
                    "Id", "Type", "Level", "Output", "Trace+", "Trace-"
                };
                for (int i = 0; i < hs.length; i++)
                {
                    // Handlers of other types are left out of the listing and take no id, so they
                    // can't be addressed by the id commands.
                    if (hs[i] instanceof LogHandler)
                    {
                        LogHandler lh = (LogHandler)hs[i];
                        String values[] = new String[names.length];
                        values[0] = Integer.toString(id++);
                        values[1] = lh.getType();
                        // The level column uses the shifted words from getLevel(Level), not the
                        // Java level names.
                        values[2] = getLevel(lh.getLevel());
                        values[3] = lh.getTarget();
                        values[4] = lh.getIncludedTracePaths();
                        values[5] = lh.getExcludedTracePaths();
                        sb.append(rf.addResult("Handlers", names, values));
                    }
                }

            }
        }

        sb.append(rf.endCommand());
        return sb.toString();
    }

    /**
     * The module word "." selects the logger that Log returns for a null name; any other word is
     * passed on as the module name.
     */
    private com.milador.util.Logger getLogger(String moduleName)
    {
        if (moduleName.equals("."))
            return Log.getLogger(null);
        else
            return Log.getLogger(moduleName);
    }

    /**
     * The level is checked before the observer is built, so an unknown level leaves the logger
     * unchanged. A failure while creating or attaching the file observer becomes an error reply
     * that carries the exception message.
     */
    private final String handleAddFileLogger(ResultFormatter rf, String module, String levelString, String fileName)
    {
        String res = null;
        com.milador.util.Logger l = getLogger(module);
        try
        {
            int level = getLevel(levelString);
            if (level >= 0)
            {
                l.attachLogObserver(new FileLogObserver("Telnet", level, fileName));
                res = rf.successCommand("log.addlogger", "Added file logger at level " + levelString);
            } else
            {
                res = rf.errorCommand("log.addlogger", "Unknown level " + levelString);
            }
        }
        catch (Exception e)
        {
            res = rf.errorCommand("log.addlogger", e.getMessage());
        }
        return res;
    }

    /**
     * Follows the same flow as handleAddFileLogger but attaches a SharedSyslogObserver on the
     * given channel. handleCommand calls it only when the third argument parsed as an integer.
     */
    private final String handleAddSysLogger(ResultFormatter rf, String module, String levelString, int channel)
    {
        String res = null;
        com.milador.util.Logger l = getLogger(module);
        try
        {
            int level = getLevel(levelString);
            if (level >= 0)
            {
                l.attachLogObserver(new SharedSyslogObserver("Telnet", new Locale("swSE"), channel, level));
                res = rf.successCommand("log.addlogger", "Added syslog logger at level " + levelString + " channel=" + channel);
            } else
            {
                res = rf.errorCommand("log.addlogger", "Unknown level " + levelString);
            }
        }
        catch (Exception e)
        {
            res = rf.errorCommand("log.addlogger", e.getMessage());
        }
        return res;
    }

    /**
     * Tracers are observers created at level NONE and given a trace path, unlike the loggers
     * above, which get a level and no path. The whole tracePath argument goes to addTracePath in
     * one call, so a list such as a;b arrives there as a single string.
     */
    private final String handleAddStdErrTracer(ResultFormatter rf, String module, String tracePath)
    {
        com.milador.util.Logger l = getLogger(module);
        StdErrLogObserver obs = new StdErrLogObserver("Telnet", Log.LogLevel.NONE);
        obs.addTracePath(tracePath);
        l.attachLogObserver(obs);
        return rf.successCommand("log.addtracer", "Added stderr tracer that traces " + tracePath);
    }

    /**
     * The file variant of handleAddStdErrTracer. A failure while opening the file or attaching the
     * observer becomes an error reply instead of propagating to the caller.
     */
    private final String handleAddFileTracer(ResultFormatter rf, String module, String tracePath, String fileName)
    {
        String res = null;
        com.milador.util.Logger l = getLogger(module);
        try
        {
            FileLogObserver obs = new FileLogObserver("Telnet", Log.LogLevel.NONE, fileName);
            obs.addTracePath(tracePath);
            l.attachLogObserver(obs);
            res = rf.successCommand("log.addtracer", "Added file tracer that traces " + tracePath);
        }
        catch (Exception e)
        {
            res = rf.errorCommand("log.addtracer", e.getMessage());
        }
        return res;
    }

    /**
     * Compares the arrays element by element. Arrays of different lengths are unequal, and the
     * loop stops at the first mismatch. A null element in left throws NullPointerException.
     */
    private static final boolean equals(String left[], String right[])
    {
        boolean equals = true;
        if (left.length != right.length)
        {
            return false;
        }
        for (int i = 0; i < left.length; i++)
        {
            if (!left[i].equals(right[i]))
            {
                equals = false;
                break;
            }
        }

        return equals;
    }

    /**
     * Looks the handler up by its status id. An id that is not numeric or is out of range gives
     * the "No tracer" reply and changes nothing.
     */
    private final String handleAddTracePath(ResultFormatter rf, String stringId, String tracePath)
    {
        String res = null;
        LogHandler observer = getLogObserver(stringId);
        if (observer != null)
        {
            observer.addTracePath(tracePath);
            // Runs after the path is added, so the loggers holding this handler are told about the
            // new path set.
            observersChanged(observer);
            res = rf.successCommand("log.addtracepath", "Tracepath " + tracePath + " added");
        } else
        {
            res = rf.errorCommand("log.addtracepath", "No tracer " + stringId);
        }
        return res;
    }

    private final String handleRemoveTracePath(ResultFormatter rf, String stringId, String tracePath)
    {
        String res = null;
        LogHandler observer = getLogObserver(stringId);
        if (observer != null)
        {
            observer.removeTracePath(tracePath);
            observersChanged(observer);
            res = rf.successCommand("log.removetracepath", "Tracepath " + tracePath + " removed");
        } else
        {
            res = rf.errorCommand("log.removetracepath", "No tracer " + stringId);
        }
        return res;
    }

    /**
     * The handler is looked up first, so a bad id is reported even when the level word is also
     * bad. A valid level is converted to a Java level through CustomLogLevels before it is set on
     * the handler.
     */
    private final String handleSetLogLevel(ResultFormatter rf, String stringId, String stringLevel)
    {
        String res = null;
        LogHandler observer = getLogObserver(stringId);
        if (observer != null)
        {
            int level = getLevel(stringLevel);
            if (level >= 0)
            {
                observer.setLevel(CustomLogLevels.milador2Java(level));
                observersChanged(observer);
                res = rf.successCommand("log.setloglevel", "Level changed to " + stringLevel);
            } else
            {
                res = rf.errorCommand("log.setloglevel", "Unknown level " + stringLevel);
            }
        } else
        {
            res = rf.errorCommand("log.setloglevel", "No logger " + stringId);
        }
        return res;
    }

    // Ids are numbered in the same order as in the status listing.
    private final LogHandler getLogObserver(String stringId)
    {
        int toFind;
        try
        {
            toFind = Integer.parseInt(stringId);
        }
        catch (NumberFormatException e)
        {
            // no id of the status listing
            return null;
        }
        // idx is the id the next LogHandler would get. It starts at 1 and advances only on
        // LogHandler instances, matching handleStatusCommand. Example: toFind 3, with namespaces
        // holding 2 and 1 LogHandlers, returns the only handler of the second namespace. An id of
        // 0, a negative id or one past the last handler ends the walk with null.
        int idx = 1;
        LogHandler res = null;
        Iterator loggers = getLoggerNames();
        do
        {
            if (!loggers.hasNext())
                break;
            String name = (String)loggers.next();
            Logger l = Logger.getLogger(name);
            if (l != null)
            {
                Handler hs[] = l.getHandlers();
                for (int i = 0; i < hs.length; i++)
                {
                    if (hs[i] instanceof LogHandler)
                    {
                        if (idx == toFind)
                        {
                            res = (LogHandler)hs[i];
                            // This break leaves only the handler loop; the check after the loop
                            // ends the outer walk over names.
                            break;
                        }
                        idx++;
                    }
                }

            }
            if (res != null)
                break;
        } while (true);
        return res;
    }

    // The loggers of Log that hold the observer. Log.getLogger is asked only for the names that
    // hold it: for a name that Log does not hold it would make a new Logger.
    private final Iterator getHoldingLoggers(Handler observer)
    {
        // Matches are gathered into a new Vector first, so handleRemoveLogger can detach from each
        // logger while walking the result.
        Vector res = new Vector();
        for (Iterator loggers = getLoggerNames(); loggers.hasNext();)
        {
            String name = (String)loggers.next();
            // contains compares with equals against the handler array of the java.util.logging
            // logger that has the same name.
            if (Arrays.asList(Logger.getLogger(name).getHandlers()).contains(observer))
                res.add(Log.getLogger(name));
        }
        return res.iterator();
    }

    // The loggers holding the observer trace only if one of their observers does
    private final void observersChanged(Handler observer)
    {
        for (Iterator loggers = getHoldingLoggers(observer); loggers.hasNext();)
            ((com.milador.util.Logger)loggers.next()).observersChanged();
    }

    /**
     * The logger is fetched before the level is checked, so Log.getLogger is called for the module
     * even when the level word is unknown.
     */
    private final String handleLog(ResultFormatter rf, String module, String logLevel, String message)
    {
        String res = null;
        int level = getLevel(logLevel);
        com.milador.util.Logger l = getLogger(module);
        if (level >= 0)
        {
            l.log(level, message);
            res = rf.successCommand("log.log", "Logged '" + message + "' at level " + logLevel);
        } else
        {
            res = rf.errorCommand("log.log", "Unknown level " + logLevel);
        }
        return res;
    }

    /**
     * No check is made here: any trace path string is passed on, and the reply is always a
     * success.
     */
    private final String handleTrace(ResultFormatter rf, String module, String tracePath, String message)
    {
        String res = null;
        com.milador.util.Logger l = getLogger(module);
        l.trace(tracePath, message);
        res = rf.successCommand("log.trace", "Traced '" + message + "' with path " + tracePath);
        return res;
    }

    /**
     * Detaches the handler from every Log logger that holds it, so a handler attached under
     * several namespaces is removed from all of them. The id names a handler, not a namespace.
     */
    private final String handleRemoveLogger(ResultFormatter rf, String stringId)
    {
        String res = null;
        Handler logObserver = getLogObserver(stringId);
        if (logObserver != null)
        {
            for (Iterator loggers = getHoldingLoggers(logObserver); loggers.hasNext();)
            {
                com.milador.util.Logger l = (com.milador.util.Logger)loggers.next();
                l.detachLogObserver(logObserver);
            }

            res = rf.successCommand("log.removelogger", "Removed logger " + stringId);
        } else
        {
            res = rf.errorCommand("log.removelogger", "No logger " + stringId);
        }
        return res;
    }

    /**
     * The stderr variant of the level loggers, reached when addlogger has exactly two arguments,
     * module and level.
     */
    public String handleAddStdErrLogger(ResultFormatter rf, String module, String levelString)
    {
        String res = null;
        int level = getLevel(levelString);
        com.milador.util.Logger l = getLogger(module);
        if (level >= 0)
        {
            l.attachLogObserver(new StdErrLogObserver("Telnet", level));
            res = rf.successCommand("log.addlogger", "Added stderr logger at level " + levelString);
        } else
        {
            res = rf.errorCommand("log.addlogger", "Unknown level " + levelString);
        }
        return res;
    }

    /**
     * Each branch sets result only when the argument count matches its syntax. A wrong count, or
     * an unknown command, leaves result null and ends in the syntax-error reply at the end.
     */
    public final String handleCommand(ResultFormatter rf, String cmd, String args[])
    {
        String result = null;
        if (cmd.equals("status"))
        {
            if (args.length == 0)
                result = handleStatusCommand(rf);
        } else
        if (cmd.equals("addlogger"))
        {
            if (args.length == 3)
            {
                // With three arguments, the third decides the target: an integer selects a syslog
                // channel, anything else a file name. Example: "addlogger . WARN 3" attaches a
                // syslog observer on channel 3, while "addlogger . WARN out.log" attaches a file
                // observer for out.log. Because -1 also marks a failed parse, an explicit -1 is
                // taken as a file named -1.
                int channel = -1;
                try
                {
                    channel = Integer.parseInt(args[2]);
                }
                catch (Exception exception) { }
                if (channel != -1)
                    result = handleAddSysLogger(rf, args[0], args[1], channel);
                else
                    result = handleAddFileLogger(rf, args[0], args[1], args[2]);
            } else
            if (args.length == 2)
                result = handleAddStdErrLogger(rf, args[0], args[1]);
        } else
        if (cmd.equals("addtracer"))
        {
            // Three arguments mean module, trace path and file name; two mean module and trace
            // path, which gives a stderr tracer.
            if (args.length == 3)
                result = handleAddFileTracer(rf, args[0], args[1], args[2]);
            else
            if (args.length == 2)
                result = handleAddStdErrTracer(rf, args[0], args[1]);
        } else
        if (cmd.equals("removelogger"))
        {
            if (args.length == 1)
                result = handleRemoveLogger(rf, args[0]);
        } else
        if (cmd.equals("addtracepath"))
        {
            if (args.length == 2)
                result = handleAddTracePath(rf, args[0], args[1]);
        } else
        if (cmd.equals("removetracepath"))
        {
            if (args.length == 2)
                result = handleRemoveTracePath(rf, args[0], args[1]);
        } else
        if (cmd.equals("setloglevel"))
        {
            if (args.length == 2)
                result = handleSetLogLevel(rf, args[0], args[1]);
        } else
        if (cmd.equals("log"))
        {
            if (args.length == 3)
                result = handleLog(rf, args[0], args[1], args[2]);
        } else
        if (cmd.equals("trace") && args.length == 3)
            result = handleTrace(rf, args[0], args[1], args[2]);
        if (result == null)
            result = rf.errorCommand(cmd, "Correct syntax: " + getHelpLine(cmd));
        return result;
    }
}
