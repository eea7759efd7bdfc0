/*
 * Attaches observers to the global Log and to a module Logger, logs lines at several levels, and
 * reads back what each observer produced. File observers insert "_0" before the extension of the
 * path they are given. Syslog lines arrive as UDP datagrams on a loopback socket, whose port is
 * set in a system property before any syslog observer is created. Each test detaches its observers
 * before checking, so later tests start with none attached.
 */
package com.milador.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Logging at levels to a rotating file and to syslog, globally and per module.
 */
class LogTest
{
	/**
	 * JUnit gives each test its own empty directory.
	 */
	@TempDir
	Path dir;

	@Test
	void eachObserverTakesTheLinesAtItsLevel() throws Exception
	{
		try (DatagramSocket syslogd = new DatagramSocket(0, InetAddress.getLoopbackAddress()))
		{
			// The timeout turns "no datagram sent" into a SocketTimeoutException after half a
			// second.
			syslogd.setSoTimeout(500);
			System.setProperty("com.milador.syslog.port", Integer.toString(syslogd.getLocalPort()));
			String file = dir.resolve("app.log").toString();
			// At WARNING, this observer keeps warnings and errors but not information lines.
			Log.attachLogObserver(new FileLogObserver("APP", Log.LogLevel.WARNING, file));
			// The 3 is the local channel that gives LOCAL3 in the priority checked below.
			Log.attachLogObserver(new SharedSyslogObserver("APP", Locale.ENGLISH, 3, Log.LogLevel.ERROR));
			Logger module = Log.getLogger("MODULE");
			String moduleFile = dir.resolve("module.log").toString();
			module.attachLogObserver(new FileLogObserver("MODULE", Log.LogLevel.INFORMATION, moduleFile));

			Log.logInformation("info line");
			Log.logWarning("warning line");
			Log.logError("error line");
			module.logInformation("module line");
			Log.detachAllLogObservers();
			module.detachAllLogObservers();

			String logged = Files.readString(dir.resolve("app_0.log"));
			assertFalse(logged.contains("info line"));
			assertTrue(logged.contains("WARN  warning line"));
			assertTrue(logged.contains("ERROR error line"));
			// The module's line goes only to the module's own observer, not to the global file.
			assertFalse(logged.contains("module line"));
			assertTrue(Files.readString(dir.resolve("module_0.log")).contains("INFO  module line"));

			byte[] buf = new byte[1024];
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			syslogd.receive(p);
			String line = new String(p.getData(), 0, p.getLength());
			// LOCAL3 = 19, error = 3: (19 * 8) + 3
			assertTrue(line.startsWith("<155>Syslog: "), line);
			assertTrue(line.contains("error line"), line);
			// the warning and the info line stay below the syslog observer's level
			assertThrows(SocketTimeoutException.class, () -> syslogd.receive(new DatagramPacket(buf, buf.length)));

			// syslog is shared: one observer closing it does not silence another
			SharedSyslogObserver first = new SharedSyslogObserver("A", Locale.ENGLISH, 0, Log.LogLevel.ERROR);
			Log.attachLogObserver(first);
			// Channel 1 is LOCAL1, 17, so an error gives (17 * 8) + 3 = 139.
			Log.attachLogObserver(new SharedSyslogObserver("B", Locale.ENGLISH, 1, Log.LogLevel.ERROR));
			Log.detachLogObserver(first);
			Log.logError("after a close");
			syslogd.receive(p);
			assertTrue(new String(p.getData(), 0, p.getLength()).startsWith("<139>Syslog: "));
			Log.detachAllLogObservers();
		}
	}

	@Test
	void aLineOfUnknownLevelEndsAsTheOthersDo() throws Exception
	{
		Log.attachLogObserver(new FileLogObserver("APP", Log.LogLevel.ALL, dir.resolve("all.log").toString()));
		// NONE is not a level this observer knows, so the line gets the "Unkown log level" prefix.
		// It must still end with the line separator, or the next line would run onto it.
		Log.log(Log.LogLevel.NONE, "no level");
		Log.logError("next line");
		Log.detachAllLogObservers();
		assertTrue(Files.readString(dir.resolve("all_0.log")).contains("Unkown log level: no level" + System.lineSeparator()));
	}

	@Test
	void aSharedObserverTakesTheLinesAtTheLevelOfEachCopy() throws Exception
	{
		FileLogObserver global = new FileLogObserver("APP", Log.LogLevel.WARNING, dir.resolve("shared.log").toString());
		// share gives a second handler for the same file, and its level is set apart from the
		// original's.
		LogHandler copy = global.share();
		// The copy takes information lines from the module, while the original stays at WARNING
		// and drops the global information line.
		copy.setLevel(CustomLogLevels.milador2Java(Log.LogLevel.INFORMATION));
		copy.traceThreads(false);
		Log.attachLogObserver(global);
		Logger module = Log.getLogger("SHARED");
		module.attachLogObserver(copy);
		module.logInformation("module info");
		Log.logInformation("global info");
		module.detachAllLogObservers();
		Log.detachAllLogObservers();
		String logged = Files.readString(dir.resolve("shared_0.log"));
		assertTrue(logged.contains("module info"), logged);
		assertFalse(logged.contains("global info"), logged);
	}
}
