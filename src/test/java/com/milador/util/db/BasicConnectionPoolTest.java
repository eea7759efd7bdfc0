/*
 * Tests BasicConnectionPool against the database named by the system property. Connections are
 * lent, returned, reused with their prepared statements, limited by maxpoolsize, and dropped when
 * marked broken or returned as suspect. It also checks URL parameters the pool reads, a password
 * shown scrambled, a URL change that skips an unreachable URL, and health checks on suspect
 * returns. The last test checks a DbConnectionMonitor that signals once and closes its session.
 */
package com.milador.util.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.milador.util.StatusNodeTextFormatter;
import com.milador.util.StatusQueryable;

import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;

/**
 * The connection pool against the test database.
 */
public class BasicConnectionPoolTest
{
	/**
	 * The URL of the test database, from the property that bin/test sets.
	 */
	public static String url()
	{
		String url = System.getProperty("milador.test.db.url");
		// Fails at once with a hint when the property is missing, rather than passing a null URL
		// on.
		assertTrue(url != null, "run with -Dmilador.test.db.url (bin/test sets it)");
		return url;
	}

	@Test
	void connectionsAreLentReturnedAndLimited() throws Exception
	{
		// maxpoolsize is taken out of the URL and sets the limit to two; getConnectionUrl returns
		// the URL without it.
		BasicConnectionPool pool = new BasicConnectionPool("test", url() + ";maxpoolsize=2", new DefaultDriverAdapter());
		assertEquals(url(), pool.getConnectionUrl());
		Connection first = pool.getConnection();
		PreparedStatement ps = first.prepareStatement("select ? || 'x'");
		ps.setString(1, "a");
		ResultSet rs = ps.executeQuery();
		rs.next();
		assertEquals("ax", rs.getString(1));
		ps.close();
		// Closing the pooled statement closes its result set, yet the same statement object is
		// handed back below when that SQL is prepared again.
		assertTrue(rs.isClosed());
		first.close();
		// a second close does nothing: the connection is not lent twice
		first.close();
		assertTrue(first.isClosed());
		// After the return: zero in use, high-water one, one available, maximum two.
		assertEquals("test: 0/1/1/2 [in-use/high-water/avail/max]", pool.toString());

		Connection again = pool.getConnection();
		// The returned connection is lent again rather than a new one opened.
		assertSame(first, again);
		assertSame(ps, again.prepareStatement("select ? || 'x'"));
		Connection second = pool.getConnection();
		assertNotSame(first, second);
		long start = System.currentTimeMillis();
		// Both connections are lent and the limit is two, so waiting 200 ms yields null and takes
		// at least that long.
		assertNull(pool.getConnection(200));
		assertTrue(System.currentTimeMillis() - start >= 200);

		StatusQueryable.StatusNode status = new StatusQueryable.StatusNode("pool", "");
		pool.addStatus(status);
		String text = new StatusNodeTextFormatter().format(status);
		assertTrue(text.contains("Used connections = 2"), text);
		// The lent connection's URL appears shortened in the status text.
		assertTrue(text.contains("In use = jdbc:postgresql:/<...>"), text);

		pool.markConnectionAsBroken(second);
		second.close();
		// A connection marked broken is not kept on return, so one connection remains in the pool.
		assertEquals(1, pool.getPoolSize());
		assertTrue(((PooledConnection)second).getWrappedConnection().isClosed());
		// Only pool wrappers can be marked; the raw connection inside one is rejected.
		assertThrows(IllegalArgumentException.class, () -> pool.markConnectionAsBroken(((PooledConnection)again).getWrappedConnection()));

		pool.setConnectionPoolSize(1);
		again.close();
		// After the limit drops to one, the lent connection is still taken back on close and left
		// available.
		assertEquals(1, pool.getAvailableConnections());
		pool.close();
		// Closing the pool closes the idle connection and its cached statement, and afterwards
		// getConnection throws.
		assertTrue(((PooledConnection)again).getWrappedConnection().isClosed());
		assertTrue(ps.unwrap(PreparedStatement.class).isClosed());
		assertThrows(SQLException.class, () -> pool.getConnection());
	}

