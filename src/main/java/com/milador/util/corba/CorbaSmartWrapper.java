/*
 * Implements a dynamic-proxy handler that forwards each call to one of several CORBA objects of
 * one kind, found by a lookup in a name-service context, and switches to another object when a
 * call fails with a communication-level CORBA exception. The constructor fetches the list, with
 * the preferred name first and the others shuffled, and then starts a daemon timer that refreshes
 * the list periodically. invoke gets its target from getCurrentRemoteObject, which narrows the
 * list head through the helper class. failOver drops the head so that the next loop turn picks
 * another entry. The list, the current object and the lookup settings are shared between caller
 * threads and the timer thread.
 */
package com.milador.util.corba;

import com.milador.util.Log;
import com.milador.util.settings.CounterSetting;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Three locks are used: getCurrentRemoteObjectMutex serialises choosing the current object, the
 * list object guards refetching, and the current-object holder guards releasing it; getMethod also
 * locks the handler itself.
 */
class CorbaSmartWrapper implements InvocationHandler  {
   /**
    * Maps each interface Method seen by invoke to the method with the same name and parameter
    * types on the narrowed object's class, so each interface method is looked up only once.
    */
   private final Hashtable methodCache = new Hashtable();

   private com.milador.util.corba.CorbaLookup locator;
   private String publishedContext;
   private final Class helperClass;
   private String serviceKind;
   private Method helperNarrowMethod = null;
   private String preferredNameInNameService;
   /**
    * Overwritten by the constructor; it is passed to the lookup's setRequestTimeout for each
    * object before that object is narrowed.
    */
   private int requestTimeout = 10000;
   /**
    * Milliseconds between scheduled refetches, used both as the first delay and as the period;
    * Timer rejects a schedule whose period is not positive.
    */
   private final int reReadNameServiceInterval;
   private final java.util.Timer reReadNameServiceTimer;


   /**
    * Null when either the setting or the counter lookup fails, which turns off counting in
    * issueFailOverNotification.
    */
   private CounterSetting failOverCounter;
   /**
    * Empty when the setting is missing, which turns off that alarm.
    */
   private String failOverNotificationId;
   private String unavailableNotificationId;

   /**
    * Holds the narrowed object used for calls, or none; the list head is copied here on demand.
    */
   private final CurrentRemoteObject currentRemoteObject = new CurrentRemoteObject();
   private final RemoteObjectStack remoteObjectsContainer = new RemoteObjectStack();

   /**
    * Suffixes appended to the lookup's resource base to form setting keys; for example, base X
    * gives X_FAIL_OVER_NOTIFICATION_ID.
    */
   private static final String FAIL_OVER_NOTIFICATION_ID = "_FAIL_OVER_NOTIFICATION_ID";
   private static final String UNAVAILABLE_NOTIFICATION_ID = "_UNAVAILABLE_NOTIFICATION_ID";
   private static final String FAIL_OVER_COUNTER_ID = "_FAIL_OVER_COUNTER_ID";

   private final Object getCurrentRemoteObjectMutex = new Object();

   private org.omg.CORBA.Object setRequestTimeout(org.omg.CORBA.Object o) {
      return locator.setRequestTimeout(o, requestTimeout);
   }

