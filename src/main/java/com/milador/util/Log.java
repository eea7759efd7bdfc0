package com.milador.util;

import java.util.HashMap;
import java.util.logging.Handler;

/**
 * Static facade. Every logging, tracing and observer method here goes to the single default
 * Logger; only getLogger hands out module-specific ones.
 */
public class Log
{

    //------------------------------------------------------
    // CLASS VARIABLES
    //------------------------------------------------------
    private static final HashMap loggers = new HashMap();
    /**
     * Built at class load with a null module, so it is bound to the class-loader-specific global
     * name. getLogger(null) returns this same instance.
     */
    private static final Logger defaultLogger = new Logger(null);

    //------------------------------------------------------
    // CONSTANTS
    //------------------------------------------------------

    /**
     * Constants for the error/severity classes in Milador logging.
     * These are the corresponding Java Logging levels:
     * <pre>
     * Milador ALL         -> Java ALL
     * Milador INFORMATION -> Java FINE
     * Milador WARNING     -> Java INFO
     * Milador ERROR       -> Java WARNING
     * Milador FATAL       -> Java SEVERE
     * Milador NONE        -> Java OFF
     * </pre>
     */
    public interface LogLevel {
      public final static int ALL = 0;
      public final static int INFORMATION = 1;
      public final static int WARNING = 2;
      public final static int ERROR = 3;
      public final static int FATAL = 4;

      /**
       * Constant for no logging at all
       */
      public final static int NONE = 255;
    }

    //------------------------------------------------------
    // CLASS METHODS
    //------------------------------------------------------

   /**
    * Creates a global JVM non-module specific logger.
    * @return A thread safe logging tool bound to the default global logger.
    */
   public static synchronized Logger getGlobalLogger() {
      // Reentrant call, because getLogger is synchronized on the same class lock.
      return getLogger(null);
   }

   /**
    * Creates a module-specific logger.
    * @param module A specific module name, i.e. "Server", "Desktop", "Installer" etc
    * @return A thread safe logging tool bound tied to the module-specific logger.
    */
   public static synchronized Logger getLogger(String module) {
      // Null is never stored in the map; it and the default's java.util.logging name always
      // resolve to the shared default.
      if (module == null || module.equals(Logger.GLOBAL_LOGGER)) return defaultLogger;
      // There is one Logger per module name for the life of the class. It is created on first
      // request and returned on every later call.
      Logger l = (Logger)loggers.get(module);
      if (l == null) {
         l = new Logger(module);
         loggers.put(module,l);
      }
      return l;
   }

   /**
    * Logs a message with the default log level
    * @param message A message
    */
   public static final void logInformation(String message) {
      defaultLogger.logInformation(message);
   }

   /**
    * Logs a message with the default log level
    * @param message A message
    */
   public static final void logWarning(String message) {
      defaultLogger.logWarning(message);
   }

   /**
    * Logs a message with the default log level
    * @param message A message
    * @param e An Exception to log as severity at the corresponding level
    * (if at WARNING severe level, then exception is logged at WARNING level,
    * and just the stack trace at the INFO level)
    */
   public static final void logWarning(String message, Exception e) {
      defaultLogger.logWarning(message,e);
   }

   /**
    * Logs a message with the default log level
    * @param message A message
    */
   public static final void logError(String message) {
      defaultLogger.logError(message);
   }

   /**
    * Logs a message with the default log level
    * @param message A message
    * @param e An Exception to log as severity at the corresponding level
    * (if at ERROR severe level, then exception is logged at ERROR level,
    * and just the stack trace at the WARNING level)
    */
   public static final void logError(String message, Exception e) {
      // ERROR is 3, so the copy carrying the stack trace goes out at 2, WARNING.
      defaultLogger.logError(message,e);
   }

   /**
    * Logs a message with the default log level
    * @param message A message
    */
   public static final void logFatal(String message) {
      defaultLogger.logFatal(message);
   }

   /**
    * Logs a message with the default log level
    * @param message A message
    * @param e An Exception to log as severity at the corresponding level
    * (if at FATAL severe level, then exception is logged at FATAl level,
    * and just the stack trace at the ERROR level)
    */
   public static final void logFatal(String message, Exception e) {
      defaultLogger.logFatal(message,e);
   }

   /**
    * Logs a message at a particular level
    * @param logLevel A Log.LogLevel constant or zero (ALL) to log all
    * with regard to user tunable filters, or log.NONE
    * @param message A message (or an object which exposes a meaningful toString())
    */
   public static final void log(int logLevel,String message) {
      // A value outside the LogLevel constants logs nothing.
      defaultLogger.log(logLevel,message);
   }

