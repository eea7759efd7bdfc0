/*
 * Gives typed, cached access to configuration values kept either in a JNDI naming context or in a
 * java.util.prefs tree, chosen once when the singleton is built from an environment table. The
 * static getters go through lookupSetting, which builds Setting objects by reflection and caches
 * them by name. lookup and hostLookup read raw values from the chosen backend, and hostLookup
 * tries host-specific name suffixes first. Callers register interest in particular Setting
 * instances, and whoever changes a setting calls the notify methods to reach every matching
 * subscriber.
 */
package com.milador.util;

import com.milador.util.net.ServerUtil;
import com.milador.util.settings.BooleanSetting;
import com.milador.util.settings.CounterSetting;
import com.milador.util.settings.GaugeSetting;
import com.milador.util.settings.IntegerArraySetting;
import com.milador.util.settings.IntegerSetting;
import com.milador.util.settings.LongArraySetting;
import com.milador.util.settings.LongSetting;
import com.milador.util.settings.Setting;
import com.milador.util.settings.SettingsInterpretationException;
import com.milador.util.settings.SettingsSubscriber;
import com.milador.util.settings.ShortArraySetting;
import com.milador.util.settings.ShortSetting;
import com.milador.util.settings.StringArraySetting;
import com.milador.util.settings.StringSetting;
import com.milador.util.settings.UntypedSetting;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

/**
 * Singleton class for accessing properties in the environment repository during run-time.
 *
 */
public final class Settings {
	/**
	 * Built lazily by the first getter, or directly by initialize; each initialize call replaces
	 * it.
	 */
	private static Settings settingsSingleton = null; 
  
  private static final String slash = System.getProperty("file.separator");
  // A class path resource name, so its separator is '/' on every platform
  private static final String BOOT_PROPERTY_FILE = "com/milador/props.txt";
  /**
   * Key name looked up first as a JVM system property, then in the boot property file.
   */
  private static final String INITIAL_CONTEXT_FACTORY = "com.milador.initialContextFactory";
  private static final String SETTINGS_ROOT = "com.milador.settingsRoot"; 
  private static final String DEFAULT_DELIMITER = "|";
  /**
   * Built with new String so it is a distinct object; Preferences.get returns this exact default
   * object when the key is absent, so lookup can tell absence apart from any stored string by
   * identity.
   */
  private static final String DEFAULT_DETECT = new String("<default_detect>");
  /**
   * When the naming factory entry equals this name, the preferences tree is used instead of JNDI.
   */
  private static final String FAKE_PREFS_IDENTIFIER = "com.milador.util.settings.PrefsContextFactory";
  /**
   * Only assigned when initialize builds the environment itself; stays null when a caller supplies
   * the table.
   */
  private static String settingsRoot;

  /**
   * The constructor sets exactly one of initialContext and prefs, and lookup picks its backend by
   * testing prefs.
   */
  private InitialContext initialContext = null;
  private Preferences   prefs = null;
  
  /**
   * Appended to by notifyOnSettingsChange and walked in insertion order by
   * notifySettingsSubscribersBatch.
   */
  private static Vector settingsSubscriptions = new Vector();
  /**
   * Cache from setting name, without a leading slash, to its Setting object.
   */
  private static HashMap settings = new HashMap();

  
  /**
   * One registration: whom to call, which event name to pass, and whether a given batch of changed
   * settings concerns it.
   */
  private interface SettingsSubscription {
  	public abstract SettingsSubscriber getSubscriber();
  	public abstract String getEventName();
  	public abstract boolean shouldTrigger(Setting[] changedSettings);
  }

