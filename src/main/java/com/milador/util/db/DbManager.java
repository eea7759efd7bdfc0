package com.milador.util.db;

import com.milador.corba.DatabaseCommunicationException;
import com.milador.corba.DatabaseInternalException;
import com.milador.util.MiladorException;
import com.milador.util.DownShutter;
import com.milador.util.Log;
import com.milador.util.RestartableService;
import com.milador.util.Settings;
import com.milador.util.Shutdownable;

import java.lang.reflect.Constructor;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import javax.naming.NamingException;

/**
 * Class abstracting all db accesses (incl db specific needs). Only a
 * subclass of this class should be instantiated.
 */
abstract class DbManager extends BasicConnectionPool implements Shutdownable {
    DbManager(String connectionURL, DriverAdapter someAdapter) {
        super(connectionURL, 100, someAdapter);
        DownShutter.registerForShutdown(this);
    }

    /**
     * This method creates a subclass of DbManager. The name of the class
     * is read from the resource resource+"_DB_MANAGER_CLASS".
     */
    public static synchronized DbManager createManager(String resource) throws MiladorException {
        Log.trace(DbManager.class, "Trying to create DbManager based on resources: ", resource, "_DB_MANAGER_CLASS", " and ", resource, "_CONNECTION_URL");
        try {
            // A missing setting raises NamingException, which is rethrown below as MiladorException.
            String dbManagerClass = Settings.getStringSetting(resource + "_DB_MANAGER_CLASS").get();
            String connectionURLOriginal = Settings.getStringSetting(resource + "_CONNECTION_URL").get();
            // The configured URL is passed on untranslated; the three-argument overload translates
            // it itself.
            return createManager(dbManagerClass, connectionURLOriginal, resource);
        } catch (NamingException e) {
            throw new MiladorException("Missing resource: " + e);
        }
    }

    /**
     * Loads the named class reflectively, builds it from the translated URL, sizes its pool and
     * then test-connects. Every checked failure reaches the caller as MiladorException; a failed
     * connection test ends the process instead.
     */
    public static synchronized DbManager createManager(String dbManagerClassName, String connectionURL, String resource) throws MiladorException {
        DbManager db = null;

        try {
            Log.trace(DbManager.class, "Trying to load DbManager: ", dbManagerClassName);
            Class dbClass = loadClass(dbManagerClassName);
            Log.trace(DbManager.class, "Loaded class: ", dbClass.getName(), " to use as DbManager");

            // A class that does not extend DbManager is rejected before any constructor is looked
            // up. The NamingException is wrapped by the generic catch below.
            if (!DbManager.class.isAssignableFrom(dbClass)) {
                throw new NamingException("Class: " + dbManagerClassName + " is not a subclass of "
                                          + "com.milador.util.db.DbManager");
            }

            // The subclass must declare a constructor taking exactly one String.
            // getDeclaredConstructor also finds package-private ones such as DbManagerOracle's,
            // and DbManager is in the same package, so it may call them.
            Constructor c = dbClass.getDeclaredConstructor(new Class[]{String.class});
            // The subclass receives the translated URL. Building the instance also builds its
            // adapter, which may register a JDBC driver.
            db = (DbManager)c.newInstance(new Object[]{translateDbUrl(connectionURL)});
            // A missing _CONNECTION_POOL_SIZE setting fails creation the same way as a missing
            // class or URL.
            db.setConnectionPoolSize(Settings.getIntegerSetting(resource + "_CONNECTION_POOL_SIZE").get());

            StringBuffer validationResult = new StringBuffer();
            // This runs after construction, so a driver registered by the adapter is already known
            // to DriverManager.
            if (!isValidConnection(translateDbUrl(connectionURL), validationResult)) {
                Log.logFatal("Cannot connect to database @ '" + connectionURL + "': "
                             + validationResult.toString());

                System.err.println("Cannot connect to database @ '" + connectionURL + "': "
                                   + validationResult.toString());
                // The process exits with status -1; the caller never gets an exception for an
                // unreachable database.
                System.exit(-1);
            }
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw new MiladorException("Couldn't create DbManager: "
                                     + e.getTargetException().getMessage());
        } catch (Exception e) {
            throw new MiladorException("Couldn't create DbManager: " + e);
        }
        // Non-null on every normal return.
        return db;
    }

    /** Translates to a real DB URL */
    private static String translateDbUrl(String dbUrl) throws MiladorException {
        // The password sits between the first '/' and the '@'
        String passwd = dbUrl.substring(dbUrl.indexOf("/")+1, dbUrl.indexOf("@"));
        // The URL is split at the first '/' and the first '@', and only the text between them is
        // replaced. For "u/p@h" the result is "u/" + crunch("p") + "@h". Without a '/' before an
        // '@', substring throws an unchecked exception, which createManager wraps as
        // MiladorException.
        String newPasswd = null;

        try {
            newPasswd = Cruncher.crunch(passwd);
        } catch (Exception e) {
            throw new MiladorException("Error creating password: " + e);
        }
        return dbUrl.substring(0, dbUrl.indexOf("/")+1) + newPasswd + dbUrl.substring(dbUrl.indexOf("@"));
    }

    /** Checks if it is possible to create a connection given a connection URL */
    private static boolean isValidConnection(String url, StringBuffer result) {
        // On return, result holds "OK" or the SQLException text.
        boolean res = true;
        try {
            Connection c = DriverManager.getConnection(url);
            try {
                // A failure to close is ignored; only whether a connection could be opened matters
                // here.
                c.close();
            } catch (SQLException ex1) {
                // Never mind
            }
            result.append("OK");
        } catch (SQLException ex) {
            result.append(ex);
            res = false;
        }
        return res;
    }

    /**
     * Returns the specified class. If the class is not found, an exception
     * is thrown.
     */
    private static Class loadClass(String className) throws NamingException {
        Class res = null;

        try {
            // The class is resolved with the calling class's loader. ClassNotFoundException is
            // turned into NamingException so createManager handles it with its other lookup
            // errors.
            res = Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NamingException("Couldn't load class '" + className + "'" + e);
        }
        return res;
    }

    /**
     * Handles an SQLException raised on the given connection.
     */
    abstract void handleSQLException(SQLException exception, Connection conn) throws DatabaseCommunicationException, DatabaseInternalException;

    /**
     * DbServant, DbServer and DbNub set this right after creation.
     */
    void setRestartableService(RestartableService service) {
        this.restartableService = service;
    }

    /**
     * Each thread has its own Vector, created on first use by initialValue.
     */
    private final Vector getResources() {
        return ((Vector)resources.get());
    }

    public final void addResourceToClose(Statement toClose) {
        getResources().add(toClose);
    }

    public final void addResourceToClose(ResultSet toClose) {
        getResources().add(toClose);
    }

    /**
     * Closes and empties only the calling thread's list; other threads' registrations are
     * untouched.
     */
    public final void closeAllResources() {
        Vector resources = getResources();
        for (int i = 0; i < resources.size(); i++) {
            Object toClose = resources.get(i);
            if (toClose instanceof Statement) {
                getAdapter().closeAndContinue((Statement)toClose);
            } else {
                getAdapter().closeAndContinue((ResultSet)toClose);
            }
        }
        resources.clear();
    }

    public final void onJVMShutdown() {
        System.err.println("Closing db connections");
        dropConnections();
    }

    private final ThreadLocal resources = new ThreadLocal() {
        public Object initialValue() {
            return new Vector();
        }
    };

    protected RestartableService restartableService;
}
