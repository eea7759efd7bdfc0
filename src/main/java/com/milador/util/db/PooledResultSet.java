/*
 * Wraps a driver ResultSet so that closing it is reported to the PooledStatement that was passed
 * in with it. Every cursor, getter, update and metadata call is forwarded to the driver result
 * set, and its value is returned as it is, with no caching or conversion. getStatement returns
 * that PooledStatement, not the driver's Statement. close first calls forgetResultSet on the
 * statement and then closes the driver object. The package-private closeWrapped closes the driver
 * object without notifying the statement.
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
import java.sql.Ref;
import java.sql.RowId;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
* Implementation of java.sql.ResultSet. <BR>
*
* Pretty boring stuff, except for close(): it first tells the
* statement that created it to forget this ResultSet, then
* closes the wrapped ResultSet.
*/
public class PooledResultSet implements ResultSet {
	
	/**
	 * This is the driver result set that every data, cursor and update call goes to. It is
	 * assigned only in the constructor and closed by close() or closeWrapped().
	 */
	private ResultSet wrapped;
	/**
	 * This is the PooledStatement that close() reports to. getStatement hands it out, so this
	 * class never exposes the driver's own Statement.
	 */
	private PooledStatement statement; 
	
	/**
	 * Neither argument is checked. A null statement makes close() fail with NullPointerException
	 * before the driver result set is closed, and a null wrapped fails on the first forwarded
	 * call.
	 */
	public PooledResultSet(PooledStatement statement, ResultSet wrapped) {
		this.statement = statement;
		this.wrapped = wrapped;
	}
	
    /**
     * A caller that goes from this result set back to its statement stays among the pooled
     * objects.
     */
    public Statement getStatement() throws SQLException {
    	return statement;
    }
	/**
	 * forgetResultSet runs first. If it throws, the driver result set stays open. If the driver's
	 * close then throws, the statement has already dropped this object.
	 */
	public void close() throws SQLException {
		statement.forgetResultSet(this);
		closeWrapped();
	}	
    
    /**
     * This is package-private so that code in this package can close the driver result set without
     * calling forgetResultSet on the statement.
     */
    void closeWrapped() throws SQLException {
    	wrapped.close();
    }

   	/**
   	 * Positions follow JDBC rules. A positive row counts from the start and a negative one from
   	 * the end, so absolute(-1) lands on the last row and absolute(0) moves before the first row.
   	 * The result tells whether the cursor is now on a row.
   	 */
   	public  boolean absolute(int row) throws SQLException{
   		boolean retValue =wrapped.absolute(row);
   		return retValue;
   	}
   	
   	/**
   	 * This move and the other scrolling moves need a scrollable driver result set. On a
   	 * forward-only one the driver raises SQLException, which passes through unchanged.
   	 */
   	public  void afterLast() throws SQLException{
   		wrapped.afterLast();
   	}
   	
   	public  void beforeFirst() throws SQLException{
   		wrapped.beforeFirst();
   	}
   	
   	/**
   	 * Discards the values staged by the update methods on the current row, as long as updateRow
   	 * has not yet been called. The staged values live in the driver result set.
   	 */
   	public  void cancelRowUpdates() throws SQLException{
   		wrapped.cancelRowUpdates();
   	}
   	
   	/**
   	 * Only the warning chain of the driver result set is cleared.
   	 */
   	public  void clearWarnings() throws SQLException{
   		wrapped.clearWarnings();
   	}
   	
   	/**
   	 * Deletes the current row through the driver. Whether later reads still show the deleted row
   	 * is up to the driver, and rowDeleted reports it.
   	 */
   	public  void deleteRow() throws SQLException{
   		wrapped.deleteRow();
   	}
   	
   	/**
   	 * Maps a column label to its one-based index. For example, for SELECT id, name,
   	 * findColumn("name") gives 2. Resolving the label once and then using the int getters avoids
   	 * repeated label lookups in the driver.
   	 */
   	public  int findColumn(String columnName) throws SQLException{
   		int retValue =wrapped.findColumn(columnName);
   		return retValue;
   	}
   	
   	public  boolean first() throws SQLException{
   		boolean retValue =wrapped.first();
   		return retValue;
   	}
   	
   	/**
   	 * Each getter has a one-based column-index form and a column-label form, and each forwards to
   	 * the matching driver overload. Index 1 and the label of the first column therefore read the
   	 * same value.
   	 */
   	public  Array getArray(int i) throws SQLException{
   		Array retValue =wrapped.getArray(i);
   		return retValue;
   	}
   	
   	public  Array getArray(String colName) throws SQLException{
   		Array retValue =wrapped.getArray(colName);
   		return retValue;
   	}
   	
