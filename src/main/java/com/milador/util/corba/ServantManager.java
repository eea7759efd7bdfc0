package com.milador.util.corba;

import com.milador.util.MiladorException;
import com.milador.util.DownShutter;
import com.milador.util.Log;
import com.milador.util.RestartableService;
import com.milador.util.Settings;
import com.milador.util.Shutdownable;
import com.milador.util.StatusQueryable;

import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CORBA.Policy;
import org.omg.CORBA.PolicyError;
import org.omg.CORBA.SetOverrideType;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextHelper;
import org.omg.CosNaming.NamingContextPackage.AlreadyBound;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.omg.PortableServer.POAManager;
import org.omg.PortableServer.POAManagerPackage.AdapterInactive;
import org.omg.PortableServer.Servant;

/**
 * Publishes a single servant under a slash-separated name in each configured name service. It
 * re-registers it every minute, runs the ORB until shutdown, then exits the JVM.
 */
public class ServantManager implements Shutdownable, RestartableService, StatusQueryable
{
	/**
	 * 60000 ms, so the first re-registration runs one minute after construction, then one every
	 * minute.
	 */
	private static final int RE_REGISTER_INTERVAL = 60000;

	private static final int IIOP_CONNECTION_TIMEOUT = 3000;

	private static final String ORB_VENDOR_ORBACUS_STRING = "orbacus";

	private static final String ORB_VENDOR_SUN_STRING = "sun";

	private static final int ORB_VENDOR_ORBACUS = 0;

	private static final int ORB_VENDOR_SUN = 1;

	private ServantRegistryEntry servant;

	private ORB orb = null;

	private String[] orbArgs;

	private Properties orbProps;

	private String[] nameServices = new String[0];

	private org.omg.CORBA.Object servantRemoteObject = null;

	private final Timer reRegisterInNameServicesTimer;

	private int orbVendor = ORB_VENDOR_ORBACUS;

	private Object restartLock = new Object();

	private int exitCode = 0;

	/**
	 * Holds the servant together with the name and kind it is published under.
	 */
	private final class ServantRegistryEntry
	{
		public final String publishName;

		public final Servant servant;

		public final String kind;

		public ServantRegistryEntry(String publishName, String kind, Servant servant)
		{
			this.publishName = publishName;
			this.servant = servant;
			this.kind = kind;
		}
	}

	/**
	 * Creates a new servant manager.
	 * 
	 * @param orbArguments Arguments to orb
	 * @param nameServiceUrls Name service URLs
	 */
	public ServantManager(String[] orbArguments, String[] nameServiceUrls)
	{  
		orbArgs = orbArguments;
		
		// This is the live system properties object, so the ORB settings apply process-wide.
		Properties props = System.getProperties();
		try
		{
			String serverOrb = Settings.getStringSetting("ORB_VENDOR").get();
			
			if (serverOrb.equalsIgnoreCase(ORB_VENDOR_ORBACUS_STRING))
			{
				orbVendor = ORB_VENDOR_ORBACUS;
			}
			else if (serverOrb.equalsIgnoreCase(ORB_VENDOR_SUN_STRING))
			{
				orbVendor = ORB_VENDOR_SUN;
			}
			else
			{
				Log.logWarning("Orb vendor '" + serverOrb + "' unknown - using Orbacus");
				orbVendor = ORB_VENDOR_ORBACUS;
			}
		}
		catch (Exception e)
		{
			Log.logInformation("Orb vendor not specified - using Orbacus");
			orbVendor = ORB_VENDOR_ORBACUS;
		}
		
		switch (orbVendor)
		{
		case ORB_VENDOR_ORBACUS:
			props.put("org.omg.CORBA.ORBClass", "com.ooc.CORBA.ORB");
			props.put("org.omg.CORBA.ORBSingletonClass", "com.ooc.CORBA.ORBSingleton");
			break;
		case ORB_VENDOR_SUN:
			
			int port = -1;
			boolean portFollows = false;
			
			// the argument after -OAport is the listen port
			for (int i=0; i<orbArguments.length; i++)
			{			
				if (!portFollows)
				{
					if (orbArguments[i].equalsIgnoreCase("-OAport")) 
					{
						portFollows = true;
					}
				}
				else
				{
					try 
					{
						port = Integer.parseInt(orbArguments[i]);
					} 
					catch (Exception ex)
					{
						port = -1;
					}
					break;
				}
			}
			
			if (port != -1) {
				// the port the ORB listens on and publishes in its references
				props.put("com.sun.corba.ee.ORBServerPort", Integer.toString(port));
			}
			
			break;
		}
		orbProps = props;

		this.nameServices = nameServiceUrls;
		// A daemon timer, so it never keeps the JVM alive by itself.
		reRegisterInNameServicesTimer = new Timer(true);
		reRegisterInNameServicesTimer.scheduleAtFixedRate(new ReRegisterInNameServicesTimerTask(this), RE_REGISTER_INTERVAL, RE_REGISTER_INTERVAL);
	
		// register class with the downshutter
		DownShutter.registerForShutdown(this);
	}