   /**
    * Logs an Exception at a particular level type,  using a prefix string
    * @param logLevel A Log.LogLevel constant or zero (ALL) to log all
    * with regard to user tunable filters, or log.NONE 
    * @param message A message prefixing the exception
    */
   private static final void log(int logLevel,String message,Exception e) {
      defaultLogger.log(logLevel,message,e);
   }

   /**
    * Prints objects to the log using the Log.FINER level.
    * Severe objects are damned expensive to create, so take care when creating parameters to be traced
    * (create strings and such in an 'if isTraced(sourceObject)' if they are time/memory consuming,
    * and parse out in HTML tooling
    * This variant displays classes nicely in the log.
    * @param tracedObject default source object for trace, Use extractClass
    * for camouflaging superfluous classes from the trace
    * @param part1 Object 1 to log
    */
   public static final void trace(Object tracedObject,
                                  Object part1) {
      // Returns before any part's toString() is called while tracing is off in the default Logger.
      defaultLogger.trace(tracedObject,part1);}
   /**
    * Prints objects to the log using the Log.FINER level.
    * Severe objects are damned expensive to create, so take care when creating parameters to be traced
    * (create strings and such in an 'if isTraced(sourceObject)' if they are time/memory consuming,
    * and parse out in HTML tooling
    * This variant dislays classes nicely in the log.
    * @param tracedObject default source object for trace, Use extractClass
    * for camouflaging escalated classes from the trace
    * @param part1 Object 1 to trace
    * @param part2 Object 2 to trace
    */
   public static final void trace(Object tracedObject,
                                  Object part1,
                                  Object part2) {
      defaultLogger.trace(tracedObject,part1,part2);}

   /**
    * Prints objects to the log using the Log.FINER level.
    * Severe objects are damned expensive to create, so take care when creating parameters to be traced
    * (create strings and such in an 'if isTraced(sourceObject)' if they are time/memory consuming,
    * and parse out in HTML tooling
    * This variant dislays classes nicely in the log.
    * @param tracedObject default source object for trace, Use extractClass
    * for camouflaging escalated classes from the trace
    * @param part1 Object 1 to trace
    * @param part2 Object 2 to trace
    * @param part3 Object 3 to trace
    */
   public static final void trace(Object tracedObject,
                                  Object part1,
                                  Object part2,
                                  Object part3) {
      defaultLogger.trace(tracedObject,part1,part2,part3);}

   /**
    * Prints objects to the log using the Log.FINER level.
    * Severe objects are damned expensive to create, so take care when creating parameters to be traced
    * (create strings and such in an 'if isTraced(sourceObject)' if they are time/memory consuming,
    * and parse out in HTML tooling
    * This variant dislays classes nicely in the log.
    * @param tracedObject default source object for trace, Use extractClass
    * for camouflaging escalated classes from the trace
    * @param part1 Object 1 to trace
    * @param part2 Object 2 to trace
    * @param part3 Object 3 to trace
    * @param part4 Object 4 to trace
    */
   public static final void trace(Object tracedObject,
                                  Object part1,
                                  Object part2,
                                  Object part3,
                                  Object part4) {
      defaultLogger.trace(tracedObject,part1,part2,part3,part4);}
   /**
    * Prints objects to the log using the Log.FINER level.
    * Severe objects are damned expensive to create, so take care when creating parameters to be traced
    * (create strings and such in an 'if isTraced(sourceObject)' if they are time/memory consuming,
    * and parse out in HTML tooling
    * This variant dislays classes nicely in the log.
    * @param tracedObject default source object for trace, Use extractClass
    * for camouflaging escalated classes from the trace
    * @param part1 Object 1 to trace
    * @param part2 Object 2 to trace
    * @param part3 Object 3 to trace
    * @param part4 Object 4 to trace
    * @param part5 Object 5 to trace
    */
   public static final void trace(Object tracedObject,
                                  Object part1,
                                  Object part2,
                                  Object part3,
                                  Object part4,
                                  Object part5) {
     defaultLogger.trace(tracedObject,part1,part2,part3,part4,part5);}

   /**
    * Prints objects to the log using the Log.FINER level.
    * Severe objects are damned expensive to create, so take care when creating parameters to be traced
    * (create strings and such in an 'if isTraced(sourceObject)' if they are time/memory consuming,
    * and parse out in HTML tooling
    * This variant dislays classes nicely in the log.
    * @param tracedObject default source object for trace, Use extractClass
    * for camouflaging escalated classes from the trace
    * @param part1 Object 1 to trace
    * @param part2 Object 2 to trace
    * @param part3 Object 3 to trace
    * @param part4 Object 4 to trace
    * @param part5 Object 5 to trace
    * @param part6 Object 6 to trace
    */
   public static final void trace(Object tracedObject,
                                  Object part1,
                                  Object part2,
                                  Object part3,
                                  Object part4,
                                  Object part5,
                                  Object part6) {
      defaultLogger.trace(tracedObject,part1,part2,part3,part4,part5,part6);}