   	/**
   	 * A returned stream belongs to the driver result set. Under JDBC rules it should be read fully
   	 * before the next getter call on the row, and the driver may close it when the row changes or
   	 * this result set is closed.
   	 */
   	public  InputStream getAsciiStream(int columnIndex) throws SQLException{
   		InputStream retValue =wrapped.getAsciiStream(columnIndex);
   		return retValue;
   	}
   	
   	public  InputStream getAsciiStream(String columnName) throws SQLException{
   		InputStream retValue =wrapped.getAsciiStream(columnName);
   		return retValue;
   	}
   	
   	public  BigDecimal getBigDecimal(int columnIndex) throws SQLException{
   		BigDecimal retValue =wrapped.getBigDecimal(columnIndex);
   		return retValue;
   	}
   	
   	public  BigDecimal getBigDecimal(String columnName) throws SQLException{
   		BigDecimal retValue =wrapped.getBigDecimal(columnName);
   		return retValue;
   	}
   	
   	/**
   	 * The scale is forwarded as given, so with scale 2 a stored 3.14159 comes back with two digits
   	 * after the point. JDBC marks these scale overloads deprecated.
   	 */
   	public  BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException{
   		BigDecimal retValue =wrapped.getBigDecimal(columnIndex, scale);
   		return retValue;
   	}
   	
   	public  BigDecimal getBigDecimal(String columnName, int scale) throws SQLException{
   		BigDecimal retValue =wrapped.getBigDecimal(columnName, scale);
   		return retValue;
   	}
   	
   	public  InputStream getBinaryStream(int columnIndex) throws SQLException{
   		InputStream retValue =wrapped.getBinaryStream(columnIndex);
   		return retValue;
   	}
   	
   	public  InputStream getBinaryStream(String columnName) throws SQLException{
   		InputStream retValue =wrapped.getBinaryStream(columnName);
   		return retValue;
   	}
   	
   	/**
   	 * The Blob is the driver's own object and is not wrapped, so its lifetime follows the driver's
   	 * rules rather than this class's close().
   	 */
   	public  Blob getBlob(int i) throws SQLException{
   		Blob retValue =wrapped.getBlob(i);
   		return retValue;
   	}
   	
   	public  Blob getBlob(String colName) throws SQLException{
   		Blob retValue =wrapped.getBlob(colName);
   		return retValue;
   	}
   	
   	/**
   	 * Primitive getters return a default for SQL NULL, such as false here and 0 for getInt. Only
   	 * wasNull can tell a NULL from a real value.
   	 */
   	public  boolean getBoolean(int columnIndex) throws SQLException{
   		boolean retValue =wrapped.getBoolean(columnIndex);
   		return retValue;
   	}
   	
   	public  boolean getBoolean(String columnName) throws SQLException{
   		boolean retValue =wrapped.getBoolean(columnName);
   		return retValue;
   	}
   	
   	public  byte getByte(int columnIndex) throws SQLException{
   		byte retValue =wrapped.getByte(columnIndex);
   		return retValue;
   	}
   	
   	public  byte getByte(String columnName) throws SQLException{
   		byte retValue =wrapped.getByte(columnName);
   		return retValue;
   	}
   	
   	public  byte[] getBytes(int columnIndex) throws SQLException{
   		byte[] retValue =wrapped.getBytes(columnIndex);
   		return retValue;
   	}
   	
   	public  byte[] getBytes(String columnName) throws SQLException{
   		byte[] retValue =wrapped.getBytes(columnName);
   		return retValue;
   	}
   	
   	public  Reader getCharacterStream(int columnIndex) throws SQLException{
   		Reader retValue =wrapped.getCharacterStream(columnIndex);
   		return retValue;
   	}
   	
   	public  Reader getCharacterStream(String columnName) throws SQLException{
   		Reader retValue =wrapped.getCharacterStream(columnName);
   		return retValue;
   	}
   	
   	public  Clob getClob(int i) throws SQLException{
   		Clob retValue =wrapped.getClob(i);
   		return retValue;
   	}
   	
   	public  Clob getClob(String colName) throws SQLException{
   		Clob retValue =wrapped.getClob(colName);
   		return retValue;
   	}
   	
   	/**
   	 * Returns the driver's CONCUR constant. With CONCUR_READ_ONLY the driver rejects the update
   	 * methods below.
   	 */
   	public  int getConcurrency() throws SQLException{
   		int retValue =wrapped.getConcurrency();
   		return retValue;
   	}
   	
   	public  String getCursorName() throws SQLException{
   		String retValue =wrapped.getCursorName();
   		return retValue;
   	}
   	
