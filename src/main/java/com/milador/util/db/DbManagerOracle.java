/*
 * Oracle-specific DbManager: it builds the pool with an Oracle driver adapter and maps every
 * SQLException to a DatabaseCommunicationException after marking the connection broken. An
 * unrecoverable exception or a failed connection creation stops the service set through
 * setRestartableService.
 */
package com.milador.util.db;

import com.milador.corba.DatabaseCommunicationException;
import com.milador.corba.DatabaseInternalException;
import com.milador.util.Log;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Oracle handling of db server specific exceptions.
 */
final class DbManagerOracle extends DbManager {
    /**
     * Don't create yourself, use: DbManager db = DbManager.createManager(...);
     */
    DbManagerOracle(String connectionURL) throws SQLException {
        // Registering the Oracle driver here can throw SQLException, which createManager wraps as
        // MiladorException.
        super(connectionURL, new DriverAdapterOracle());
    }

    void handleSQLException(SQLException exception, Connection conn) throws DatabaseCommunicationException, DatabaseInternalException {
        if (!getAdapter().isRecoverableException(exception)) {
            shutdownService();
        }
        markConnectionAsBroken(conn);
        Log.logWarning("SQLException in servant "
                       + exception + " Error code: "
                       + Integer.toString(exception.getErrorCode())
                       + " Client will receive DatabaseCommunicationException", exception);
        // Reached on every path, so this method never returns normally.
        throw new DatabaseCommunicationException(exception + ": Db internal error code "
                                                 + exception.getErrorCode());
    }

    public void handleConnectionCreationException(SQLException ex) {
        Log.logFatal(
                     "Got exception when creating new db-connection. Stopping service: " + ex, ex);
        shutdownService();
    }

    private void shutdownService() {
        restartableService.stopService(10);

    }

}