	/**
	 * Sets the name services to register the servant in.
	 * 
	 * @param nameServiceUrls Name service
	 */
	public void setNameServices(String[] nameServiceUrls)
	{
		this.nameServices = nameServiceUrls;
	}

	/**
	 * Activates the servant with the orb and registers it in the name services.
	 * 
	 * @throws MiladorException
	 *             if the servant could not be registered
	 */
	private void activateServant() throws MiladorException
	{
		try
		{
			Log.logInformation("Registering " + servant.publishName + " with orb");

			// Servant declares no _this(ORB), so it is looked up reflectively on the concrete
			// class. A class lacking it fails here with an MiladorException.
			servantRemoteObject = (org.omg.CORBA.Object)servant.servant.getClass()
					.getMethod("_this", ORB.class)
					.invoke(servant.servant, new Object[] { orb });

			// Binding happens before startService activates the POA manager.
			registerServantInNameServices();
		}
		catch (Exception e)
		{
			throw new MiladorException("Unable to register servant with orb: ", e);
		}
	}

	public void registerServantInNameServices()
	{
		for (int i = 0; i < nameServices.length; i++)
		{
			try
			{
				NamingContext nc = getNameService(nameServices[i]);

				// register in contexts recursively
				Log.trace(this, "Registering " + servant.publishName, " in name service @ ",
						nameServices[i]);
				// Each leading part of publishName becomes a context with an empty kind, created
				// or resolved if already bound. Only the last part gets servant.kind and is
				// rebound. Rebind replaces an existing binding, so the timer's repeated runs are
				// harmless. "a/b/svc" creates or reuses a and a/b, then binds svc.
				StringTokenizer tok = new StringTokenizer(servant.publishName, "/");
				NamingContext context = nc;
				NamingContext subContext = null;

				while (tok.hasMoreElements())
				{
					String namePart = tok.nextToken();
					NameComponent[] aName = new NameComponent[1];
					aName[0] = new NameComponent();
					aName[0].id = namePart;
					aName[0].kind = "";

					if (tok.hasMoreElements())
					{
						// another name-component coming up. create new context
						// as child
						// to the current one
						try
						{
							Log.trace(this, "Trying to create new subcontext: ", namePart);
							subContext = context.bind_new_context(aName);
							Log.trace(this, "Created new context: ", namePart);
						}
						catch (AlreadyBound e)
						{
							Log.trace(this, "'", namePart, "' was already bound. Resolving instead");
							subContext = NamingContextHelper.narrow(context.resolve(aName));
						}
						try
						{
							// Each parent is released once its child context is held. The first
							// pass releases the root held in nc.
							context._release();
						}
						catch (Exception ex)
						{
							Log.logWarning("Exception when releasing naming context:" + ex);
						}

						context = subContext;
					}
					else
					{
						// last one. bind the actual object
						Log.trace(this, "Binding '", servant.publishName, "' with ",
								servantRemoteObject);
						// then set kind of final component
						aName[0].kind = servant.kind;
						context.rebind(aName, servantRemoteObject);
					}
				}
				// Each release is guarded on its own: subContext stays null for a one-part name, and
				// nc may already be released.
				try
				{
					context._release();
				}
				catch (Exception e)
				{
				}
				try
				{
					nc._release();
				}
				catch (Exception e)
				{
				}
				try
				{
					subContext._release();
				}
				catch (Exception e)
				{
				}
			}
			catch (Exception e)
			{
				Log.logWarning("Failed to register servant in name service @ " + nameServices[i]
						+ ": " + e);
			}
		}
	}

