/*
 * Writes two nls_<lang>_<COUNTRY>.txt files and an iapps/core/props.txt whose settings name the
 * directory holding them. It then checks NlsResourceBundle: the demo main, $n argument
 * substitution with case changes, fallback from a primary to a backup locale, the text returned
 * for a missing key, a DEBUG setting that marks strings, and failures for a locale without a file
 * or a location setting that does not exist. Settings is initialized once for the class, so both
 * tests read the same files.
 */
package com.milador.util.nls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.milador.util.MiladorException;
import com.milador.util.Settings;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Localised strings from nls_lang_COUNTRY.txt files in a directory named by a setting.
 */
class NlsResourceBundleTest
{
	@TempDir
	static Path root;

	@BeforeAll
	static void filesAndSettings() throws Exception
	{
		Files.writeString(root.resolve("nls_en_GB.txt"), "admin.users=admin.users in English(GB)\ngreet= hello $1 and $2 \n");
		Files.writeString(root.resolve("nls_sv_SE.txt"), "admin.users=admin.users in Swedish\nonly.sv=bara svenska\n");
		Files.createDirectories(root.resolve("iapps/core"));
		// Both location settings point at root; DEBUG=1 turns on marking only for the
		// debug.locations one.
		Files.writeString(root.resolve("iapps/core/props.txt"), "web.nls.resource.locations=" + root
			+ "\ndebug.locations=" + root + "\ndebug.locations.DEBUG=1\n");
		System.setProperty("com.milador.initialContextFactory", "com.milador.util.settings.SettingsContextFactory");
		System.setProperty("com.milador.settingsRoot", root.toUri().toString());
		Settings.initialize(null);
	}

	@Test
	void demoFindsPrimaryAndBackupLocales()
	{
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try
		{
			// main's output before its "----" line is not checked; any exception it throws fails
			// the test.
			NlsResourceBundle.main(new String[0]);
		}
		catch (Exception e)
		{
			throw new AssertionError(e);
		}
		finally
		{
			System.setOut(out);
		}
		String shown = printed.toString();
		// The offset of 5 is the length of "----\n", so the comparison starts right after that
		// separator line.
		assertEquals("admin.users in English(GB)\nadmin.users in Swedish\nadmin.users in Swedish\nadmin.users in English(GB)\n",
			shown.substring(shown.indexOf("----\n") + 5));
	}

	@Test
	void argumentsCasesBackupAndDebugMarks() throws Exception
	{
		NlsResourceBundle nls = new NlsResourceBundle(new Locale("en", "GB"), new Locale("sv", "SE"), "iapps/core/web.nls.resource.locations");
		// $1 and $2 are replaced by the array elements, and the spaces around " hello $1 and $2 "
		// are trimmed.
		assertEquals("hello A and B", nls.getString("greet", new String[] {"A", "B"}));
		// With only one argument, $2 stays as written, and the whole result, including the
		// argument, is upper-cased.
		assertEquals("HELLO A AND $2", nls.getUpperCaseString("greet", "a"));
		// Each word starts with a capital letter after substitution, so "x" becomes "X".
		assertEquals("Hello X And Y", nls.getAllWordsCapitalizedString("greet", new String[] {"x", "y"}));
		// only.sv exists only in the Swedish file, so the value comes from the backup locale.
		assertEquals("bara svenska", nls.getString("only.sv"));
		// A key found in neither file comes back as its name in brackets.
		assertEquals("[missing]", nls.getString("missing"));
		assertEquals("en", nls.getLangage());
		NlsResourceBundle marked = new NlsResourceBundle(new Locale("en", "GB"), "iapps/core/debug.locations");
		// With the DEBUG setting on, each string is prefixed with '*'.
		assertEquals("*admin.users in English(GB)", marked.getString("admin.users"));
		// There is no nls_fi_FI.txt file and no backup locale, so construction fails.
		assertThrows(MiladorException.class, () -> new NlsResourceBundle(new Locale("fi", "FI"), "iapps/core/web.nls.resource.locations"));
		// A location setting that does not exist also makes construction fail.
		assertThrows(MiladorException.class, () -> new NlsResourceBundle(new Locale("en", "GB"), "iapps/core/none"));
	}
}