	@Test
	void urlParametersUrlChangeAndSuspects() throws Exception
	{
		// Parameter names match in any case, so MaxPoolSize gives three. xpassword supplies the
		// password, which the returned URL shows as password with the value scrambled.
		BasicConnectionPool scrambled = new BasicConnectionPool("x", "jdbc:test:db;xpassword=secret;MaxPoolSize=3", new DefaultDriverAdapter());
		assertEquals(3, scrambled.getMaxPoolSize());
		assertEquals("jdbc:test:db;password=" + BasicConnectionPool.scramble("secret"), scrambled.getConnectionUrl());
		// The scrambled form is 20 characters long for this six-character password.
		assertEquals(20, BasicConnectionPool.scramble("secret").length());

		BasicConnectionPool pool = new BasicConnectionPool("test", url(), new DefaultDriverAdapter());
		Connection lent = pool.getConnection();
		pool.changeConnectionURLTo(url() + "&ApplicationName=second");
		// An unreachable URL is not taken: the pool keeps the previous one, as the fresh
		// connection's URL shows.
		pool.changeConnectionURLTo("jdbc:postgresql://127.0.0.1:1/none");
		lent.close();
		Connection fresh = pool.getConnection();
		// The connection lent before the change is not lent again after its return; a new one
		// opens on the new URL.
		assertNotSame(lent, fresh);
		assertTrue(fresh.getMetaData().getURL().contains("ApplicationName=second"));
		// With the default adapter, a suspect return with SQL state 08006 gives false. The Oracle
		// adapter below gives true and leaves its pool empty.
		assertEquals(false, pool.returnSuspectConnection(fresh, new SQLException("lost", "08006")));

		BasicConnectionPool oracle = new BasicConnectionPool("oracle", url(), new DriverAdapterOracle());
		Connection suspect = oracle.getConnection();
		assertTrue(oracle.returnSuspectConnection(suspect, new SQLException("lost", "08006")));
		assertEquals(0, oracle.getPoolSize());
		pool.close();
		oracle.close();

		String[] healthCheckSql = {"select 1"};
		DefaultDriverAdapter checking = new DefaultDriverAdapter()
		{
			// With health checks on, a suspect return runs this SQL against the pooled
			// connections. The array lets the test change the SQL later.
			public boolean supportsHealthCheck() { return true; }
			public String getHealthCheckSql() { return healthCheckSql[0]; }
		};
		BasicConnectionPool checked = new BasicConnectionPool("checked", url(), checking);
		Connection lost = checked.getConnection();
		Connection sound = checked.getConnection();
		sound.close();
		((PooledConnection)lost).getWrappedConnection().close();
		assertTrue(checked.returnSuspectConnection(lost, new SQLException("lost", "08006")));
		// The closed connection is dropped; the idle one passes the check and stays.
		assertEquals(1, checked.getPoolSize());
		// connections that fail the check are closed as they are dropped
		Connection idle = checked.getConnection();
		Connection failing = checked.getConnection();
		idle.close();
		healthCheckSql[0] = "select nothing";
		assertTrue(checked.returnSuspectConnection(failing, new SQLException("lost", "08006")));
		// With SQL that fails, the idle connection is dropped as well, leaving the pool empty.
		assertEquals(0, checked.getPoolSize());
		assertTrue(((PooledConnection)idle).getWrappedConnection().isClosed());
		checked.close();
	}

	@Test
	void monitorSignalsOnceTheDatabaseAnswersAndLetsItsConnectionGo() throws Exception
	{
		PipedInputStream signals = new PipedInputStream();
		// The monitor writes the given byte, 7, to the pipe once its query succeeds.
		new DbConnectionMonitor(url() + "&ApplicationName=monitor", "select 1", new PipedOutputStream(signals), 7).start();
		assertEquals(7, signals.read());
		try (Connection c = DriverManager.getConnection(url()))
		{
			int left = 1;
			for (int i = 0; i < 50 && left > 0; i++, Thread.sleep(100))
			{
				ResultSet rs = c.createStatement().executeQuery("select count(*) from pg_stat_activity where application_name = 'monitor'");
				rs.next();
				left = rs.getInt(1);
			}
			// After at most about five seconds of polling, no session named monitor remains, so
			// the monitor closed its connection after signalling.
			assertEquals(0, left);
		}
	}
}