   	public  Date getDate(int columnIndex) throws SQLException{
   		Date retValue =wrapped.getDate(columnIndex);
   		return retValue;
   	}
   	
   	public  Date getDate(String columnName) throws SQLException{
   		Date retValue =wrapped.getDate(columnName);
   		return retValue;
   	}
   	
   	/**
   	 * The Calendar gives the time zone the driver uses to build the Date. Without it the driver
   	 * uses the JVM's default zone, and the same holds for getTime and getTimestamp.
   	 */
   	public  Date getDate(int columnIndex, Calendar cal) throws SQLException{
   		Date retValue =wrapped.getDate(columnIndex, cal);
   		return retValue;
   	}
   	
   	public  Date getDate(String columnName, Calendar cal) throws SQLException{
   		Date retValue =wrapped.getDate(columnName, cal);
   		return retValue;
   	}
   	
   	public  double getDouble(int columnIndex) throws SQLException{
   		double retValue =wrapped.getDouble(columnIndex);
   		return retValue;
   	}
   	
   	public  double getDouble(String columnName) throws SQLException{
   		double retValue =wrapped.getDouble(columnName);
   		return retValue;
   	}
   	
   	/**
   	 * Fetch direction and size are hints held by the driver result set. They are read here and set
   	 * by setFetchDirection and setFetchSize further down, with nothing stored in this wrapper.
   	 */
   	public  int getFetchDirection() throws SQLException{
   		int retValue =wrapped.getFetchDirection();
   		return retValue;
   	}
   	
   	public  int getFetchSize() throws SQLException{
   		int retValue =wrapped.getFetchSize();
   		return retValue;
   	}
   	
   	public  float getFloat(int columnIndex) throws SQLException{
   		float retValue =wrapped.getFloat(columnIndex);
   		return retValue;
   	}
   	
   	public  float getFloat(String columnName) throws SQLException{
   		float retValue =wrapped.getFloat(columnName);
   		return retValue;
   	}
   	
   	public  int getInt(int columnIndex) throws SQLException{
   		int retValue =wrapped.getInt(columnIndex);
   		return retValue;
   	}
   	
   	public  int getInt(String columnName) throws SQLException{
   		int retValue =wrapped.getInt(columnName);
   		return retValue;
   	}
   	
   	public  long getLong(int columnIndex) throws SQLException{
   		long retValue =wrapped.getLong(columnIndex);
   		return retValue;
   	}
   	
   	public  long getLong(String columnName) throws SQLException{
   		long retValue =wrapped.getLong(columnName);
   		return retValue;
   	}
   	
   	/**
   	 * Returns the driver's metadata object unwrapped. Its column count and labels match the
   	 * indexes and labels the getters accept, because both come from the same driver result set.
   	 */
   	public  ResultSetMetaData getMetaData() throws SQLException{
   		ResultSetMetaData retValue =wrapped.getMetaData();
   		return retValue;
   	}
   	
   	public  Object getObject(int columnIndex) throws SQLException{
   		Object retValue =wrapped.getObject(columnIndex);
   		return retValue;
   	}
   	
   	public  Object getObject(String columnName) throws SQLException{
   		Object retValue =wrapped.getObject(columnName);
   		return retValue;
   	}
   	
   	/**
   	 * The raw Map goes straight to the driver as the type map for user-defined SQL types, with no
   	 * generic checks here.
   	 */
   	public  Object getObject(int i, Map map) throws SQLException{
   		Object retValue =wrapped.getObject(i,map);
   		return retValue;
   	}
   	
   	public  Object getObject(String colName, Map map) throws SQLException{
   		Object retValue =wrapped.getObject(colName, map);
   		return retValue;
   	}
   	
   	public  Ref getRef(int i) throws SQLException{
   		Ref retValue =wrapped.getRef(i);
   		return retValue;
   	}
   	
   	public  Ref getRef(String colName) throws SQLException{
   		Ref retValue =wrapped.getRef(colName);
   		return retValue;
   	}
   	
   	/**
   	 * Returns the one-based current row from the driver, or 0 when there is no current row, as
   	 * before the first next().
   	 */
   	public  int getRow() throws SQLException{
   		int retValue =wrapped.getRow();
   		return retValue;
   	}
   	
   	public  short getShort(int columnIndex) throws SQLException{
   		short retValue =wrapped.getShort(columnIndex);
   		return retValue;
   	}
   	
   	public  short getShort(String columnName) throws SQLException{
   		short retValue =wrapped.getShort(columnName);
   		return retValue;
   	}
   	
   	public  String getString(int columnIndex) throws SQLException{
   		String retValue =wrapped.getString(columnIndex);
   		return retValue;
   	}
   	
