/*
 * Mutable boolean whose set, clear and isSet all synchronize on the instance, so a change made on
 * one thread is seen by later readers.
 */
package com.milador.util.corba;

public class Flag {
   private boolean flagValue;

   public Flag(boolean initialValue) {
      flagValue = initialValue;
   }

   public final synchronized void set() {
      flagValue = true;
   }

   public final synchronized void clear() {
      flagValue = false;
   }
   public final synchronized boolean isSet() {
      return flagValue;
   }
}