  // private constructor
  private Settings(Hashtable env) {
  	// Requires env to hold a java.naming.factory.initial entry; in preferences mode the provider
  	// URL "USER", in any letter case, selects the user root, and any other value selects the
  	// system root.
  	try {
  		
  	  if (env.get("java.naming.factory.initial").toString().equalsIgnoreCase(FAKE_PREFS_IDENTIFIER)) {
  	  	if (env.get("java.naming.provider.url").toString().equalsIgnoreCase("USER")) {
          prefs = Preferences.userRoot();  
  	  	}	else {
          prefs = Preferences.systemRoot();  	  		
  	  	}
  	  } else {
    	  initialContext = new InitialContext(env);
  	  }
  	  
  	} catch (NamingException e) {
  		// Naming failures are logged and turned into unchecked exceptions so callers of the
  		// getters need not handle them.
  		Log.logFatal("Error when creating initial context", e);
      throw new RuntimeException("Application error: " + e.getMessage());
  	}
  }

	/**
	 * With a null env, the factory and root are read from system properties, falling back to the
	 * boot file, so a -D flag overrides the file; if either is in neither source, startup fails
	 * with a RuntimeException.
	 */
	public static final void initialize(Hashtable env) {
    if (env == null) {
    	env = new Hashtable();

      Properties bootProps = new Properties();
      loadBootProperties(bootProps);
      
      // SETTINGS FACTORY
      String initialContextFactory = System.getProperty(INITIAL_CONTEXT_FACTORY);
    	if (initialContextFactory == null) {
        initialContextFactory = bootProps.getProperty(INITIAL_CONTEXT_FACTORY);
        if (initialContextFactory==null) {
          Log.logFatal("System property "+INITIAL_CONTEXT_FACTORY+" must be set. Use -D flag or the property file: " +BOOT_PROPERTY_FILE);
          throw new RuntimeException("Application error. System property "+INITIAL_CONTEXT_FACTORY+" must be set.");
        }
    	}
          
      settingsRoot =System.getProperty(SETTINGS_ROOT);
      // SETTINGS ROOT
    	if (settingsRoot == null) {
        settingsRoot = bootProps.getProperty(SETTINGS_ROOT);
        if (settingsRoot==null) {
          Log.logFatal("System property "+SETTINGS_ROOT+" must be set. Use -D flag or the property file: " +BOOT_PROPERTY_FILE);
          throw new RuntimeException("Application error. System property "+SETTINGS_ROOT+" must be set.");
        }
    	} 
          
    	
      String securityPrincipal   = System.getProperty("com.milador.securityPrincipal");
    	String securityCredentials = System.getProperty("com.milador.securityCredentials");
        
      env.put(Context.INITIAL_CONTEXT_FACTORY, initialContextFactory);
      env.put(Context.PROVIDER_URL, settingsRoot);
      // Missing principal or credentials become empty strings so the table never holds a null
      // value.
      env.put(Context.SECURITY_PRINCIPAL,   securityPrincipal   != null ? securityPrincipal   : "");  
      env.put(Context.SECURITY_CREDENTIALS, securityCredentials != null ? securityCredentials : "");
    }
    
    settingsSingleton = new Settings(env);
  }


  
  /**
   * Reads the boot file from the system class path; if it is absent or unreadable, props stays
   * unchanged and initialize falls back to system properties alone.
   */
  private static final void loadBootProperties(Properties props) {
    try {
      InputStream is = null;
      
    	URL url = ClassLoader.getSystemResource(BOOT_PROPERTY_FILE);

      if (url!=null) 
        is = url.openStream();
      
      if (is==null) {
    	  throw new RuntimeException("stream is null");
      }
      
      props.load(is);
      is.close();
    } catch (Exception e) {
    }
  }
  
  
  private static final Settings getSingleton()  {
    if (settingsSingleton == null) {
      initialize(null);
    }
    
    return settingsSingleton;
  }

  /**
   * Only the first call's env has any effect; once the singleton exists, env is ignored.
   */
  private static final Settings getSingleton(Hashtable env)  {
    if (settingsSingleton == null) {
      initialize(env);
    }
    
    return settingsSingleton;
  }