   	public  String getString(String columnName) throws SQLException{
   		String retValue =wrapped.getString(columnName);
   		return retValue;
   	}
   	
   	public  Time getTime(int columnIndex) throws SQLException{
   		Time retValue =wrapped.getTime(columnIndex);
   		return retValue;
   	}
   	
   	public  Time getTime(String columnName) throws SQLException{
   		Time retValue =wrapped.getTime(columnName);
   		return retValue;
   	}
   	
   	public  Time getTime(int columnIndex, Calendar cal) throws SQLException{
   		Time retValue =wrapped.getTime(columnIndex, cal);
   		return retValue;
   	}
   	
   	public  Time getTime(String columnName, Calendar cal) throws SQLException{
   		Time retValue =wrapped.getTime(columnName, cal);
   		return retValue;
   	}
   	
   	public  Timestamp getTimestamp(int columnIndex) throws SQLException{
   		Timestamp retValue =wrapped.getTimestamp(columnIndex);
   		return retValue;
   	}
   	
   	public  Timestamp getTimestamp(String columnName) throws SQLException{
   		Timestamp retValue =wrapped.getTimestamp(columnName);
   		return retValue;
   	}
   	
   	public  Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException{
   		Timestamp retValue =wrapped.getTimestamp(columnIndex, cal);
   		return retValue;
   	}
   	
   	public  Timestamp getTimestamp(String columnName, Calendar cal) throws SQLException{
   		Timestamp retValue =wrapped.getTimestamp(columnName, cal);
   		return retValue;
   	}
   	
   	/**
   	 * Returns the driver's TYPE constant. With TYPE_FORWARD_ONLY only next() moves the cursor, and
   	 * absolute, previous and the other scrolling calls raise SQLException from the driver.
   	 */
   	public  int getType() throws SQLException{
   		int retValue =wrapped.getType();
   		return retValue;
   	}
   	
   	public  URL getURL(int columnIndex) throws SQLException{
   		URL retValue =wrapped.getURL(columnIndex);
   		return retValue;
   	}
   	
   	public  URL getURL(String columnName) throws SQLException{
   		URL retValue =wrapped.getURL(columnName);
   		return retValue;
   	}
   	
   	/**
   	 * JDBC marks this getter deprecated, but it is still passed to the driver in both forms.
   	 */
   	public  InputStream getUnicodeStream(int columnIndex) throws SQLException{
   		InputStream retValue =wrapped.getUnicodeStream(columnIndex);
   		return retValue;
   	}
   	
   	public  InputStream getUnicodeStream(String columnName) throws SQLException{
   		InputStream retValue =wrapped.getUnicodeStream(columnName);
   		return retValue;
   	}
   	
   	/**
   	 * Returns the driver's warning chain, or null when there are none. clearWarnings clears it,
   	 * and under JDBC rules so does reading a new row.
   	 */
   	public  SQLWarning getWarnings() throws SQLException{
   		SQLWarning retValue =wrapped.getWarnings();
   		return retValue;
   	}
   	
   	/**
   	 * The cursor must first be on the insert row, reached with moveToInsertRow. This call then
   	 * writes the values staged there through the update methods.
   	 */
   	public  void insertRow() throws SQLException{
   		wrapped.insertRow();
   	}
   	
   	public  boolean isAfterLast() throws SQLException{
   		boolean retValue =wrapped.isAfterLast();
   		return retValue;
   	}
   	
   	public  boolean isBeforeFirst() throws SQLException{
   		boolean retValue =wrapped.isBeforeFirst();
   		return retValue;
   	}
   	
   	public  boolean isFirst() throws SQLException{
   		boolean retValue =wrapped.isFirst();
   		return retValue;
   	}
   	
   	public  boolean isLast() throws SQLException{
   		boolean retValue =wrapped.isLast();
   		return retValue;
   	}
   	
   	public  boolean last() throws SQLException{
   		boolean retValue =wrapped.last();
   		return retValue;
   	}
   	
   	/**
   	 * Returns from the insert row to the row the cursor was on before moveToInsertRow. Under JDBC
   	 * rules it has no effect anywhere else.
   	 */
   	public  void moveToCurrentRow() throws SQLException{
   		wrapped.moveToCurrentRow();
   	}
   	
   	public  void moveToInsertRow() throws SQLException{
   		wrapped.moveToInsertRow();
   	}
   	
   	/**
   	 * The cursor starts before the first row, so the first next() lands on row 1. With 3 rows, the
   	 * fourth call returns false and leaves the cursor after the last row.
   	 */
   	public  boolean next() throws SQLException{
   		boolean retValue =wrapped.next();
   		return retValue;
   	}
   	
