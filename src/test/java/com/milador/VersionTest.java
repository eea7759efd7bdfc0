/*
 * Captures what Version.main prints by putting an in-memory stream in place of System.out, then
 * checks the XML element for an unset version name and that no patch is reported.
 */
package com.milador;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/**
 * The program Version prints the version and patches as XML.
 */
class VersionTest
{
	@Test
	void printsTheVersionElement()
	{
		// The real stream is kept so the finally block puts it back even if main throws; the new
		// PrintStream flushes on each println so the buffer holds everything.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try
		{
			Version.main(new String[0]);
		}
		finally
		{
			System.setOut(out);
		}
		// The printed form has a CR LF between the tags plus the line separator of println, while
		// getVersion(false) gives the same element on one line.
		assertEquals("<version name='NOT SPECIFIED'>\r\n</version>" + System.lineSeparator(), printed.toString());
		assertEquals("<version name='NOT SPECIFIED'></version>", Version.getVersion(false));
		assertFalse(Version.isPatched());
	}
}
