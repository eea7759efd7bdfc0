package com.milador.util.db;

import com.milador.corba.DatabaseCommunicationException;
import com.milador.corba.DatabaseInternalException;
import com.milador.util.MiladorException;
import com.milador.util.Log;
import com.milador.util.RestartableService;
import com.milador.util.StatusQueryable;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * This class shall be used as a convenient superclass of all
 * CorbaNub subclasses implementing the DbServantImplBase abstract class.
 * Functions of interest to DbNub in DbServantImplBase is: openConnection,
 * getConnection and closeConnection which are all final. However they can of
 * course be ritten in the DbServantImplBase.
 *
 * * Additionally, a function that handles an SQLException needs to
 * be called. handleSQLException throws a DatabaseCommunicationException if
 * the SQL server communication is broken or a DatabaseInternalException if
 * the SQL server communication stays active but an server internal error
 * occurred, i.e. if an index is out of bounds.
 *
 * The openConnection, getConnection and closeConnection basically wrap a
 * ThreadLocal object that is based on a communication session. One DBConnection
 * is opened for each threadprocessing the servant. A new DBConnection
 * is opened using openConnection call and closed using closeConnection call.
 */
public abstract class DbNub implements StatusQueryable {
    /**
     * getDbManagerResource runs before the subclass constructor body, so it must not rely on
     * subclass fields. Creation failures become an unchecked RuntimeException. The service is
     * set immediately so the manager's handlers can stop it.
     */
    public DbNub() {
        try {
            dbManager = DbManager.createManager(getDbManagerResource());
            dbManager.setRestartableService(restartableService);
        } catch (MiladorException ex) {
            Log.logError("Unable to create DbManager");
            ex.printStackTrace();
            throw new RuntimeException("Unable to create DbManager");
        }
    }

    /**
     * Opens a connection to the database.
     */
    protected final void openConnection() throws DatabaseCommunicationException {
        // A second open on the same thread returns the earlier connection to the pool first, so it
        // is not leaked.
        if (getTLConnection() != null) {
            closeConnection();
            Log.logWarning("openConnection was called twice. Please call closeConnection before openConnection()");
        }
        try {
            // The pool must hand out PooledConnection instances here, or the cast throws
            // ClassCastException.
            setTLConnection((PooledConnection)dbManager.getConnection());
        } catch (SQLException e) {
            throw new DatabaseCommunicationException(e.toString());
        }
    }

    protected final Connection getConnection() {
        Connection res = getTLConnection();
        // Returns null, after logging, when this thread has not opened a connection.
        if (res == null) {
            Log.logError("Use openConnection() before trying to use getConnection()");
        }
        return res;
    }

    /**
     * Closes a connection to the database.
     */
    protected final void closeConnection() {
        // Safe to call with nothing open.
        PooledConnection toClose = getTLConnection();
        try {
            if (toClose != null) {
                toClose.close();
            }
        } catch (SQLException ex) {
            Log.logWarning(
                           "A com.milador.util.db.PooledConnection should not throw exception "
                           + "on close.");
        }
        // The slot is cleared even if close failed, so the next openConnection starts fresh.
        connection.set(null);
    }

    /**
     * Closes a ResultSet. closeAndContinue(rs) is shorthand for an
     * attempt to perform a close() and to continue execution, even if a NullPointerException
     * or similar is thrown.
     */
    protected final void closeAndContinue(ResultSet toClose) {
        dbManager.getAdapter().closeAndContinue(toClose);
    }

    /**
     * Closes a Statement. closeAndContinue(ps) is shorthand for an
     * attempt to perform a close() and to continue execution, even if a NullPointerException
     * or similar is thrown.
     */
    protected final void closeAndContinue(Statement toClose) {
        dbManager.getAdapter().closeAndContinue(toClose);
    }

    /**
     * Used for housekeeping. All closeable resources shall be registered with
     * this function.
     */
    protected final void addResourceToClose(Statement toClose) {
        dbManager.addResourceToClose(toClose);
    }

    protected abstract String getDbManagerResource();

    /**
     * Use this method to throw an com.milador.corba.DatabaseCommunicationException or
     * a com.milador.corba.DatabaseInternalException every time an SQLException
     * occurs.
     */
    protected final void handleSQLException(SQLException exception) throws DatabaseCommunicationException, DatabaseInternalException {
        // Decided here from the adapter alone: the connection is not marked broken and no service
        // is stopped. Recoverable gives DatabaseInternalException, anything else
        // DatabaseCommunicationException; this method always throws.
        if (dbManager.getAdapter().isRecoverableException(exception)) {
            throw new DatabaseInternalException(exception.getMessage());
        }
        throw new DatabaseCommunicationException(exception.getMessage());
    }

    private PooledConnection getTLConnection() {
        return (PooledConnection)connection.get();
    }

    private void setTLConnection(PooledConnection c) {
        connection.set(c);
    }

    /**
     * One slot per thread per DbNub instance.
     */
    private final ThreadLocal connection = new ThreadLocal();

    private final RestartableService restartableService = new RestartableService() {

        public void startService() {
        }

        public void stopService(int restartFlag) {
        }

    };

    private DbManager dbManager;

    public void addStatus(StatusNode node) {
        dbManager.addStatus(node);
    }

    public void setConnectionURL(String url) {
        dbManager.changeConnectionURLTo(url);
    }

    public void setMaxConnectionsInPool(int size) {
        dbManager.setConnectionPoolSize(size);
    }

}
