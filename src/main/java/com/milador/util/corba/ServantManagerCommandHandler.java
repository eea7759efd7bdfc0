/*
 * Serves a text command interface for a running servant server. getCommands lists six command
 * names, getHelpLine gives a usage string for each, and handleCommand runs one against the
 * ServantManager or the DbServant given at construction. Each command returns its reply as a
 * string, and an unknown name yields an empty string.
 */
package com.milador.util.corba;

import com.milador.telnet.CommandHandler;
import com.milador.telnet.ResultFormatter;
import com.milador.util.StatusNodeTextFormatter;
import com.milador.util.StatusQueryable;
import com.milador.util.db.DbServant;

/**
 * A command handler for a servant manager. Provides
 * basic commands for managing servant server functionality
 * such as service status, resetting database URL and
 * stop service
 */
public class ServantManagerCommandHandler implements CommandHandler {

	/**
	 * All three references are final and set only here, so every command acts on the same manager
	 * and servant for the handler's whole life.
	 */
	public ServantManagerCommandHandler(ServantManager sm, DbServant servant,
			String nameServiceContext) {
		this.sm = sm;
		this.servant = servant;
		this.nameServiceContext = nameServiceContext;
	}

	public String[] getCommands() {
		return new String[] { "status",
				"shutdown", "setdburl", "setnameservices", "reregisterinnameservices", "setpoolsize" };
	}

	/**
	 * Returns an empty string for any name not listed by getCommands, so a caller cannot tell an
	 * unknown command from one without help.
	 */
	public String getHelpLine(String cmd) {
		String res = "";
		if (cmd.equals("status")) {
			res = "server.status";
		} else if (cmd.equals("shutdown")) {
			res = "server.shutdown";
		} else if (cmd.equals("setdburl")) {
			res = "server.setdburl [dburl]";
		} else if (cmd.equals("setnameservices")) {
			res = "server.setnameservices [nameserviceurl]*";
		} else if (cmd.equals("reregisterinnameservices")) {
			res = "server.reregisterinnameservices";
		} else if (cmd.equals("setpoolsize")) {
			res = "server.setpoolsize [size]";
		}
		return res;
	}

	public String handleCommand(ResultFormatter rf, String cmd, String[] args) {
		String res = "";
		
		// ***** Status ****************************************************
		if (cmd.equals("status")) {	
			// The root node carries the name service context, and the manager and servant each add
			// their own entries to it before it is rendered as text.
			StatusQueryable.StatusNode myStatus = new StatusQueryable.StatusNode("PdbServer", "");
			myStatus.addValue("Name service context", nameServiceContext);
			sm.addStatus(myStatus);
			servant.addStatus(myStatus);
			res = new StatusNodeTextFormatter().format(myStatus);
			// *****Shutdown ******************************************************
		} else if (cmd.equals("shutdown")) {
			// The shutdown is requested before the reply is built, so the reply string is returned
			// after stopService(0) has been called.
			sm.stopService(0);
			res = "Shutting down service";
			// ***** Set db url in database **********************************
		} else if (cmd.equals("setdburl")) {
			if (args.length != 1) {
				res = "Command requires exactly one argument";
			} else {
				servant.setConnectionURL(args[0]);
				res = "Database URL changed to " + args[0];
			}
		} else if (cmd.equals("setnameservices")) {
			// The whole argument array is passed on, so zero or many URLs are accepted without a
			// count check.
			sm.setNameServices(args);
			res = "Done!";
		} else if (cmd.equals("reregisterinnameservices")) {
			sm.registerServantInNameServices();
			res = "Done!";
		} else if (cmd.equals("setpoolsize")) {
			if (args.length != 1) {
				res = "Command requires exactly one argument";
			} else {
				// A non-numeric argument makes Integer.parseInt throw NumberFormatException, which
				// leaves handleCommand without a reply.
				servant.setMaxConnectionsInPool(Integer.parseInt(args[0]));
				res = "Done!";
			}
		}
		return res;
	}

	private final ServantManager sm;
	private final DbServant servant;
	private final String nameServiceContext;
}
