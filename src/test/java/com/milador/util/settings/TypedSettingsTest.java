/*
 * Writes one props.txt of raw values and reads them back through the typed getters of Settings. It
 * checks the parsing of strings, '|'-separated arrays, shorts and their range, untyped values,
 * counters and gauges. It then checks that Settings caches one instance per name, gives a cached
 * untyped setting the type first asked for, refuses a second type, and notifies only subscribers
 * of the changed settings. All tests share the one initialized Settings, so values changed in one
 * test, such as C and N, stay changed for the others.
 */
package com.milador.util.settings;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.milador.util.Settings;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Typed settings read through Settings, the cache and change notification.
 */
class TypedSettingsTest
{
	@TempDir
	static Path root;

	@BeforeAll
	static void settings() throws Exception
	{
		Files.writeString(root.resolve("props.txt"), "S=hello world\nSA=a|b c|d\nEMPTY=\nSH=12\nSHA=1|-2\n"
			+ "BADSH=70000\nU=raw value\nN=5\nN2=5\nC=41\n");
		System.setProperty("com.milador.initialContextFactory", "com.milador.util.settings.SettingsContextFactory");
		System.setProperty("com.milador.settingsRoot", root.toUri().toString());
		Settings.initialize(null);
	}

	@Test
	void typesReadFromTheStore() throws Exception
	{
		assertEquals("hello world", Settings.getStringSetting("S").get());
		// '|' separates the items and spaces inside an item are kept: "a|b c|d" gives a, "b c" and
		// d.
		assertArrayEquals(new String[] {"a", "b c", "d"}, Settings.getStringArraySetting("SA").get());
		// An empty value gives a zero-length array, not one empty string.
		assertEquals(0, Settings.getStringArraySetting("EMPTY").get().length);
		assertEquals(12, Settings.getShortSetting("SH").get());
		assertArrayEquals(new short[] {1, -2}, Settings.getShortArraySetting("SHA").get());
		Setting untyped = Settings.getSetting("U");
		assertEquals("untyped", untyped.getTypeName());
		assertEquals("U=raw value (untyped)", untyped.toString());
		// 70000 is above the largest short value, 32767, so reading BADSH as a short fails.
		assertThrows(SettingsInterpretationException.class, () -> Settings.getShortSetting("BADSH"));
		CounterSetting counter = Settings.getCounterSetting("C");
		// increment returns the new value: 41 becomes 42.
		assertEquals(42, counter.increment());
		// A gauge with no entry in the store reads 0 instead of failing.
		assertEquals(0, Settings.getGaugeSetting("NO_SUCH_GAUGE").get());
	}

	@Test
	void cacheKeepsOneInstanceOfOneType() throws Exception
	{
		StringSetting s = Settings.getStringSetting("S");
		// A leading slash names the same setting, so the cache returns the same instance.
		assertSame(s, Settings.getStringSetting("/S"));
		assertSame(s, Settings.getSetting("S"));
		// Once S is cached as a string setting, asking for it as an integer fails.
		assertThrows(SettingsInterpretationException.class, () -> Settings.getIntegerSetting("S"));
		// a typed setting takes the value of the untyped one it replaces
		Settings.getSetting("N2");
		// N2 was cached first as untyped, and the integer request replaces it while keeping the
		// value 5.
		assertEquals(5, Settings.getIntegerSetting("N2").get());
		// setSetting adds a setting that is not in the file, and it can then be read back by type.
		Settings.setSetting(new IntegerSetting("MADE", 3));
		assertEquals(3, Settings.getIntegerSetting("MADE").get());
		Vector names = new Vector();
		Settings.getAll("MA").forEachRemaining(x -> names.add(((Setting)x).getName()));
		// Among these names, only MADE starts with "MA".
		assertEquals(1, names.size());
	}

	@Test
	void subscribersHearOfTheirSettingsOnly() throws Exception
	{
		IntegerSetting n = Settings.getIntegerSetting("N");
		Vector events = new Vector();
		// Only n is subscribed; on a change, the given object "n changed" is passed to
		// events::add.
		Settings.notifyOnSettingsChange(new Setting[] {n}, events::add, "n changed");
		// A notice about S reaches no subscriber, since only n was subscribed.
		Settings.notifySettingsSubscribers(Settings.getStringSetting("S"));
		assertEquals(0, events.size());
		n.setAsString("6");
		// The batch holds S and n, and only the n subscriber hears of it, receiving one event.
		Settings.notifySettingsSubscribersBatch(new Setting[] {Settings.getStringSetting("S"), n});
		assertEquals("[n changed]", events.toString());
	}
}
