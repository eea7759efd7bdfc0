/*
 * Attaches a file observer at WARNING level with trace paths, then checks which class names Log
 * treats as traced. Package wildcards and exact names are added, a subpackage is removed again,
 * and trace calls reach the file only for traced names. It also checks thread names in traced
 * lines and the observer's own level once its paths are gone. Finally it checks that startTrace
 * traces every name until stopTrace.
 */
package com.milador.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tracing by class path.
 */
class TraceTest
{
	@Test
	void observersTraceTheirPaths(@TempDir Path dir) throws Exception
	{
		FileLogObserver obs = new FileLogObserver("APP", Log.LogLevel.WARNING, dir.resolve("trace.log").toString());
		// Paths are separated by semicolons. A trailing .* covers the package and its subpackages,
		// which is why the net subpackage must be removed separately.
		obs.addTracePath("com.milador.util.*;com.other.One");
		obs.removeTracePath("com.milador.util.net.*");
		Log.attachLogObserver(obs);

		assertTrue(Log.isTraced(Settings.class));
		assertTrue(Log.isTraced("com.other.One"));
		assertFalse(Log.isTraced("com.other.Two"));
		assertFalse(Log.isTraced("com.milador.util.net.ServerUtil"));
		// The arguments after the class are joined with no separator, which gives "in path" in the
		// file.
		Log.trace(Settings.class, "in ", "path");
		Log.trace("com.milador.util.net.ServerUtil", "left out");
		Log.trace("com.other.Two", "outside");
		obs.traceThreads(true);
		// The object is traced under its class, Flag. With thread tracing on, the line carries the
		// current thread's name in brackets.
		Log.trace(new Flag(true), "with thread");
		obs.removeTracePath("com.milador.util.*;com.other.One");
		// the observer's own level again once no path is traced
		Log.logInformation("below the level");
		assertFalse(Log.isTraced(Settings.class));
		Log.startTrace();
		assertTrue(Log.isTraced("com.other.Two"));
		Log.stopTrace();
		assertFalse(Log.isTraced("com.other.Two"));
		Log.detachLogObserver(obs);

		// The lines are read from trace_0.log in the same directory, which is where the observer
		// given trace.log writes them.
		String traced = Files.readString(dir.resolve("trace_0.log"));
		assertTrue(traced.contains("DEBUG (com.milador.util.Settings) in path"), traced);
		assertTrue(traced.contains("DEBUG (com.milador.util.Flag) [" + Thread.currentThread().getName() + "] with thread"), traced);
		assertFalse(traced.contains("left out"), traced);
		assertFalse(traced.contains("outside"), traced);
		assertFalse(traced.contains("below the level"), traced);
	}
}
