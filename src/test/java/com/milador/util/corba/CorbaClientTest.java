/*
 * Starts a name service and four echo servant processes, two under the test context and two under
 * failover. Settings point the ECHO lookup at the Sun ORB, and setup waits until all four are
 * bound. The tests share this setup and the static lookup. They cover a fail-over proxy that
 * retries once on a lost database and moves on when its servant dies, lookupAll across kinds and
 * contexts, the ORB socket timeout cutting a slow call, and console commands that change what a
 * manager resolves. All processes are destroyed after the last test.
 */
package com.milador.util.corba;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.milador.corba.DatabaseCommunicationException;
import com.milador.telnet.ConsoleClient;
import com.milador.telnet.TelnetServer;
import com.milador.util.Settings;

import echo.Echo;
import echo.EchoHelper;
import echo.Refused;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextHelper;

/**
 * Clients of servants found in a name service, and the socket timeout of their connections.
 */
class CorbaClientTest
{
	@TempDir
	static Path root;

	static String nameService;
	static Process names;
	/**
	 * Indexes follow the names published below: 0 and 1 are under test, 2 and 3 under failover.
	 * proxyFailsOverAndRetries relies on this order when it kills one.
	 */
	static Process[] servers = new Process[4];
	static CorbaLookup lookup;

	@BeforeAll
	static void nameServiceAndServants() throws Exception
	{
		int port = Processes.freePort();
		nameService = "corbaloc::127.0.0.1:" + port + "/NameService";
		// SUN_ORB_SOCKET_TIMEOUT is what socketTimeoutEndsASlowCall counts on to end a 6000 ms
		// call within 5000 ms.
		Files.writeString(root.resolve("props.txt"), "ORB_VENDOR=sun\nECHO_CORBA_LOOKUP_CLASS=com.milador.util.corba.SunCorbaLookup\n"
			+ "ECHO_NAME_SERVICE_URLS=" + nameService + "\nSUN_ORB_SOCKET_TIMEOUT=2000\n"
			+ "ECHO_RE_READ_FROM_NAME_SERVICE_PERIOD=600000\nECHO_REQUEST_TIMEOUT_MILLIS=5000\n");
		System.setProperty("com.milador.initialContextFactory", "com.milador.util.settings.SettingsContextFactory");
		System.setProperty("com.milador.settingsRoot", root.toUri().toString());
		// Settings read props.txt from the temporary root through the two system properties, so
		// both must be set before initialize.
		Settings.initialize(null);
		names = Processes.nameServer(root.toUri().toString(), port);
		String[] published = {"test/echo1", "test/echo2", "failover/f1", "failover/f2"};
		for (int i = 0; i < servers.length; i++)
		{
			// Each servant logs to its own file, client-0.log to client-3.log, and binds its
			// published name in the name service.
			servers[i] = Processes.java("client-" + i + ".log", root.toUri().toString(), EchoServer.class.getName(), published[i], nameService);
		}
		lookup = CorbaUtilClient.createCorbaLookup("ECHO", new Properties());
		// Polls every 100 ms, for up to about 30 seconds, until all four servants are found in the
		// two contexts.
		for (int i = 0; i < 300 && lookup.lookupAll("test", "server").size() + lookup.lookupAll("failover", "server").size() < 4; i++)
		{
			Thread.sleep(100);
		}
	}

	@AfterAll
	static void stop()
	{
		for (int i = 0; i < servers.length; i++) servers[i].destroyForcibly();
		names.destroyForcibly();
	}

	@Test
	void proxyFailsOverAndRetries() throws Exception
	{
		// a preferred binding that is no Echo: narrowing it fails and another object is used
		ORB orb = ORB.init(new String[0], null);
		// Resolves the failover context from the root context and binds a new naming context as
		// bogus/server, so the preferred name exists but is no Echo.
		NamingContext failover = NamingContextHelper.narrow(NamingContextHelper.narrow(orb.string_to_object(nameService))
			.resolve(new NameComponent[] {new NameComponent("failover", "")}));
		failover.bind_new_context(new NameComponent[] {new NameComponent("bogus", "server")});

		Echo echo = (Echo)lookup.createIntelligentRemoteObject(Echo.class, EchoHelper.class, "failover", "bogus", "server", 5000, 600000);
		String first = echo.echo("a");
		// EchoServant answers name:text, so the text before the first colon is the servant the
		// proxy chose, f1 or f2.
		String server = first.substring(0, first.indexOf(':'));
		int calls = echo.calls();
		assertEquals(server + ":db", echo.echo("db"));
		// The servant fails "db" once and the proxy retries on the same servant, so this call
		// counts twice.
		assertEquals(calls + 2, echo.calls());
		// a database that stays lost reaches the caller after one retry
		assertTimeoutPreemptively(Duration.ofSeconds(20), () -> assertThrows(DatabaseCommunicationException.class, () -> echo.echo("dbdown")));
		// "dbdown" fails every time: the first try and one retry add two more calls, calls + 4 in
		// all.
		assertEquals(calls + 4, echo.calls());
		// Refused reaches the caller as it is.
		assertThrows(Refused.class, () -> echo.echo("refuse"));
		// Kills the servant that answered, index 2 for f1 and 3 for f2, and waits for it to end
		// before the next call.
		servers[server.equals("f1") ? 2 : 3].destroyForcibly().waitFor();
		String after = echo.echo("b");
		assertNotEquals(server, after.substring(0, after.indexOf(':')));
	}

