/*
 * Formats java.util.logging records as single text lines that begin with a timestamp in the
 * locale's short date and medium time form. format sorts each record through CustomLogLevels into
 * a trace, log or alarm line, or a fallback line for any other level. Head and tail lines carry
 * the module name and a start or stop time unless a subclass calls setNoHeadAndTail.
 */
package com.milador.util;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public class DefaultLogFormatter extends Formatter {

    public DefaultLogFormatter(String module, boolean traceThreads, Locale locale) {
        dateformat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, locale);
        this.module = module;
        this.traceThreads = traceThreads;
    }

    public DefaultLogFormatter(String module, boolean traceThreads) {
        this(module, traceThreads, new Locale("swSE"));
    }

    /**
     * The flag is read on every getHead and getTail call, so only head or tail text produced after
     * this call is suppressed.
     */
    protected void setNoHeadAndTail() {
        noHeadAndTail = true;
    }

    private final String getTimeString() {
        return dateformat.format(new Date());
    }

    public String getHead(Handler h) {
        if(noHeadAndTail){
            return "";
        }
        StringBuffer res = new StringBuffer();
        res.append(module);
        res.append(": log started ");
        res.append(getTimeString());
        res.append(LINE_SEPARATOR);
        return res.toString();
    }

    public String getTail(Handler h) {
        if(noHeadAndTail){
            return "";
        }
        StringBuffer res = new StringBuffer();
        res.append(module);
        res.append(": log stopped ");
        res.append(getTimeString());
        res.append(LINE_SEPARATOR);
        return res.toString();
    }

    /**
     * Gives "<time> <label> <message>"; the label is chosen by the Log.LogLevel number from
     * java2Milador, not by the Java level itself.
     */
    private final String formatLog(String module, int logLevel, String message) {
        StringBuffer res = new StringBuffer();
        res.append(getTimeString());
        res.append(" ");
        res.append(getLogLevelLabel(logLevel));
        res.append(" ");
        res.append(message);
        res.append(LINE_SEPARATOR);
        return res.toString();
    }

    private final String formatAlarm(String module, String message) {
        StringBuffer res = new StringBuffer();
        res.append(getTimeString());
        res.append(" ALARM ");      
        res.append(message);
        res.append(LINE_SEPARATOR);
        return res.toString();
    }
    
    /**
     * The source shows as a Class's name, a String as is, another object's class name, or "unknown
     * source" for null. With a thread the line looks like "<time> DEBUG (com.example.Worker)
     * [main] started".
     */
    private final String formatTrace(String module, Object tracedObject, String message, Thread t) {
        StringBuffer res = new StringBuffer();
        res.append(getTimeString());
        res.append(" DEBUG (");
        if(tracedObject == null){
            res.append("unknown source");
        }else if(tracedObject instanceof Class){
            res.append(((Class)tracedObject).getName());
        }else if(tracedObject instanceof String){
            res.append((String)tracedObject);
        }else{
            res.append(tracedObject.getClass().getName());
        }
        res.append(") ");
        if(t != null){
            res.append("[");
            res.append(t.getName());
            res.append("] ");
        }
        res.append(message);
        res.append(LINE_SEPARATOR);
        return res.toString();
    }
    
    private final String getLogLevelLabel(int logLevel) {
        int levelIndex;

        // Out-of-range numbers, including the 255 from java2Milador, use the last label "?????".
        // Labels are five characters wide to keep columns aligned.
        if(logLevel < logLevelLabels.length && logLevel >= 0){
            levelIndex = logLevel;
        } else {
            levelIndex = logLevelLabels.length - 1;
        }
        
        return logLevelLabels[levelIndex];
    }

    /**
     * Format the given LogRecord.
     * @param record the log record to be formatted.
     * @return a formatted log record
     */
    public String format(LogRecord record) {
        Level l = record.getLevel();
        String module = record.getLoggerName();
            
        // Order matters: trace covers FINER and below, log covers FINE to SEVERE, and alarm is
        // exactly ALARM. CONFIG lands in the log band and reaches java2Milador's unmapped branch,
        // while OFF and custom values between FINER and FINE fall to the last branch.
        if(CustomLogLevels.isTraceLevel(l)){
            // The name of the thread running format is added only when traceThreads is set.
            Thread t = traceThreads ? Thread.currentThread() : null;
            // Passes the record's source class name as a String, which takes the String branch, or
            // the "unknown source" branch when the record has none.
            return formatTrace(module, record.getSourceClassName(), record.getMessage(), t);
        }else if(CustomLogLevels.isLogLevel(l)){
            return formatLog(module, CustomLogLevels.java2Milador(l), record.getMessage());
        }else if(CustomLogLevels.isAlarmLevel(l)){
            return formatAlarm(module, record.getMessage());
        }else{
            return "Unkown log level: " + record.getMessage() + LINE_SEPARATOR;
        }
    }
    
    private boolean traceThreads;
    private final DateFormat dateformat;
    private final String module;
    private boolean noHeadAndTail = false;
    /**
     * Platform line ending, appended once after every formatted line.
     */
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    private static final String[] logLevelLabels = {"ALL  ", "INFO ", "WARN ", "ERROR", "CRIT ", "?????"};

}