   /**
    * Prints objects to the log using the Log.FINER level.
    * Severe objects are damned expensive to create, so take care when creating parameters to be traced
    * (create strings and such in an 'if isTraced(sourceObject)' if they are time/memory consuming,
    * and parse out in HTML tooling
    * This variant dislays classes nicely in the log.
    * @param tracedObject default source object for trace, Use extractClass
    * for camouflaging escalated classes from the trace
    * @param part1 Object 1 to trace
    * @param part2 Object 2 to trace
    * @param part3 Object 3 to trace
    * @param part4 Object 4 to trace
    * @param part5 Object 5 to trace
    * @param part6 Object 6 to trace
    * @param part7 Object 7 to trace
    */
   public static final void trace(Object tracedObject,
                                  Object part1,
                                  Object part2,
                                  Object part3,
                                  Object part4,
                                  Object part5,
                                  Object part6,
                                  Object part7) {
      defaultLogger.trace(tracedObject,part1,part2,part3,part4,part5,part6,part7);}

   /**
    * Prints objects to the log using the Log.FINER level.
    * Severe objects are damned expensive to create, so take care when creating parameters to be traced
    * (create strings and such in an 'if isTraced(sourceObject)' if they are time/memory consuming,
    * and parse out in HTML tooling
    * This variant dislays classes nicely in the log.
    * @param tracedObject default source object for trace, Use extractClass
    * for camouflaging escalated classes from the trace
    * @param part1 Object 1 to trace
    * @param part2 Object 2 to trace
    * @param part3 Object 3 to trace
    * @param part4 Object 4 to trace
    * @param part5 Object 5 to trace
    * @param part6 Object 6 to trace
    * @param part7 Object 7 to trace
    * @param part8 Object 8 to trace
    */
   public static final void trace(Object tracedObject,
                                  Object part1,
                                  Object part2,
                                  Object part3,
                                  Object part4,
                                  Object part5,
                                  Object part6,
                                  Object part7,
                                  Object part8) {
      defaultLogger.trace(tracedObject,part1,part2,part3,part4,part5,part6,part7,part8);}

   /**
    * Prints objects to the log using the Log.FINER level.
    * Severe objects are damned expensive to create, so take care when creating parameters to be traced
    * (create strings and such in an 'if isTraced(sourceObject)' if they are time/memory consuming,
    * and parse out in HTML tooling
    * This variant dislays classes nicely in the log.
    * @param tracedObject default source object for trace, Use extractClass
    * for camouflaging escalated classes from the trace
    * @param part1 Object 1 to trace
    * @param part2 Object 2 to trace
    * @param part3 Object 3 to trace
    * @param part4 Object 4 to trace
    * @param part5 Object 5 to trace
    * @param part6 Object 6 to trace
    * @param part7 Object 7 to trace
    * @param part8 Object 8 to trace
    * @param part9 Object 9 to trace
    */
   public static final void trace(Object tracedObject,
                                  Object part1,
                                  Object part2,
                                  Object part3,
                                  Object part4,
                                  Object part5,
                                  Object part6,
                                  Object part7,
                                  Object part8,
                                  Object part9) {
      defaultLogger.trace(tracedObject,part1,part2,part3,part4,part5,part6,part7,part8,part9);}
   /**
    * Prints objects to the log using the Log.FINER level.
    * Severe objects are damned expensive to create, so take care when creating parameters to be traced
    * (create strings and such in an 'if isTraced(sourceObject)' if they are time/memory consuming,
    * and parse out in HTML tooling
    * This variant dislays classes nicely in the log.
    * @param tracedObject default source object for trace, Use extractClass
    * for camouflaging escalated classes from the trace
    * @param part1 Object 1 to trace
    * @param part2 Object 2 to trace
    * @param part3 Object 3 to trace
    * @param part4 Object 4 to trace
    * @param part5 Object 5 to trace
    * @param part6 Object 6 to trace
    * @param part7 Object 7 to trace
    * @param part8 Object 8 to trace
    * @param part9 Object 9 to trace
    * @param part10 Object 10 to trace
    */
   public static final void trace(Object tracedObject,
                                  Object part1,
                                  Object part2,
                                  Object part3,
                                  Object part4,
                                  Object part5,
                                  Object part6,
                                  Object part7,
                                  Object part8,
                                  Object part9,
                                  Object part10) {
      defaultLogger.trace(tracedObject,part1,part2,part3,part4,part5,part6,part7,part8,part9,part10);}

