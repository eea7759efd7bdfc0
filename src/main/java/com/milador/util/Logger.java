package com.milador.util;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Wraps one java.util.logging logger and maps the numeric Log.LogLevel values onto its levels.
 * traceOn records whether any attached handler has a trace level, so trace calls can return before
 * building any text.
 */
public class Logger {

   /**
    * The name includes the class loader's hash, so each loader of this class gets its own global
    * java.util.logging logger.
    */
   static final String GLOBAL_LOGGER =
      "JVM_GLOBAL_" + Logger.class.getClassLoader().hashCode();
   private static final String GLOBAL_MODULE = "JVM";

  private String module;
  private java.util.logging.Logger logger;
  private boolean traceOn = false;

  private LogHandler defaultHandler;

    /**
     * Package-private. Instances come from Log, which keeps one per module.
     */
    Logger(String module) {
    this.module = module;
    if (this.module == null) this.module = GLOBAL_LOGGER;
    // java.util.logging keeps one logger per name, and the module name is used as given.
    logger = java.util.logging.Logger.getLogger(this.module);
    //Do not pass records on to the parent handlers
    logger.setUseParentHandlers(false);
    // The logger lets every record through, ALL and trace records included; each handler's own
    // level does the filtering.
    logger.setLevel(Level.ALL);
    // Every Logger starts with its own default handler attached. It is replaced as soon as any
    // other handler is attached.
    defaultHandler = new StdErrLogObserver(GLOBAL_MODULE,Log.LogLevel.WARNING,true);
    attachLogObserver(defaultHandler);
  }

    /**
     * Logs a message with the default log level
     * @param message A message
     */
    public final void logInformation(String message) {
        log(Log.LogLevel.INFORMATION,message);
    }

    /**
     * Logs a message with the default log level
     * @param message A message
     */
    public final void logWarning(String message) {
        log(Log.LogLevel.WARNING,message);
    }

    /**
     * Logs a message with the default log level
     * @param message A message
     * @param e An Exception to log as severity at the corresponding level
     * (if at WARNING severe level, then exception is logged at WARNING level,
     * and just the stack trace at the INFO level)
     */
    public final void logWarning(String message, Exception e) {
        log(Log.LogLevel.WARNING,message,e);
    }

    /**
     * Logs a message with the default log level
     * @param message A message
     */
    public final void logError(String message) {
        log(Log.LogLevel.ERROR,message);
    }

    /**
     * Logs a message with the default log level
     * @param message A message
     * @param e An Exception to log as severity at the corresponding level
     * (if at ERROR severe level, then exception is logged at ERROR level,
     * and just the stack trace at the WARNING level)
     */
    public final void logError(String message, Exception e) {
        log(Log.LogLevel.ERROR,message,e);
    }

    /**
     * Logs a message with the default log level
     * @param message A message
     */
    public final void logFatal(String message) {
        log(Log.LogLevel.FATAL,message);
    }

    /**
     * Logs a message with the default log level
     * @param message A message
     * @param e An Exception to log as severity at the corresponding level
     * (if at FATAL severe level, then exception is logged at FATAl level,
     * and just the stack trace at the ERROR level)
     */
    public final void logFatal(String message, Exception e) {
        log(Log.LogLevel.FATAL,message,e);
    }


    /**
     * Logs a message at a particular level
     * @param logLevel A Log.LogLevel constant or zero (ALL) to log all
     * with regard to user tunable filters, or log.NONE 
     * @param message A message (or an object which exposes a meaningful toString())
     */
    public final void log(int logLevel,String message) {
        switch (logLevel) {
           case Log.LogLevel.ALL: logger.log(Level.ALL, message); break;
           case Log.LogLevel.INFORMATION: logger.log(Level.FINE, message); break;
           case Log.LogLevel.WARNING: logger.log(Level.INFO, message); break;
           case Log.LogLevel.ERROR: logger.log(Level.WARNING, message); break;
           case Log.LogLevel.FATAL: logger.log(Level.SEVERE, message); break;
           case Log.LogLevel.NONE: logger.log(Level.OFF, message); break;
           // An unknown value logs nothing when assertions are disabled.
           default: assert false : "Unknown log level";
        } // switch (logLevel)
    }

