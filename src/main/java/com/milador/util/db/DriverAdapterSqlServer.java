package com.milador.util.db;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

/**
 * Provides a health check query that fetches the SQL Server process id.
 */
public class DriverAdapterSqlServer
        extends DefaultDriverAdapter {

    public boolean isRecoverableException(SQLException sqlEx) {
        // SQLSTATE class "08" is the standard connection-exception class. Only those count as
        // unrecoverable.
        SqlState sqlState = new SqlState(sqlEx, DatabaseMetaData.sqlStateXOpen);
        return !sqlState.isOfCategory(SqlState.CATEGORY_CONNECTION_EXCEPTION);
    }

    public final String getHealthCheckSql() {
        // @@SPID returns the server process id of the current session.
        return "select spid = @@SPID";
    }

    public final boolean supportsHealthCheck() {
        return true;
    }
}
