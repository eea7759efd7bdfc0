/*
 * Wraps a driver connection so a BasicConnectionPool can lend it out and take it back through the
 * standard close(). The pool creates it with the driver connection and its URL, calls lend() each
 * time it hands it out, and calls closeWrapped() when it really discards it; setIsBroken()
 * switches the next close() from returning the connection to dropping it. Two flags drive close():
 * returned makes repeated closes do nothing until the next lend, and broken picks which pool
 * method receives it. Prepared statements made from plain SQL text are kept in a map for the life
 * of the driver connection and closed only by closeWrapped().
 */
package com.milador.util.db;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * Implements java.sql.Connection for the connections of a BasicConnectionPool.
 * Pretty simple pass-thru to the wrapped Connection. The notable exception is
 * close(), which hands the connection back to its pool instead of closing it,
 * or has the pool drop it once it has been marked broken. Prepared statements
 * are kept per SQL text, so preparing the same SQL again on this connection
 * reuses the driver statement.
 */
public class PooledConnection implements Connection {

    /**
     * @param pool The pool the connection belongs to.
     * @param wrapped The driver connection.
     * @param url The URL the driver connection was made with.
     */
    public PooledConnection(BasicConnectionPool pool, Connection wrapped, String url) {
        this.pool = pool;
        this.wrapped = wrapped;
        this.url = url;
    }

    /**
     * Package-level, so only pool-side code reaches the driver connection; borrowers only ever see
     * this wrapper.
     */
    Connection getWrappedConnection() {
        return wrapped;
    }

    String getUrl() {
        return url;
    }

    /**
     * The next close() has the pool drop this connection instead of pooling it.
     */
    void setIsBroken() {
        // Nothing in this class clears the flag again, so once it is set every later close() drops
        // the connection.
        broken = true;
    }

    /**
     * Really closes the kept statements and the driver connection.
     */
    void closeWrapped() {
        // Each kept statement is closed before the driver connection. The map is then cleared, so
        // a later prepareStatement cannot hand out a wrapper whose driver statement is already
        // closed.
        DriverAdapter adapter = pool.getAdapter();
        for (Iterator i = preparedStatements.values().iterator(); i.hasNext();) {
            // The map values are cast to PooledStatement here, so every value put into
            // preparedStatements must be one; the driver statement is closed, not the wrapper.
            adapter.closeAndContinue(((PooledStatement) i.next()).getWrappedStatement());
        }
        preparedStatements.clear();
        adapter.closeAndContinue(wrapped);
    }

    /**
     * Called when the pool lends this connection again.
     */
    void lend() {
        // Clearing returned re-arms close(), so the next borrower's close goes back to the pool
        // again; the broken flag is left as it is.
        returned = false;
    }

    /**
     * Once the connection went back, a second close does nothing.
     */
    public void close() throws SQLException {
        // Example: a borrower calls close() twice. The first call sets returned and hands the
        // connection to the pool; the second finds returned true and stops here, so the pool never
        // receives the same connection twice.
        if (returned) {
            return;
        }
        returned = true;
        // returned is set before the pool is called, so a further close() does nothing until
        // lend(), even if the pool call throws.
        if (broken) {
            pool.dropBrokenConnection(this);
        } else {
            pool.returnConnection(this);
        }
    }

    public Statement createStatement() throws SQLException {
        // Plain statements get a new wrapper on each call and are not kept, unlike prepared ones.
        // The wrapper makes getConnection() on them return this pooled connection.
        return new PooledStatement(this, wrapped.createStatement());
    }

    public PreparedStatement prepareStatement(String sql) throws SQLException {
        // Example: the first prepareStatement("SELECT 1") misses the map, prepares on the driver
        // and stores the wrapper. A second call with exactly the same text returns that same
        // wrapper object, while text that differs only in spacing gets its own entry.
        PooledPreparedStatement ps = (PooledPreparedStatement) preparedStatements.get(sql);
        if (ps == null) {
            ps = new PooledPreparedStatement(this, wrapped.prepareStatement(sql));
            preparedStatements.put(sql, ps);
        }
        return ps;
    }

    public CallableStatement prepareCall(String sql) throws SQLException {
        // Callable statements are passed through from the driver, unwrapped and not kept, so their
        // getConnection() gives the driver connection.
        return wrapped.prepareCall(sql);
    }

    public String nativeSQL(String sql) throws SQLException {
        return wrapped.nativeSQL(sql);
    }

    public void setAutoCommit(boolean autoCommit) throws SQLException {
        // Settings changed through these calls act on the driver connection, and nothing in this
        // class restores them when it goes back to the pool.
        wrapped.setAutoCommit(autoCommit);
    }

    public boolean getAutoCommit() throws SQLException {
        return wrapped.getAutoCommit();
    }

    public void commit() throws SQLException {
        wrapped.commit();
    }

