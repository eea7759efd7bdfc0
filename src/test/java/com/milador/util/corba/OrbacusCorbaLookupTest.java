/*
 * Repeats the fail-over check with the Orbacus ORB and OrbacusCorbaLookup. It starts a name
 * service and two echo servants under failover, builds a proxy that prefers f1, and kills
 * whichever servant answered. The next call must reach the other servant within ten seconds. The
 * finally block destroys every process whether or not the checks pass.
 */
package com.milador.util.corba;

import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.milador.util.Settings;

import echo.Echo;
import echo.EchoHelper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Fail-over through the Orbacus lookup: its connect timeout policy makes it quick.
 */
class OrbacusCorbaLookupTest
{
	@Test
	void proxyFailsOverWithinSeconds(@TempDir Path root) throws Exception
	{
		int port = Processes.freePort();
		String nameService = "corbaloc::127.0.0.1:" + port + "/NameService";
		// These settings name the Orbacus vendor and lookup class. Settings.initialize finds them
		// through the two system properties set next, so the file must be written first.
		Files.writeString(root.resolve("props.txt"), "ORB_VENDOR=orbacus\nECHO_CORBA_LOOKUP_CLASS=com.milador.util.corba.OrbacusCorbaLookup\n"
			+ "ECHO_NAME_SERVICE_URLS=" + nameService + "\n");
		System.setProperty("com.milador.initialContextFactory", "com.milador.util.settings.SettingsContextFactory");
		System.setProperty("com.milador.settingsRoot", root.toUri().toString());
		Settings.initialize(null);
		Process names = Processes.nameServer(root.toUri().toString(), port);
		Process[] servers = {
			Processes.java("orbacus-f1.log", root.toUri().toString(), EchoServer.class.getName(), "failover/f1", nameService),
			Processes.java("orbacus-f2.log", root.toUri().toString(), EchoServer.class.getName(), "failover/f2", nameService)};
		try
		{
			CorbaLookup lookup = CorbaUtilClient.createCorbaLookup("ECHO", new Properties());
			// Polls every 100 ms, for up to about 30 seconds, until both servants are bound.
			for (int i = 0; i < 300 && lookup.lookupAll("failover", "server").size() < 2; i++)
			{
				Thread.sleep(100);
			}
			// f1 is only preferred, so the test reads which servant actually answered instead of
			// assuming it.
			Echo echo = (Echo)lookup.createIntelligentRemoteObject(Echo.class, EchoHelper.class, "failover", "f1", "server", 5000, 600000);
			String first = echo.echo("a");
			String server = first.substring(0, first.indexOf(':'));
			// Index 0 holds f1 and index 1 holds f2, in the order the processes were started.
			servers[server.equals("f1") ? 0 : 1].destroyForcibly().waitFor();
			// the client sees the connection closed, so the next call connects anew
			Thread.sleep(500);
			// Timing starts after the pause, so it measures the failing-over call alone.
			long start = System.currentTimeMillis();
			String after = echo.echo("b");
			assertNotEquals(server, after.substring(0, after.indexOf(':')));
			// If the ten-second bound is missed, the message reports the measured time.
			assertTrue(System.currentTimeMillis() - start < 10000, "fail-over took " + (System.currentTimeMillis() - start) + " ms");
		}
		finally
		{
			servers[0].destroyForcibly();
			servers[1].destroyForcibly();
			names.destroyForcibly();
		}
	}
}
