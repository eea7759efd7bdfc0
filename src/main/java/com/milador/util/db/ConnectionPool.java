package com.milador.util.db;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A protocol definition for connection pools.
 *
 */
public interface ConnectionPool {
    /**
     * Returns the URL as it was supplied at construction time
     * @return the URL as handed to the constructor
     */
     String getConnectionUrl();

    /**
     * Wait an indefinite amount of time for a pool connection to become available.
     * @return a pooled connection
     * @throws java.sql.SQLException upon allocation failure
     */
    Connection getConnection() throws SQLException;

    /**
     * Obtain a connection from the pool waiting at most the specified number of milliseconds.
     * @param timeoutMillis the number of milliseconds to place this call on
     *                      hold if necessary. If <code>timeoutMillis</code> is less than zero, wait indefinitely.
     * @return a pooled connection or <code>null</code> if the deadline was met
     *          before connection became available
     * @throws java.sql.SQLException thrown when error occurs during communication with database
     */
    Connection getConnection(long timeoutMillis) throws SQLException;

    /**
     * Return a previously loaned-out connection to the pool.
     * @param c must be an instance previously received from this pool
     */
    void returnConnection(PooledConnection c);

    /**
     * Close a broken connection. Return it to pool so it can be reconnected
     * at some time in the future.
     * @param c must be an instance previously received from this ConnectionPool
     */
    void dropBrokenConnection(PooledConnection c);

    /**
     * Marks a connection as broken. Not particularly recommended
     * @param c must be an instance previously received from this ConnectionPool
     */
    void markConnectionAsBroken(Connection c);

    /**
     * Get access to the database specific adaption of this connection pool.
     * @return a driver adapter tailoring the environment to the database in question with respect
     *         to connection pooling
     */
    DriverAdapter getAdapter();
}
