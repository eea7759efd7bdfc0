/*
 * Finds CORBA objects across several naming services. The constructor reads a thread model and a
 * list of name-service locator strings from settings, starts an ORB, then resolves each locator
 * into a NamingContext kept in a table keyed by locator. lookupAll refreshes that table, lists the
 * bindings inside one named context in every service, and merges those of the requested kind into
 * a single map. Each naming reference gets connect and request timeout policies before use.
 * setNameServiceUrls swaps the locator list and rebuilds the table, and most methods that touch
 * the ORB or the table are synchronized on the instance.
 */
package com.milador.util.corba;

import com.milador.util.MiladorException;
import com.milador.util.Log;
import com.milador.util.Settings;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.Policy;
import org.omg.CORBA.PolicyError;
import org.omg.CORBA.SetOverrideType;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.UserException;
import org.omg.CosNaming.BindingHolder;
import org.omg.CosNaming.BindingIterator;
import org.omg.CosNaming.BindingIteratorHolder;
import org.omg.CosNaming.BindingListHolder;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextHelper;

class OrbacusCorbaLookup extends CorbaLookup
{
	private static final String _CLIENT_THREAD_MODEL = "_CLIENT_THREAD_MODEL";

	/** The time to wait for the name services to respond. */
	private static final int NAME_SERVICE_TIMEOUT_MILLIS = 3000;

	private ORB orb;

	private String corbaService;

	private String threadModel = "threaded";

	private String[] nameServiceLocators;
	
	/**
	 * Maps each locator string to its narrowed NamingContext. Entries are only added or replaced
	 * on success, so a locator that later fails keeps the context it had before.
	 */
	private Hashtable nameServices = new Hashtable();

	OrbacusCorbaLookup(String corbaService, Properties props) throws MiladorException
	{
		super(corbaService, props);
		try
		{
			threadModel = Settings.getStringSetting(corbaService + "_THREAD_MODEL").get();
		}
		catch (Exception e)
		{
			Log.logWarning("Resource '" + corbaService + "_THREAD_MODEL' not set. Using 'threaded'");
			threadModel = "threaded";
		}
		// The order matters because obtainReachableNameServices needs both the locator array and
		// the ORB. A missing locator setting stops construction with MiladorException.
		setNameServices(corbaService);
		initializeOrb();
		obtainReachableNameServices();
	}

	/**
	 * Gets all reachable name services and stores
	 * them in 'nameServices'
	 * 
	 * @throws NoAvailableNameServiceException 
	 */
	private synchronized void obtainReachableNameServices() throws NoAvailableNameServiceException
	{
		boolean foundAnyNameService = false;
		// Walks the locators from last to first. A RuntimeException for one locator is logged and
		// skipped, so one bad locator does not stop the rest.
		for (int i = nameServiceLocators.length - 1; i >= 0; i--)
		{
			try
			{
				NamingContext nameService = null;
				Log.trace(this, "Using string_to_object to get name service: ", nameServiceLocators[i]);
				org.omg.CORBA.Object obj = orb.string_to_object(nameServiceLocators[i]);
				
				Log.trace(this, "Setting iiop connect timeout");
				// The timeout helpers return a new reference that carries the policy, so obj must
				// be reassigned. Dropping the result would leave the 3000 ms limits unset.
				obj = setIIOPConnectTimeout(obj, NAME_SERVICE_TIMEOUT_MILLIS);

				Log.trace(this, "Setting request timeout");
				obj = setRequestTimeout(obj, NAME_SERVICE_TIMEOUT_MILLIS);
				
				Log.trace(this, "Narrowing to real naming context", obj);				
				nameService = NamingContextHelper.narrow(obj);
				Log.trace(this, "Name Service obtained: ", nameServiceLocators[i]);
				// the context it replaces is released
				NamingContext old = (NamingContext)nameServices.put(nameServiceLocators[i], nameService);
				// Releases the context previously stored under the same locator, so each refresh
				// does not leak references.
				if (old != null) releaseNameService(old);
				foundAnyNameService = true;
			} 
			catch (RuntimeException e)
			{
				Log.logWarning("Failed to contact name service at '" + nameServiceLocators[i] + "': " + e);
			}
		}

		// Throws only when no locator succeeded on this pass, even if the table still holds
		// contexts from earlier passes.
		if (!foundAnyNameService)
		{
			Log.issueAlarm(".1.3.6.1.4.1.8644.1.1.6.1", "No name services found");
			throw new NoAvailableNameServiceException("No name service found!");
		}
	}

