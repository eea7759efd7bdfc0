/*
 * One server on an ephemeral port is shared by the whole class through the BeforeAll and AfterAll
 * methods. The client connects straight to that server's listening socket in telnet mode. It sends
 * raw key bytes, including control characters for cursor movement and history, and reads each
 * reply up to the current prompt. The prompt change partway through means every later read must
 * wait for "Other>" instead.
 */
package com.milador.telnet;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The console in telnet mode: built-ins, line editing, completion and history.
 */
class TelnetServerTest
{
	/**
	 * It is static because the BeforeAll and AfterAll methods that set it and close it are static.
	 */
	static TelnetServer server;

	@BeforeAll
	static void start()
	{
		server = new TelnetServer(0, "Test");
	}

	@AfterAll
	static void stop()
	{
		server.close();
	}

	@Test
	void builtInsAndLineEditing(@TempDir Path dir) throws Exception
	{
		// Port 0 lets the server pick a free port, so the client asks the listening socket which
		// one it got.
		try (ConsoleClient c = new ConsoleClient(server.server_listening_socket.getLocalPort()))
		{
			c.send("ver\r");
			assertTrue(c.readUntil("Test>").contains("<version name='NOT SPECIFIED'>\r\n</version>"));
			// "fo", the cursor one step left, then TAB completes the line as typed
			c.send("fo\006\t xml\r");
			assertTrue(c.readUntil("Test>").contains("Changed format to XML"));
			// A line of blanks runs nothing and only brings the prompt back.
			c.send("   \r");
			c.readUntil("Test>");
			c.send("prompt\r");
			// prompt needs its new text, so with no argument it answers with an error.
			assertTrue(c.readUntil("Test>").contains("error=\"Mandatory argument"));
			c.send("jvm\r");
			assertTrue(c.readUntil("Test>").contains("<Property name=\"JVM version\" value=\"" + System.getProperty("java.version")));
			Path script = dir.resolve("script.txt");
			// The script has a trailing comment after #, a blank line and settings.?, which lists
			// the settings commands with their syntax.
			Files.writeString(script, "ver # the version\n\nsettings.?\n");
			c.send("script " + script + "\r");
			String scripted = c.readUntil("Test>");
			assertTrue(scripted.contains("<Command name=\"ver\">"), scripted);
			assertTrue(scripted.contains("settings.setandnotify settingsname settingsvalue"), scripted);
			assertTrue(scripted.contains("success=\"Done scripting file"), scripted);
			c.send("prompt Other\r");
			c.readUntil("Other>");
			c.send("format text\r");
			c.readUntil("Other>");
			// two lines back and one forward in the history
			c.send("\020\020\016\r");
			// Two steps back reach "prompt Other" and one step forward returns to "format text",
			// which is why the reply says TEXT.
			assertTrue(c.readUntil("Other>").contains("Changed format to TEXT"));
			c.send("?\r");
			assertTrue(c.readUntil("Other>").contains("log.status"));
			c.send("exit\r");
			// After exit the server drops the connection, so the next read fails instead of
			// finding a prompt.
			assertThrows(IOException.class, () -> c.readUntil(">"));
		}
	}
}