   /**
    * Prints objects to the log using the Log.FINER level.
    * Severe objects are damned expensive to create, so take care when creating parameters to be traced
    * (create strings and such in an 'if isTraced(sourceObject)' if they are time/memory consuming,
    * and parse out in HTML tooling
    * This variant dislays classes nicely in the log.
    * @param tracedObject default source object for trace, Use extractClass
    * for camouflaging escalated classes from the trace
    * @param parts an Object array of parts to log
    */
   public static final void trace(Object tracedObject,
                                  Object [] parts) {
      // Parts are concatenated in order with no separator, and null parts print as "null".
      defaultLogger.trace(tracedObject,parts);}

   /**
    * Prints a message with a stack trace/exception to the log using the Log.FINER level.
    * Severe objects are damned expensive to create, so take care when creating parameters to be traced
    * (create strings and such in an 'if isTraced(sourceObject)' if they are time/memory consuming,
    * and parse out in HTML tooling
    * This variant dislays classes nicely in the log.
    * @param tracedObject default source object for trace, Use extractClass
    * for camouflaging escalated classes from the trace
    * @param message A message to log solemnly bound the stack trace
    */
   public static final void trace(Object tracedObject,
                                  String message,
                                  Exception e) {
      // The stack trace is appended directly after the message. A null exception prints as "null".
      defaultLogger.trace(tracedObject,message,e);}

   /**
    * Logs an alarm such as 'process x died'
    * @param alarmOId A log message OId, i.e. 'log.SimSlave.0'
    * @param details Details of the alarm, i.e. 'Something nasty happen'
    */
   public static final void issueAlarm(String alarmOId,
                                       String details) {
      // The record carries alarmOId as its message and details as its parameter, at the ALARM
      // level. LogHandler instances refuse ALARM records.
      defaultLogger.issueAlarm(alarmOId,details);
   }

   /**
    * Logs an alarm with no detailed info
    * @param alarmOId A log message OId, i.e. 'log.SimSlave.0'
    */
   public static final void issueAlarm(String alarmOId) {
      // Same as the two-argument form, with an empty details string.
      defaultLogger.issueAlarm(alarmOId);
   }


   /**
    * Tells whether or not the source object of a trace is traced
    * @param candidate An object which source should be tested, 
    * typically simply the object printing the message, either directly or by passing along a class
    */
   public static final boolean isTraced(Object candidate) {
      // False whenever tracing is off, without consulting any handler.
      return defaultLogger.isTraced(candidate);
   }

   /**
    * Attaches an observer
    * @param obs A Handler
    * that will, from this point on, be attached to logs using this Log
    */
   public final static void attachLogObserver(Handler obs) {
      // Attaching any handler other than the default one first detaches the default handler, which
      // also closes it.
      defaultLogger.attachLogObserver(obs);
   }

   /**
    * Detaches an observer
    * @param obs A LoggingObserver which has been attached to this Log,
    * detach it from this Log
    */
   public final static void detachLogObserver(Handler obs) {
      // The handler is closed only if it was actually attached. Afterwards tracing stays on only
      // while some remaining handler has a trace level.
      defaultLogger.detachLogObserver(obs);
   }

   /**
    * Detaches all observers attached to this Log
    */
   public final static void detachAllLogObservers() {
      // Removes the default handler first, then every handler left, closing each one.
      defaultLogger.detachAllLogObservers();
   }



   /**
    * Starts tracing on the default handler
    */
   public static final void startTrace() {
      // Adds the "*" path before attaching, because attaching turns tracing on only if the
      // handler's level is already a trace level.
      defaultLogger.startTrace();
   }

   /**
    * Stops tracing on the default handler
    */
   public static final void stopTrace() {
      // Removing "*" restores the handler's configured level once no other paths are included.
      // Detaching also closes it.
      defaultLogger.stopTrace();
   }


   public static final void startTrace(Handler handler) {
      // Unlike startTrace(), this adds no trace path, so the handler traces only if its own level
      // and paths already allow it.
      defaultLogger.attachLogObserver(handler);
   }


   /**
    * Stops tracing to the given handler
    */
   public static final void stopTrace(Handler handler) {
      // Closes the handler if it was attached.
      defaultLogger.detachLogObserver(handler);
   }


   public Handler [] getHandlers() {
      // An instance method, but it always returns the default Logger's handlers.
      return defaultLogger.getHandlers();
   }



}
