package com.milador.util.corba;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.milador.util.Settings;

import echo.EchoHelper;

import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * C4: servants published by ServantManager with either ORB vendor, unbound at shutdown.
 */
class ServantManagerTest
{
	@Test
	void servantsArePublishedAndUnbound(@TempDir Path root) throws Exception
	{
		int port = Processes.freePort();
		int listen = Processes.freePort();
		String nameService = "corbaloc::127.0.0.1:" + port + "/NameService";
		Files.createDirectories(root.resolve("sun"));
		Files.createDirectories(root.resolve("orbacus"));
		Files.writeString(root.resolve("sun/props.txt"), "ORB_VENDOR=sun\n");
		Files.writeString(root.resolve("orbacus/props.txt"), "ORB_VENDOR=orbacus\n");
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
			for (int i = 0; i < 300 && found.size() < 2; i++)
			{
				Thread.sleep(100);
				found = lookup.lookupAll("servers", "server");
			}
			assertEquals("sun:hi", EchoHelper.narrow((org.omg.CORBA.Object)found.get("sun")).echo("hi"));
			assertEquals("orbacus:hi", EchoHelper.narrow((org.omg.CORBA.Object)found.get("orbacus")).echo("hi"));
			// the sun ORB listens on the port given with -OAport
			new Socket(InetAddress.getLoopbackAddress(), listen).close();

			sun.destroy();
			orbacus.destroy();
			sun.waitFor();
			orbacus.waitFor();
			assertEquals(0, lookup.lookupAll("servers", "server").size());
		}
		finally
		{
			sun.destroyForcibly();
			orbacus.destroyForcibly();
			names.destroyForcibly();
		}
	}
}
