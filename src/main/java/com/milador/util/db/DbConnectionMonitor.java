/*
 * Polls a database from its own thread until a test query succeeds, then reports that success to
 * the reader of a piped stream. Each failed attempt is retried after a pause, and each attempt's
 * connection is closed in the same loop pass.
 */
package com.milador.util.db;

import com.milador.util.Log;

import java.io.IOException;
import java.io.PipedOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Retries once per second until the test query succeeds, writes successCode once to the pipe, then
 * exits. Each try's connection is closed after it.
 */
class DbConnectionMonitor extends Thread {
    private String dbConnectionString;
    private String sqlTest;
    private PipedOutputStream signalOn;
    /**
     * PipedOutputStream.write(int) sends only the low eight bits, so the reader receives
     * successCode & 0xFF.
     */
    private int successCode;

    public DbConnectionMonitor(String dbConnectionString,
                               String sqlTest,
                               PipedOutputStream signalOn,
                               int successCode) {
        this.dbConnectionString = dbConnectionString;
        this.sqlTest = sqlTest;
        this.signalOn = signalOn;
        this.successCode = successCode;
    }

    public void run() {
        while (true) {
            Connection c = null;
            try {
                // Both a failed connect and a failed test query end in the same SQLException
                // branch below and are retried.
                c = DriverManager.getConnection(dbConnectionString);
                Statement stmt = c.createStatement();
                stmt.executeQuery(sqlTest);
                try {
                    signalOn.write(successCode);
                } catch (IOException e) {
                    // A failed signal is only logged; the thread still returns below without
                    // retrying.
                    Log.logError("DbConnectionMonitor unable to send success signal", e);
                }
                // Returning still runs the finally block, so the connection is closed before the
                // thread ends.
                return;
            } catch (SQLException e) {
                e.printStackTrace();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ie) {
                }
            } finally {
                try {
                    // c is still null when getConnection threw, so there is nothing to close.
                    if (c != null) {
                        c.close();
                    }
                } catch (SQLException e) {
                }
            }
        }
    }
}
