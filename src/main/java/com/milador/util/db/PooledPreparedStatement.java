/*
 * Wraps a driver PreparedStatement on behalf of a PooledConnection and forwards almost every call
 * to it unchanged. The constructor passes the driver statement to PooledStatement and also stores
 * it here, typed as PreparedStatement, for the parameter setters and execute calls. Only
 * executeQuery passes its result through the inherited rememberAndReturn before returning it to
 * the caller. close runs only the inherited closeResultSets and never closes the driver statement,
 * so that statement and its driver-side state stay open after the caller has closed this object.
 */
package com.milador.util.db;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Implements java.sql.PreparedStatement. Pretty simple pass-thru to the
 * wrapped PreparedStatement. One notable exception is close(), which is
 * hijacked so the wrapped PreparedStatement can return to the pool, instead
 * of being closed.
 */
class PooledPreparedStatement extends PooledStatement
   implements PreparedStatement   {

    /**
     * Constructor; wraps "PreparedStatement.java" and its parent, "Statement".
     *
     * @param c The parent PooledConnection.
     * @param wrapped The PreparedStatement to wrap.
     */
    public PooledPreparedStatement(PooledConnection c, PreparedStatement wrapped)   {
        // The same driver object goes to PooledStatement together with the owning connection and
        // is also kept in this class's own field. This class needs that field because the
        // parameter setters and the execute calls with no arguments exist only on
        // PreparedStatement.
        super(c, wrapped);
        this.wrapped = wrapped;
    }

    /**
     * Only the result sets are closed, through the inherited closeResultSets, and wrapped.close()
     * is not called. The driver statement therefore stays open, and under JDBC rules its parameter
     * values remain set until they are cleared or overwritten. This method is not final, unlike
     * the forwarding methods, so a subclass can replace it.
     */
    public void close() throws SQLException {
		closeResultSets();
    }
    
    /**
     * This is the only call here whose result goes through rememberAndReturn. Any exception from
     * the driver is thrown before that call, so nothing is passed on when the query fails.
     */
    public final ResultSet executeQuery() throws SQLException   {
        return rememberAndReturn(wrapped.executeQuery());
    }

    /**
     * Parameter values are held by the driver, not by this wrapper. addBatch and the execute calls
     * therefore see exactly the values last forwarded through the setters.
     */
    public final void addBatch() throws SQLException   {
        wrapped.addBatch();
    }

    /**
     * Because close() leaves the driver statement open, values set before a close stay in place
     * until this call or a new setter replaces them.
     */
    public final void clearParameters() throws SQLException    {
        wrapped.clearParameters();
    }

    /**
     * Returns the driver's flag as it is, true when the first result is a result set. No ResultSet
     * object is created or recorded by this method.
     */
    public final boolean execute() throws SQLException  {
        return wrapped.execute();
    }

    /**
     * The update count comes straight from the driver.
     */
    public final int executeUpdate() throws SQLException    {
        return wrapped.executeUpdate();
    }

    /**
     * Returns the driver's metadata object itself; it is not wrapped and does not go through
     * rememberAndReturn.
     */
    public final ResultSetMetaData getMetaData() throws SQLException   {
        return wrapped.getMetaData();
    }

    /**
     * From here on every setter is final and passes the one-based parameter index and the value
     * through unchanged. This class checks neither the range nor null, so a bad index such as 0
     * raises whatever SQLException the driver throws.
     */
    public final void setArray(int parameterIndex, Array x)
      throws SQLException    {
        wrapped.setArray(parameterIndex,x);
    }

    /**
     * The int-length stream setters reach the driver's int overloads, and the long-length and
     * no-length forms further down reach their own matching overloads. The variant the driver
     * receives therefore depends only on the overload the caller chose.
     */
    public final void setAsciiStream(int parameterIndex, InputStream x, int length)
      throws SQLException    {
        wrapped.setAsciiStream(parameterIndex, x, length);
    }

    public final void setBigDecimal(int parameterIndex, BigDecimal x)
      throws SQLException    {
        wrapped.setBigDecimal(parameterIndex, x);
    }

    public final void setBinaryStream(int parameterIndex, InputStream x, int length)
      throws SQLException    {
        wrapped.setBinaryStream(parameterIndex, x, length);
    }

    public final void setBlob(int parameterIndex, Blob x)
      throws SQLException     {
        wrapped.setBlob(parameterIndex,x);
    }

    public final void setBoolean(int parameterIndex, boolean x)
      throws SQLException     {
        wrapped.setBoolean(parameterIndex,x);
    }

    public final void setByte(int parameterIndex, byte x)
      throws SQLException     {
        wrapped.setByte(parameterIndex, x);
    }

    public final void setBytes(int parameterIndex, byte[] x)
      throws SQLException     {
        wrapped.setBytes(parameterIndex, x);
    }

    public final void setCharacterStream(int parameterIndex, Reader reader, int length)
      throws SQLException     {
        wrapped.setCharacterStream(parameterIndex,reader,length);
    }

    public final void setClob(int parameterIndex, Clob x)
      throws SQLException     {
        wrapped.setClob(parameterIndex,x);
    }

    public final void setDate(int parameterIndex, Date x)
      throws SQLException     {
        wrapped.setDate(parameterIndex,x);
    }

    /**
     * The Calendar gives the time zone the driver uses to convert the value. The overload without
     * a Calendar leaves the driver to use the JVM's default zone, and the same holds for setTime
     * and setTimestamp.
     */
    public final void setDate(int parameterIndex, Date x, Calendar cal)
      throws SQLException     {
        wrapped.setDate(parameterIndex,x,cal);
    }

    public final void setDouble(int parameterIndex, double x)
      throws SQLException     {
        wrapped.setDouble(parameterIndex , x);
    }

    public final void setFloat(int parameterIndex, float x)
      throws SQLException     {
        wrapped.setFloat(parameterIndex , x);
    }

    public final void setInt(int parameterIndex, int x)
      throws SQLException     {
        wrapped.setInt(parameterIndex , x);
    }

    public final void setLong(int parameterIndex, long x)
      throws SQLException     {
        wrapped.setLong(parameterIndex,x);
    }

    /**
     * sqlType is a java.sql.Types code and is passed on as given, without being checked against
     * the statement's parameters.
     */
    public final void setNull(int parameterIndex, int sqlType)
      throws SQLException     {
        wrapped.setNull(parameterIndex,sqlType);
    }

    public final void setNull(int parameterIndex, int sqlType, String typeName)
      throws SQLException     {
        wrapped.setNull(parameterIndex,sqlType,typeName);
    }

    public final void setObject(int parameterIndex, Object x)
      throws SQLException     {
        wrapped.setObject(parameterIndex,x);
    }

    /**
     * targetSqlType, and scale in the four-argument form, are passed to the driver, which converts
     * the object.
     */
    public final void setObject(int parameterIndex, Object x, int targetSqlType)
      throws SQLException     {
        wrapped.setObject(parameterIndex,x,targetSqlType);
    }

    public final void setObject(int parameterIndex, Object x, int targetSqlType, int scale)
      throws SQLException     {
        wrapped.setObject(parameterIndex,x, targetSqlType, scale);
    }

    public final void setRef(int parameterIndex, Ref x)
      throws SQLException     {
        wrapped.setRef(parameterIndex,x);
    }

    public final void setShort(int parameterIndex, short x)
      throws SQLException     {
        wrapped.setShort(parameterIndex,x);
    }

    public final void setString(int parameterIndex, String x)
      throws SQLException     {
        wrapped.setString(parameterIndex,x);
    }

    public final void setTime(int parameterIndex, Time x)
      throws SQLException     {
        wrapped.setTime(parameterIndex,x);
    }

    public final void setTime(int parameterIndex, Time x, Calendar cal)
      throws SQLException     {
        wrapped.setTime(parameterIndex,x,cal);
    }

    public final void setTimestamp(int parameterIndex, Timestamp x)
      throws SQLException     {
        wrapped.setTimestamp(parameterIndex,x);
    }

    public final void setTimestamp(int parameterIndex, Timestamp x, Calendar cal)
      throws SQLException     {
        wrapped.setTimestamp(parameterIndex,x,cal);
    }

    /**
     * JDBC marks this setter deprecated, but it is still passed to the driver, which decides
     * whether to support it.
     */
    public final void setUnicodeStream(int parameterIndex, InputStream x, int length)
      throws SQLException    {
        wrapped.setUnicodeStream(parameterIndex,x,length);
    }

   	public void setURL(int parameterIndex, URL url) throws SQLException {
   		throw new SQLException("JDBC 3 support not implemented!");	
   	}

   	public ParameterMetaData getParameterMetaData() throws SQLException {
   		throw new SQLException("JDBC 3 support not implemented!");	
   	}

    /**
     * The JDBC 4 setters from here to the end are forwarded in the same way as the older ones,
     * with no checks added.
     */
    public final void setRowId(int parameterIndex, RowId x)
      throws SQLException    {
        wrapped.setRowId(parameterIndex,x);
    }

    public final void setNString(int parameterIndex, String value)
      throws SQLException    {
        wrapped.setNString(parameterIndex,value);
    }

    public final void setNCharacterStream(int parameterIndex, Reader value, long length)
      throws SQLException    {
        wrapped.setNCharacterStream(parameterIndex,value,length);
    }

    public final void setNClob(int parameterIndex, NClob value)
      throws SQLException    {
        wrapped.setNClob(parameterIndex,value);
    }

    public final void setClob(int parameterIndex, Reader reader, long length)
      throws SQLException    {
        wrapped.setClob(parameterIndex,reader,length);
    }

    public final void setBlob(int parameterIndex, InputStream inputStream, long length)
      throws SQLException    {
        wrapped.setBlob(parameterIndex,inputStream,length);
    }

    public final void setNClob(int parameterIndex, Reader reader, long length)
      throws SQLException    {
        wrapped.setNClob(parameterIndex,reader,length);
    }

    public final void setSQLXML(int parameterIndex, SQLXML xmlObject)
      throws SQLException    {
        wrapped.setSQLXML(parameterIndex,xmlObject);
    }

    public final void setAsciiStream(int parameterIndex, InputStream x, long length)
      throws SQLException    {
        wrapped.setAsciiStream(parameterIndex,x,length);
    }

    public final void setBinaryStream(int parameterIndex, InputStream x, long length)
      throws SQLException    {
        wrapped.setBinaryStream(parameterIndex,x,length);
    }

    public final void setCharacterStream(int parameterIndex, Reader reader, long length)
      throws SQLException    {
        wrapped.setCharacterStream(parameterIndex,reader,length);
    }

    public final void setAsciiStream(int parameterIndex, InputStream x)
      throws SQLException    {
        wrapped.setAsciiStream(parameterIndex,x);
    }

    public final void setBinaryStream(int parameterIndex, InputStream x)
      throws SQLException    {
        wrapped.setBinaryStream(parameterIndex,x);
    }

    public final void setCharacterStream(int parameterIndex, Reader reader)
      throws SQLException    {
        wrapped.setCharacterStream(parameterIndex,reader);
    }

    public final void setNCharacterStream(int parameterIndex, Reader value)
      throws SQLException    {
        wrapped.setNCharacterStream(parameterIndex,value);
    }

    public final void setClob(int parameterIndex, Reader reader)
      throws SQLException    {
        wrapped.setClob(parameterIndex,reader);
    }

    public final void setBlob(int parameterIndex, InputStream inputStream)
      throws SQLException    {
        wrapped.setBlob(parameterIndex,inputStream);
    }

    public final void setNClob(int parameterIndex, Reader reader)
      throws SQLException    {
        wrapped.setNClob(parameterIndex,reader);
    }

    /**
     * This is the same object given to the superclass constructor, stored again with its
     * PreparedStatement type. It is assigned only in the constructor.
     */
    private PreparedStatement wrapped;
}