  /**
   * In preferences mode the name is split on "/", each part but the last must be an existing child
   * node, and the last must be a key; for "db/host", node "db" is entered and key "host" is read
   * as a string.
   */
  public static final Object lookup(String name) throws NamingException {
    Object res = null;
    Settings s = getSingleton();
    
    if (s.prefs != null) {
    	String[] parts = name.split("/");
    	
      Preferences currentNode = s.prefs;
      boolean exist;
      
      for (int i = 0; i < parts.length; i++) {
      	try {
    			if (i == parts.length-1) { // leaf
    				String[] keys = currentNode.keys();
            exist = false;
    				// Checking keys() first rejects names that exist only through defaults, so
    				// only stored keys count.
    				for (int j = 0; j < keys.length; j++) {
		        	if (keys[j].equals(parts[i]))				{
		        		exist = true;
		        		break;
		        	}
		        }
  					if (!exist) {
  						throw new NamingException();  					  
  					}
  					res = currentNode.get(parts[i], DEFAULT_DETECT);
  					if (res==DEFAULT_DETECT) {
  					  throw new NamingException();
  					}
  					return res;  					
    			} else { // node
    				if (currentNode.nodeExists(parts[i])){
    			    currentNode = currentNode.node(parts[i]);
    				}	else {
  					  throw new NamingException();
    				}
    			}
    		} catch (BackingStoreException e) {
    			// Backing store failures are reported as a missing name, so callers handle one
    			// exception type.
    			throw new NamingException();
    		}
      }
    	
    } else {
      try {
         res = s.initialContext.lookup(name); 
      } catch (NamingException e) {
        // If the plain name is missing, a ".DEPRECATED" copy is tried; when that fails too, its
        // NamingException reaches the caller.
        res = s.initialContext.lookup(name+".DEPRECATED"); 
        Log.logWarning("Settings: Using depreacted property '"+name+"'");
      } 
    }
    
    return res;
  }

  
  /**
   * For logical names {"a","b"} this yields {".a", ".b", ""}, so the unsuffixed name is always
   * tried last.
   */
  private static final String[] getPossibleExtensions() {
    String[] logicalNames = ServerUtil.getLogicalNames();
    String[] res = new String[logicalNames.length+1];
    
    for (int i=0; i<logicalNames.length;i++) {
      res[i]=("."+logicalNames[i]);
    }
    res[logicalNames.length] = "";
    
    return res;
  }
  

  /**
   * Returns the first suffix that resolves; a value that resolves to null counts as not found and
   * lets the search go on.
   */
  public static final Object hostLookup(String name) throws NamingException {
    Object res = null;
    String[] ext = getPossibleExtensions();
    
    for (int i=0;i<ext.length;i++) {
      try {
        res = lookup(name+ext[i]);
        Log.trace(Settings.class, "Using setting '", name, ext[i], "'");
        break;
      }
      catch (NamingException ne) {
        // Do nothing
      }
    }
    
    if (res==null) {
      throw new NamingException("'"+name+"' not found in settings");
    }
    
    return res;
  }
  
  
  /**
   * Matching is by object identity, so subscribers must pass the same Setting instances the
   * getters return from the cache; registering twice yields two notifications.
   */
  public static final synchronized void notifyOnSettingsChange(final Setting subscribedSettings[], 
                                                               final SettingsSubscriber subscriber, 
                                                               final String eventName) {
  	settingsSubscriptions.add(new SettingsSubscription() {
  	  public final SettingsSubscriber getSubscriber() {
  	  	return subscriber;
  	  }
  	  public final String getEventName() {
  	  	return eventName;
  	  }
  	  public final boolean shouldTrigger(Setting[] changedSettings) { 
  	  	for (int i = 0; i < changedSettings.length; i++) {
  	  		for (int j = 0; j < subscribedSettings.length; j++) {
  	  			if (changedSettings[i] == subscribedSettings[j]) {
  	  				return true;
  	  			}
  	  		}
  	  	}
  	  	return false;
  	  }
  	});
  }

  
  public static final void notifySettingsSubscribers(final Setting changedSetting) {
    notifySettingsSubscribersBatch(new Setting[] { changedSetting });
  }


