/*
 * Creates the CorbaLookup implementation named by a setting whose key is the service name followed
 * by _CORBA_LOOKUP_CLASS. The class is loaded and constructed reflectively with the service name
 * and the options.
 */
package com.milador.util.corba;

import com.milador.util.MiladorException;
import com.milador.util.Log;
import com.milador.util.Settings;

import java.lang.reflect.Constructor;
import java.util.Properties;

public class CorbaUtilClient {
   private static final String _CORBA_LOOKUP_CLASS = "_CORBA_LOOKUP_CLASS";

   public static CorbaLookup createCorbaLookup(String corbaService, Properties options) throws MiladorException {
      CorbaLookup lookup = null;
      Class lookupClass = null;
      String lookupClassname = null;

      try {
         lookupClassname = Settings.getStringSetting(corbaService + _CORBA_LOOKUP_CLASS).get();
         lookupClass = Class.forName(lookupClassname);
         // The named class must declare a constructor that takes exactly String and Properties.
         Constructor constr = lookupClass.getDeclaredConstructor(
            new Class[] {String.class, Properties.class} );
         lookup = (CorbaLookup)constr.newInstance(new Object[]{corbaService, options});

      } catch (ClassNotFoundException e) {
         throw new MiladorException("class " + lookupClassname + " not found");
            
      } catch (Exception e) { 
         Log.logFatal("CorbaLookup unable to create appropriate CorbaLookup-subclass: " + lookupClassname, e);
         throw new MiladorException("Could not instantiate '"
            + lookupClassname + "' specified in"
            + " resource '" + corbaService + _CORBA_LOOKUP_CLASS + "'");
      }
      Log.trace(CorbaUtilClient.class, "Using CorbaLookup class: " + lookupClass);
      return lookup;
   }
}