 	private void setNameServices(String corbaServiceName) throws MiladorException
	{
		try
		{
			nameServiceLocators = Settings.getStringArraySetting(corbaServiceName + "_NAME_SERVICE_URLS").get();
		}
		catch (Exception e)
		{
			throw new MiladorException("Error reading setting '" + corbaServiceName + "_NAME_SERVICE_URLS': " + e);
		}
	}
	
	private void releaseNameService(org.omg.CosNaming.NamingContext nc)
	{
		try
		{
			nc._release();
		}
		catch(Exception e)
		{
			Log.logInformation("Ignored exception when releasing name service: " + e);
		}
	}

	synchronized void initializeOrb() throws MiladorException
	{
		// This is the JVM-wide system property set, so these entries stay in place and are seen by
		// any later ORB.init call in the process.
		Properties props = System.getProperties();
		props.put("org.omg.CORBA.ORBClass", "com.ooc.CORBA.ORB");
		props.put("org.omg.CORBA.ORBSingletonClass", "com.ooc.CORBA.ORBSingleton");

		// concurrency model as configured
		props.put("ooc.orb.conc_model", threadModel);

		orb = ORB.init(new String[] {}, props);
	}
	
	public synchronized Map lookupAll(String remoteObjectName, String kind)
	{
		// refresh the reachable name services first
		try
		{
			// A failed refresh is ignored, so the lookup still runs against whatever contexts the
			// table already holds.
			obtainReachableNameServices();
		}
		catch(Exception e)
		{/*ignore*/}
		
		Hashtable remoteObjects = new Hashtable();
		// Hashtable iteration order is unspecified. When two services bind the same name, which
		// service's object is kept is not fixed.
		Iterator ncItor = nameServices.entrySet().iterator();
		
		String serviceIdentifier;
		
		Map.Entry nameService = null;
		NamingContext serviceContext = null;
		BindingIterator bi = null;
		while(ncItor.hasNext())
		{
			serviceContext = null;
			bi = null;
			try
			{
				nameService = (Map.Entry)ncItor.next();
				Log.trace(this, "Looking up context: ", remoteObjectName, " in ", nameService.getKey());				
				
				// Resolves remoteObjectName with an empty kind and narrows the result to a context
				// whose bindings are then listed.
				serviceContext = NamingContextHelper.narrow(basicLookup(remoteObjectName, "", nameService));
				Log.trace(this, "Context found: ", serviceContext);
				
				BindingIteratorHolder bih = new BindingIteratorHolder();
				// Asking for 0 bindings up front means every binding is delivered through the
				// iterator rather than the list holder.
				serviceContext.list(0, new BindingListHolder(), bih);				
				bi = bih.value;
				BindingHolder bh = new BindingHolder();
				
				while (bi != null && bi.next_one(bh))
				{
					// only use those objects of the requested kind
					if(bh.value.binding_name[0].kind.equals(kind))
					{
						try
						{
							serviceIdentifier = CosNamingNameUtil.nameComponentArrayToString(bh.value.binding_name, false);
							
							// The first object found for a name is kept. Later ones are logged and
							// never resolved.
							if(!remoteObjects.containsKey(serviceIdentifier))
							{
								remoteObjects.put(serviceIdentifier, serviceContext.resolve(bh.value.binding_name));
								Log.trace(this, "Successfully added ", serviceIdentifier, " to remote object list");
							}
							else
							{
								Log.trace(this, "Already found a remote object for name: ", serviceIdentifier);
							}
						}
						catch (UserException ex)
						{
							Log.logWarning("Problem resolving binding '" + bh.value.binding_name + "' in context '" + remoteObjectName + "'. Remote object skipped");
						}
					}
					else
					{
						Log.logWarning("Remote object '" + bh.value.binding_name[0].id +
								"' found in context '" + remoteObjectName +
								"' is not of kind '" + kind +
								" so it was not used as a valid service");
					}
				}
			}
			catch (Exception e)
			{
				Log.logWarning("Error looking up '" + remoteObjectName + "' in name service '" + nameService.getKey() + ": " + e);
			}
			
			// Cleanup uses separate try blocks. If the lookup failed early, bi or serviceContext
			// is still null, and the swallowed exception lets the other release run.
			try
			{
				bi.destroy();
			}
			catch(Exception ignore)
			{}
			
			try
			{
				serviceContext._release();
			}
			catch(Exception e)
			{}
		}

		return remoteObjects;
	}