   	public  boolean previous() throws SQLException{
   		boolean retValue =wrapped.previous();
   		return retValue;
   	}
   	
   	public  void refreshRow() throws SQLException{
   		wrapped.refreshRow();
   	}
   	
   	/**
   	 * Moves by a signed count from the current row. From row 5, relative(-2) lands on row 3 and
   	 * relative(0) stays put. Moving past either end returns false and leaves the cursor outside
   	 * the rows.
   	 */
   	public  boolean relative(int rows) throws SQLException{
   		boolean retValue =wrapped.relative(rows);
   		return retValue;
   	}
   	
   	public  boolean rowDeleted() throws SQLException{
   		boolean retValue =wrapped.rowDeleted();
   		return retValue;
   	}
   	
   	public  boolean rowInserted() throws SQLException{
   		boolean retValue =wrapped.rowInserted();
   		return retValue;
   	}
   	
   	public  boolean rowUpdated() throws SQLException{
   		boolean retValue =wrapped.rowUpdated();
   		return retValue;
   	}
   	
   	public  void setFetchDirection(int direction) throws SQLException{
   		wrapped.setFetchDirection(direction);
   	}
   	
   	public  void setFetchSize(int rows) throws SQLException{
   		wrapped.setFetchSize(rows);
   	}
   	
   	/**
   	 * The update methods only stage values in the driver result set for the current row or the
   	 * insert row. Nothing reaches the database until updateRow or insertRow runs.
   	 */
   	public  void updateArray(int columnIndex, Array x) throws SQLException{
   		wrapped.updateArray(columnIndex, x);
   	}
   	
   	public  void updateArray(String columnName, Array x) throws SQLException{
   		wrapped.updateArray(columnName, x);
   	}
   	
   	/**
   	 * The int-length stream updaters reach the driver's int overloads. The long-length and
   	 * no-length forms further down are forwarded separately.
   	 */
   	public  void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException{
   		wrapped.updateAsciiStream(columnIndex, x, length);
   	}
   	
   	public  void updateAsciiStream(String columnName, InputStream x, int length) throws SQLException{
   		wrapped.updateAsciiStream(columnName, x, length);
   	}
   	
   	public  void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException{
   		wrapped.updateBigDecimal(columnIndex, x);
   	}
   	
   	public  void updateBigDecimal(String columnName, BigDecimal x) throws SQLException{
   		wrapped.updateBigDecimal(columnName, x);
   	}
   	
   	public  void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException{
   		wrapped.updateBinaryStream(columnIndex, x, length);
   	}
   	
   	public  void updateBinaryStream(String columnName, InputStream x, int length) throws SQLException{
   		wrapped.updateBinaryStream(columnName, x, length);
   	}
   	
   	public  void updateBlob(int columnIndex, Blob x) throws SQLException{
   		wrapped.updateBlob(columnIndex, x);
   	}
   	
   	public  void updateBlob(String columnName, Blob x) throws SQLException{
   		wrapped.updateBlob(columnName, x);
   	}
   	
   	public  void updateBoolean(int columnIndex, boolean x) throws SQLException{
   		wrapped.updateBoolean(columnIndex, x);
   	}
   	
   	public  void updateBoolean(String columnName, boolean x) throws SQLException{
   		wrapped.updateBoolean(columnName, x);
   	}
   	
   	public  void updateByte(int columnIndex, byte x) throws SQLException{
   		wrapped.updateByte(columnIndex, x);
   	}
   	
   	public  void updateByte(String columnName, byte x) throws SQLException{
   		wrapped.updateByte(columnName, x);
   	}
   	
   	public  void updateBytes(int columnIndex, byte[] x) throws SQLException{
   		wrapped.updateBytes(columnIndex, x);
   	}
   	
   	public  void updateBytes(String columnName, byte[] x) throws SQLException{
   		wrapped.updateBytes(columnName, x);
   	}
   	
   	public  void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException{
   		wrapped.updateCharacterStream(columnIndex, x, length);
   	}
   	
   	public  void updateCharacterStream(String columnName, Reader reader, int length) throws SQLException{
   		wrapped.updateCharacterStream(columnName, reader, length);
   	}
   	
   	public  void updateClob(int columnIndex, Clob x) throws SQLException{
   		wrapped.updateClob(columnIndex, x);
   	}
   	
   	public  void updateClob(String columnName, Clob x) throws SQLException{
   		wrapped.updateClob(columnName, x);
   	}
   	
   	public  void updateDate(int columnIndex, Date x) throws SQLException{
   		wrapped.updateDate(columnIndex, x);
   	}
   	
   	public  void updateDate(String columnName, Date x) throws SQLException{
   		wrapped.updateDate(columnName, x);
   	}
   	
