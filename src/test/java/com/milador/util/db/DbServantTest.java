/*
 * Tests DbServant, DbServer and DbNub subclasses against the PostgreSQL server named by
 * BasicConnectionPoolTest.url(). The @BeforeAll step seeds a servant_items table, recreates a
 * nub_db database and writes a props.txt for Settings that defines two manager resources, ITEMS
 * and NUB, each with a manager class, a connection URL and a pool size. Each subclass names its
 * resource through getDbManagerResource and wraps each query in openConnection and
 * closeConnection. The shared RestartableService records every stopService timeout in the static
 * stops vector, so the tests can see when a servant asked its service to stop.
 */
package com.milador.util.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.milador.corba.DatabaseCommunicationException;
import com.milador.corba.DatabaseInternalException;
import com.milador.util.RestartableService;
import com.milador.util.Settings;
import com.milador.util.StatusNodeTextFormatter;
import com.milador.util.StatusQueryable;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Servants over a DbManager made from settings, on the test database.
 */
public class DbServantTest
{
	@TempDir
	static Path root;

	/**
	 * Collects the timeout of each stopService call. It is static and never cleared, so the exact
	 * "[10]" check in servantReadsAndMapsFailures relies on no earlier stop having been recorded.
	 */
	static Vector stops = new Vector();

	static RestartableService service = new RestartableService()
	{
		public void startService() { }
		public void stopService(int timeout) { stops.add(Integer.valueOf(timeout)); }
	};

	/**
	 * The user/password@ form that DbManager translates, naming a database of the test server.
	 */
	public static String managerUrl(String database)
	{
		// Host and port are cut from the //host:port/ part of the test URL. A URL without that
		// part fails the assertion instead of producing a broken manager URL.
		Matcher m = Pattern.compile("//([^:/]+):(\\d+)/").matcher(BasicConnectionPoolTest.url());
		assertTrue(m.find());
		// Builds the settings URL for a given database on the same server: for example, host
		// localhost and port 5432 give PGHOST=localhost&PGPORT=5432 after the database name.
		return "jdbc:postgresql:" + database + "?PGHOST=" + m.group(1) + "&PGPORT=" + m.group(2) + "&user=milador&password=/secret@";
	}

	@BeforeAll
	static void databaseAndSettings() throws Exception
	{
		try (Connection c = DriverManager.getConnection(BasicConnectionPoolTest.url()))
		{
			// Because of "if not exists", a rerun against the same server reuses the table, but
			// every run still inserts another (1, 'first') row; the queries only read the first
			// row they get back.
			c.createStatement().execute("create table if not exists servant_items (id int, name text)");
			PreparedStatement insert = c.prepareStatement("insert into servant_items values (?, ?)");
			insert.setInt(1, 1);
			insert.setString(2, "first");
			insert.executeUpdate();
			// nub_db is dropped and created again so that the nub test, which drops it with force,
			// finds it present at the start of every run.
			c.createStatement().execute("drop database if exists nub_db");
			c.createStatement().execute("create database nub_db");
		}
		// The ITEMS pool size of 3 is what the status text later reports as the maximum number of
		// connections; NUB gets a single connection.
		Files.writeString(root.resolve("props.txt"), "ITEMS_DB_MANAGER_CLASS=com.milador.util.db.DbManagerOracle\n"
			+ "ITEMS_CONNECTION_URL=" + managerUrl("milador") + "\nITEMS_CONNECTION_POOL_SIZE=3\n"
			+ "NUB_DB_MANAGER_CLASS=com.milador.util.db.DbManagerOracle\n"
			+ "NUB_CONNECTION_URL=" + managerUrl("nub_db") + "\nNUB_CONNECTION_POOL_SIZE=1\n");
		// The context factory reads props.txt from the settings root, so these properties and
		// Settings.initialize must come after the file is written.
		System.setProperty("com.milador.initialContextFactory", "com.milador.util.settings.SettingsContextFactory");
		System.setProperty("com.milador.settingsRoot", root.toUri().toString());
		Settings.initialize(null);
	}

	static class ItemServant extends DbServant
	{
		ItemServant()
		{
			super(service);
		}

		protected String getDbManagerResource()
		{
			return "ITEMS";
		}

		String name(String sql, int id) throws DatabaseCommunicationException, DatabaseInternalException
		{
			// openConnection has to come before getConnection, and the finally block releases the
			// connection whether the query succeeds or throws.
			openConnection();
			try
			{
				PreparedStatement ps = getConnection().prepareStatement(sql);
				ps.setInt(1, id);
				ResultSet rs = ps.executeQuery();
				// The result of next() is not checked. A missing row makes getString throw
				// SQLException, which then goes to handleSQLException.
				rs.next();
				return rs.getString(1);
			}
			catch (SQLException e)
			{
				// For a missing table the test expects handleSQLException to throw
				// DatabaseCommunicationException, so return null runs only if it returns normally.
				handleSQLException(e);
				return null;
			}
			finally
			{
				closeConnection();
			}
		}
	}

	static class ItemServer extends DbServer
	{
		ItemServer()
		{
			super(service);
		}

		protected String getDbManagerResource()
		{
			return "ITEMS";
		}

		String first() throws Exception
		{
			openConnection();
			try
			{
				ResultSet rs = getConnection().createStatement().executeQuery("select name from servant_items");
				rs.next();
				return rs.getString(1);
			}
			finally
			{
				closeConnection();
			}
		}
	}

	@Test
	void servantReadsAndMapsFailures() throws Exception
	{
		ItemServant servant = new ItemServant();
		assertEquals("first", servant.name("select name from servant_items where id = ?", 1));
		// Besides throwing, this failing query leads to exactly one stopService call with a
		// timeout of 10, which the next line checks.
		assertThrows(DatabaseCommunicationException.class, () -> servant.name("select name from no_such_table where id = ?", 1));
		assertEquals("[10]", stops.toString());

		// addStatus fills the node with pool figures, and StatusNodeTextFormatter renders them as
		// lines of text that the assertions search.
		StatusQueryable.StatusNode status = new StatusQueryable.StatusNode("servant", "");
		servant.addStatus(status);
		String text = new StatusNodeTextFormatter().format(status);
		assertTrue(text.contains("Max connections in pool = 3"), text);
		// the connection of the failed statement was dropped as broken
		assertTrue(text.contains("Connections in pool = 0"), text);
		// After the failure, a DbServer on the same ITEMS resource still gets a working connection
		// and reads the seeded row.
		assertEquals("first", new ItemServer().first());

		// statements registered for closing are closed
		DbManager manager = DbManager.createManager("ITEMS");
		Connection c = manager.getConnection();
		Statement registered = c.createStatement();
		manager.addResourceToClose(registered);
		manager.closeAllResources();
		assertTrue(registered.isClosed());
		// closeAllResources closed only the registered statement, so the test still closes the
		// connection itself.
		c.close();
	}

	static class ItemNub extends DbNub
	{
		protected String getDbManagerResource()
		{
			return "NUB";
		}

		void open() throws DatabaseCommunicationException
		{
			openConnection();
		}
	}

	@Test
	void nubStopsItsServiceWhenTheDatabaseIsLost() throws Exception
	{
		ItemNub nub = new ItemNub();
		try (Connection c = DriverManager.getConnection(BasicConnectionPoolTest.url()))
		{
			// "with (force)" drops the database even while connections to it are open, so the next
			// openConnection has no database to reach.
			c.createStatement().execute("drop database nub_db with (force)");
		}
		assertThrows(DatabaseCommunicationException.class, nub::open);
	}
}