    /**
     * Logs an Exception at a particular level type,  using a prefix string
     * @param logLevel A Log.LogLevel constant or zero (ALL) to log all
     * with regard to user tunable filters, or log.NONE
     * @param message A message prefixing the exception
     */
    final void log(int logLevel,String message, Exception e) {
        StringBuffer toLog = new StringBuffer();
        toLog.append(message);
        // The bare message goes out at the given level, and the message with the stack trace one
        // step lower on the numeric scale. Example: ERROR (3) sends the trace at WARNING (2), and
        // INFORMATION (1) sends it at ALL (0).
        log(logLevel,message.toString()+" (full stack trace at next level)");
        toLog.append(" (");
        toLog.append(exceptionToString(e));
        toLog.append(")");
             log(logLevel-1,toLog.toString());
    }

    /**
     * Converts an exception to a log formatted string
     * @param e
     * @return A string representing the exception and it's stack trace
     */
    private static final String exceptionToString(Exception e) {
        // A null exception is rendered as "null".
        String exceptionStr = "null";
        if (e != null) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
           // Both printing and toString() use the platform default charset, so the text
           // round-trips.
           e.printStackTrace(new PrintStream(output));
           exceptionStr = output.toString();
         }
        return exceptionStr;
    }

  public final synchronized void attachLogObserver(Handler handler) {
    // Any handler other than the default detaches the default one, and detaching closes it.
    // Attaching the default itself keeps it.
    if(handler != defaultHandler) detachLogObserver(defaultHandler);
    // Attaching can only turn tracing on; detaching or observersChanged() recomputes it.
    if(CustomLogLevels.isTraceLevel(handler.getLevel())) traceOn = true;
    // Removing first keeps a handler attached twice from being registered twice.
    logger.removeHandler(handler);
    logger.addHandler(handler);
  }

  public final synchronized void detachLogObserver(Handler handler) {
    // The count before removal tells whether the handler was attached; only then is it closed.
    int before = logger.getHandlers().length;
    logger.removeHandler(handler);
    Handler [] handlers = logger.getHandlers();

    if(before > handlers.length) {
      //Handler actually removed, so it's safe to close it!
      try {handler.close();}catch (Exception xe) {} //Just in case
    }
    observersChanged();
  }

  /**
   * Recomputes whether any attached handler traces. Attach and detach do it themselves; call it
   * after the level or the trace paths of an attached handler have changed.
   */
  public final synchronized void observersChanged() {
    // Reset here, then set again below if any remaining handler has a trace level.
    traceOn = false;
    Handler [] handlers = logger.getHandlers();
    for(int i = 0; i < handlers.length; i++) {
      if(CustomLogLevels.isTraceLevel(handlers[i].getLevel())) {
        traceOn = true;
        break;
      }
    }
  }

  //--- Camouflage superfluous classes from log--------------------------------------------------------------

  private static final String extractClass(Object tracedObject) {
    // A Class gives its name, a String is used as given, and anything else gives its runtime class
    // name. The result is the source class name that LogHandler matches trace paths against.
    String path;
    if(tracedObject instanceof Class) {
      path = ((Class) tracedObject).getName();
    } else if(tracedObject instanceof String) {
      path = (String) tracedObject;
    } else {
      path = tracedObject.getClass().getName();
    }
    return path;
  }

  //--- Overloaded object tracing -----------------------------------------------------------------------------------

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
   public final void trace(Object tracedObject,
                                 Object part1) {
      // Checked first, so no message text is built while tracing is off.
      if(!traceOn) return;
      String traceMessage = (part1 == null ? "null" : part1.toString());
      // The source method is null; only the class name is used for trace path filtering.
      logger.logp(Level.FINER,extractClass(tracedObject),null,traceMessage);
   }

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
   public final void trace(Object tracedObject,
                                 Object part1,
                                 Object part2) {
      if(!traceOn) return;
      String traceMessage = (part1 == null ? "null" : part1.toString());
      // Concatenated with no separator: parts "id=" and 5 give "id=5".
      traceMessage = (part2 == null ? traceMessage + "null" :
                      traceMessage + part2.toString());
      logger.logp(Level.FINER,extractClass(tracedObject),null,traceMessage);
   }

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
   public final void trace(Object tracedObject,
                                 Object part1,
                                 Object part2,
                                 Object part3) {
      if(!traceOn) return;
      String traceMessage = objectsToString(new Object [] {part1,part2,part3});
      logger.logp(Level.FINER,extractClass(tracedObject),null,traceMessage);
   }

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
   public final void trace(Object tracedObject,
                                 Object part1,
                                 Object part2,
                                 Object part3,
                                 Object part4) {
      if(!traceOn) return;
      String traceMessage = objectsToString(new Object [] {part1,part2,part3,part4});
      logger.logp(Level.FINER,extractClass(tracedObject),null,traceMessage);
   }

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
   public final void trace(Object tracedObject,
                                 Object part1,
                                 Object part2,
                                 Object part3,
                                 Object part4,
                                 Object part5) {
      if(!traceOn) return;
      String traceMessage = objectsToString(new Object [] {part1,part2,part3,part4,part5});
      logger.logp(Level.FINER,extractClass(tracedObject),null,traceMessage);
   }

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
   public final void trace(Object tracedObject,
                                 Object part1,
                                 Object part2,
                                 Object part3,
                                 Object part4,
                                 Object part5,
                                 Object part6) {
      if(!traceOn) return;
      String traceMessage = objectsToString(new Object [] {part1,part2,part3,part4,part5,part6});
      logger.logp(Level.FINER,extractClass(tracedObject),null,traceMessage);
   }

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
   public final void trace(Object tracedObject,
                                 Object part1,
                                 Object part2,
                                 Object part3,
                                 Object part4,
                                 Object part5,
                                 Object part6,
                                 Object part7) {
      if(!traceOn) return;
      String traceMessage = objectsToString(new Object [] {part1,part2,part3,part4,part5,part6,part7});
      logger.logp(Level.FINER,extractClass(tracedObject),null,traceMessage);
   }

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
   public final void trace(Object tracedObject,
                                 Object part1,
                                 Object part2,
                                 Object part3,
                                 Object part4,
                                 Object part5,
                                 Object part6,
                                 Object part7,
                                 Object part8) {
      if(!traceOn) return;
      String traceMessage = objectsToString(new Object [] {part1,part2,part3,part4,part5,part6,part7,part8});
      logger.logp(Level.FINER,extractClass(tracedObject),null,traceMessage);
   }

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
   public final void trace(Object tracedObject,
                                 Object part1,
                                 Object part2,
                                 Object part3,
                                 Object part4,
                                 Object part5,
                                 Object part6,
                                 Object part7,
                                 Object part8,
                                 Object part9) {
      if(!traceOn) return;
      String traceMessage = objectsToString(new Object [] {part1,part2,part3,part4,part5,part6,part7,part8,part9});
      logger.logp(Level.FINER,extractClass(tracedObject),null,traceMessage);
   }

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
   public final void trace(Object tracedObject,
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
      if(!traceOn) return;
      String traceMessage = objectsToString(new Object [] {part1,part2,part3,part4,part5,part6,part7,part8,part9,part10});
      logger.logp(Level.FINER,extractClass(tracedObject),null,traceMessage);
   }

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
   public final void trace(Object tracedObject,
                                 Object [] parts) {
      if(!traceOn) return;
      String traceMessage = objectsToString(parts);
      logger.logp(Level.FINER,extractClass(tracedObject),null,traceMessage);
   }

   /**
    * Parts are joined with no separator, and null parts print as "null".
    */
   private static final String objectsToString(Object [] objs) {
      StringBuffer s = new StringBuffer();
      for(int i=0;i<objs.length;i++) {
         s.append(objs[i] == null ? "null" :objs[i].toString());
      }
      return s.toString();
   }

   /**
    * Prints a message with a stack trace/exception to the log using the Log.FINER level.
    * Severe objects are damned expensive to create, so take care when creating parameters to be traced
    * (create strings and such in an 'if isTraced(sourceObject)' if they are time/memory consuming,
    * and parse out in HTML tooling
    * This variant dislays classes nicely in the log.
    * @param tracedObject a typically just describing object,
    * either the class of the origin, a string with a description, or the object which trace should come from
    * @param message A message to log solemnly bound the stack trace
    */
   public final void trace(Object tracedObject,
                                 String message,
                                 Exception e) {
      if(!traceOn) return;
      String traceMessage = (message == null ? "null" : message);
      // The stack trace follows the message directly, with no separator.
      traceMessage = traceMessage + exceptionToString(e);
      logger.logp(Level.FINER,extractClass(tracedObject),null,traceMessage);
   }

   /**
    * Logs an alarm such as 'process x died'
    * @param alarmOId A log message OId, i.e. 'log.SimSlave.0'
    * @param details Details of the alarm, i.e. 'Something nasty happen'
    */
   public final void issueAlarm(String alarmOId,
                                String details) {
      // details is passed as the record's single parameter, not appended to the message text.
      logger.log(CustomLogLevels.ALARM,alarmOId,details);
   }

   /**
    * Logs an alarm with no detailed info
    * @param alarmOId A log message OId, i.e. 'log.SimSlave.0'
    */
   public final void issueAlarm(String alarmOId) {
      issueAlarm(alarmOId,"");
   }

  /**
    * Tells whether or not the source object of a trace is traced
    * @param candidate An object which source should be tested, typically simply the object printing the message, either 
    * directly or by passing along a class
    */
   public final boolean isTraced(Object candidate) {
     boolean res = false;
     // While tracing is off, no handler is consulted and the answer is false.
     if (traceOn) {
           // A probe record carrying the candidate's class name is offered to each handler;
           // nothing is published.
           LogRecord r = new LogRecord(Level.FINER,"");
           r.setSourceClassName(extractClass(candidate));
           Handler [] handlers = logger.getHandlers();
           for(int i = 0; i < handlers.length; i++) {
             // True as soon as one handler would accept it.
             if(handlers[i].isLoggable(r)) {
             res = true;
             break;
           } //if(handlers[i].isLoggable(r))
         } //for(int i = 0; i < handlers.length; i++)
     } //if (traceOn)
     return res;
   }


  public synchronized void detachAllLogObservers() {
    // The default handler goes first. The loop then works on a snapshot taken after that removal,
    // so detaching inside it does not disturb the iteration.
    detachLogObserver(defaultHandler);
    Handler [] handlers = logger.getHandlers();
    for(int i = 0; i < handlers.length; i++) detachLogObserver(handlers[i]);
  }

  /**
   * Starts tracing on the default handler
   */
  public void startTrace() {
     // The path is added before attaching because attachLogObserver turns tracing on only if the
     // handler's level is already a trace level, which addTracePath sets.
     defaultHandler.addTracePath("*");
     attachLogObserver(defaultHandler);
  }

  /**
   * Stops tracing on the default handler
   */
  public void stopTrace() {
     defaultHandler.removeTracePath("*");
     // Detaching closes the default handler and recomputes whether tracing stays on.
     detachLogObserver(defaultHandler);

  }

  public Handler [] getHandlers(){
    // Returns the array java.util.logging hands back; changing it does not change the attached
    // handlers.
    return logger.getHandlers();
  }
}