    public void rollback() throws SQLException {
        wrapped.rollback();
    }

    public boolean isClosed() throws SQLException {
        // Reports closed as soon as the borrower has given the connection back, even though the
        // driver connection stays open in the pool; after lend() it follows the driver again.
        return returned || wrapped.isClosed();
    }

    public DatabaseMetaData getMetaData() throws SQLException {
        return wrapped.getMetaData();
    }

    public void setReadOnly(boolean readOnly) throws SQLException {
        wrapped.setReadOnly(readOnly);
    }

    public boolean isReadOnly() throws SQLException {
        return wrapped.isReadOnly();
    }

    public void setCatalog(String catalog) throws SQLException {
        wrapped.setCatalog(catalog);
    }

    public String getCatalog() throws SQLException {
        return wrapped.getCatalog();
    }

    public void setTransactionIsolation(int level) throws SQLException {
        wrapped.setTransactionIsolation(level);
    }

    public int getTransactionIsolation() throws SQLException {
        return wrapped.getTransactionIsolation();
    }

    public SQLWarning getWarnings() throws SQLException {
        return wrapped.getWarnings();
    }

    public void clearWarnings() throws SQLException {
        wrapped.clearWarnings();
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        // Unlike createStatement(), this overload returns the driver statement unwrapped.
        return wrapped.createStatement(resultSetType, resultSetConcurrency);
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        // Only prepareStatement(String) uses the map; this overload and the others prepare a new
        // driver statement on each call.
        return wrapped.prepareStatement(sql, resultSetType, resultSetConcurrency);
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        return wrapped.prepareCall(sql, resultSetType, resultSetConcurrency);
    }

    public Map<String, Class<?>> getTypeMap() throws SQLException {
        return wrapped.getTypeMap();
    }

    public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
        wrapped.setTypeMap(map);
    }

    public void setHoldability(int holdability) throws SQLException {
        wrapped.setHoldability(holdability);
    }

    public int getHoldability() throws SQLException {
        return wrapped.getHoldability();
    }

    public Savepoint setSavepoint() throws SQLException {
        return wrapped.setSavepoint();
    }

    public Savepoint setSavepoint(String name) throws SQLException {
        return wrapped.setSavepoint(name);
    }

    public void rollback(Savepoint savepoint) throws SQLException {
        wrapped.rollback(savepoint);
    }

    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        wrapped.releaseSavepoint(savepoint);
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        return wrapped.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        return wrapped.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        return wrapped.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        return wrapped.prepareStatement(sql, autoGeneratedKeys);
    }

    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        return wrapped.prepareStatement(sql, columnIndexes);
    }

    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        return wrapped.prepareStatement(sql, columnNames);
    }

    public Clob createClob() throws SQLException {
        return wrapped.createClob();
    }

    public Blob createBlob() throws SQLException {
        return wrapped.createBlob();
    }

    public NClob createNClob() throws SQLException {
        return wrapped.createNClob();
    }

    public SQLXML createSQLXML() throws SQLException {
        return wrapped.createSQLXML();
    }

    public boolean isValid(int timeout) throws SQLException {
        return wrapped.isValid(timeout);
    }

    public String getClientInfo(String name) throws SQLException {
        return wrapped.getClientInfo(name);
    }

    public Properties getClientInfo() throws SQLException {
        return wrapped.getClientInfo();
    }

    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        return wrapped.createArrayOf(typeName, elements);
    }

    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        return wrapped.createStruct(typeName, attributes);
    }

    public void setSchema(String schema) throws SQLException {
        wrapped.setSchema(schema);
    }

    public String getSchema() throws SQLException {
        return wrapped.getSchema();
    }

    public void abort(Executor executor) throws SQLException {
        wrapped.abort(executor);
    }

    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        wrapped.setNetworkTimeout(executor, milliseconds);
    }

    public int getNetworkTimeout() throws SQLException {
        return wrapped.getNetworkTimeout();
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Delegated to the driver, so the unwrapped object bypasses this wrapper and its
        // return-to-pool close().
        return wrapped.unwrap(iface);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return wrapped.isWrapperFor(iface);
    }

    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        wrapped.setClientInfo(name, value);
    }

    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        wrapped.setClientInfo(properties);
    }

    /**
     * Set once in the constructor; the pool receives every effective close() and supplies the
     * adapter used by closeWrapped().
     */
    private final BasicConnectionPool pool;
    private final Connection wrapped;
    private final String url;
    private boolean broken = false;
    /**
     * True from close() until the next lend(); isClosed() reports it.
     */
    private boolean returned = false;
    /**
     * Maps SQL text to a PooledPreparedStatement. Entries live until closeWrapped(), so the map
     * grows with each distinct SQL text prepared on this connection.
     */
    private final HashMap preparedStatements = new HashMap();
}