  /**
   * shouldTrigger returns on the first match, so each subscription is notified at most once per
   * batch however many of its settings changed.
   */
  public static final void notifySettingsSubscribersBatch(final Setting[] changedSettings) {
  	Iterator subscriptions = settingsSubscriptions.iterator();
  	while (subscriptions.hasNext()) { 
  		SettingsSubscription subscription = (SettingsSubscription) subscriptions.next();
  		if (subscription.shouldTrigger(changedSettings)) {
  			subscription.getSubscriber().notifySettingsChanged(subscription.getEventName());
  		}
  	}
  }

  
  /**
   * A cached entry is returned as is when the request is untyped or the entry is already typed; a
   * typed entry of another class raises SettingsInterpretationException.
   */
  private static final Object lookupSetting(String name, Class type) throws SettingsInterpretationException, NameNotFoundException {
    if (name.startsWith("/")) name = name.substring(1); // Ignore leading slash.
  	Object setting = settings.get(name);
  	// Example: a cached UntypedSetting asked for as IntegerSetting skips this branch and is
  	// rebuilt below as an IntegerSetting.
  	if (setting != null && (type.equals(UntypedSetting.class) || !(setting instanceof UntypedSetting))) { 
  		if (!type.equals(UntypedSetting.class) && !type.isInstance(setting)) { 
  			throw new SettingsInterpretationException("Setting is of type " + ((Setting)setting).getTypeName());
  		}
  		return setting;
  	}
  	Constructor constr;
		try {
  		// Every setting class must have a public constructor taking the name as its only argument.
  		constr = type.getConstructor(new Class[] { String.class });
  	} catch (Exception e) {
	    throw new SettingsInterpretationException("Error creating settings instance (" + e.toString() + ")");
  	}
		String initialValue = null;
  	try {
  		if (setting != null) { 
  			// The untyped value is carried over as text so the typed replacement starts with the
  			// same content.
  			initialValue = ((Setting)setting).getAsString();
  		}
  		setting = constr.newInstance(new Object[] { name });
  		if (initialValue != null) { 
  			((Setting)setting).setAsString(initialValue);
  		}
  	} catch (InvocationTargetException e) {
  		// Exceptions thrown inside the constructor are unwrapped so callers see the original
  		// naming or interpretation failure.
  		Throwable targetException = e.getTargetException();
  		if (targetException instanceof SettingsInterpretationException) {
  			throw (SettingsInterpretationException)targetException;
  		} else if (targetException instanceof NameNotFoundException) {
  			throw (NameNotFoundException)targetException;
  		} else {
  	    throw new SettingsInterpretationException("Error creating settings instance (" + targetException.toString() + ")");
  		}
  	} catch (Exception e) {
      throw new SettingsInterpretationException("Error creating settings instance (" + e.toString() + ")");
    }
  	// Replaces any untyped entry, so later lookups under this name get the typed object.
  	settings.put(name, setting);
		return setting;
  }
  	
  public static final BooleanSetting getBooleanSetting(String name) throws SettingsInterpretationException, NameNotFoundException {
    return (BooleanSetting)lookupSetting(name, BooleanSetting.class);
	}

  /**
   * A missing name becomes a RuntimeException here, so callers only declare interpretation errors.
   */
  public static final CounterSetting getCounterSetting(String name) throws SettingsInterpretationException {
    CounterSetting res = null;
    
    try {
      res = (CounterSetting)lookupSetting(name, CounterSetting.class);      
    }
    catch (NameNotFoundException e) {
      throw new RuntimeException(e.toString());
    }

    return res;
  }