   	public  void updateDouble(int columnIndex, double x) throws SQLException{
   		wrapped.updateDouble(columnIndex, x);
   	}
   	
   	public  void updateDouble(String columnName, double x) throws SQLException{
   		wrapped.updateDouble(columnName, x);
   	}
   	
   	public  void updateFloat(int columnIndex, float x) throws SQLException{
   		wrapped.updateFloat(columnIndex, x);
   	}
   	
   	public  void updateFloat(String columnName, float x) throws SQLException{
   		wrapped.updateFloat(columnName, x);
   	}
   	
   	public  void updateInt(int columnIndex, int x) throws SQLException{
   		wrapped.updateInt(columnIndex, x);
   	}
   	
   	public  void updateInt(String columnName, int x) throws SQLException{
   		wrapped.updateInt(columnName, x);
   	}
   	
   	public  void updateLong(int columnIndex, long x) throws SQLException{
   		wrapped.updateLong(columnIndex, x);
   	}
   	
   	public  void updateLong(String columnName, long x) throws SQLException{
   		wrapped.updateLong(columnName, x);
   	}
   	
   	/**
   	 * Stages SQL NULL for the column. A later getter with wasNull then reports true for that
   	 * column.
   	 */
   	public  void updateNull(int columnIndex) throws SQLException{
   		wrapped.updateNull(columnIndex);
   	}
   	
   	public  void updateNull(String columnName) throws SQLException{
   		wrapped.updateNull(columnName);
   	}
   	
   	public  void updateObject(int columnIndex, Object x) throws SQLException{
   		wrapped.updateObject(columnIndex, x);
   	}
   	
   	public  void updateObject(String columnName, Object x) throws SQLException{
   		wrapped.updateObject(columnName, x);
   	}
   	
   	/**
   	 * The third int is a scale for numeric values and goes to the driver's scale overload. For
   	 * example, a BigDecimal 1.2345 with scale 2 is staged with two digits after the point.
   	 */
   	public  void updateObject(int columnIndex, Object x, int scale) throws SQLException{
   		wrapped.updateObject(columnIndex, x, scale);
   	}
   	
   	public  void updateObject(String columnName, Object x, int scale) throws SQLException{
   		wrapped.updateObject(columnName, x, scale);
   	}
   	
   	public  void updateRef(int columnIndex, Ref x) throws SQLException{
   		wrapped.updateRef(columnIndex, x);
   	}
   	
   	public  void updateRef(String columnName, Ref x) throws SQLException{
   		wrapped.updateRef(columnName, x);
   	}
   	
   	/**
   	 * Writes the staged values of the current row to the database. It is not valid while the
   	 * cursor is on the insert row.
   	 */
   	public  void updateRow() throws SQLException{
   		wrapped.updateRow();
   	}
   	
   	public  void updateShort(int columnIndex, short x) throws SQLException{
   		wrapped.updateShort(columnIndex, x);
   	}
   	
   	public  void updateShort(String columnName, short x) throws SQLException{
   		wrapped.updateShort(columnName, x);
   	}
   	
   	public  void updateString(int columnIndex, String x) throws SQLException{
   		wrapped.updateString(columnIndex, x);
   	}
   	
   	public  void updateString(String columnName, String x) throws SQLException{
   		wrapped.updateString(columnName, x);
   	}
   	
   	public  void updateTime(int columnIndex, Time x) throws SQLException{
   		wrapped.updateTime(columnIndex, x);
   	}
   	
   	public  void updateTime(String columnName, Time x) throws SQLException{
   		wrapped.updateTime(columnName, x);
   	}
   	
   	public  void updateTimestamp(int columnIndex, Timestamp x) throws SQLException{
   		wrapped.updateTimestamp(columnIndex, x);
   	}
   	
   	public  void updateTimestamp(String columnName, Timestamp x) throws SQLException{
   		wrapped.updateTimestamp(columnName, x);
   	}
   	
   	/**
   	 * Reports on the last column read by any getter here, since all getters reach the same driver
   	 * result set. For example, getInt returning 0 followed by wasNull returning true means SQL
   	 * NULL.
   	 */
   	public  boolean wasNull() throws SQLException{
   		boolean retValue =wrapped.wasNull();
   		return retValue;
   	}
   	
   	/**
   	 * The JDBC 4 getters and updaters from here on are forwarded the same way as the older ones,
   	 * each index form matched by a label form.
   	 */
   	public  RowId getRowId(int columnIndex) throws SQLException{
   		RowId retValue =wrapped.getRowId(columnIndex);
   		return retValue;
   	}
   	
   	public  RowId getRowId(String columnName) throws SQLException{
   		RowId retValue =wrapped.getRowId(columnName);
   		return retValue;
   	}
   	
