/*
 * Finds CORBA remote objects through one or more CosNaming name services, using the JDK's ORB.
 * Construction reads the name service URL list from settings, starts an ORB whose sockets come
 * from SunSocketFactory, and contacts each URL. lookupAll contacts the URLs again, lists the
 * bindings of a named context in every reachable service, and merges the references of the
 * requested kind into one map. The locator array and the locator-to-context table are shared
 * state, guarded by the object's monitor in the methods that change them.
 */
package com.milador.util.corba;

import com.milador.util.MiladorException;
import com.milador.util.Log;
import com.milador.util.Settings;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.UserException;
import org.omg.CosNaming.BindingHolder;
import org.omg.CosNaming.BindingIterator;
import org.omg.CosNaming.BindingIteratorHolder;
import org.omg.CosNaming.BindingListHolder;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextHelper;

/**
 * Implementation of CorbaLookup that uses Sun's integration of CORBA, i.e.
 * com.sun.CORBA.
 */
public class SunCorbaLookup extends CorbaLookup
{
	/**
	 * The steps must run in this order: the locators are needed before any contact, and
	 * string_to_object needs the ORB. The constructor throws if none of the name services can be
	 * reached.
	 */
	SunCorbaLookup(String resourceBase, Properties options) throws MiladorException
	{
		super(resourceBase, options);		
		setNameServices(resourceBase);
		initializeOrb();
		obtainReachableNameServices();
	}

	private synchronized void obtainReachableNameServices() throws NoAvailableNameServiceException
	{
		boolean foundAnyNameService = false;
		// Walks the locators from last to first; a locator that fails with a RuntimeException is
		// logged and skipped, and the others are still tried.
		for(int i=nameServiceLocators.length-1; i>=0; i--)
		{
			try
			{
				NamingContext nameService = null;
				Log.trace(this, "Using string_to_object to get name service: ", nameServiceLocators[i]);
				org.omg.CORBA.Object obj = orb.string_to_object(nameServiceLocators[i]);
				obj = setIIOPConnectTimeout(obj, 1000);
				Log.trace(this, "Narrowing to real naming context", obj);
				nameService = NamingContextHelper.narrow(obj);
				Log.trace(this, "Name Service obtained: ", nameServiceLocators[i]);
				// Keyed by locator string, so contacting the same locator again replaces its
				// entry, and the replaced context is released.
				NamingContext old = (NamingContext)nameServices.put(nameServiceLocators[i], nameService);
				if (old != null) releaseNameService(old);
				foundAnyNameService = true;
			}
			catch(RuntimeException e)
			{
				Log.logWarning("Failed to contact name service at '" +
								nameServiceLocators[i] + "': " + e);
			}
		}
		// Only successes in this pass count, even though contexts from earlier passes stay in the
		// table.
		if(!foundAnyNameService)
		{
			Log.issueAlarm(".1.3.6.1.4.1.8644.1.1.6.1", "No name services found");
			throw new NoAvailableNameServiceException("No name service found!");
		}
	}
	
	private void setNameServices(String resourceBase) throws MiladorException	{
		try
		{
			// The setting name is the resource base plus "_NAME_SERVICE_URLS", so a base of "X"
			// reads "X_NAME_SERVICE_URLS".
			nameServiceLocators = Settings.getStringArraySetting(resourceBase + "_NAME_SERVICE_URLS").get();
		}
		catch(Exception e)
		{
			throw new MiladorException ("Error reading setting '"+resourceBase+"_NAME_SERVICE_URLS': "+e);
		}
	}

