/*
 * Drives the log commands of a TelnetServer's console in app mode, with answers in XML. The first
 * test adds file loggers for a module and the global "." logger, adds and removes a trace path,
 * changes a level, adds a file tracer and removes a logger. Each log file is read right after the
 * command's answer has come back. The second test adds a syslog logger that sends to a local
 * datagram socket, then removes it. Loggers are addressed by the ids log.status lists, which id()
 * finds by file name.
 */
package com.milador.telnet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The log commands of the console.
 */
class LogProxyTest
{
	@TempDir
	Path dir;

	@Test
	void observersAreAddedTunedAndRemoved() throws Exception
	{
		// Port 0 lets the system choose; ConsoleClient takes the bound port from the server's
		// listening socket.
		TelnetServer server = new TelnetServer(0, "Test");
		try (ConsoleClient c = ConsoleClient.appMode(server))
		{
			assertTrue(c.command("log.addlogger M INFO " + dir.resolve("module.log")).contains("Added file logger"));
			assertTrue(c.command("log.addlogger . WARN " + dir.resolve("global.log")).contains("Added file logger"));
			c.command("log.log M INFO to-the-module");
			// The file gets _0 before its extension. The global logger at WARN does not get this
			// INFO message.
			assertTrue(read("module_0.log").contains("to-the-module"));
			assertFalse(read("global_0.log").contains("to-the-module"));

			String global = id(c, "global.log");
			// With the pattern com.milador.*, traces from com.milador.Thing reach the global file
			// as DEBUG; after the pattern is removed, the second trace does not.
			c.command("log.addtracepath " + global + " com.milador.*");
			c.command("log.trace . com.milador.Thing first-trace");
			assertTrue(read("global_0.log").contains("DEBUG (com.milador.Thing) first-trace"));
			c.command("log.removetracepath " + global + " com.milador.*");
			c.command("log.trace . com.milador.Thing second-trace");
			assertFalse(read("global_0.log").contains("second-trace"));
			// At ERR the global file drops the WARN message and keeps the ERR one.
			c.command("log.setloglevel " + global + " ERR");
			c.command("log.log . WARN a-warning");
			c.command("log.log . ERR an-error");
			assertFalse(read("global_0.log").contains("a-warning"));
			assertTrue(read("global_0.log").contains("an-error"));

			// The tracer has its own file, taking traces of com.milador.x.* as added here.
			assertTrue(c.command("log.addtracer . com.milador.x.* " + dir.resolve("trace.log")).contains("Added file tracer"));
			c.command("log.trace . com.milador.x.Y deep-trace");
			assertTrue(read("trace_0.log").contains("deep-trace"));

			assertTrue(c.command("log.removelogger " + id(c, "module.log")).contains("Removed logger"));
			String status = c.command("log.status");
			assertFalse(status.contains("module.log"), status);
			// no logger of its own was made for a name of java.util.logging on the way
			assertFalse(status.contains("Type=\"Console\""), status);
			assertEquals("<Command name=\"removelogger\" error=\"Correct syntax: log.removelogger loggerid\"/>", c.command("log.removelogger"));
		}
		finally
		{
			server.close();
		}
	}

	@Test
	void aSyslogLoggerIsListedAndRemoved() throws Exception
	{
		TelnetServer server = new TelnetServer(0, "Test");
		try (DatagramSocket syslogd = new DatagramSocket(0, InetAddress.getLoopbackAddress());
			ConsoleClient c = ConsoleClient.appMode(server))
		{
			syslogd.setSoTimeout(1000);
			// Set before the logger is added, which points it at the local socket.
			System.setProperty("com.milador.syslog.port", Integer.toString(syslogd.getLocalPort()));
			// The trailing 3 appears in log.status as Output="ch=3".
			assertTrue(c.command("log.addlogger S ERR 3").contains("Added syslog logger"));
			c.command("log.log S ERR first-alarm");
			DatagramPacket p = new DatagramPacket(new byte[1024], 1024);
			syslogd.receive(p);
			assertTrue(new String(p.getData(), 0, p.getLength()).contains("first-alarm"));
			// The syslog logger's id is taken from its status line for the removal below.
			Matcher m = Pattern.compile("<Handlers Id=\"(\\d+)\" Type=\"Syslog\" Level=\"ERR\" Output=\"ch=3\"").matcher(c.command("log.status"));
			assertTrue(m.find());
			assertTrue(c.command("log.removelogger " + m.group(1)).contains("Removed logger"));
			c.command("log.log S ERR second-alarm");
			// Once the logger is removed, no datagram comes within the one-second timeout.
			assertThrows(SocketTimeoutException.class, () -> syslogd.receive(p));
		}
		finally
		{
			server.close();
		}
	}

	private String read(String file) throws Exception
	{
		return Files.readString(dir.resolve(file));
	}

	// The id that log.status gives the file observer of the file
	private String id(ConsoleClient c, String file) throws Exception
	{
		String status = c.command("log.status");
		// Matches a File handler whose Output ends in the given file name and returns the first
		// match's id; the dot in the name matches any character.
		Matcher m = Pattern.compile("<Handlers Id=\"(\\d+)\" Type=\"File\" Level=\"\\w*\" Output=\"[^\"]*" + file).matcher(status);
		assertTrue(m.find(), status);
		return m.group(1);
	}
}
