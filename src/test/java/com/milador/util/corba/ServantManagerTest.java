/*
 * Starts a name service and two EchoServer processes with separate settings roots: one on the Sun
 * ORB listening on a chosen port, one on Orbacus. A SunCorbaLookup finds both under the servers
 * context, both answer echo calls, and the Sun servant's IOR carries the -OAport port. Once both
 * processes are ended with destroy, the context holds no server bindings. A third process, whose
 * name ends in /none, cannot activate its servant and must exit with status 1.
 */
package com.milador.util.corba;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.milador.util.Settings;
import com.sun.corba.ee.spi.ior.IOR;
import com.sun.corba.ee.spi.ior.iiop.IIOPProfileTemplate;
import com.sun.corba.ee.spi.orb.ORB;

import echo.EchoHelper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.omg.CORBA.portable.ObjectImpl;

/**
 * Servants published by ServantManager with either ORB vendor, unbound at shutdown.
 */
class ServantManagerTest
{
	@Test
	void servantsArePublishedAndUnbound(@TempDir Path root) throws Exception
	{
		int port = Processes.freePort();
		// A second free port, passed to the Sun servant with -OAport and compared later with the
		// port in its IOR.
		int listen = Processes.freePort();
		String nameService = "corbaloc::127.0.0.1:" + port + "/NameService";
		Files.createDirectories(root.resolve("sun"));
		Files.createDirectories(root.resolve("orbacus"));
		Files.writeString(root.resolve("sun/props.txt"), "ORB_VENDOR=sun\n");
		Files.writeString(root.resolve("orbacus/props.txt"), "ORB_VENDOR=orbacus\n");
		// The root props.txt serves this test's own lookup. Each servant process reads the
		// props.txt of its own subdirectory for its ORB vendor.
		Files.writeString(root.resolve("props.txt"), "ECHO_CORBA_LOOKUP_CLASS=com.milador.util.corba.SunCorbaLookup\n"
			+ "ECHO_NAME_SERVICE_URLS=" + nameService + "\n");
		System.setProperty("com.milador.initialContextFactory", "com.milador.util.settings.SettingsContextFactory");
		System.setProperty("com.milador.settingsRoot", root.toUri().toString());
		Settings.initialize(null);
		Process names = Processes.nameServer(root.toUri().toString(), port);
		Process sun = Processes.java("manager-sun.log", root.resolve("sun").toUri().toString(), EchoServer.class.getName(),
			"servers/sun", nameService, "-OAport", Integer.toString(listen));
		Process orbacus = Processes.java("manager-orbacus.log", root.resolve("orbacus").toUri().toString(), EchoServer.class.getName(),
			"servers/orbacus", nameService);
		try
		{
			CorbaLookup lookup = CorbaUtilClient.createCorbaLookup("ECHO", new Properties());
			Map found = lookup.lookupAll("servers", "server");
			// Repeats the lookup every 100 ms, for up to about 30 seconds, until both servants are
			// bound.
			for (int i = 0; i < 300 && found.size() < 2; i++)
			{
				Thread.sleep(100);
				found = lookup.lookupAll("servers", "server");
			}
			assertEquals("sun:hi", EchoHelper.narrow((org.omg.CORBA.Object)found.get("sun")).echo("hi"));
			assertEquals("orbacus:hi", EchoHelper.narrow((org.omg.CORBA.Object)found.get("orbacus")).echo("hi"));
			// the sun ORB publishes the port given with -OAport
			org.omg.CORBA.Object sunServer = (org.omg.CORBA.Object)found.get("sun");
			// The object's own ORB is the Sun implementation, whose getIOR exposes the profile
			// holding the address the servant published.
			IOR ior = ((ORB)((ObjectImpl)sunServer)._orb()).getIOR(sunServer, false);
			assertEquals(listen, ((IIOPProfileTemplate)ior.getProfile().getTaggedProfileTemplate()).getPrimaryAddress().getPort());

			// destroy asks each process to end normally, and both must unbind during that
			// shutdown. waitFor makes sure both have ended before the lookup.
			sun.destroy();
			orbacus.destroy();
			sun.waitFor();
			orbacus.waitFor();
			assertEquals(0, lookup.lookupAll("servers", "server").size());

			// a servant that cannot be activated ends its process with 1
			Process none = Processes.java("manager-none.log", root.resolve("sun").toUri().toString(), EchoServer.class.getName(),
				"servers/none", nameService);
			// waitFor with a limit returns false if the process is still running after 30 seconds.
			assertTrue(none.waitFor(30, TimeUnit.SECONDS));
			assertEquals(1, none.exitValue());
		}
		finally
		{
			sun.destroyForcibly();
			orbacus.destroyForcibly();
			names.destroyForcibly();
		}
	}
}