   	public  void updateRowId(int columnIndex, RowId x) throws SQLException{
   		wrapped.updateRowId(columnIndex, x);
   	}
   	
   	public  void updateRowId(String columnName, RowId x) throws SQLException{
   		wrapped.updateRowId(columnName, x);
   	}
   	
   	/**
   	 * Returns HOLD_CURSORS_OVER_COMMIT or CLOSE_CURSORS_AT_COMMIT from the driver. It governs
   	 * whether the driver result set survives a commit, whether or not close() is called here.
   	 */
   	public  int getHoldability() throws SQLException{
   		int retValue =wrapped.getHoldability();
   		return retValue;
   	}
   	
   	/**
   	 * Reflects only the driver result set. It is true after close() or closeWrapped(), and also
   	 * when the driver closed the result set by itself, for example along with its statement.
   	 */
   	public  boolean isClosed() throws SQLException{
   		boolean retValue =wrapped.isClosed();
   		return retValue;
   	}
   	
   	public  void updateNString(int columnIndex, String nString) throws SQLException{
   		wrapped.updateNString(columnIndex, nString);
   	}
   	
   	public  void updateNString(String columnName, String nString) throws SQLException{
   		wrapped.updateNString(columnName, nString);
   	}
   	
   	public  void updateNClob(int columnIndex, NClob nClob) throws SQLException{
   		wrapped.updateNClob(columnIndex, nClob);
   	}
   	
   	public  void updateNClob(String columnName, NClob nClob) throws SQLException{
   		wrapped.updateNClob(columnName, nClob);
   	}
   	
   	/**
   	 * Returns the driver's NClob as it is, with the same lifetime rules as getBlob and getClob.
   	 */
   	public  NClob getNClob(int columnIndex) throws SQLException{
   		NClob retValue =wrapped.getNClob(columnIndex);
   		return retValue;
   	}
   	
   	public  NClob getNClob(String columnName) throws SQLException{
   		NClob retValue =wrapped.getNClob(columnName);
   		return retValue;
   	}
   	
   	/**
   	 * The SQLXML object comes from the driver and is returned without a wrapper.
   	 */
   	public  SQLXML getSQLXML(int columnIndex) throws SQLException{
   		SQLXML retValue =wrapped.getSQLXML(columnIndex);
   		return retValue;
   	}
   	
   	public  SQLXML getSQLXML(String columnName) throws SQLException{
   		SQLXML retValue =wrapped.getSQLXML(columnName);
   		return retValue;
   	}
   	
   	public  void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException{
   		wrapped.updateSQLXML(columnIndex, xmlObject);
   	}
   	
   	public  void updateSQLXML(String columnName, SQLXML xmlObject) throws SQLException{
   		wrapped.updateSQLXML(columnName, xmlObject);
   	}
   	
   	public  String getNString(int columnIndex) throws SQLException{
   		String retValue =wrapped.getNString(columnIndex);
   		return retValue;
   	}
   	
   	public  String getNString(String columnName) throws SQLException{
   		String retValue =wrapped.getNString(columnName);
   		return retValue;
   	}
   	
   	public  Reader getNCharacterStream(int columnIndex) throws SQLException{
   		Reader retValue =wrapped.getNCharacterStream(columnIndex);
   		return retValue;
   	}
   	
   	public  Reader getNCharacterStream(String columnName) throws SQLException{
   		Reader retValue =wrapped.getNCharacterStream(columnName);
   		return retValue;
   	}
   	
   	public  void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException{
   		wrapped.updateNCharacterStream(columnIndex, x, length);
   	}
   	
   	public  void updateNCharacterStream(String columnName, Reader reader, long length) throws SQLException{
   		wrapped.updateNCharacterStream(columnName, reader, length);
   	}
   	
   	/**
   	 * The long-length updaters reach the driver's long overloads. A length above
   	 * Integer.MAX_VALUE, such as 3,000,000,000 bytes, fits only these forms.
   	 */
   	public  void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException{
   		wrapped.updateAsciiStream(columnIndex, x, length);
   	}
   	
   	public  void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException{
   		wrapped.updateBinaryStream(columnIndex, x, length);
   	}
   	
   	public  void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException{
   		wrapped.updateCharacterStream(columnIndex, x, length);
   	}
   	
   	public  void updateAsciiStream(String columnName, InputStream x, long length) throws SQLException{
   		wrapped.updateAsciiStream(columnName, x, length);
   	}
   	
   	public  void updateBinaryStream(String columnName, InputStream x, long length) throws SQLException{
   		wrapped.updateBinaryStream(columnName, x, length);
   	}
   	