   CorbaSmartWrapper(
      String contextName,
      String preferredNameInNameService,
      String serviceKind,
      Class helperClass,
      com.milador.util.corba.CorbaLookup locator,
      int requestTimeout,
      int reReadNameServiceInterval
      ) throws com.milador.util.corba.MiladorCorbaFailureException {

      this.locator = locator;
      this.publishedContext = contextName;
      this.helperClass = helperClass;
      this.preferredNameInNameService = preferredNameInNameService;
      this.serviceKind = serviceKind;
      this.reReadNameServiceInterval = reReadNameServiceInterval;
      this.requestTimeout = requestTimeout;

      // Each setting is read in its own try, so a missing key disables only its own feature and
      // falls back to the disabled value.
      try {
         failOverNotificationId = com.milador.util.Settings.getStringSetting(this.locator.getResourceBase() + FAIL_OVER_NOTIFICATION_ID).get();
      } catch (Exception e) {
         failOverNotificationId = "";
      }

      try {
         unavailableNotificationId = com.milador.util.Settings.getStringSetting(this.locator.getResourceBase() + UNAVAILABLE_NOTIFICATION_ID).get();
      } catch (Exception e) {
         unavailableNotificationId = "";
      }

      // The lookup takes two steps: the setting names a counter, and the counter is then fetched
      // by that name; a failure at either step leaves failOverCounter null.
      try {
         // retreive the name of the counter
         // retreive the counter answering for that name
         String failOverCounterId = com.milador.util.Settings.getStringSetting(this.locator.getResourceBase() + FAIL_OVER_COUNTER_ID).get();
         failOverCounter = com.milador.util.Settings.getCounterSetting(failOverCounterId);
      } catch (Exception e) {
         failOverCounter = null;
      }

      // The list is new and empty here, so this always queries the name service and raises the
      // fail-over alarm if the preferred name is absent; a lookup failure aborts construction.
      obtainRemoteObjects(true);

      // A daemon timer does not keep the JVM alive; it is cancelled by a proxied _release call or
      // by finalize.
      reReadNameServiceTimer = new java.util.Timer(true);
      reReadNameServiceTimer.scheduleAtFixedRate(
         new ReReadNameServiceTimerTask(this),
         this.reReadNameServiceInterval, this.reReadNameServiceInterval
      );
   }

   /**
    * The change takes effect at once: the list is refetched with the new name first, and the
    * current object is dropped.
    */
   public final void setPreferredNameInNameService(String preferredNameInNameService) throws MiladorCorbaFailureException {
      this.preferredNameInNameService = preferredNameInNameService;
      reloadRemoteObjects();
   }

   public final void setNameServiceContext(String nameServiceContext) throws MiladorCorbaFailureException {
      this.publishedContext = nameServiceContext;
      reloadRemoteObjects();
   }

   /**
    * Unlike the scheduled refresh, this replaces the list even when the lookup returns nothing;
    * releasing afterwards makes the next call narrow the new head.
    */
   public final void reloadRemoteObjects() throws MiladorCorbaFailureException {
      reobtainRemoteObjects(true);
      releaseCurrentRemoteObject();
   }

   /**
    * lookupAll returns a map from name to object. The entry keyed by the preferred name goes first
    * and the rest follow in random order. For example, if A, B and C are found and B is preferred,
    * the list becomes B followed by A and C in either order. The current object is not released
    * here; callers do that.
    */
   private void reobtainRemoteObjects(boolean alarmIfPreferredNotFound) throws MiladorCorbaFailureException {
      synchronized(remoteObjectsContainer) {
         Log.trace(this, "Obtaining remote objects");
         Map remotes = locator.lookupAll(publishedContext, serviceKind);

         // Removing the preferred entry from the map keeps it out of the shuffled remainder.
         org.omg.CORBA.Object preferred = (org.omg.CORBA.Object)remotes.remove(preferredNameInNameService);
         LinkedList allButPreferred = new LinkedList(remotes.values());
         java.util.Collections.shuffle(allButPreferred);

         remoteObjectsContainer.setAllRemoteObjects(allButPreferred);

         if (preferred != null) {
            Log.trace(this, "Preferred object ", preferredNameInNameService, " found and placed first in the list of remote objects");
            remoteObjectsContainer.prependRemoteObject(preferred);
         } else {
            if (alarmIfPreferredNotFound) {
               issueFailOverNotification(
                  "Preferred object '"
                  + preferredNameInNameService
                  + "' not found in '"
                  + publishedContext
                  + "'. Using a fail-over object");
            }
            // The warning is logged whether or not the alarm is raised.
            Log.logWarning(
               "Preferred object '"
                  + preferredNameInNameService
                  + "."
                  + serviceKind
                  + "' not found in context '"
                  + publishedContext
                  + "'. Using a fail-over object"
            );
         }
      }
   }

