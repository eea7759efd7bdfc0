/*
 * Defines four options on an ArgManager: a string with two names, a mandatory long, a double, and
 * a flag with no value. The first test checks parsed values, defaults, which options were used,
 * and the typed getters' exceptions. On bad input apply returns false and prints the error
 * followed by the help to System.out. The second test captures that output and restores System.out
 * in a finally block.
 */
package com.milador.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/**
 * Command-line options defined, parsed and read.
 */
class ArgManagerTest
{
	/**
	 * Each call builds a fresh manager, so the failing applies share no parsed state. The
	 * default's type is the type the option parses to, as "-n many" shows.
	 */
	private static ArgManager define()
	{
		ArgManager args = new ArgManager(false);
		args.defineArg(new String[] {"f", "file"}, "in.txt", "Input file", false);
		args.defineArg(new String[] {"n"}, 3L, "Count", true);
		args.defineArg(new String[] {"r"}, 0.5, "Ratio", false);
		args.defineArg(new String[] {"v"}, "Verbose", false);
		return args;
	}

	@Test
	void optionsAreParsedAndRead() throws Exception
	{
		ArgManager args = define();
		// Both / and - mark an option, and "/file" is the long name of f. The "-5" is taken as n's
		// value, not as an option.
		assertTrue(args.apply(new String[] {"/file", "out.txt", "-n", "-5", "-v"}));
		assertEquals("out.txt", args.stringValue("f"));
		assertEquals(-5L, args.longValue("n"));
		// r is not given, so its default of 0.5 is returned.
		assertEquals(0.5, args.doubleValue("r"));
		assertTrue(args.isOptionUsed("v"));
		assertFalse(args.isOptionUsed("r"));
		// f holds a string, so asking for it as a long throws.
		assertThrows(ArgManager.WrongOptionValueTypeException.class, () -> args.longValue("f"));
		assertThrows(ArgManager.UnknownOptionException.class, () -> args.stringValue("x"));
	}

	@Test
	void errorsPrintTheHelp()
	{
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try
		{
			// Valid in itself, but -n is mandatory and missing.
			assertFalse(define().apply(new String[] {"-f", "a"}));
			assertFalse(define().apply(new String[] {"-n", "many"}));
			// -n is the last word, so it has no value.
			assertFalse(define().apply(new String[] {"-n"}));
			assertFalse(define().apply(new String[] {"-x", "1", "-n", "1"}));
			// A name without a prefix is not taken as an option.
			assertFalse(define().apply(new String[] {"n", "1"}));
			ArgManager lenient = define();
			// With this setting, the unknown -x and its value no longer make apply fail.
			lenient.setIgnoreUnknownArgs(true, true);
			assertTrue(lenient.apply(new String[] {"-x", "1", "-n", "1"}));
		}
		finally
		{
			System.setOut(out);
		}
		String help = printed.toString();
		assertTrue(help.contains("Missing mandatory option '-n'."), help);
		assertTrue(help.contains("Option -n expects a long value."), help);
		assertTrue(help.contains("Missing value for option '-n'."), help);
		assertTrue(help.contains("Invalid option '-x'."), help);
		// In the help, the description starts in a fixed column after the names, and the default
		// and "Mandatory." lines are indented to the same column.
		assertTrue(help.contains("-f, -file                    Input file\n                             Default value: 'in.txt'\n"), help);
		assertTrue(help.contains("-n                           Count\n                             Default value: '3'\n                             Mandatory.\n"), help);
	}
}
