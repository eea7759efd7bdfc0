package com.milador.util.corba;

import com.milador.util.Log;
import com.milador.util.Settings;
import com.milador.util.settings.SettingsInterpretationException;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import javax.naming.NameNotFoundException;

/**
 * This class is used to facilitate the process of keeping CORBA remote objects intelligently pooled.
 */
public abstract class StatelessRemoteObjectManager
{
	/**
	 * Shared by every subclass and keyed only by name service context, so two managers using the
	 * same context get the same pooled object. Every access happens while holding this map's lock.
	 */
	private static HashMap wrappedObjects = new HashMap();
	
	private static Timer timer = null;
	private static TimerTask task = null;
	
	/**
	 * Does nothing.
	 */
	public static void start()
	{
	}

	/**
	 * Does nothing.
	 */
	public static void stop()
	{
	}
	
	/**
	 * Returns an object wrapper that smartly handles content references of type CosNaming.NamingContext.
	 * 
	 * @return an object wrapper that smartly handles content references of type CosNaming.NamingContext. 
	 * @throws MiladorCorbaFailureException If an exception occurs on the first remote lookup.
	 */
	protected final Object getWrappedObject() throws MiladorCorbaFailureException
	{
		// Lookup, creation and insertion happen under one lock, so concurrent first callers for a
		// context create only one remote object.
		synchronized(wrappedObjects)
		{
			org.omg.CORBA.Object remoteObject = (org.omg.CORBA.Object)wrappedObjects.get(getNameServiceContext());
			if(remoteObject==null)
			{
				try 
				{
					remoteObject = getCorbaLookup().createIntelligentRemoteObject(getInterfaceClass(), 
																		   getHelper(), 
																		   getNameServiceContext(), 
																		   getPreferredNameInNameService(),
																		   getServiceKind(),
																		   getRequestTimeout(),
																		   getReReadFromNameServicePeriod());
					// Stored only when creation succeeds; after a failure nothing is pooled and
					// the next call tries the lookup again.
					wrappedObjects.put(getNameServiceContext(), remoteObject);
				} 
				catch(Exception e) 
				{
					throw new MiladorCorbaFailureException("Failure looking up object",e);
				}
				Log.trace(this, "New remote object pooled. Type='", getPreferredNameInNameService(),"' Thread=",Thread.currentThread());
			}
			return remoteObject;
		}
	}

	/**
	 * Returns the helper class for the wrapped object. If this is called, 
	 * getInterfaceClass() must point to the correspnding interface class.
	 * 
	 * @return The helper class for the wrapped object. 
	 */
	protected abstract Class getHelper();

	/**
	 * Returns the prefered name of the remote object in the name service.
	 * @return the prefered name of the remote object in the name service. 
	 */
	protected abstract String getPreferredNameInNameService();

	/**
	 * Returns the context of the name service to use. This context is where the prefered name of the remote
	 * object really will be searched for. This method is a template method that must return the actual context
	 * this class is meant to use.
	 * 
	 * @return the context of the name service to use.
	 */
	protected abstract String getNameServiceContext();
	
	/**
	 * Returns the CORBA kind the remote object is.
	 * @return The CORBA kind the remote object is.
	 */
	protected abstract String getServiceKind();
	
	/**
	 * The reference to the corba lookup service implementation to use. The implementation needs to be valid
	 * on this computer.
	 * 
	 * @return the corba lookup service implementation to use.
	 */
	protected abstract CorbaLookup getCorbaLookup();

	/**
	 * Returns the interface class defining the CORBA interface the remote object should implement.
	 * 
	 * @return The interface class defining the CORBA interface the remote object should implement.
	 */
	protected abstract Class getInterfaceClass();
	
	/**
	 * Returns the application specific resource base to search for corba name services in.
	 * @return the application specific resource base to search for corba name services in.
	 */
	protected abstract String getSettingsPrefix();
	
	/**
	 * Callers must hold the wrappedObjects lock. Assumes each pooled value is a
	 * java.lang.reflect.Proxy whose handler is a CorbaSmartWrapper; any other value makes
	 * getInvocationHandler or the cast throw. Returns null if nothing is pooled under the context.
	 */
	private static CorbaSmartWrapper getSmartWrapper(String nameServiceContext)
	{
    CorbaSmartWrapper res = null;
    Object o = wrappedObjects.get(nameServiceContext);
    if(o!=null)
    {
    	res = (CorbaSmartWrapper)Proxy.getInvocationHandler(o);
    }
    return res;
	}
	