   /**
    * The timer uses this refresh. An empty lookup result keeps both the old list and the current
    * object. Otherwise the list is rebuilt as in reobtainRemoteObjects and the current object is
    * released, so the next call narrows the new head, which is the preferred object once it is
    * listed again.
    */
   private void reobtainRemoteObjectsIfAny(boolean alarmIfPreferredNotFound) throws MiladorCorbaFailureException {
      synchronized(remoteObjectsContainer) {
         Log.trace(this, "Obtaining remote objects");
         Map remotes = locator.lookupAll(publishedContext, serviceKind);

         if (!remotes.isEmpty()) {
            org.omg.CORBA.Object preferred = (org.omg.CORBA.Object)remotes.remove(preferredNameInNameService);
            LinkedList allButPreferred = new LinkedList(remotes.values());
            java.util.Collections.shuffle(allButPreferred);

            remoteObjectsContainer.setAllRemoteObjects(allButPreferred);


            if (preferred != null) {
               Log.trace(this, "Preferred object ", preferredNameInNameService, " found and placed first in the list of remote objects");
               remoteObjectsContainer.prependRemoteObject(preferred);
            } else {
               if (alarmIfPreferredNotFound) {
                  issueFailOverNotification(
                     "Preferred object '"
                     + preferredNameInNameService
                     + "' not found in '"
                     + publishedContext
                     + "'. Using a fail-over object");
               }
               Log.logWarning(
                  "Preferred object '"
                     + preferredNameInNameService
                     + "."
                     + serviceKind
                     + "' not found in context '"
                     + publishedContext
                     + "'. Using a fail-over object"
               );
            }
         } else {
            // keep the current remote object and the remotes from the last refetch
            Log.logWarning("No remote objects found in name services. Using remotes from last refetch");
            return;
         }
         releaseCurrentRemoteObject();
      }
   }

   /**
    * Fetches only when the list is empty.
    */
   private void obtainRemoteObjects(boolean alarmIfPreferredNotFound) throws MiladorCorbaFailureException {
      synchronized(remoteObjectsContainer) {
         // only refetch objects if none exist
         if (!remoteObjectsContainer.isEmpty()) {
            return;
         }
         reobtainRemoteObjects(alarmIfPreferredNotFound);
         releaseCurrentRemoteObject();
      }
   }

   /**
    * Calls the helper's narrow through reflection; Method.invoke ignores its target argument for a
    * static method. Any failure, including a missing narrow method or an exception thrown by
    * narrow, becomes a NarrowException carrying its text.
    */
   private final org.omg.CORBA.Object narrow(org.omg.CORBA.Object toNarrow) throws NarrowException {
      org.omg.CORBA.Object res=null;
      try {
         res = (org.omg.CORBA.Object)getHelperNarrowMethod().invoke(helperClass, new java.lang.Object[]{toNarrow});
      } catch (InvocationTargetException e) {
         throw new NarrowException(e.getTargetException().toString());
      } catch (Exception e) {
         throw new NarrowException(e.toString());
      }

      return res;
   }

