/*
 * Registers a timer and runs a two-event session on it. It checks the timer's status and its
 * report during and after the session. It then shows that a sample taken before a new session does
 * not count toward that session.
 */
package com.milador.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

/**
 * Performance timers timing a number of events in a session.
 */
class PerformanceTimersTest
{
	@Test
	void sessionTimesItsEventsOnly() throws Exception
	{
		PerformanceTimer timer = PerformanceTimers.create("db");
		PerformanceTimers.register(timer);
		assertSame(timer, PerformanceTimers.get("db"));
		// Two events are allowed, so the third eventStart below returns null.
		timer.startTiming(2);
		PerformanceTimerSample first = timer.eventStart();
		Thread.sleep(20);
		timer.eventEnd(first);
		PerformanceTimerSample second = timer.eventStart();
		assertEquals(PerformanceTimer.RUNNING, timer.getStatus());
		assertNull(timer.eventStart());
		long[][] report = timer.getReport();
		assertEquals(2, report.length);
		// Each report row holds a start and a stop, and the first event spans the 20 ms sleep.
		assertEquals(true, report[0][1] - report[0][0] >= 20);
		// The second event is still open, so its stop is 0.
		assertEquals(0, report[1][1]);
		timer.eventEnd(second);
		// Ending the second event completes the session.
		assertEquals(PerformanceTimer.STOPPED, timer.getStatus());

		PerformanceTimerSample stale = timer.eventStart();
		timer.startTiming(1);
		// The sample belongs to the earlier session: ending it leaves the new one running and with
		// no report.
		timer.eventEnd(stale);
		assertEquals(PerformanceTimer.RUNNING, timer.getStatus());
		assertNull(timer.getReport());
		PerformanceTimers.unRegister("db");
		assertNull(PerformanceTimers.get("db"));
	}
}
