package com.milador.util;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** 
 * Baseclass for exceptions in the Milador applications.
 */
public class MiladorException extends Exception {
    /**
     * Standard constructor, identical to the Exception constructor.
     */
    public MiladorException(String errMsg) {
        super(errMsg);
        // reason keeps the message. With a cause it also carries the cause's toString in
        // parentheses, e.g. "read failed (java.io.IOException: disk)".
        reason = errMsg;
        // Tracing happens in the constructor, so the stack trace is written when the exception is
        // created, even if it is never thrown.
        if(Log.isTraced(this)) {
            traceThrowable(this);
        }
    }

    public MiladorException(String errMsg, Exception cause) {
        super(errMsg, cause);
        reason = errMsg + " (" + cause.toString() + ")";
        if(Log.isTraced(this)) {
            traceThrowable(this);
        }
    }

    /**
     * Writes a stack trace of any Throwable object to the trace 
     * log using the locator for this exception class.
     * Executed by the exception constructors when tracing is enabled
     * for the exception.
     */
    public static void traceThrowable(Throwable t) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        PrintStream printStream = new PrintStream(outputStream);
        t.printStackTrace(printStream);
        printStream.flush();
        // The class object is looked up once and cached in the static field, so every trace goes
        // to the same locator.
        Log.trace(MiladorException.class, outputStream);
    }
    
    /**
     * Find out the cause.
     *
     * @return The originator exception or null if there is none.
     */
    public Exception getOriginator() {
        Exception originator = null;
        try {
            // getCause may return a Throwable that is not an Exception, such as an Error. That
            // case yields null instead of failing.
            originator = (Exception)getCause(); //the cause is null if there is none.
        } catch (ClassCastException ccEx) {
        }
        return originator;
    }

    public String reason;
}
