/*
 * Checks three database helpers. The Cruncher program is run in process and in a separate JVM.
 * DbInspector prints one result row as XML elements, using per-column value strategies. SqlState
 * describes SQLSTATE codes, and the driver adapters judge whether an SQLException is recoverable.
 * Both SQL exceptions come from real calls: a division by zero on the test server and a connection
 * to a closed port.
 */
package com.milador.util.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;

/**
 * The password cruncher, result sets as XML, and SQLSTATE descriptions.
 */
class DbToolsTest
{
	@Test
	void cruncherPrintsTheCrunchedPassword() throws Exception
	{
		// System.out is redirected to a buffer and restored in finally, so output from later tests
		// is not captured.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try
		{
			Cruncher.main(new String[] {"secret"});
		}
		finally
		{
			System.setOut(out);
		}
		// md5("secret") = 5ebe2294ecd0e0f08eab7690d2a6ee69: 20 characters, a leading digit becomes x
		assertEquals("xebe2294ecd0e0f08eab" + System.lineSeparator(), printed.toString());
		// Runs Cruncher with no arguments in a new JVM on the same classpath and expects exit code
		// 1. A separate process keeps its exit from ending the test JVM.
		Process usage = new ProcessBuilder(ProcessHandle.current().info().command().get(), "-cp",
			System.getProperty("java.class.path"), Cruncher.class.getName()).start();
		assertEquals(1, usage.waitFor());
	}

	@Test
	void inspectorPrintsRowsAsXml() throws Exception
	{
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		DbInspector inspector = new DbInspector(printed) { };
		inspector.setStrategy("STATE", data -> "state " + data);
		// Strategy names match regardless of case, so this second strategy for "state" is rejected
		// with the printed message and the first one stays in use.
		inspector.setStrategy("state", data -> "ignored");
		try (Connection c = DriverManager.getConnection(BasicConnectionPoolTest.url()))
		{
			PreparedStatement ps = c.prepareStatement("select ? as Name, ? as state, null as note");
			ps.setString(1, "<a & 'b'>\n");
			ps.setString(2, "on");
			ResultSet rs = ps.executeQuery();
			rs.next();
			// Column labels come out in lower case ("Name" becomes name), and each element is
			// indented by the given prefix plus four spaces.
			inspector.printItems("  ", rs);
		}
		// Quotes, ampersand, angle brackets and the newline are written as entities, and an SQL
		// null prints as the text null.
		assertEquals("Strategy for column <state> already set. New strategy rejected.\n"
			+ "      <name value='&lt;a &amp; &apos;b&apos;&gt;&#10;'/>\n"
			+ "      <state value='state on'/>\n"
			+ "      <note value='null'/>\n", printed.toString());
	}

	@Test
	void sqlStatesAndAdapters() throws Exception
	{
		SQLException divided = null;
		try (Connection c = DriverManager.getConnection(BasicConnectionPoolTest.url()))
		{
			// The server rejects this with SQLSTATE 22012, which the SqlState checks below rely
			// on.
			c.createStatement().executeQuery("select 1 / 0");
		}
		catch (SQLException e)
		{
			divided = e;
		}
		SqlState state = new SqlState(divided, 1);
		// With the argument 1, the text combines the category and subclass descriptions and then
		// the code in parentheses.
		assertEquals("Data exception, Division by zero (22012)", state.toString());
		assertTrue(state.isOfCategory(SqlState.CATEGORY_DATA_EXCEPTION));
		// A code with no known description prints as the bare code.
		assertEquals("42P01", new SqlState("42P01", 1).toString());
		assertNull(SqlState.getDescription("22012", 2));
		// A null code belongs to no category.
		assertFalse(new SqlState((String)null, 1).isOfCategory("22"));

		SQLException refused = null;
		try
		{
			// Nothing is expected to listen on loopback port 1, so this gives a connection failure
			// rather than a data error.
			DriverManager.getConnection("jdbc:postgresql://127.0.0.1:1/none");
		}
		catch (SQLException e)
		{
			refused = e;
		}
		DriverAdapterSqlServer sqlServer = new DriverAdapterSqlServer();
		// The adapters disagree. The SqlServer adapter rejects the refused connection but accepts
		// the division error, the default adapter accepts the refused connection, and the Oracle
		// adapter rejects the division error.
		assertFalse(sqlServer.isRecoverableException(refused));
		assertTrue(sqlServer.isRecoverableException(divided));
		assertTrue(new DefaultDriverAdapter().isRecoverableException(refused));
		assertFalse(new DriverAdapterOracle().isRecoverableException(divided));
	}
}