	private void unbindServant()
	{
		for (int i = 0; i < nameServices.length; i++)
		{
			try
			{
				Log.logInformation("Trying to unbind " + servant.publishName
						+ " in name service @ " + nameServices[i]);

				NamingContext nc = getNameService(nameServices[i]);

				// Only the final binding is removed. The intermediate contexts are left in place.
				nc.unbind(CosNamingNameUtil.createCompositeName(servant.publishName, servant.kind));
				Log.logInformation("Successfully unbinded " + servant.publishName
						+ " in name service @ " + nameServices[i]);

			}
			catch (Exception e)
			{
				Log.logInformation("Unable to unbind " + servant.publishName
						+ " in name service @ " + nameServices[i]);
			}
		}
	}

	/**
	 * Registers servant with supplied name in the Corba environment.
	 * 
	 * @param name
	 * @param servant
	 */
	public void registerServant(String name, String kind, Servant servant)
	{
		// One servant per manager; a second call throws.
		if (this.servant != null)
		{
			throw new RuntimeException("Only one servant may be registered");
		}
		
		this.servant = new ServantRegistryEntry(name, kind, servant);
	}

	public void run()
	{
		startService();
	}

	public void startService()
	{
		try
		{
			Log.logInformation("Starting up ORB");
			
			// The ORB is created here, not in the constructor, so getOrb returns null until
			// startService runs.
			orb = ORB.init(orbArgs, orbProps);

			org.omg.CORBA.Object poaObj = orb.resolve_initial_references("RootPOA");

			POA rootPOA = POAHelper.narrow(poaObj);

			POAManager manager = rootPOA.the_POAManager();

			// activate the specified servant
			activateServant();

			manager.activate();

			Log.logInformation("ORB is started");
		}
		catch (InvalidName e)
		{
			Log.logFatal("Unable to start ORB!", e);
			setExitCode(1);
		}
		catch (AdapterInactive e)
		{
			Log.logFatal("Unable to start ORB!", e);
			setExitCode(1);
		}
		catch (MiladorException e)
		{
			Log.logFatal("Unable to start ORB!", e);
			setExitCode(1);
		}

		// Blocks until orb.shutdown is called by stopService or at JVM shutdown. It then exits the
		// JVM with exitCode, 0 unless stopService set it. A start that failed exits with 1 at once.
		if (exitCode == 0)
			orb.run();
		Log.trace(this, "Returning from orb.run()");
		
		System.out.println("Exiting with code: "+exitCode);
		System.exit(exitCode);
	}
	
	private void setExitCode(int code)
	{
		exitCode = code;
	}

	/**
	 * Returns the ORB associated with this servant
	 * 
	 * @return ORB The orb instance the server is running on
	 */
	public ORB getOrb()
	{
		return orb;
	}

	/**
	 * Stops the service.
	 * 
	 * @param exitCode
	 */
	public void stopService(int exitCode)
	{
		this.exitCode = exitCode;
		Log.logInformation("Stopping service");
		unbindServant();
		// With false, shutdown does not wait for pending requests. This lets orb.run return in
		// startService.
		orb.shutdown(false);
	}

