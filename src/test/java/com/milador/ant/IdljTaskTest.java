/*
 * Runs IdljTask twice on an IDL file copied into the working directory. The first run calls idlj
 * and writes Java into a temporary directory, and the second finds its timestamp file and prints
 * that the output is up to date. The captured stdout carries both messages, and the last checks
 * cover a refused generate value and a task with no specification.
 */
package com.milador.ant;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.apache.tools.ant.BuildException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Ant task runs idlj, then skips while the IDL is older than its timestamp.
 */
class IdljTaskTest
{
	@Test
	void generatesThenSaysUpToDate(@TempDir Path out) throws Exception
	{
		// the task works in the current directory: the IDL, its include and the timestamp go there
		Path idl = Path.of("echo.idl");
		// The test IDL is found under the basedir system property, so the build has to set it.
		Path idlDir = Path.of(System.getProperty("basedir"), "src", "test", "idl");
		Files.copy(idlDir.resolve("echo.idl"), idl, StandardCopyOption.REPLACE_EXISTING);
		Files.copy(idlDir.resolve("milador.idl"), Path.of("milador.idl"), StandardCopyOption.REPLACE_EXISTING);
		// A timestamp left by an earlier run would make the first execute skip idlj; deleting it
		// forces generation.
		Files.deleteIfExists(Path.of(".idlj.echo.idl.timestamp"));
		IdljTask task = new IdljTask();
		task.setGenerate("all");
		// The prefix maps the exception type to com.milador.corba, which is why the generated stub
		// calls com.milador.corba.DatabaseCommunicationExceptionHelper.read, as checked below.
		task.setPkgPrefix("DatabaseCommunicationException com.milador.corba");
		task.setOutputDir(out.toString());
		task.setSpecification(idl.toString());

		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try
		{
			task.execute();
			assertTrue(Files.readString(out.resolve("echo/_EchoStub.java")).contains("com.milador.corba.DatabaseCommunicationExceptionHelper.read"));
			// The IDL is unchanged since the first run wrote its timestamp, so this run prints the
			// up-to-date message.
			task.execute();
		}
		finally
		{
			System.setOut(stdout);
		}
		assertTrue(printed.toString().contains("IdljTask: idlj -fall -pkgPrefix DatabaseCommunicationException com.milador.corba -td "), printed.toString());
		assertTrue(printed.toString().contains("IdljTask: generated files are up to date."), printed.toString());
		// An unknown generate value is refused when set, before execute.
		assertThrows(RuntimeException.class, () -> task.setGenerate("everything"));
		assertThrows(BuildException.class, () -> new IdljTask().execute());
	}
}
