package com.milador.util.db;

import com.milador.util.Log;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import oracle.jdbc.driver.OracleDriver;

/**
 * A DriverAdapter tries to make all the difference between different db
 * connection drivers "equal". For instance defaultDriverAdapter tries to make
 * the close() method in Connection, ResultSet and Statement to just cause
 * a warning if an Exception is thrown at close and then continue execution.
 *
 * OracleDriverAdapter adds specific and optimized error handling to the
 * above mentioned behaviour.
 */
public class DriverAdapterOracle extends DefaultDriverAdapter {
    public DriverAdapterOracle() throws SQLException {
        try {
            // Each new adapter registers another driver instance with DriverManager.
            DriverManager.registerDriver(new OracleDriver());
        } catch (SQLException sqlEx) {
            Log.trace(this, sqlEx.toString());
            Log.trace(this, "Error code = ", Integer.toString(sqlEx.getErrorCode()));
            // Rethrows the same exception with its stack trace reset to this point.
            throw (SQLException)sqlEx.fillInStackTrace();
        } catch (Exception ex) {
            // Any other failure is only printed, and construction still succeeds.
            ex.printStackTrace();
        }
    }

    public void closeAndContinue(ResultSet toClose) {
        try {
            // The superclass already skips null arguments. This catch covers a
            // NullPointerException raised inside a driver's close.
            super.closeAndContinue(toClose);
        } catch (NullPointerException ex) {
            Log.logWarning("Unable to close result set", ex);
        }
    }

    public void closeAndContinue(Connection toClose) {
        try {
            super.closeAndContinue(toClose);
        } catch (NullPointerException ex) {
            Log.logWarning("Unable to close connection", ex);
        }
    }

    public void closeAndContinue(Statement toClose) {
        try {
            super.closeAndContinue(toClose);
        } catch (NullPointerException ex) {
            Log.logWarning("Unable to close statement", ex);
        }
    }

    /**
     * DbNub therefore always throws DatabaseCommunicationException for Oracle, and DbManagerOracle
     * stops the service on every exception.
     */
    public boolean isRecoverableException(SQLException sqlEx) {
        // Every SQLException is treated as unrecoverable
        return false;
    }

}