	/**
	 * Obtains the naming context at the given URL.
	 * 
	 * @param connectionURL
	 * @return the naming context
	 * @throws MiladorException
	 */
	private NamingContext getNameService(String connectionURL) throws MiladorException
	{
		org.omg.CORBA.Object obj = null;
		try
		{
			Log.trace(this, "Fetching name service context: ", connectionURL);
			obj = orb.string_to_object(connectionURL);
			
			// Both 3000 ms timeouts only take effect with the Orbacus vendor. Otherwise the object
			// is used unchanged.
			obj = setIIOPConnectTimeout(obj, IIOP_CONNECTION_TIMEOUT);
			obj = setRequestTimeout(obj, IIOP_CONNECTION_TIMEOUT);
			
			Log.trace(this, "Narrowing to naming context: ", obj);
			NamingContext nc = NamingContextHelper.narrow(obj);
			Log.trace(this, "Successfully obtained naming context");

			return nc;
		}
		catch (Exception e)
		{
			throw new MiladorException("Unable to connect to name service '" + connectionURL + "': " + e);
		}
	}

	/**
	 * Each step is guarded so a failure in unbinding does not skip the ORB shutdown.
	 */
	public void onJVMShutdown()
	{
		System.err.println("Shutting down ServantManager");
		try
		{
			unbindServant();
		}
		catch (Exception e)
		{}
		if (orb != null)
		{
			try
			{
				orb.shutdown(false);
				orb.destroy();
			}
			catch (Exception e)
			{}
			System.err.println("Orb was shutdown");
		}
	}

	private final class ReRegisterInNameServicesTimerTask extends TimerTask
	{
		private final ServantManager toKick;

		ReRegisterInNameServicesTimerTask(ServantManager kick)
		{
			toKick = kick;
		}

		public void run()
		{
			try
			{
				Log.trace(this, "Scheduleded task to re-register servant in name services ");
				toKick.registerServantInNameServices();
			}
			catch (Exception e)
			{
				Log.logFatal("Unable to switch naming service", e);
			}
		}
	}

	public void addStatus(StatusNode status)
	{
		StatusNode myStatus = new StatusNode("Servant manager", "");
		StatusNode nameServicesNode = new StatusNode("Name Services",
				"Name services the servant is currently registered in");

		for (int i = 0; i < nameServices.length; i++)
		{
			nameServicesNode.addItem(new StatusValue("URL", "", nameServices[i], ""));
		}

		myStatus.addItem(nameServicesNode);
		StatusNode orbStatus = new StatusNode("ORB", "Status about the used CORBA ORB");
		// Needs a started ORB; before startService orb is null.
		orbStatus.addValue("Class", orb.getClass().toString());
		orbStatus.addValue("Work pending", String.valueOf(orb.work_pending()));
		myStatus.addItem(orbStatus);
		status.addItem(myStatus);
	} 
	
	/**
	 * Set a request timeout policy on object o in the ORB.
	 * Only applied when the Orbacus ORB is used.
	 *
	 * @param o the object to attach policy to
	 * @param timeout Timeout in milliseconds
	 * 
	 * @return Object with policy OR old object if policy could not be attached 	 
	 */	  
	org.omg.CORBA.Object setRequestTimeout(org.omg.CORBA.Object o, int timeout) {
		
		// Other vendors get the object back unchanged.
		if (orbVendor != ORB_VENDOR_ORBACUS) { return o; }

		org.omg.CORBA.Object newObj = o;

		// Note: setting this policy is vendor dependent

		try {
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
	 * Only applied when the Orbacus ORB is used.
	 * 
	 * @param o the object to attach policy to
	 * @param timeout Timeout in milliseconds
	 * 
	 * @return Object with policy OR old object if policy could not be attached 	 
	 */	  
	org.omg.CORBA.Object setIIOPConnectTimeout(org.omg.CORBA.Object o, int timeout) {
		
		if (orbVendor != ORB_VENDOR_ORBACUS) { return o; }

		org.omg.CORBA.Object newObj = o;

		// Note: setting this policy is vendor dependent

		try {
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