	@Test
	void lookupAllFindsTheServantsOfAKind() throws Exception
	{
		CorbaLookup own = CorbaUtilClient.createCorbaLookup("ECHO", new Properties());
		// Keys are the names bound under the context with kind server. TreeSet sorts them so the
		// string compared is stable.
		Map found = own.lookupAll("test", "server");
		assertEquals("[echo1, echo2]", new TreeSet(found.keySet()).toString());
		assertEquals("echo2:x", EchoHelper.narrow((org.omg.CORBA.Object)found.get("echo2")).echo("x"));
		// An unknown kind or context gives an empty map rather than an exception.
		assertEquals(0, own.lookupAll("test", "other").size());
		assertEquals(0, own.lookupAll("nothing", "server").size());
		// Nothing answers on port 1, so the switch throws. Setting the working URL again on the
		// next line makes lookups succeed once more.
		assertThrows(NoAvailableNameServiceException.class, () -> own.setNameServiceUrls(new String[] {"corbaloc::127.0.0.1:1/NameService"}));
		own.setNameServiceUrls(new String[] {nameService});
		assertEquals(2, own.lookupAll("test", "server").size());
		own.close();
	}

	@Test
	void socketTimeoutEndsASlowCall() throws Exception
	{
		// Narrowed straight from the name service with no proxy in between, so only the ORB socket
		// timeout can end the call.
		Echo direct = EchoHelper.narrow((org.omg.CORBA.Object)lookup.lookupAll("test", "server").get("echo1"));
		long start = System.currentTimeMillis();
		// echo1 sleeps 6000 ms before answering. The call must fail with a CORBA system exception
		// in under 5000 ms.
		assertThrows(SystemException.class, () -> direct.echo("sleep:6000"));
		assertTrue(System.currentTimeMillis() - start < 5000);
	}

	/**
	 * Context and preferred name are plain fields so the console handler below can change them
	 * while the manager is in use. The other overrides are fixed.
	 */
	static class EchoManager extends StatelessRemoteObjectManager
	{
		String context = "test";
		String preferred = "echo1";

		Echo echo() throws MiladorCorbaFailureException { return (Echo)getWrappedObject(); }
		protected Class getHelper() { return EchoHelper.class; }
		protected String getPreferredNameInNameService() { return preferred; }
		protected String getNameServiceContext() { return context; }
		protected String getServiceKind() { return "server"; }
		protected CorbaLookup getCorbaLookup() { return lookup; }
		protected Class getInterfaceClass() { return Echo.class; }
		protected String getSettingsPrefix() { return "ECHO"; }
	}

	@Test
	void consoleSwitchesWhatTheManagerUses() throws Exception
	{
		EchoManager manager = new EchoManager();
		assertEquals("echo1:a", manager.echo().echo("a"));
		// The anonymous handler writes the manager's fields when ns.setcontext and ns.setpreferred
		// run. No explicit registration follows, yet the console reaches it under the ns prefix.
		new CorbaClientCommandHandler("ns", "test", "echo1", lookup)
		{
			public void setNameServiceContext(String c) { manager.context = c; }
			public void setPreferredNameInNameService(String p) { manager.preferred = p; }
		};
		TelnetServer server = new TelnetServer(0, "Test");
		try (ConsoleClient c = ConsoleClient.appMode(server))
		{
			assertEquals("<Command name=\"status\"><ns name=\"context\" value=\"test\"/><ns name=\"preferred\" value=\"echo1\"/>"
				+ "<ns name=\"nameservices\" value=\"" + nameService + "\"/></Command>", c.command("ns.status"));
			c.command("ns.setpreferred echo2");
			assertEquals("echo2:b", manager.echo().echo("b"));
			c.command("ns.setcontext failover");
			// Under failover the name echo2 is not bound, so the manager answers through a
			// failover servant whose name starts with f.
			assertTrue(manager.echo().echo("c").startsWith("f"));
			assertTrue(c.command("ns.reload").contains("value=\"true\""));
			// A name service URL that does not answer is refused and the old one kept, as the
			// status that follows shows.
			assertTrue(c.command("ns.setnameservices corbaloc::127.0.0.1:1/NameService").contains("Could not switch - rolled back"));
			assertTrue(c.command("ns.status").contains("value=\"" + nameService + "\""));
			// Without an argument, each set command answers with its syntax.
			assertTrue(c.command("ns.setcontext").contains("Correct syntax: ns.setcontext context"));
			assertTrue(c.command("ns.setnameservices").contains("Correct syntax: ns.setnameservices url1"));
		}
		finally
		{
			server.close();
		}
	}
}
