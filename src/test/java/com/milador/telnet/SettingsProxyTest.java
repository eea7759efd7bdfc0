/*
 * Points the settings store at a temporary directory holding one props.txt, then drives the
 * settings commands through an app-mode console client. A listener registered with
 * notifyOnSettingsChange collects its message each time a notification is issued for N. This shows
 * that settings.set changes a value without telling the listener, while setandnotify and notify do
 * tell it.
 */
package com.milador.telnet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.milador.util.Settings;
import com.milador.util.settings.Setting;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The settings commands of the console.
 */
class SettingsProxyTest
{
	@Test
	void settingsAreReadChangedAndAnnounced(@TempDir Path root) throws Exception
	{
		Files.writeString(root.resolve("props.txt"), "N=5\nS=abc\n");
		// Both properties are set before Settings.initialize(null), because they name the store's
		// factory and its root directory.
		System.setProperty("com.milador.initialContextFactory", "com.milador.util.settings.SettingsContextFactory");
		System.setProperty("com.milador.settingsRoot", root.toUri().toString());
		Settings.initialize(null);
		TelnetServer server = new TelnetServer(0, "Test");
		try (ConsoleClient c = ConsoleClient.appMode(server))
		{
			assertTrue(c.command("settings.get N").contains("name=\"N\" type=\"untyped\" value=\"5\""));
			// The raw Vector collects whatever the listener is handed, and the final string check
			// shows that this is the message text.
			Vector events = new Vector();
			Settings.notifyOnSettingsChange(new Setting[] {Settings.getSetting("N")}, events::add, "N changed");
			assertEquals("<Command name=\"settings.set\" success=\"Setting changed (N=6 (untyped))\" />", c.command("settings.set N 6"));
			// Still zero, because a plain set issued no notification.
			assertEquals(0, events.size());
			assertTrue(c.command("settings.setandnotify N 7").contains("Notification issued"));
			// Notifications go out for both N and S, but only N has a listener. That adds one
			// entry to the one from setandnotify, for two in all.
			assertTrue(c.command("settings.notify N S").contains("Notifications issued"));
			assertEquals("[N changed, N changed]", events.toString());
			String all = c.command("settings.getall");
			assertTrue(all.contains("value=\"7\"") && all.contains("value=\"abc\""), all);
			assertTrue(c.command("settings.set MISSING 1").contains("error=\"No setting named MISSING found\""));
			// Without a setting name, the command answers with its syntax instead of a value.
			assertTrue(c.command("settings.get").contains("error=\"Correct syntax: settings.get settingsname\""));
		}
		finally
		{
			server.close();
		}
	}
}