   /**
    * Looked up on first use by the name narrow with a single org.omg.CORBA.Object parameter, then
    * reused.
    */
   private final Method getHelperNarrowMethod() throws NoSuchMethodException {
      if (helperNarrowMethod == null) {
         helperNarrowMethod = helperClass.getMethod(
            "narrow",
            new Class[]{org.omg.CORBA.Object.class}
         );
      }
      return helperNarrowMethod;
   }

   
   /**
    * Narrows the list head and keeps it as current, but the head stays in the list until a failure
    * removes it. An empty list triggers one silent refetch per proxied call, tracked by the
    * triedReobtain flag that invoke creates for each call; after that, an empty list raises
    * MiladorCorbaFailureException. A head that fails to narrow is removed, and the loop tries the
    * next one.
    */
   private org.omg.CORBA.Object getCurrentRemoteObject(com.milador.util.Flag triedReobtain) throws MiladorCorbaFailureException {

      synchronized(getCurrentRemoteObjectMutex) {
         // if there is a current remote object then use that
         if (!currentRemoteObject.isNull()) {
            return currentRemoteObject.get(); 
         }

         // there is no current remote object
         boolean found = false;

         while (!found) {
            try {
               if (currentRemoteObject.isNull()) {
                  if (!remoteObjectsContainer.isEmpty()) {
                     // take next remote object from list of remote objects
                     try {
                        // set stores the unnarrowed object before narrowing, so if narrow throws,
                        // getUnNarrowed still names the entry that the catch below removes.
                        currentRemoteObject.set(remoteObjectsContainer.getNextRemoteObject());
                     } catch (NoMoreRemoteObjects e) {
                        throw new MiladorCorbaFailureException("There are no remote objects to talk to. Sorry!");
                     }
                  } else {
                     // Only the first empty list within a call refetches, and it does so without
                     // an alarm; a later empty list ends in the exception below.
                     if (!triedReobtain.isSet()) {
                        triedReobtain.set();
                        // fail-over - reget remoteobjects, but this time don't notify
                        reobtainRemoteObjects(false);
                     } else {
                        if (remoteObjectsContainer.isEmpty()) {
                           throw new MiladorCorbaFailureException("There are no remote objects to talk to. Sorry!");
                        }
                     }
                     try {
                        currentRemoteObject.set(remoteObjectsContainer.getNextRemoteObject());
                     } catch (NoMoreRemoteObjects e) {
                        throw new MiladorCorbaFailureException("There are no remote objects to talk to. Sorry!");
                     }
                  }
               }
               found = true;
            } catch (NarrowException e) {
               Log.trace(this,"Narrow failed. Looking for another remote...");
               // problem talking to currentRemoteObject
               if (!remoteObjectsContainer.isEmpty()) {
                  remoteObjectsContainer.remove(currentRemoteObject.getUnNarrowed());
               } else {
                  if (!triedReobtain.isSet()) {
                     reobtainRemoteObjects(false);
                     triedReobtain.set();
                  } else {
                     if (remoteObjectsContainer.isEmpty()) {
                        throw new MiladorCorbaFailureException("There are no remote objects to talk to. Sorry!");
                     }
                  }
               }
               // the object that failed to narrow is not the current one any more
               releaseCurrentRemoteObject();
            }
         }

      }

      return currentRemoteObject.get();


   }

   /**
    * Loops until the forwarded call returns or a non-fail-over exception ends it. A proxied
    * _release is handled locally: it stops the timer and releases every listed object instead of
    * forwarding the call. COMM_FAILURE, OBJECT_NOT_EXIST, TRANSIENT and NO_RESPONSE drop the
    * current object and retry on the next one.
    */
   public java.lang.Object invoke(java.lang.Object proxy, Method method, java.lang.Object[] args) throws Throwable {

      if (method.getName().equals("_release")) {
         System.out.println("Cancelling reReadNameServiceTimer");
         reReadNameServiceTimer.cancel();
         remoteObjectsContainer.clearAll();
         return null;
      }

      java.lang.Object res = null;
      boolean callComplete = false;
      // Both flags are created per call, so each proxied call gets its own single refetch and its
      // own single database retry.
      com.milador.util.Flag triedReobtain = new com.milador.util.Flag(false);
      com.milador.util.Flag retriedDatabase = new com.milador.util.Flag(false);

      while (!callComplete) {
         java.lang.Object target = null;
         try {
            target = getCurrentRemoteObject(triedReobtain);
         } catch (MiladorCorbaFailureException e) {
            Log.trace(this, "No service available for '", publishedContext, "' (", e, ")");
            issueUnavailableNotification(e.reason);
            // The caller receives a CORBA system exception instead of the internal failure, after
            // the unavailable alarm is raised with that failure's reason.
            throw new org.omg.CORBA.OBJECT_NOT_EXIST("No service available in context '" + publishedContext + "'");
         }
         try {
            // getMethod resolves the implementation method on the current object's class the first
            // time each interface method is called.
            res = getMethod(method).invoke(target, args);
            callComplete = true;
         } catch (IllegalArgumentException e) {
            Log.logFatal("Unable to call: " + method.getName() + "() on " + currentRemoteObject, e);
            // A reflection error means the interface and the narrowed object do not match, so it
            // is rethrown without a retry.
            throw (IllegalArgumentException)e.fillInStackTrace();
         } catch (IllegalAccessException e) {
            Log.logFatal("Unable to call: " + method.getName() + "() on " + currentRemoteObject, e);
            throw (IllegalAccessException)e.fillInStackTrace();
         } catch (InvocationTargetException e) {
            Throwable te = e.getTargetException();
            if (te instanceof org.omg.CORBA.COMM_FAILURE) {
               Log.logWarning("Exception calling " + method + "() on remote object. Remote object will not be used again: " + te);
               // After failOver no object is current, so the next loop turn narrows the new list
               // head.
               failOver(te);
            } else if (te instanceof org.omg.CORBA.OBJECT_NOT_EXIST) {
               Log.logWarning("Exception calling " + method + "() on remote object. Remote object will not be used again: " + te);
               failOver(te);
            } else if (te instanceof org.omg.CORBA.TRANSIENT) {
               Log.logWarning("Exception calling " + method + "() on remote object. Remote object will not be used again: " + te);
               failOver(te);
            } else if (te instanceof com.milador.corba.DatabaseCommunicationException && !retriedDatabase.isSet()) {
               // transient database problem: retry once on the same remote object; a second one
               // goes to the caller like the remote method's other exceptions
               retriedDatabase.set();
               // The current object is kept, so the loop repeats the call on the same remote
               // object.
               Log.logWarning("Exception calling " + method + "() on remote object. Classification Transient SQL problem. Retrying: " + te);
            } else if (te instanceof org.omg.CORBA.NO_RESPONSE) {
               Log.logWarning("Exception calling " + method + "() on remote object. Remote object will not be used again: " + te);
               failOver(te);
            } else {
               Log.trace(this,"Unknown exception calling ", method, "() on remote object. Caller will receive: ", te);
               throw te;
            }
         }
      }

      return res;
   }