  public static final GaugeSetting getGaugeSetting(String name) throws SettingsInterpretationException {
    GaugeSetting res = null;
    
    try {
      res = (GaugeSetting)lookupSetting(name, GaugeSetting.class);      
    }
    catch (NameNotFoundException e) {
      throw new RuntimeException(e.toString());
    }

    return res;
  }

  public static final IntegerArraySetting getIntegerArraySetting(String name) throws SettingsInterpretationException, NameNotFoundException {
    return (IntegerArraySetting)lookupSetting(name, IntegerArraySetting.class);
	}

  public static final IntegerSetting getIntegerSetting(String name) throws SettingsInterpretationException, NameNotFoundException {
    return (IntegerSetting)lookupSetting(name, IntegerSetting.class);
	}

  public static final LongArraySetting getLongArraySetting(String name) throws SettingsInterpretationException, NameNotFoundException {
    return (LongArraySetting)lookupSetting(name, LongArraySetting.class);
	}

  public static final LongSetting getLongSetting(String name) throws SettingsInterpretationException, NameNotFoundException {
    return (LongSetting)lookupSetting(name, LongSetting.class);
	}

  public static final ShortArraySetting getShortArraySetting(String name) throws SettingsInterpretationException, NameNotFoundException {
    return (ShortArraySetting)lookupSetting(name, ShortArraySetting.class);
	}

  public static final ShortSetting getShortSetting(String name) throws SettingsInterpretationException, NameNotFoundException {
    return (ShortSetting)lookupSetting(name, ShortSetting.class);
	}

  /**
   * Interpretation errors become a RuntimeException here, so only a missing name is declared.
   */
  public static final StringSetting getStringSetting(String name) throws NameNotFoundException {
    StringSetting res = null;
    
    try {
      res = (StringSetting)lookupSetting(name, StringSetting.class);
    }
    catch (SettingsInterpretationException e) {
      throw new RuntimeException(e.toString());
    }

    return res;
  }

  public static final StringArraySetting getStringArraySetting(String name) throws NameNotFoundException {
  	StringArraySetting res = null;
    
    try {
      res = (StringArraySetting)lookupSetting(name, StringArraySetting.class);
    }
    catch (SettingsInterpretationException e) {
      throw new RuntimeException(e.toString());
    }

    return res;
	}
  
  /**
   * Overwrites any entry with the same name and notifies no subscribers.
   */
  public static final void setSetting(Setting s) throws NameAlreadyBoundException {
  	settings.put(s.getName(), s);
  }
  
	/**
	 * Returns any cached setting whatever its class; otherwise creates and caches an
	 * UntypedSetting.
	 */
	public static final Setting getSetting(String name) throws NameNotFoundException {
    Setting res = null;
    
    try {
      res = (Setting)lookupSetting(name, UntypedSetting.class);
    }
    catch (SettingsInterpretationException e) {
      throw new RuntimeException(e.toString());
    }

    return res;
  }
	
  
  /**
   * Null when initialize was given a caller-supplied table.
   */
  public static final String getSettingsRoot() { 
    return settingsRoot; 
  }
  
  
  /**
   * Copies the matches into a new Vector, so the result is unaffected by later cache changes; an
   * empty prefix returns every cached setting.
   */
  public static final Iterator getAll(String startsWith) {
  	Vector v = new Vector();
  	Iterator allSettings = settings.values().iterator();
  	while (allSettings.hasNext()) {
  		Setting s = (Setting) allSettings.next(); 
  		if (s.getName().startsWith(startsWith)) {
  			v.add(s);
  		}
  	}
  	return v.iterator();
  }

  /**
   * Iterates the live cache, so adding a setting under a new name while iterating makes the next
   * step throw ConcurrentModificationException.
   */
  public static final Iterator getAll() {
  	return settings.values().iterator();
  }
  
  /**
   * Counts only settings already cached, not every value in the backend.
   */
  public static final int getNumSettings() {
  	return settings.size();
  }
}
