/*
 * Wraps a driver statement of a PooledConnection so that the result sets it produces are tracked
 * and closed along with it. executeQuery and getResultSet pass driver result sets through
 * rememberAndReturn, which wraps each one as a PooledResultSet and adds it to a list. A result set
 * that is closed calls forgetResultSet to leave the list, and close() closes whatever remains
 * before closing the driver statement. The pool side reaches the driver statement through
 * getWrappedStatement.
 */
package com.milador.util.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Vector;

/**
 * Implements java.sql.Statement. Pretty simple pass-thru to the wrapped
 * Statement, except that the result sets it hands out are wrapped and
 * remembered, so closing the statement closes them, and that
 * getConnection() gives the pooled connection.
 */
public class PooledStatement implements Statement {

    /**
     * Constructor; wraps a driver statement of the pooled connection.
     *
     * @param c The parent PooledConnection.
     * @param wrapped The Statement to wrap.
     */
    public PooledStatement(PooledConnection c, Statement wrapped) {
        // The connection kept is the pooled wrapper, so getConnection() never exposes the driver
        // connection.
        this.connection = c;
        this.wrapped = wrapped;
    }

    /**
     * Wraps a driver result set of this statement and remembers it until it is closed.
     * A null result set is returned as is.
     */
    protected final ResultSet rememberAndReturn(ResultSet rs) {
        // A null from the driver, for example from getResultSet() when the current result is an
        // update count, is passed on without adding anything to the list.
        if (rs == null) {
            return null;
        }
        // Each call makes a new wrapper, so calling getResultSet() twice for the same result adds
        // two entries, and each is closed separately.
        PooledResultSet res = new PooledResultSet(this, rs);
        resultSets.add(res);
        return res;
    }

    /**
     * Called by a result set of this statement when it is closed.
     */
    void forgetResultSet(PooledResultSet rs) {
        // Removing a result set that is no longer in the list, such as one already taken off by
        // closeResultSets, does nothing.
        resultSets.remove(rs);
    }

    /**
     * Closes the driver result sets handed out and not yet closed.
     */
    protected final void closeResultSets() throws SQLException {
        // Each entry is taken off the list before its closeWrapped runs, so the list shrinks on
        // every pass. If closeWrapped throws, the remaining entries stay in the list and the
        // exception goes to the caller.
        while (resultSets.size() > 0) {
            ((PooledResultSet) resultSets.remove(0)).closeWrapped();
        }
    }

    /**
     * The driver statement, for a really closing close where close() keeps it for reuse.
     */
    final Statement getWrappedStatement() {
        return wrapped;
    }

    public void close() throws SQLException {
        // Result sets are closed before the driver statement; if closing one of them throws, the
        // driver statement stays open.
        closeResultSets();
        wrapped.close();
    }

    public final Connection getConnection() throws SQLException {
        // Returns the pooled connection, so a caller that closes it gives it back to the pool.
        return connection;
    }

    public final ResultSet executeQuery(String sql) throws SQLException {
        return rememberAndReturn(wrapped.executeQuery(sql));
    }

    public final ResultSet getResultSet() throws SQLException {
        return rememberAndReturn(wrapped.getResultSet());
    }

    public int executeUpdate(String sql) throws SQLException {
        // Update and execute calls add nothing to the list. The results of execute(String) are
        // reached through getResultSet, which does wrap them.
        return wrapped.executeUpdate(sql);
    }

    public int getMaxFieldSize() throws SQLException {
        return wrapped.getMaxFieldSize();
    }

    public void setMaxFieldSize(int max) throws SQLException {
        wrapped.setMaxFieldSize(max);
    }

    public int getMaxRows() throws SQLException {
        return wrapped.getMaxRows();
    }

    public void setMaxRows(int max) throws SQLException {
        wrapped.setMaxRows(max);
    }

    public void setEscapeProcessing(boolean enable) throws SQLException {
        wrapped.setEscapeProcessing(enable);
    }

    public int getQueryTimeout() throws SQLException {
        return wrapped.getQueryTimeout();
    }

    public void setQueryTimeout(int seconds) throws SQLException {
        wrapped.setQueryTimeout(seconds);
    }

    public void cancel() throws SQLException {
        wrapped.cancel();
    }

    public SQLWarning getWarnings() throws SQLException {
        return wrapped.getWarnings();
    }

    public void clearWarnings() throws SQLException {
        wrapped.clearWarnings();
    }

    public void setCursorName(String name) throws SQLException {
        wrapped.setCursorName(name);
    }

    public boolean execute(String sql) throws SQLException {
        return wrapped.execute(sql);
    }

    public int getUpdateCount() throws SQLException {
        return wrapped.getUpdateCount();
    }

    public boolean getMoreResults() throws SQLException {
        return wrapped.getMoreResults();
    }

    public void setFetchDirection(int direction) throws SQLException {
        wrapped.setFetchDirection(direction);
    }

    public int getFetchDirection() throws SQLException {
        return wrapped.getFetchDirection();
    }

    public void setFetchSize(int rows) throws SQLException {
        wrapped.setFetchSize(rows);
    }

    public int getFetchSize() throws SQLException {
        return wrapped.getFetchSize();
    }

    public int getResultSetConcurrency() throws SQLException {
        return wrapped.getResultSetConcurrency();
    }

    public int getResultSetType() throws SQLException {
        return wrapped.getResultSetType();
    }

    public void addBatch(String sql) throws SQLException {
        wrapped.addBatch(sql);
    }

    public void clearBatch() throws SQLException {
        wrapped.clearBatch();
    }

    public int[] executeBatch() throws SQLException {
        return wrapped.executeBatch();
    }

    public boolean getMoreResults(int current) throws SQLException {
        return wrapped.getMoreResults(current);
    }

    public ResultSet getGeneratedKeys() throws SQLException {
        // Generated keys come back as the driver result set, neither wrapped nor remembered, so
        // they are not among those that closeResultSets works through.
        return wrapped.getGeneratedKeys();
    }

    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
        return wrapped.executeUpdate(sql, autoGeneratedKeys);
    }

    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
        return wrapped.executeUpdate(sql, columnIndexes);
    }

    public int executeUpdate(String sql, String[] columnNames) throws SQLException {
        return wrapped.executeUpdate(sql, columnNames);
    }

    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
        return wrapped.execute(sql, autoGeneratedKeys);
    }

    public boolean execute(String sql, int[] columnIndexes) throws SQLException {
        return wrapped.execute(sql, columnIndexes);
    }

    public boolean execute(String sql, String[] columnNames) throws SQLException {
        return wrapped.execute(sql, columnNames);
    }

    public int getResultSetHoldability() throws SQLException {
        return wrapped.getResultSetHoldability();
    }

    public boolean isClosed() throws SQLException {
        return wrapped.isClosed();
    }

    public void setPoolable(boolean poolable) throws SQLException {
        wrapped.setPoolable(poolable);
    }

    public boolean isPoolable() throws SQLException {
        return wrapped.isPoolable();
    }

    public void closeOnCompletion() throws SQLException {
        wrapped.closeOnCompletion();
    }

    public boolean isCloseOnCompletion() throws SQLException {
        return wrapped.isCloseOnCompletion();
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Delegated to the driver, so the object returned bypasses the result-set tracking above.
        return wrapped.unwrap(iface);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return wrapped.isWrapperFor(iface);
    }

    private final PooledConnection connection;
    private final Statement wrapped;
    /**
     * Holds the PooledResultSet wrappers handed out and not yet closed or forgotten. As a Vector,
     * each add and remove is synchronized.
     */
    private final Vector resultSets = new Vector();
}
