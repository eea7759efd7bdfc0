/*
 * Wraps a java.util.logging Handler so several LogHandler copies, made with share(), can write
 * through it, each with its own level and trace-path lists. Copies share the wrapped handler and a
 * one-element counter array; close() decrements it and closes the wrapped handler only when it
 * reaches zero. publish() installs the calling copy as the wrapped handler's filter under that
 * handler's lock, so isLoggable() applies that copy's level, drops alarms, and passes FINER
 * records only for source class names matched by an included path and no excluded one.
 * addTracePath() lowers the level to FINER and removeTracePath() restores the configured level
 * once no included path remains.
 */
package com.milador.util;

import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Filter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public class LogHandler extends Handler implements Filter {

   private Handler handler;
   /**
    * A one-element array so every copy made by share() sees and changes the same count of open
    * sharers.
    */
   private int [] shareCount;

   private final Vector includedTracePaths = new Vector();
   private final Vector excludedTracePaths = new Vector();
   private String moduleName;
   private String type;
   private String target;
   private Locale logLocale;
   private Level originalLevel;


   public LogHandler(String moduleName,
                     String type,
                     String target,
                     Locale logLocale,
                     boolean noHeadAndTail,
                     int level, //CustomLogLevels
                     Handler handler) {

      this.moduleName = moduleName;
      this.type = type;
      this.target = target;
      this.logLocale = logLocale;
      this.handler = handler;
      this.handler.setFilter(this);
      // The wrapped handler is left at FINER so trace records reach the filter; the level passed
      // in, mapped by CustomLogLevels, is applied to this object instead.
      this.handler.setLevel(Level.FINER);
      this.originalLevel = CustomLogLevels.milador2Java(level);
      setLevel(originalLevel);
      DefaultLogFormatter formatter = new  DefaultLogFormatter(moduleName,false,logLocale);
      if(noHeadAndTail) formatter.setNoHeadAndTail();
      this.handler.setFormatter(formatter);
      try {
         getSharedHandler().setEncoding("UTF-8");
      } catch (Exception xe) {
         // UTF-8 not available: keep the handler's default encoding
      }
      
      // The creating instance counts as the first sharer, so the count starts at 1.
      shareCount =  new int [1] ;
      shareCount[0] = 0;
      synchronized(handler) {
         shareCount[0]++;
      }
   }

   /**
    * Path lists are copied into this copy's own vectors, so later trace changes on either side
    * stay separate, while the handler and counter are shared. The copied level becomes this copy's
    * original level, so a copy of a tracing handler takes FINER as the level to restore.
    */
   private LogHandler(LogHandler toShare) {
      this.moduleName = toShare.getModuleName();
      this.type = toShare.getType();
      this.target = toShare.getTarget();
      this.logLocale = toShare.getLogLocale();
      this.handler = toShare.getSharedHandler();
      this.shareCount = toShare.getShareCount();
      this.includedTracePaths.addAll(toShare.getInclTracePaths());
      this.excludedTracePaths.addAll(toShare.getExclTracePaths());
      setLevel(toShare.getLevel());
      
      synchronized(handler) {
         shareCount[0]++;
      }
   }

   public String getType() {
      return type;
   }

   public String getTarget() {
      return target;
   }

   public String getModuleName() {
      return moduleName;
   }

   public Handler getSharedHandler() {
      return handler;
   }

   public int [] getShareCount() {
      return shareCount;
   }


   public void close() throws SecurityException {
      synchronized(handler) {
         // Each copy must call close() once; the wrapped handler is closed only when the last
         // sharer closes.
         shareCount[0]--;
         if(shareCount[0] == 0) handler.close();
      }
   }

   public void flush() {
      // Taken under the same lock as publish(), so a flush never runs in the middle of another
      // copy's publish.
      synchronized(handler) {
         handler.flush();
      }
   }

   /**
    * No check happens here. The wrapped handler applies its level and then this object, made its
    * filter for this record, so each copy's own level and trace paths decide.
    */
   public void publish(LogRecord record) {
      synchronized(handler) {
         // Reset on every call because copies share the handler, and the filter left by the
         // previous copy would otherwise decide for this record.
         handler.setFilter(this);
         handler.publish(record);
      }
   }

   public LogHandler share() {
      return new LogHandler(this);
   }

   public String toString() {
      return "LogHandler - share (" + shareCount[0] + ") of object '"
         + getSharedHandler().toString() + "'";
   }

   public boolean isLoggable(LogRecord record) {
      // A FINER record gets past this level check only while this copy's level is FINER or lower,
      // as addTracePath() sets it.
      if(!super.isLoggable(record)) return false;
         if(record.getLevel().intValue() ==  CustomLogLevels.ALARM.intValue()) {
            //alarms are not published by this handler
            return false;
         }

      if(record.getLevel().intValue() == Level.FINER.intValue()) {
         return
            subSetOfIncluded(record.getSourceClassName())
            && (!subSetOfExcluded(record.getSourceClassName()));
      }
      return true;
   }

   public void setLevel(Level newLevel) throws SecurityException {
      this.originalLevel = newLevel;
      // Also records the level as the one removeTracePath() restores; trace changes call
      // super.setLevel() directly so they do not overwrite it.
      super.setLevel(newLevel);
   }

   /**
    * A match is an exact equal, "*" matching everything, or "a.b.*" with its last character dropped
    * before a prefix compare. Example: "com.milador.*" matches "com.milador.util.Log", but not
    * "com.milador", because that name is shorter than the pattern, nor "com.miladorx.Log".
    */
   private static final boolean isSubSet(String subPath, String superPath) {
      if(superPath.equals(subPath)) return true;
      // Keeps the substring below within subPath; it also means "*" does not match an empty name.
      if(superPath.length()>subPath.length()) return false;
      if(superPath.equals("*")) return true;
      if(superPath.endsWith("*")) {
         if(superPath.substring(0,superPath.length()-1).
            equals(subPath.substring(0,superPath.length()-1)))
            return true;
      }
      return false;
   }

   private static final boolean subSetOfAny(String path,Vector paths) {
      for(int i = 0; i < paths.size(); i++) {
         String storedPath = (String) paths.elementAt(i);
         if(isSubSet(path,storedPath)) return true;
      }
      return false;
   }

   private final boolean subSetOfIncluded(String path) {
      return subSetOfAny(path,includedTracePaths);
   }

   private final boolean subSetOfExcluded(String path) {
      return subSetOfAny(path,excludedTracePaths);
   }

   public final void addTracePath(String path) {
    // Goes through super.setLevel so originalLevel keeps the configured level. Several paths may
    // be given, separated by ';'.
    super.setLevel(Level.FINER); // To allow trace
        StringTokenizer tokenizer = new StringTokenizer(path, ";");
        while (tokenizer.hasMoreTokens()) {
             String tokenPath = tokenizer.nextToken();
          // Already covered by an included path: the token itself is not stored, but exclusions
          // inside it are lifted, e.g. with "com.milador.*" included, adding "com.milador.util.*"
          // removes an excluded "com.milador.util.Log".
          if(subSetOfIncluded(tokenPath)) {

             // remove excluded path, because it will now be included by the subSetOfIncluded(@tokenPath) path
             Iterator excludedIterator = excludedTracePaths.iterator();
             while(excludedIterator.hasNext()) {
                String excludedPath = (String) excludedIterator.next();
                if(isSubSet(excludedPath,tokenPath)) {
                   excludedIterator.remove();
                }
             }
          } else {
             // Not covered: included paths the token now covers are dropped before it is added,
             // e.g. adding "com.milador.*" replaces an included "com.milador.util.Log"; exclusions
             // are kept.
             Iterator includedTracePaths = this.includedTracePaths.iterator();
             while(includedTracePaths.hasNext()) {
                String includedPath = (String) includedTracePaths.next();
                if(isSubSet(includedPath,tokenPath)) includedTracePaths.remove();
             }
             this.includedTracePaths.add(tokenPath);
          }
       }
   }


   public final void removeTracePath(String path) {
      StringTokenizer tokenizer = new StringTokenizer(path, ";");
      while (tokenizer.hasMoreTokens()) {
         String tokenPath = tokenizer.nextToken();
         // Only an exact included entry is removed, together with the exclusions under it; a
         // narrower token covered by an included path is instead added once as an exclusion.
         if(includedTracePaths.contains(tokenPath)) {
            includedTracePaths.remove(tokenPath);
            Iterator excludedIterator = excludedTracePaths.iterator();
            while(excludedIterator.hasNext()) {
               String excludedPath = (String) excludedIterator.next();
               if(isSubSet(excludedPath,tokenPath)) {
                  excludedIterator.remove();
               }
            }
         } else if(subSetOfIncluded(tokenPath) && !subSetOfExcluded(tokenPath)) {
            excludedTracePaths.add(tokenPath);
         }
      }
      // With no included path left, the configured level comes back, via super.setLevel so
      // originalLevel is kept.
      if(includedTracePaths.size()==0) {
         super.setLevel(originalLevel);
      }
   }

   private String flatten(Vector strings) {
      StringBuffer res = new StringBuffer();
      Iterator paths = strings.iterator();
      while(paths.hasNext()) {
         // Joins with ';', the separator addTracePath() and removeTracePath() split on; an empty
         // list gives an empty string.
         if(res.length()>0) res.append(";");
         res.append(paths.next().toString());
      }
      return res.toString();
   }

   public String getIncludedTracePaths() {
      return flatten(includedTracePaths);
   }

   public String getExcludedTracePaths() {
      return flatten(excludedTracePaths);
   }

   /**
    * Returns the live vector, not a copy; the copy constructor reads it.
    */
   Vector getInclTracePaths() {
      return includedTracePaths;
   }

   Vector getExclTracePaths() {
      return excludedTracePaths;
   }

   Locale getLogLocale() {
      return this.logLocale;
   }

   public void traceThreads(boolean enable) {
      // The formatter sits on the shared handler, so this changes output for every copy.
      handler.setFormatter(new  DefaultLogFormatter(moduleName,enable,getLogLocale()));
   }

}