   	public  void updateCharacterStream(String columnName, Reader reader, long length) throws SQLException{
   		wrapped.updateCharacterStream(columnName, reader, length);
   	}
   	
   	public  void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException{
   		wrapped.updateBlob(columnIndex, inputStream, length);
   	}
   	
   	public  void updateBlob(String columnName, InputStream inputStream, long length) throws SQLException{
   		wrapped.updateBlob(columnName, inputStream, length);
   	}
   	
   	public  void updateClob(int columnIndex, Reader reader, long length) throws SQLException{
   		wrapped.updateClob(columnIndex, reader, length);
   	}
   	
   	public  void updateClob(String columnName, Reader reader, long length) throws SQLException{
   		wrapped.updateClob(columnName, reader, length);
   	}
   	
   	public  void updateNClob(int columnIndex, Reader reader, long length) throws SQLException{
   		wrapped.updateNClob(columnIndex, reader, length);
   	}
   	
   	public  void updateNClob(String columnName, Reader reader, long length) throws SQLException{
   		wrapped.updateNClob(columnName, reader, length);
   	}
   	
   	/**
   	 * The updaters without a length let the driver read the stream as needed until its end. The
   	 * stream therefore has to stay readable until updateRow or insertRow uses it.
   	 */
   	public  void updateNCharacterStream(int columnIndex, Reader x) throws SQLException{
   		wrapped.updateNCharacterStream(columnIndex, x);
   	}
   	
   	public  void updateNCharacterStream(String columnName, Reader reader) throws SQLException{
   		wrapped.updateNCharacterStream(columnName, reader);
   	}
   	
   	public  void updateAsciiStream(int columnIndex, InputStream x) throws SQLException{
   		wrapped.updateAsciiStream(columnIndex, x);
   	}
   	
   	public  void updateBinaryStream(int columnIndex, InputStream x) throws SQLException{
   		wrapped.updateBinaryStream(columnIndex, x);
   	}
   	
   	public  void updateCharacterStream(int columnIndex, Reader x) throws SQLException{
   		wrapped.updateCharacterStream(columnIndex, x);
   	}
   	
   	public  void updateAsciiStream(String columnName, InputStream x) throws SQLException{
   		wrapped.updateAsciiStream(columnName, x);
   	}
   	
   	public  void updateBinaryStream(String columnName, InputStream x) throws SQLException{
   		wrapped.updateBinaryStream(columnName, x);
   	}
   	
   	public  void updateCharacterStream(String columnName, Reader reader) throws SQLException{
   		wrapped.updateCharacterStream(columnName, reader);
   	}
   	
   	public  void updateBlob(int columnIndex, InputStream inputStream) throws SQLException{
   		wrapped.updateBlob(columnIndex, inputStream);
   	}
   	
   	public  void updateBlob(String columnName, InputStream inputStream) throws SQLException{
   		wrapped.updateBlob(columnName, inputStream);
   	}
   	
   	public  void updateClob(int columnIndex, Reader reader) throws SQLException{
   		wrapped.updateClob(columnIndex, reader);
   	}
   	
   	public  void updateClob(String columnName, Reader reader) throws SQLException{
   		wrapped.updateClob(columnName, reader);
   	}
   	
   	public  void updateNClob(int columnIndex, Reader reader) throws SQLException{
   		wrapped.updateNClob(columnIndex, reader);
   	}
   	
   	public  void updateNClob(String columnName, Reader reader) throws SQLException{
   		wrapped.updateNClob(columnName, reader);
   	}
   	
   	/**
   	 * The driver converts the value to the requested class. A class the driver does not support
   	 * raises SQLException from it.
   	 */
   	public  <T> T getObject(int columnIndex, Class<T> type) throws SQLException{
   		T retValue =wrapped.getObject(columnIndex, type);
   		return retValue;
   	}
   	
   	public  <T> T getObject(String columnName, Class<T> type) throws SQLException{
   		T retValue =wrapped.getObject(columnName, type);
   		return retValue;
   	}
   	
   	/**
   	 * Only the driver result set is asked, so this answers for the driver's types and never for
   	 * PooledResultSet itself. A caller that closes the unwrapped driver object skips
   	 * forgetResultSet on the statement.
   	 */
   	public  <T> T unwrap(Class<T> iface) throws SQLException{
   		T retValue =wrapped.unwrap(iface);
   		return retValue;
   	}
   	
   	/**
   	 * Like unwrap, this checks only the driver result set.
   	 */
   	public  boolean isWrapperFor(Class<?> iface) throws SQLException{
   		boolean retValue =wrapped.isWrapperFor(iface);
   		return retValue;
   	}

}
