package com.milador.util.db;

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
public interface DriverAdapter {
    void closeAndContinue(ResultSet toClose);

    void closeAndContinue(Statement toClose);

    void closeAndContinue(Connection toClose);

    /**
     * True means the connection is still usable after the exception; false means communication is
     * considered broken.
     */
    boolean isRecoverableException(SQLException sqlEx);

    /**
     * Only meaningful when supportsHealthCheck returns true.
     */
    String getHealthCheckSql();

    boolean supportsHealthCheck();

}