   /**
    * Issues the fail-over alarm if the list is non-empty at this point, which is before the
    * failing entry is removed, and swallows any exception from the alarm so that the switch still
    * happens.
    */
   private void failOver(Throwable reason) {
      synchronized (currentRemoteObject) {
         try {
            if (!remoteObjectsContainer.isEmpty()) {
               issueFailOverNotification(reason.toString());
            }
         } catch (Exception e) {
         }

         // drop the failing remote object and release it
         org.omg.CORBA.Object unusableObject = currentRemoteObject.getUnNarrowed();
         // Null when no object is current; then only the release below runs.
         if (unusableObject != null) {
            remoteObjectsContainer.remove(unusableObject);
         }
         releaseCurrentRemoteObject();
      }
   }

   /**
    * A failing _release is logged and ignored. Clearing both references makes the next
    * getCurrentRemoteObject pick the list head again.
    */
   private void releaseCurrentRemoteObject() {
      synchronized (currentRemoteObject) {
         Log.trace(this, "Releasing current remote object");
         // attempt to release current remote object
         if (!currentRemoteObject.isNull()) {
            try {
               currentRemoteObject.get()._release();
            } catch (Exception e) {
               Log.logInformation("_release() failed on remote object: " + e);
            }
         }
         try {
            currentRemoteObject.set(null);
         } catch (NarrowException e) {
            // cannot happen, nothing is narrowed for null
         }
      }
   }

   /**
    * The alarm and the counter are independent, so either one can be disabled without affecting
    * the other.
    */
   private final void issueFailOverNotification(String msg) {
      if (failOverNotificationId.length() > 0) {
         Log.issueAlarm(failOverNotificationId, msg);
      }
      if (failOverCounter != null) {
         failOverCounter.increment();
      }
   }

   private final void issueUnavailableNotification(String msg) {
      if (unavailableNotificationId.length() > 0) {
         Log.issueAlarm(unavailableNotificationId, msg);
      }
   }

   /**
    * The lock makes the cache check and the store happen as one step, so concurrent first calls do
    * not interleave between them.
    */
   private synchronized Method getMethod(Method method) throws Exception {
      Method res = null;
      res = (Method)methodCache.get(method);
      if (res == null) {
         res = currentRemoteObject.get().getClass().getMethod(method.getName(), method.getParameterTypes());
         methodCache.put(method, res);
      }
      return res;
   }

