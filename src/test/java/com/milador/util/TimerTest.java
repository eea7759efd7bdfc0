/*
 * Runs the Timer demo and a Timer of its own with standard error captured in a buffer. It then
 * checks the printed lines: the demo's debug trace, an elapsed time logged above its limit, and no
 * line for a call whose limit was not reached.
 */
package com.milador.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * Elapsed time logged and traced.
 */
class TimerTest
{
	@Test
	void demoTracesAndLimitsLog() throws Exception
	{
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush sends each printed line to the buffer at once, and the finally block puts the
		// original stream back even if a call throws.
		System.setErr(new PrintStream(printed, true));
		try
		{
			Timer.main(new String[0]);
			Timer t = new Timer();
			t.start();
			Thread.sleep(30);
			// About 30 ms have passed, more than the 10 ms limit, so this line must appear. The
			// 100000 ms limit of the next call is not reached, so "fast" must not.
			t.logTimer(Log.LogLevel.ERROR, 10L, "slow");
			t.logTimer(Log.LogLevel.ERROR, 100000L, "fast");
			// Observers attached during the run are detached before standard error is restored.
			Log.detachAllLogObservers();
		}
		finally
		{
			System.setErr(err);
		}
		String out = printed.toString();
		assertTrue(Pattern.compile("DEBUG \\(com\\.milador\\.util\\.Timer\\) \\d+ milliseconds: Hello again").matcher(out).find(), out);
		assertTrue(Pattern.compile("ERROR \\d+ milliseconds: slow").matcher(out).find(), out);
		assertFalse(out.contains("fast"), out);
	}
}