	/**
	 * Moves the smart wrapper pooled under the old name service context to the new one and reloads
	 * its remote objects. Does nothing if no wrapper is pooled under the old context.
	 * This method should only be called by the stateless Remote Object managing classes.
	 * @param oldNameServiceContext The context to find the smart wrapper object in.
	 * @param newNameServiceContext The new name service context of the same wrapper object.
	 * @throws MiladorCorbaFailureException If an exception occurs it will be thrown through this 
	 */
	static final void changeNameServiceContext(String oldNameServiceContext, String newNameServiceContext) throws MiladorCorbaFailureException
	{
  	synchronized(wrappedObjects)
  	{
			CorbaSmartWrapper remoteObject = getSmartWrapper(oldNameServiceContext);
			if(remoteObject != null)
			{
				// The wrapper is told its new context before it is rekeyed and reloaded, so the
				// reload searches the new context. An entry already pooled under the new context
				// is replaced.
				remoteObject.setNameServiceContext(newNameServiceContext);
				wrappedObjects.put(newNameServiceContext, wrappedObjects.remove(oldNameServiceContext));
				remoteObject.reloadRemoteObjects();
			}
  	}
	}

	/**
	 * Reloads the remote objects your are smartly pooling. Does nothing if no wrapper is pooled
	 * under the given context.
	 * This method should only be called by the stateless Remote Object managing classes.
	 * @param nameServiceContext The context to find the smart wrapper object in.
	 * @throws MiladorCorbaFailureException If an exception occurs it will be thrown through this 
	 */
	static final void reloadRemoteObjects(String nameServiceContext) throws MiladorCorbaFailureException
	{
  	synchronized(wrappedObjects)
  	{
			CorbaSmartWrapper remoteObject = getSmartWrapper(nameServiceContext);
			if(remoteObject != null)
			{
				remoteObject.reloadRemoteObjects();
			}
  	}
	}

	/**
	 * Changes the name of the remote object you are smartly pooling. Does nothing if no wrapper is
	 * pooled under the given context.
	 * This method should only be called by the stateless Remote Object managing classes.
	 * @param nameServiceContext The context to find the smart wrapper object in.
	 * @param preferredNameInNameService The new preffered name in the name service.
	 * @throws MiladorCorbaFailureException If an exception occurs it will be thrown through this 
	 */
	static final void setPreferredNameInNameService(String nameServiceContext, String preferredNameInNameService) throws MiladorCorbaFailureException
	{

  	synchronized(wrappedObjects)
  	{
			CorbaSmartWrapper remoteObject = getSmartWrapper(nameServiceContext);
			if(remoteObject != null)
			{
				remoteObject.setPreferredNameInNameService(preferredNameInNameService);
			}
  	}
	
	}

	private int getReReadFromNameServicePeriod() throws Exception
	{
    // -1 means the setting has not been read yet; the value is then cached per instance. A setting
    // that really is -1 is read again on every call.
    if(reReadFromNameServicePeriod==-1)
    {
  		try
  		{
  			reReadFromNameServicePeriod = Settings.getIntegerSetting(getSettingsPrefix()+"_RE_READ_FROM_NAME_SERVICE_PERIOD").get();
  		}
  		catch(SettingsInterpretationException sie)
  		{
				Log.logError("Resource '" + getSettingsPrefix() + "_RE_READ_FROM_NAME_SERVICE_PERIOD' is not a number. Using default: 15 minues");
				// 15*60*1000 = 900000 ms.
				reReadFromNameServicePeriod = 15*60*1000;
  		}
  		catch(NameNotFoundException e)
  		{
				Log.logError("Resource '" + getSettingsPrefix() + "_RE_READ_FROM_NAME_SERVICE_PERIOD' not set. Using default: 15 minues") ;
				reReadFromNameServicePeriod = 15*60*1000;
  		}
			// Values under 60000 ms are only warned about and are still used.
			if(reReadFromNameServicePeriod<1000*60)
			{
				Log.logWarning("Resource '"+getSettingsPrefix()+"_RE_READ_FROM_NAME_SERVICE_PERIOD' less than a minute. Consider changing it.");
			}
    }
    return reReadFromNameServicePeriod;
	}
	private int getRequestTimeout() 
	{
  	// -1 means not yet read. Any failure reading the setting falls back to 60000 ms.
  	if(requestTimeout==-1)
  	{
			try
			{
				requestTimeout = Settings.getIntegerSetting(getSettingsPrefix()+"_REQUEST_TIMEOUT_MILLIS").get();
			} 
			catch(Exception e)
			{
				Log.logWarning("Unable to determine request timeout setting '"+getSettingsPrefix()+"_REQUEST_TIMEOUT_MILLIS'. Using 1 minute (60000)");
				requestTimeout = 60000;
			}
  	}
  	return requestTimeout;
	}

	private String nameServiceContext = null;
	private String preferredNameInNameService = null;
	private CorbaLookup corbaLookup = null; 
	private int reReadFromNameServicePeriod = -1;
	private int requestTimeout = -1;
	private String commandNameSpace;
}
