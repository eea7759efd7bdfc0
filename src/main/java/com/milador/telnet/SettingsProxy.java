/*
 * Exposes the shared Settings store as telnet commands: register() hands one instance to
 * TelnetServerSession under the "settings" namespace, and handleCommand checks argument counts
 * before dispatching to private handlers. The handlers look settings up by name, change or read
 * them, and can trigger subscriber notification. Each outcome, lookup and parse failures included,
 * is turned into a string built by the supplied ResultFormatter. Whenever dispatch produces no
 * result, the reply is an error that carries the command's help line.
 */
package com.milador.telnet;

import com.milador.util.Settings;
import com.milador.util.settings.Setting;
import com.milador.util.settings.SettingsInterpretationException;

import java.util.Iterator;

import javax.naming.NameNotFoundException;

/**
 * Proxy for the com.milador.util.Settings class
 */
public class SettingsProxy implements CommandHandler
	{
	/////////////////////////////////////////////////////////////////////////
	static final void register()
		{
		com.milador.telnet.SettingsProxy handler=new com.milador.telnet.SettingsProxy();
		// A single instance answers all five verbs listed by getCommands.
		TelnetServerSession.registerCommandHandler("settings",handler);
		}

	/////////////////////////////////////////////////////////////////////////
	public final String[] getCommands()
		{
		return new String[]{"set","get","getall","notify","setandnotify"};
		}

	/////////////////////////////////////////////////////////////////////////
	public final String getHelpLine(String command)
		{
		if (command.equals("set"))
			{
			return "settings.set settingsname settingsvalue";
			}
		else	if (command.equals("get"))
			{
			return "settings.get settingsname";
			}
		else if (command.equals("getall"))
			{
			return "settings.getall [startswith]";
			}
		else if (command.equals("notify"))
			{
			return "settings.notify settingsname [settingsname]*";
			}
		else if (command.equals("setandnotify"))
			{
			return "settings.setandnotify settingsname settingsvalue";
			}
		// For an unknown command this is empty, so handleCommand's fallback message ends right
		// after "Correct syntax: ".
		return "";
		}

	/////////////////////////////////////////////////////////////////////////
	private final String handleNotifyCommand(ResultFormatter rf,String[] settingNames)
		{
		String result=null;
		try
			{
			// All names are resolved before any notification is sent, so one unknown name aborts
			// the whole batch and no subscriber is notified.
			Setting[] settings=new Setting[settingNames.length];
			for (int i=0;i<settingNames.length;i++)
				{
				settings[i]=Settings.getSetting(settingNames[i]);
				}
			Settings.notifySettingsSubscribersBatch(settings);
			return rf.successCommand("settings.notify","Notifications issued");
			}
		catch (NameNotFoundException e)
			{
			result=rf.errorCommand("settings.notify","No such setting ("+e.toString()+")");
			}
		return result;
		}


	/////////////////////////////////////////////////////////////////////////
	private final String handleSetCommand(ResultFormatter rf,String name,String value,boolean notifyChange)
		{
		String result=null;
		Setting setting=null;
		try
			{
			setting=Settings.getSetting(name);
			setting.setAsString(value);
			if (notifyChange)
				{
				// Subscribers are told only after setAsString has accepted the value, so a
				// rejected value never produces a notification.
				Settings.notifySettingsSubscribers(setting);
				result= rf.successCommand("settings.set","Setting changed ("+setting.toString()+"). Notification issued.");
				}
			else
				{
				result= rf.successCommand("settings.set","Setting changed ("+setting.toString()+")");
				}
			}
		catch (NameNotFoundException e)
			{
			result=rf.errorCommand("settings.set","No setting named "+name+" found");
			}
		catch (SettingsInterpretationException e)
			{
			result=rf.errorCommand("settings.set","Setting cant be set to "+value+" ("+e.toString()+")");
			}
		catch (Throwable t)
			{
			// Any other failure, from the change or from the notification, still becomes an error
			// response instead of propagating to the session.
			result=rf.errorCommand("settings.set","Exception when reading setting "+name+" ("+t.toString()+")");
			}
		return result;
		}


	/////////////////////////////////////////////////////////////////////////
	private final String handleGetCommand(ResultFormatter rf,String name)
		{
		// get returns only the result entry and leaves the envelope to its caller, which lets
		// getall place many entries inside one start/end pair.
		return rf.startCommand("settings.get")+get(rf,name)+rf.endCommand();
		}

	/////////////////////////////////////////////////////////////////////////
	private final String get(ResultFormatter rf,String name)
		{
		Setting setting=null;
		try
			{
			setting=Settings.getSetting(name);
			}
		catch (NameNotFoundException e)
			{
			return rf.addResult("Setting","error","No setting named "+name+" found");
			}
		catch (Exception e)
			{
			// Other lookup failures report the requested name with a generic error text.
			return rf.addResult("Setting",new String[]{"name","error"},new String[]{name,"error reading setting"});
			}
		// The time field is the server clock in milliseconds at the moment of reading, not when
		// the setting last changed.
		return rf.addResult("Setting ",new String[]{"name","type","value","time"},new String[]{name,setting.getTypeName(),setting.getAsString(),""+System.currentTimeMillis()});
		}

	/////////////////////////////////////////////////////////////////////////
	private final String handleGetAllCommand(ResultFormatter rf,String startsWith)
		{
		StringBuffer sb=new StringBuffer("");
		Iterator iter;
		// The envelope uses the "settings.get" label, so getall output looks like a multi-entry
		// get.
		sb.append(rf.startCommand("settings.get"));
		// With no argument the prefix is "", which selects the unfiltered listing; otherwise only
		// settings matching the prefix are iterated.
		iter=(startsWith.length()>0)?Settings.getAll(startsWith):Settings.getAll();
		while (iter.hasNext())
			{
			Setting setting=(Setting)iter.next();
			// Each entry goes back through get by name, so it is formatted exactly like a single
			// get, with its own error entry if the lookup fails.
			sb.append(get(rf,setting.getName()));
			}
		sb.append(rf.endCommand());
		return sb.toString();
		}


	/////////////////////////////////////////////////////////////////////////
	public final String handleCommand(ResultFormatter rf,String cmd,String[] args)
		{
		String result=null;
		// Accepted argument counts are: set and setandnotify exactly 2, get exactly 1, getall 0 or
		// 1, and notify at least 1.
		if (cmd.equals("set"))
			{
			if (args.length==2)
				{
				result=handleSetCommand(rf,args[0],args[1],false);
				}
			}
		else if (cmd.equals("setandnotify"))
			{
			if (args.length==2)
				{
				result=handleSetCommand(rf,args[0],args[1],true);
				}
			}
		else if (cmd.equals("get"))
			{
			if (args.length==1)
				{
				result=handleGetCommand(rf,args[0]);
				}
			}
		else if (cmd.equals("getall"))
			{
			if (args.length==0)
				{
				result=handleGetAllCommand(rf,"");
				}
			else if (args.length==1)
				{
				result=handleGetAllCommand(rf,args[0]);
				}
			}
		else if (cmd.equals("notify"))
			{
			if (args.length>0)
				{
				result=handleNotifyCommand(rf,args);
				}
			}
		// A null result here covers both unknown commands and wrong argument counts, for example
		// "get a b".
		if (result==null)
			{
			result=rf.errorCommand(cmd,"Correct syntax: "+getHelpLine(cmd));
			}
		return result;
		}
	}
