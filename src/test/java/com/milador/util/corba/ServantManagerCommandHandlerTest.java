/*
 * Starts a ServantManager with one echo servant on a daemon thread and adds a database servant
 * over an ITEMS pool of three connections. It then drives the server console commands through a
 * telnet client. The checks cover raising the pool size, the status report with naming context,
 * ORB class and new pool maximum, the argument count of setdburl, and reregistration in the name
 * services.
 */
package com.milador.util.corba;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.milador.telnet.ConsoleClient;
import com.milador.telnet.TelnetServer;
import com.milador.util.Settings;
import com.milador.util.db.DbServant;
import com.milador.util.db.DbServantTest;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The console commands of a database servant process.
 */
class ServantManagerCommandHandlerTest
{
	@Test
	void serverCommandsShowAndTuneTheProcess(@TempDir Path root) throws Exception
	{
		// The ITEMS_ prefix matches the resource the DbServant below returns, so its pool is built
		// from these lines: manager class, URL and a pool size of three.
		Files.writeString(root.resolve("props.txt"), "ORB_VENDOR=orbacus\nITEMS_DB_MANAGER_CLASS=com.milador.util.db.DbManagerOracle\n"
			+ "ITEMS_CONNECTION_URL=" + DbServantTest.managerUrl("milador") + "\nITEMS_CONNECTION_POOL_SIZE=3\n");
		System.setProperty("com.milador.initialContextFactory", "com.milador.util.settings.SettingsContextFactory");
		System.setProperty("com.milador.settingsRoot", root.toUri().toString());
		Settings.initialize(null);
		ServantManager manager = new ServantManager(new String[0], new String[0]);
		manager.registerServant("servers/items", "server", new EchoServant("items"));
		// startService runs on its own daemon thread. The loop below waits up to ten seconds for
		// the manager's ORB to exist before the console is used.
		Thread orb = new Thread(manager::startService);
		orb.setDaemon(true);
		orb.start();
		for (int i = 0; i < 100 && manager.getOrb() == null; i++) Thread.sleep(100);
		DbServant servant = new DbServant(manager)
		{
			protected String getDbManagerResource()
			{
				return "ITEMS";
			}
		};
		// Registered under the console prefix server, with servers as the naming context that
		// status reports.
		TelnetServer.registerCommandHandler("server", new ServantManagerCommandHandler(manager, servant, "servers"));
		TelnetServer server = new TelnetServer(0, "Test");
		try (ConsoleClient c = ConsoleClient.appMode(server))
		{
			assertEquals("Done!", c.command("server.setpoolsize 5"));
			// Two commands go out in one write. readUntil collects the reply text up to the end of
			// the status element.
			c.send("server.status\r\nver\r\n");
			String status = c.readUntil("</Command>\n");
			assertTrue(status.contains("Name service context = servers"), status);
			// The orbacus vendor setting shows up as the Orbacus ORB class in the status.
			assertTrue(status.contains("Class = class com.ooc.CORBA.ORB\r\n         Work pending = false"), status);
			// Shows the size set by setpoolsize 5, not the 3 from the settings.
			assertTrue(status.contains("Max connections in pool = 5"), status);
			assertEquals("Command requires exactly one argument", c.command("server.setdburl"));
			assertEquals("Database URL changed to x", c.command("server.setdburl x"));
			assertEquals("Done!", c.command("server.reregisterinnameservices"));
		}
		finally
		{
			server.close();
		}
	}
}