	private org.omg.CORBA.Object basicLookup(String remoteObjectName, String kind, Map.Entry namingContext) throws UserException,
			SystemException
	{
		return basicLookup(CosNamingNameUtil.createCompositeName(remoteObjectName, kind), namingContext);
	}

	/**
	 * Resolves a name in the given naming context.
	 * 
	 * @param remoteObjectName The full name of the object
	 * @param namingContext The naming context to look in
	 * @return The object
	 * @throws UserException
	 * @throws SystemException
	 */
	private org.omg.CORBA.Object basicLookup(NameComponent[] remoteObjectName, Map.Entry namingContext)
			throws UserException, SystemException
	{
		org.omg.CORBA.Object res = null;
		try
		{
			res = ((NamingContext)namingContext.getValue()).resolve(remoteObjectName);
			return res;
		}
		catch (UserException e)
		{
			// fillInStackTrace resets the stack trace to this frame before the exception is
			// rethrown.
			throw (UserException)e.fillInStackTrace();
		}
	}

	public final String[] getNameServiceUrls()
	{
		// Returns the internal array itself, so a caller that changes it alters the locators used
		// on the next refresh.
		return nameServiceLocators;
	}
	
	public final synchronized void setNameServiceUrls(String[] urls) throws NoAvailableNameServiceException
	{
		// Every old context is released and the table cleared before the new locators are tried.
		// If none of them is reachable, the exception leaves the table empty.
		Iterator ncItor = nameServices.values().iterator();
		while(ncItor.hasNext())
		{
			releaseNameService((NamingContext)ncItor.next());
		}
		
		nameServices.clear();
		
		nameServiceLocators = urls;
		
		obtainReachableNameServices();
	}

	public void close()
	{
		// Wrappers are released while the ORB still exists, and only then is the ORB destroyed.
		releaseWrappers();
		orb.destroy();
	}

	/**
	 * Set a request timeout policy on object o in the ORB.
	 *
	 * @param o the object to attach policy to
	 * @param timeout Timeout in milliseconds
	 * 
	 * @return Object with policy OR old object if policy could not be attached 	 
	 */	  
	org.omg.CORBA.Object setRequestTimeout(org.omg.CORBA.Object o, int timeout) {
		
		org.omg.CORBA.Object newObj = o;

		// Note: setting this policy is vendor dependent

		try {
			// The timeout is stored as an unsigned long in an Any. On PolicyError the original
			// reference o is returned unchanged.
			Any ULongAny = orb.create_any();
			ULongAny.insert_ulong(timeout);
			Policy[] policies = new Policy[1];
			policies[0] = 
				orb.create_policy(1330577417,
						ULongAny);
			newObj = o._set_policy_override(policies, SetOverrideType.ADD_OVERRIDE);
		}
		catch (PolicyError e) {
			Log.logError("Unable to set request timeout: " + e + ":" + e.reason);
		}
	
		return newObj;
		
	} 

	/**
	 * Set a connect timeout policy on object o in the ORB.
	 * 
	 * @param o the object to attach policy to
	 * @param timeout Timeout in milliseconds
	 * 
	 * @return Object with policy OR old object if policy could not be attached 	 
	 */	  
	org.omg.CORBA.Object setIIOPConnectTimeout(org.omg.CORBA.Object o, int timeout) {
		
		org.omg.CORBA.Object newObj = o;

		// Note: setting this policy is vendor dependent

		try {
			// Works like setRequestTimeout with a different policy type, and limits how long
			// connecting may take.
			Any ULongAny = orb.create_any();
			ULongAny.insert_ulong(timeout);
			Policy[] policies = new Policy[1];
			policies[0] = 
				orb.create_policy(1330577416,
						ULongAny);
			newObj = o._set_policy_override(policies, SetOverrideType.ADD_OVERRIDE);
		}
		catch (PolicyError e) {
			Log.logError("Unable to set connect timeout: " + e + ":" + e.reason);
		}
	
		return newObj;
		
	}

}
