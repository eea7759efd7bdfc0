/*
 * A ServiceRestarter thread reads single command bytes from a pipe and calls the service, which
 * records each call in a queue that the test polls with a timeout. After a start, the byte given
 * to signalDoneOn appears on a second pipe. TERMINATE, a pipe closed by its writer, or a dead
 * writer thread ends the restarter's thread. The second test runs a child JVM whose main only
 * registers a Shutdownable, then checks what the child printed.
 */
package com.milador.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * A service stopped and started on bytes from a pipe, and shutdown hooks.
 */
class ServicesTest
{
	@Test
	void restarterStopsAndStartsOnSignals() throws Exception
	{
		// A blocking queue lets each poll wait for a call made on the restarter's thread.
		LinkedBlockingQueue calls = new LinkedBlockingQueue();
		RestartableService service = new RestartableService()
		{
			public void startService() { calls.add("start"); }
			public void stopService(int timeout) { calls.add("stop " + timeout); }
		};
		PipedOutputStream commands = new PipedOutputStream();
		PipedInputStream done = new PipedInputStream();
		// The done pipe is registered before the restarter is built, and 7 is the byte it will
		// receive.
		ServiceRestarter.signalDoneOn(new PipedOutputStream(done), 7);
		ServiceRestarter restarter = new ServiceRestarter(service, new PipedInputStream(commands));
		restarter.start();

		// a start before the stop is ignored
		commands.write(ServiceRestarter.START_SERVICE);
		commands.write(ServiceRestarter.STOP_SERVICE);
		commands.flush();
		// The stop is called with a timeout of 0.
		assertEquals("stop 0", calls.poll(5, TimeUnit.SECONDS));
		commands.write(ServiceRestarter.START_SERVICE);
		commands.flush();
		assertEquals("start", calls.poll(5, TimeUnit.SECONDS));
		assertEquals(7, done.read());
		commands.write(ServiceRestarter.TERMINATE);
		commands.flush();
		restarter.join(5000);
		assertFalse(restarter.isAlive());
		// TERMINATE ended the thread without calling the service again.
		assertEquals(0, calls.size());

		// a pipe closed by its writer, or whose writer thread is gone, ends the restarter
		PipedOutputStream closing = new PipedOutputStream();
		ServiceRestarter closed = new ServiceRestarter(service, new PipedInputStream(closing));
		closed.start();
		closing.close();
		closed.join(5000);
		assertFalse(closed.isAlive());
		PipedOutputStream dying = new PipedOutputStream();
		ServiceRestarter orphaned = new ServiceRestarter(service, new PipedInputStream(dying));
		orphaned.start();
		// The writer thread ends right after its write. The piped reader then fails once the
		// buffer is empty and it sees that the writing thread is dead.
		Thread writer = new Thread(() -> { try { dying.write(ServiceRestarter.STOP_SERVICE); } catch (IOException e) { } });
		writer.start();
		writer.join();
		assertEquals("stop 0", calls.poll(5, TimeUnit.SECONDS));
		// The longer join allows for the pipe noticing the dead writer only after some waiting.
		orphaned.join(10000);
		assertFalse(orphaned.isAlive());
	}

	@Test
	void shutdownHookCallsTheObject() throws Exception
	{
		// The child runs the same java executable with this test's class path.
		Process child = new ProcessBuilder(ProcessHandle.current().info().command().get(), "-cp",
			System.getProperty("java.class.path"), ShuttingDown.class.getName()).start();
		assertEquals(0, child.waitFor());
		// main returns at once, so "down" can only come from the hook that runs when the child JVM
		// shuts down.
		assertEquals("down\n", new String(child.getInputStream().readAllBytes()));
	}

	public static class ShuttingDown implements Shutdownable
	{
		public void onJVMShutdown()
		{
			System.out.print("down\n");
		}

		public static void main(String[] args)
		{
			DownShutter.registerForShutdown(new ShuttingDown());
		}
	}
}
