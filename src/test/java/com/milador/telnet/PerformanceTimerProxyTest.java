/*
 * Drives the console's timer commands through an app-mode client, while the test records events
 * directly on the same registered timers. Both timers are created and registered before the server
 * starts, so the commands can find them by name. A started timer reports running until it has
 * recorded the number of events it was started with, and stopped after that. The server is closed
 * in a finally block, so its port is released even when an assertion fails.
 */
package com.milador.telnet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.milador.util.PerformanceTimer;
import com.milador.util.PerformanceTimers;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The timer commands of the console.
 */
class PerformanceTimerProxyTest
{
	@Test
	void timersAreStartedReadAndDumped(@TempDir Path dir) throws Exception
	{
		PerformanceTimer timer = PerformanceTimers.create("requests");
		PerformanceTimers.register(timer);
		PerformanceTimer replies = PerformanceTimers.create("replies");
		PerformanceTimers.register(replies);
		TelnetServer server = new TelnetServer(0, "Test");
		try (ConsoleClient c = ConsoleClient.appMode(server))
		{
			assertTrue(c.command("timers.list").contains("<Timer name=\"requests\" status=\"stopped\"/>"));
			// The 2 sizes the session at two events. After one event the read still shows running,
			// and the second event below stops it, which readall then reports.
			assertTrue(c.command("timers.start requests 2").contains("status=\"running\""));
			timer.eventEnd(timer.eventStart());
			String read = c.command("timers.read requests");
			assertTrue(read.contains("<Sample start="), read);
			assertTrue(read.contains("status=\"running\""), read);
			timer.eventEnd(timer.eventStart());
			assertTrue(c.command("timers.readall").contains("status=\"stopped\""));
			c.command("timers.start replies 1");
			replies.eventEnd(replies.eventStart());
			Path dump = dir.resolve("dump.txt");
			// The path comes last, after the names of the timers to dump.
			assertTrue(c.command("timers.dump requests replies " + dump).contains("Timer replies written to"));
			// both timers, one after the other: a header and two rows, a header and one row
			assertEquals(5, Files.readAllLines(dump).size());
			assertEquals("start\tstop\tdiff\tmean", Files.readAllLines(dump).get(3));
			assertTrue(c.command("timers.startall 1").contains("status=\"running\""));
			// A name that was never registered gives an error text instead of a timer element.
			assertTrue(c.command("timers.read other").contains("Timer 'other' not found"));
			// A size that does not parse as an integer is rejected in the same way.
			assertTrue(c.command("timers.start requests many").contains("size must be an integer"));
		}
		finally
		{
			server.close();
		}
	}
}
