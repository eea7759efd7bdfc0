/*
 * Initialises Settings against two stores and looks names up in each. The first is a directory
 * tree of props.txt files, whose root is named by system properties or by a props file on the
 * class path. The second is the user Preferences tree. Slashes in a name select a subdirectory or
 * node, and the last part is the key. Files are written after initialize, because the store reads
 * them at lookup time.
 */
package com.milador.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.milador.util.net.ServerUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.prefs.Preferences;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The settings store, on the file tree and on java.util.prefs.
 */
class SettingsTest
{
	/**
	 * Each test gets its own empty root.
	 */
	@TempDir
	Path root;

	@Test
	void fileTreeStoreWithHostNamesAndFallbacks() throws Exception
	{
		System.setProperty("com.milador.initialContextFactory", "com.milador.util.settings.SettingsContextFactory");
		System.setProperty("com.milador.settingsRoot", root.toUri().toString());
		Settings.initialize(null);
		// The files are read at each lookup; the host name is the logical name without a DNS setting
		String host = ServerUtil.getLogicalNames()[0];
		Files.writeString(root.resolve("props.txt"),
			"TIMEOUT=10\nTIMEOUT." + host + "=20\nOLD.DEPRECATED=kept\n");
		Files.createDirectory(root.resolve("app"));
		Files.writeString(root.resolve("app/props.txt"), "NAME=server one\n");

		assertEquals("server one", Settings.lookup("app/NAME"));
		// A plain lookup returns the plain value, while getIntegerSetting returns the host's 20.
		assertEquals("10", Settings.lookup("TIMEOUT"));
		assertEquals(20, Settings.getIntegerSetting("TIMEOUT").get());
		// The DEPRECATED form is still found under the plain name.
		assertEquals("kept", Settings.lookup("OLD"));
		// The directory exists but the key does not.
		assertThrows(NameNotFoundException.class, () -> Settings.getIntegerSetting("app/MISSING"));
		// Here the directory itself does not exist.
		assertThrows(NamingException.class, () -> Settings.lookup("nodir/NAME"));
		assertEquals(root.toUri().toString(), Settings.getSettingsRoot());
	}

	@Test
	void bootKeysFromTheClassPath() throws Exception
	{
		Files.writeString(root.resolve("props.txt"), "NAME=booted\n");
		// The boot file goes at com/milador/props.txt under the class-path root. It is deleted in
		// the finally block so later initialisations do not pick it up.
		Path boot = Path.of(SettingsTest.class.getResource("/").toURI()).resolve("com/milador/props.txt");
		Files.createDirectories(boot.getParent());
		Files.writeString(boot, "com.milador.initialContextFactory=com.milador.util.settings.SettingsContextFactory\n"
			+ "com.milador.settingsRoot=" + root.toUri() + "\n");
		try
		{
			// With both properties cleared, only the class-path file can name the factory and the
			// root.
			System.clearProperty("com.milador.initialContextFactory");
			System.clearProperty("com.milador.settingsRoot");
			Settings.initialize(null);
			assertEquals("booted", Settings.lookup("NAME"));
		}
		finally
		{
			Files.delete(boot);
		}
	}

	@Test
	void preferencesStore() throws Exception
	{
		Preferences node = Preferences.userRoot().node("miladorSettingsTest/app");
		node.put("NAME", "from prefs");
		try
		{
			Hashtable env = new Hashtable();
			env.put(Context.INITIAL_CONTEXT_FACTORY, "com.milador.util.settings.PrefsContextFactory");
			// The USER provider makes names resolve from Preferences.userRoot, where the node was
			// created.
			env.put(Context.PROVIDER_URL, "USER");
			Settings.initialize(env);

			assertEquals("from prefs", Settings.lookup("miladorSettingsTest/app/NAME"));
			assertThrows(NamingException.class, () -> Settings.lookup("miladorSettingsTest/app/OTHER"));
			assertThrows(NamingException.class, () -> Settings.lookup("miladorSettingsTest/none/NAME"));
		}
		finally
		{
			// removeNode deletes the test node and everything below it.
			Preferences.userRoot().node("miladorSettingsTest").removeNode();
		}
	}
}
