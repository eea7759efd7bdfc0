/*
 * Writes a props file under app/ that names the ports, log switches, levels and syslog channel.
 * Setup then starts logging, the telnet console and an SNMP sub-agent from it. The test checks
 * each one is live, calls teardown, and checks that each has stopped. A second round switches on
 * file logging without a path and shows that syslog lines still arrive. Syslog datagrams go to a
 * loopback socket whose port is set as a system property.
 */
package com.milador.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.snmp.snmp2.agent.SnmpTrapService;
import com.milador.snmp.MiladorSnmpAgent;
import com.milador.telnet.ConsoleClient;

import java.io.IOException;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Setup brings up logging, the console and a sub-agent from settings, and takes them down.
 */
class SetupTest
{
	/**
	 * Setup is given this class rather than an instance, and builds the agent itself. Its trap
	 * listener is null.
	 */
	public static class Agent extends MiladorSnmpAgent
	{
		public Agent(int port)
		{
			super(port);
		}

		public SnmpTrapService getTrapListener()
		{
			return null;
		}
	}

	/**
	 * Returns a port that was free when it was checked, after closing the socket that found it.
	 */
	static int freePort() throws IOException
	{
		try (ServerSocket s = new ServerSocket(0))
		{
			return s.getLocalPort();
		}
	}

	@Test
	void setsUpFromSettingsAndTearsDown(@TempDir Path root) throws Exception
	{
		try (DatagramSocket syslogd = new DatagramSocket(0, InetAddress.getLoopbackAddress()))
		{
			syslogd.setSoTimeout(500);
			System.setProperty("com.milador.syslog.port", Integer.toString(syslogd.getLocalPort()));
			int telnet = freePort();
			int snmp = freePort();
			Path log = root.resolve("app.log");
			Files.createDirectories(root.resolve("app"));
			Files.writeString(root.resolve("app/props.txt"), "TELNET_PORT=" + telnet + "\nSNMP_PORT=" + snmp + "\nLOG_LOCALE=en\n"
				+ "STDOUT_LOG_SWITCH=false\nFILE_LOG_SWITCH=true\nFILE_LOG_LEVEL=WARN\nFILE_LOG_PATH=" + log + "\n"
				+ "SYSLOG_SWITCH=true\nSYSLOG_LEVEL=ERR\nSYSLOG_LOCAL_CHANNEL=2\n");
			System.setProperty("com.milador.initialContextFactory", "com.milador.util.settings.SettingsContextFactory");
			System.setProperty("com.milador.settingsRoot", root.toUri().toString());
			Settings.initialize(null);

			// The prefix makes Setup read its keys from app/props.txt.
			Setup.setResourcePrefix("app/");
			Setup.setupLog("APP", new String[] {"com.milador.util.*"});
			// Setup returns the console's listening thread, which is joined after teardown.
			Thread console = Setup.setupTelnetServer("Test", true);
			assertNotNull(Setup.setupSnmpSubAgent(Agent.class, true));
			try (ConsoleClient client = new ConsoleClient(telnet))
			{
				client.send("ver\r");
				assertTrue(client.readUntil("Test>").contains("<version name="));
			}
			// The port is taken while the agent holds it.
			assertThrows(BindException.class, () -> new DatagramSocket(snmp).close());
			Log.logInformation("an info line");
			Log.logWarning("a warning line");
			Log.logError("an error line");
			byte[] buf = new byte[1024];
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			syslogd.receive(p);
			assertTrue(new String(p.getData(), 0, p.getLength()).contains("an error line"));
			// SYSLOG_LEVEL=ERR lets only the error line through.
			assertThrows(SocketTimeoutException.class, () -> syslogd.receive(new DatagramPacket(buf, buf.length)));

			Setup.teardown();
			// FILE_LOG_PATH app.log is written as app_0.log. At WARN it drops the info line, and
			// teardown adds the stop line.
			String logged = Files.readString(root.resolve("app_0.log"));
			assertFalse(logged.contains("an info line"), logged);
			assertTrue(logged.contains("a warning line"), logged);
			assertTrue(logged.contains("APP: log stopped"), logged);
			// the console's listening thread ends, and its port is closed
			console.join(5000);
			assertThrows(IOException.class, () -> new ConsoleClient(telnet));
			// After teardown the SNMP port can be bound again.
			new DatagramSocket(snmp).close();

			// a file log without its path leaves syslog on
			Files.createDirectories(root.resolve("nopath"));
			Files.writeString(root.resolve("nopath/props.txt"), "STDOUT_LOG_SWITCH=false\nFILE_LOG_SWITCH=true\n"
				+ "SYSLOG_SWITCH=true\nSYSLOG_LEVEL=ERR\nSYSLOG_LOCAL_CHANNEL=2\n");
			Setup.setResourcePrefix("nopath/");
			// The same syslog socket serves the second setup.
			Setup.setupLog("APP", new String[] {"com.milador.util.*"});
			Log.logError("another error line");
			syslogd.receive(p);
			while (!new String(p.getData(), 0, p.getLength()).contains("another error line")) syslogd.receive(p);
			Setup.teardown();
		}
	}
}
