package com.milador.util.db;

import com.milador.util.Log;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * A DriverAdapter tries to make all the difference between different db
 * connection drivers "equal". For instance defaultDriverAdapter tries to make
 * the close() method in Connection, ResultSet and Statement to just cause
 * a warning if an Exception is thrown at close and then continue execution.
 */
public class DefaultDriverAdapter implements DriverAdapter {
    /**
     * A null argument is ignored; a close failure is only logged, so cleanup code can carry on.
     */
    public void closeAndContinue(Connection toClose) {
        if (toClose == null) return;
        try {
            toClose.close();
        } catch (SQLException ex) {
            Log.logWarning("Unable to close connection", ex);
        }
    }

    public void closeAndContinue(ResultSet toClose) {
        if (toClose == null) return;
        try {
            toClose.close();
        } catch (SQLException ex) {
            Log.logWarning("Unable to close result set", ex);
        }
    }

    public void closeAndContinue(Statement toClose) {
        if (toClose == null) return;
        try {
            toClose.close();
        } catch (SQLException ex) {
            Log.logWarning("Unable to close statement set", ex);
        }
    }

    /**
     * By default every SQLException counts as recoverable, which DbNub maps to
     * DatabaseInternalException.
     */
    public boolean isRecoverableException(SQLException sqlEx) {
        return true;
    }

    /**
     * No health check query; this matches supportsHealthCheck returning false.
     */
    public String getHealthCheckSql() {
        return null;
    }

    public boolean supportsHealthCheck() {
        return false;
    }

}