	private void releaseNameService(NamingContext nc)
	{
		try
		{
			nc._release();
		}
		catch(Exception e)
		{
			Log.logInformation("Ignored exception when releasing name service: "+e);
		}
	}
	synchronized void initializeOrb() throws MiladorException
	{
		// These are the JVM's own system properties, so setting them here affects the whole
		// process and not just this ORB.
		Properties props = System.getProperties();
		props.setProperty("com.sun.corba.ee.legacy.connection.ORBSocketFactoryClass","com.milador.util.corba.SunSocketFactory");
		// Plain sockets from the factory: the socket timeout does not apply to socket channels
		props.setProperty("com.sun.corba.ee.transport.ORBAcceptorSocketType","Socket");
		
		orb = ORB.init(new String[]{},  props);
		
	}
	public synchronized Map lookupAll(String contextName, String kind)
	{
		try
		{
			// Refreshes the name service table first; when no service is reachable, the exception
			// is ignored and the lookup uses whatever contexts are still in the table.
			obtainReachableNameServices();
		}
		catch(Exception e)
		{
			// ignore
		}
		Hashtable remoteObjects = new Hashtable();
		Iterator ncItor = nameServices.entrySet().iterator();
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
				Log.trace(this, "Looking up context: ", contextName, " in ", nameService.getKey());
				// Resolves the context by name with an empty kind, then lists its bindings through
				// the iterator alone, because list is asked for zero entries in the binding list
				// holder.
				serviceContext = NamingContextHelper.narrow(basicLookup(contextName, "", nameService));
				Log.trace(this, "Context found: ", serviceContext);
				BindingIteratorHolder bih = new BindingIteratorHolder();
				serviceContext.list(0, new BindingListHolder(), bih);
				bi = bih.value;
				BindingHolder bh = new BindingHolder();
				while(bi!=null && bi.next_one(bh))
				{
					// Only the first component of each binding name is checked, so a binding of
					// another kind is logged and skipped.
					if(!bh.value.binding_name[0].kind.equals(kind))
					{
						Log.logWarning("Remote object '"+bh.value.binding_name[0].id+
										"' found in context '"+contextName+"' is not of kind '"+kind+
										" so it was not used as a valid service");	
					}
					else
					{
						try
						{
							String serviceIdentifier = CosNamingNameUtil.nameComponentArrayToString(bh.value.binding_name, false);
							// When several name services bind the same identifier, the first one
							// reached in the Hashtable's iteration order wins and later ones are
							// only traced.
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
						catch(UserException e)
						{
							Log.logWarning("Problem resolving binding '"+
											bh.value.binding_name+"' in context '"+contextName+
											"'. Remote object skipped");
						}
					}
				}
			}
			catch(Exception e)
			{
				Log.logWarning("Error looking up '"+contextName+"' in name service '"+nameService.getKey()+": "+e);
			}
			// If the lookup failed early, bi or serviceContext is still null, and the exception
			// this causes is swallowed so the loop goes on to the next service.
			try {bi.destroy();} catch(Exception ignore) {}
			try
			{
				serviceContext._release();
			}
			catch(Exception ignore)
			{
				// ignore
			}
		}
		return remoteObjects;
	}
	
	private org.omg.CORBA.Object basicLookup(String remoteObjectName, String serviceKind, Map.Entry namingContext)throws UserException, SystemException
	{
		return basicLookup(CosNamingNameUtil.createCompositeName(remoteObjectName, serviceKind), namingContext);
	}
	
	private org.omg.CORBA.Object basicLookup(NameComponent[] remoteObjectName, Map.Entry namingContext) throws UserException, SystemException
	{
		org.omg.CORBA.Object res = null;
		try
		{
			res = ((NamingContext)namingContext.getValue()).resolve(remoteObjectName);
		}
		catch(UserException e)
		{
			// fillInStackTrace resets the exception's stack trace to this frame before it is
			// rethrown.
			throw (UserException)e.fillInStackTrace();
		}
		return res;
	}

	/**
	 * Returns the IIOP name service URLs that the CorbaLookup object itself will search
	 * for all other CORBA references in.
	 * 
	 * @return the URLs of the registered IIOP Name Service URLs
	 */
	public final String[] getNameServiceUrls()
	{
		return nameServiceLocators;
	}

	/**
	 * Releases and forgets every current context before switching locators. If none of the new
	 * URLs can be reached, the new locators are kept but the table stays empty, and the exception
	 * reaches the caller.
	 */
	public final synchronized void setNameServiceUrls(String[] urls) throws NoAvailableNameServiceException
	{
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
		releaseWrappers();
		// Wrappers are released before the ORB is destroyed, because they hold references that
		// belong to it.
		orb.destroy();
  }
  
  /**
   * Returns the reference unchanged, without using the timeout argument.
   */
  org.omg.CORBA.Object setRequestTimeout(org.omg.CORBA.Object o, int timeout)
  {
  	return o; 
  }

  /**
   * Returns the reference unchanged, so the one-second value passed while contacting name services
   * is not applied to it.
   */
  org.omg.CORBA.Object setIIOPConnectTimeout(org.omg.CORBA.Object o, int timeout)
  {
  	return o; 
  }

	private ORB orb;
	private String corbaService;
	private String threadModel = "threaded";
	private String[] nameServiceLocators;
	private Hashtable nameServices = new Hashtable();
}