   /**
    * Stops the refresh timer if the handler is collected without a proxied _release.
    */
   protected void finalize () throws Throwable {
      super.finalize();
      reReadNameServiceTimer.cancel();
   }

   /**
    * Runs on the timer thread; exceptions are caught because one escaping a TimerTask ends the
    * Timer's thread and with it every later refresh.
    */
   private class ReReadNameServiceTimerTask extends java.util.TimerTask {
      private CorbaSmartWrapper toKick=null;

      ReReadNameServiceTimerTask(CorbaSmartWrapper kick) {
         toKick = kick;
      }

      public void run() {
         try {
            Log.trace(toKick, "Scheduled reobtaining of remote objects in ", toKick.publishedContext);
            toKick.reobtainRemoteObjectsIfAny(false);
         } catch (Exception e) {
            Log.logFatal("Unable to switch naming service", e);
         }
      }
   }

   /**
    * Signals an empty list from getNextRemoteObject; callers turn it into
    * MiladorCorbaFailureException.
    */
   private final class NoMoreRemoteObjects extends Exception {}

   /**
    * An ordered list of candidate objects whose head is used next; entries leave it only through
    * remove or clearAll.
    */
   private final class RemoteObjectStack {
      /**
       * Synchronized, since the timer thread replaces and clears it while calls read it.
       */
      private volatile List remoteObjects = null;

      RemoteObjectStack() {
         remoteObjects = java.util.Collections.synchronizedList(new LinkedList());
      }

      void appendRemoteObject(org.omg.CORBA.Object o) {
         remoteObjects.add(setRequestTimeout(o));
      }

      /**
       * Each entry is removed before it is released, so a failing release is ignored and the loop
       * still finishes.
       */
      void clearAll() {
         org.omg.CORBA.Object o = null;
         while (!remoteObjects.isEmpty()) {
            try {
               o = (org.omg.CORBA.Object)remoteObjects.remove(0);
               o._release();
            } catch (Exception e) {}
         }
      }

      /**
       * Peeks at the head without removing it, so the same object is returned until something
       * removes it.
       */
      org.omg.CORBA.Object getNextRemoteObject() throws NoMoreRemoteObjects {
         if (remoteObjects.isEmpty()) {
            throw new NoMoreRemoteObjects();
         }
         return (org.omg.CORBA.Object)remoteObjects.get(0);
      }

      boolean isEmpty() {
         return remoteObjects.isEmpty();
      }

      void prependRemoteObject(org.omg.CORBA.Object o) {
         remoteObjects.add(0,o);
      }

      /**
       * Matches with equals and removes only the first match; an absent object is ignored.
       */
      void remove(org.omg.CORBA.Object toRemove) {
         remoteObjects.remove(toRemove);
      }

      void setAllRemoteObjects(Collection c) {
         this.clearAll();
         Iterator itor = c.iterator();
         while (itor.hasNext()) {
            appendRemoteObject((org.omg.CORBA.Object)itor.next());
         }
         remoteObjects = java.util.Collections.synchronizedList(new LinkedList(c));
      }

   }

   /**
    * Pairs the reference held in the list, which is used to find and remove that entry, with the
    * narrowed reference, which is used for calls.
    */
   private final class CurrentRemoteObject {
      org.omg.CORBA.Object unNarrowedObject;
      org.omg.CORBA.Object narrowedObject;

      synchronized void set(org.omg.CORBA.Object o) throws NarrowException {

         unNarrowedObject = o;

         if (o != null) {
            narrowedObject = narrow(setRequestTimeout(o));
         } else {
            narrowedObject = null;
         }
      }

      synchronized org.omg.CORBA.Object get() {
         return narrowedObject;
      }

      synchronized org.omg.CORBA.Object getUnNarrowed() {
         return unNarrowedObject;
      }

      /**
       * Tests the unnarrowed field, so an object whose narrow has just failed still counts as
       * current until it is released.
       */
      synchronized boolean isNull() {
         return (unNarrowedObject == null);
      }
   }
}
