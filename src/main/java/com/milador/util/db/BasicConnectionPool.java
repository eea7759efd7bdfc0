package com.milador.util.db;

import com.milador.util.Log;
import com.milador.util.StatusQueryable;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.TreeMap;

import org.w3c.tools.crypt.Md5;

/**
 * Very basic connection pooling. The <code>Statement</code> and
 * <code>ResultSet</code> windings have been intentionally left out. 
 *
 */
public class BasicConnectionPool implements ConnectionPool, StatusQueryable, Runnable {
    public static final int DEFAULT_POOL_SIZE = 10;

    /**
     * <p/>
     * Structure for representing a connection URL with support for accessing and
     * modifying the individual parameters.
     * </p>
     * <p/>
     * Parameters for connection pool and scrambled password replacement have their special
     * parameter parsing and storing done here.
     * </p>
     */
    public static class Url {
        /**
         * Query string. Everything before the first semicolon. Left out of internal parameters map.
         */
        private String prefix;

        /**
         * Parameters from query string, sans the first one
         */
        private Map parameters;

        /**
         * Creates a new Url. Query string is parsed into internal structures
         * @param url the URL to parse. Apart from the first query string element, all parameters are
         *            parsed into internal structures.
         */
        public Url(String url) {
            // A URL with no semicolon gives only a prefix and no parameters. The prefix is kept
            // verbatim and is never looked up by key.
            String[] params = url.split(";");
            prefix = params[0];

            // Keys compare case-insensitively, so "MaxPoolSize" and "maxpoolsize" are one key and
            // a later duplicate overwrites an earlier one. toString therefore emits parameters
            // sorted by name, not in their original order.
            parameters = new TreeMap(new Comparator() {
                public int compare(Object o1, Object o2) {
                    // note assumes String comparison
                    return o1.toString().compareToIgnoreCase(o2.toString());
                }
            });

            for (int i = 1; i < params.length; i++) {
                // Only exact key=value pairs survive. "a=b=c" splits into three parts and "a="
                // into one, since split drops trailing empty strings, so both are silently
                // dropped.
                String[] param = params[i].split("=");
                if (param.length == 2) {
                    parameters.put(param[0], param[1]);
                }
            }
        }

        /**
         * Returns the value for URL parameter <code>key</code>
         * @param key param to retrieve
         * @return parameter value
         */
        public String get(String key) {
            return (String)parameters.get(key);
        }

        /**
         * Removes the parameter whose name is <code>key</code>
         * @param key parameter name.
         */
        public void remove(String key) {
            parameters.remove(key);
        }

        /**
         * Sets URL parameter <code>key</code> to <code>value</code>
         * @param key parameter name
         * @param value associated value
         */
        public void set(String key, String value) {
            parameters.put(key, value);
        }

        /**
         * Constructs a string representation of the connection URL from the
         * prefix and the current parameters.
         *
         * @return a string reprensentation of this URL
         */
        public String toString() {
            StringBuffer buf = new StringBuffer();
            buf.append(prefix);
            for (Iterator i = parameters.entrySet().iterator(); i.hasNext();) {
                Map.Entry entry = (Map.Entry)i.next();
                buf.append(';');
                buf.append(entry.getKey());
                buf.append('=');
                buf.append(entry.getValue());
            }
            return buf.toString();
        }

        /**
         * Returns the pool size specified in query string parameter "maxpoolsize"
         * @return pool size
         */
        public int getPoolSize() {
            // A missing or non-numeric value falls back to 10. Zero or negative numbers are
            // returned as parsed.
            String value = get(MAX_POOL_SIZE_PARAM);
            if (value == null) {
                return DEFAULT_POOL_SIZE;
            }
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException nfEx) {
                return DEFAULT_POOL_SIZE;
            }
        }

        /**
         * Transforms the Url by removing the "maxpoolsize" parameter and replacing
         * an "xpassword" parameter with a scrambled "password" parameter.
         *
         * @return the pool size specified in the incoming URL
         */
        public int transformUrl() {
            // The size must be read before the parameter is removed below.
            int poolSize = getPoolSize();
            remove(MAX_POOL_SIZE_PARAM);
            // The scrambled value is stored as "password" and replaces any existing password
            // parameter, whatever its case.
            String xPwd = get(SCRAMBLED_PASSWORD_PARAM);
            if (xPwd != null) {
                remove(SCRAMBLED_PASSWORD_PARAM);
                set("password", BasicConnectionPool.scramble(xPwd));
            }
            return poolSize;
        }
    }

    /**
     * Holds only pools whose adapter supports health checks. A suspect connection in one pool
     * makes every other listed pool run a check too.
     */
    private static final ArrayList activePools = new ArrayList();

    public static final String MAX_POOL_SIZE_PARAM = "maxpoolsize";
    public static final String SCRAMBLED_PASSWORD_PARAM = "xpassword";

    private DriverAdapter adapter;

    private String connectionURL;

    /**
     * Maximum number of connections that can be in the pool.
     */
    private int maxPoolSize = 0;
    private int maxConnectionsInUse = 0;
    private String name = null;

    private boolean open = false;

    /**
     * Set of connections currently loaned out.
     */
    private Set connectionsInUse = new HashSet();
    private Stack availableConnections = new Stack();

    /**
     * Guards availableConnections, connectionsInUse, maxPoolSize and open, and is the monitor
     * waiters block on.
     */
    private Object connectionLock;


    /**
     * Constructs a new connection pool to the specified DB.
     * Both the login name and the password has to be included in the parameter string.
     * The URL is transformed by {@link Url#transformUrl}; a "maxpoolsize" URL parameter is removed
     * and ignored, <code>maxPoolSize</code> is used instead.
     * @param connectionURL the complete connect string, incl. password
     * @param maxPoolSize the number of connections to put in the pool
     * @param adapter driver adapter to use for actual connections
     *
     */
    public BasicConnectionPool(String connectionURL,
                               int maxPoolSize,
                               DriverAdapter adapter) {
        this("<default>", connectionURL, maxPoolSize, adapter);
    }

    /**
     * Constructs a new connection pool to the specified DB.
     * Both the login name and the password has to be included in the parameter string.
     * The URL is transformed by {@link Url#transformUrl}; a "maxpoolsize" URL parameter is removed
     * and ignored, <code>maxPoolSize</code> is used instead.
     *
     * 
     * @param name a name for the pool. Convenient for identifying it in logs.
     * @param connectionURL the complete connect string, incl. password
     * @param maxPoolSize the maximum connections in the pool
     * @param adapter database driver adapter to use for actual connections
     *
     */
    public BasicConnectionPool(String name,
                               String connectionURL,
                               int maxPoolSize,
                               DriverAdapter adapter) {
        // The URL's own maxpoolsize is discarded and the size returned by transformUrl is ignored.
        Url url = new Url(connectionURL);
        url.transformUrl();
        init(name, url.toString(), maxPoolSize, adapter);
    }

    /**
     * Constructs a new connection pool to the specified DB.
     * The password has to be included in the parameter string. URL parameter "maxpoolsize"
     * specifies the number of connections to have in the pool. If not specified, {@link #DEFAULT_POOL_SIZE}
     * is used.
     * The value of URL parameter "xpassword" is scrambled by {@link #scramble} and passed on as "password".
     *
     *
     * @param name a name for the pool. Useful when logs are written
     * @param connectionURL the complete connect string, incl. password
     * @param adapter driver adapter to be used for communication with actual DB instances
     */
    public BasicConnectionPool(String name, String connectionURL, DriverAdapter adapter) {
        Url url = new Url(connectionURL);
        int poolSize = url.transformUrl();
        init(name, url.toString(), poolSize, adapter);
    }

    private void init(String name, String connectionURL, int maxPoolSize, DriverAdapter adapter) {
        this.name = name;
        this.connectionURL = connectionURL;
        this.maxPoolSize = maxPoolSize;
        connectionLock = new Object();
        this.adapter = adapter;
        open = true;
        // The lock and fields are set before the thread starts, so run sees them. As a daemon the
        // thread does not keep the JVM alive.
        if(adapter.supportsHealthCheck()) {
            Thread healthCheck = new Thread(this, name + " health check thread");
            healthCheck.setDaemon(true);
            healthCheck.start();
            synchronized (activePools) {
                activePools.add(this);
            }
        } else {
            Log.logWarning("BasicConnectionPool: Driver does not support health checks");
        }
    }

    /**
     * Returns s whole when it is shorter than maxLen, e.g. trim("abc", 20) is "abc".
     */
    static String trim(String s, int maxLen) {
        return s.substring(0, Math.min(maxLen, s.length()));
    }

    /**
     * Keeps at most the first 20 characters of the MD5 digest string. Unlike Cruncher.crunch, a
     * leading digit is left as is.
     */
    public static String scramble(String s) {
        Md5 md5 = new Md5(s);
        md5.processString();
        return trim(md5.getStringDigest(), 20);
    }

    public DriverAdapter getAdapter() {
        return adapter;
    }


    public String getName() {
        return name;
    }

    public boolean isOpen() {
        return open;
    }

    public String toString() {
        return getName() + ": " + getConnectionsInUse() + "/" + getMaxConnectionsInUse() + "/"
                + getAvailableConnections() + "/" + getMaxPoolSize() + " [in-use/high-water/avail/max]";
    }

    public int getMaxConnectionsInUse() {
        return maxConnectionsInUse;
    }

    /**
     * notifyAll wakes every waiter, and each re-evaluates whether the pool may now grow.
     */
    public void setConnectionPoolSize(int size) {
        synchronized (connectionLock) {
            int oldSize = maxPoolSize;
            maxPoolSize = size;
            Log.trace(this, "BasicConnectionPool: size changing from " + oldSize + ": " + this);
            connectionLock.notifyAll();
        }
    }

    public int getMaxPoolSize() {
        return maxPoolSize;
    }

    public void setMaxPoolSize(int maxPoolSize) {
        setConnectionPoolSize(maxPoolSize);
    }

    public String getConnectionUrl() {
        return connectionURL;
    }

    /**
     * Sum of connections in pool: connections available plus the number of connections loaned out
     *
     * @return the current number of connections monitored by the pool
     */
    public int getPoolSize() {
        return getAvailableConnections() + getConnectionsInUse();
    }

    /**
     * The number of connections in the pool that are free to loan
     *
     * @return the number of connections that are currently available for loan
     */
    public int getAvailableConnections() {
        return availableConnections.size();
    }

    /**
     * Number of connections currently loaned out to threads
     *
     * @return current number of connections that are in use
     */
    public int getConnectionsInUse() {
        return connectionsInUse.size();
    }

    /**
     * Changes the connection URL. At next getConnection() a new URL will be used
     * to connect to the database. Existing previously returned connections will not
     * be invalidated.
     *
     * @param connectionURL
     */
    public void changeConnectionURLTo(String connectionURL) {
        // The new URL is adopted only if a trial connection to it succeeds. That trial connection
        // is then closed, and loaned connections keep the old URL until returned.
        try {
            Connection c = DriverManager.getConnection(connectionURL);
            this.connectionURL = connectionURL;
            getAdapter().closeAndContinue(c);
        } catch (Exception e) {
            Log.logError("BasicConnectionPool: unable to connect to database @ '" + hidePassword(connectionURL)
                    + "'. URL not changed: " + this, e);
        }
    }


    private PooledConnection createNewConnection() throws SQLException {
        return new PooledConnection(this,
                DriverManager.getConnection(connectionURL), connectionURL);
    }

    /**
     * Make sure there are at least this many connections in the pool. Allocates and
     * pools new connections as necessary.
     *
     * @param minPoolSize target min pool size after call. The minimum of the requested
     *                    size and the max pool size is used
     * @throws java.sql.SQLException
     */
    public void setMinPoolSize(int minPoolSize) throws SQLException {
        synchronized (connectionLock) {
            // Clamped to the maximum, and in-use connections count. With max 10 and 4 loaned out,
            // setMinPoolSize(50) adds connections until 10 exist in total.
            minPoolSize = Math.min(minPoolSize, getMaxPoolSize());
            // A creation failure propagates and leaves the connections already made in place.
            while (getPoolSize() < minPoolSize) {
                allocateNewConnection();
            }
        }
    }

    /**
     * Creates a new connection and puts it in the list of available connections.
     * To retrieve the connection call {@link #availableConnections.pop()}.
     *
     * @throws SQLException
     */
    private void allocateNewConnection() throws SQLException {
        Connection newConnection = null;
        long now = System.currentTimeMillis();
        try {
            Log.trace(this, "creating new physical connection: ", this);
            newConnection = createNewConnection();
        } catch (SQLException e) {
            handleConnectionCreationException(e);
            // The handler runs first, then the same exception is rethrown with its stack trace
            // reset to this point.
            throw (SQLException) e.fillInStackTrace();
        }
        long delay = System.currentTimeMillis() - now;
        // Pushed only after a successful connect, so a failed attempt never changes the pool size.
        availableConnections.push(newConnection);
        Log.trace(this, "BasicConnectionPool: created new physical connection: " + this
                + " in " + delay + " ms");
    }

    private PooledConnection reserveAvailableConnection() {
        // Caller must hold connectionLock and ensure the stack is non-empty. Being a stack, the
        // most recently returned connection is handed out first.
        PooledConnection pc = (PooledConnection) availableConnections.pop();
        connectionsInUse.add(pc);
        pc.lend();
        // High-water mark; it never decreases.
        maxConnectionsInUse = Math.max(maxConnectionsInUse, getConnectionsInUse());
        return pc;
    }

    /**
     * Returns a connection from the pool. Blocks until a connection has been
     * returned or the timeout occurs.
     *
     * @param timeoutMillis the number of milliseconds to place this call on
     *                      hold if necessary. If <code>timeoutMillis</code> is less than zero, wait indefinitely.
     * @return a pooled connection or <code>null</code> if the deadline was met
     *         before connection became available
     * @throws java.sql.SQLException
     */
    public Connection getConnection(long timeoutMillis) throws SQLException {
        // A negative timeout becomes an unreachable deadline. A zero timeout returns null at once
        // when nothing is available, before any growth is tried.
        long deadline = timeoutMillis < 0 ? Long.MAX_VALUE : System.currentTimeMillis() + timeoutMillis;
        synchronized (connectionLock) {
            if (!isOpen()) {
                throw new SQLException("pool " + getName() + " is closed");
            }

            // Rechecked after every wakeup, because another thread may have taken the connection
            // or the wait may have timed out. The pool grows here while it is below its maximum.
            while (getAvailableConnections() == 0) {
                if(System.currentTimeMillis() >= deadline) {
                    Log.logWarning("BasicConnectionPool: wait timed out, returning null connection: " + this);
                    return null;
                } else if (getPoolSize() < getMaxPoolSize()) {
                    // Pool can be expanded
                    allocateNewConnection();
                } else {
                    Log.logWarning("BasicConnectionPool: out of connections in pool. Thread is waiting: " + this);
                    try {
                        // The wait is also ended by notify from returnConnection,
                        // dropBrokenConnection or setConnectionPoolSize.
                        if(timeoutMillis < 0) {
                            // No timeout. Wait indefinitely
                            connectionLock.wait();
                        } else {
                            // At least 1 ms, because wait(0) would mean waiting forever.
                            long delay = Math.max(deadline - System.currentTimeMillis(), 1);
                            connectionLock.wait(delay);
                        }
                    } catch (InterruptedException e) {
                    }
                }
            }

            Connection c = reserveAvailableConnection();
            Log.trace(this, "delivered connection from pool: ", this);
            return c;
        }
    }

    /**
     * Default handling here is to log the error.
     *
     * @param e
     * @throws java.sql.SQLException
     */
    protected void handleConnectionCreationException(SQLException e) throws SQLException {
        Log.logError("BasicConnectionPool: error when trying to connect to database: " + this, e);
    }


    public void dropConnections() {
        synchronized (connectionLock) {
            // Only idle connections are closed; loaned ones are untouched.
            while (!availableConnections.empty()) {
                ((PooledConnection) availableConnections.pop()).closeWrapped();
            }
        }
    }

    public void dropBrokenConnection(PooledConnection c) {
        synchronized (connectionLock) {
            Log.trace(this, "******************* Dropped broken connection ******************* ", this);
            // Removing it from the in-use set lowers the pool size, so a waiter may allocate a
            // replacement.
            getAdapter().closeAndContinue(c.getWrappedConnection());
            connectionsInUse.remove(c);
            connectionLock.notify(); // pool can now be expanded again, for example
        }
    }

    public void returnConnection(PooledConnection c) {
        synchronized (connectionLock) {
            connectionsInUse.remove(c);
            // Checked after removal from the in-use set. When the pool is at or above its maximum,
            // the returned connection is closed instead of pooled.
            if (getPoolSize() >= getMaxPoolSize()) {
                // Downsize
                c.closeWrapped();
                Log.trace(this, "Returned connection closed since max pool size has changed: ", this);
                return;
            }

            // A connection made before changeConnectionURLTo is replaced by one using the current
            // URL.
            if(c.getUrl().equals(getConnectionUrl())) {
                availableConnections.push(c);
                Log.trace(this, "Returned connection inserted in pool: ", this);
            } else {
                // Someone asked us to change the connection URL while this connection was loaned out
                c.closeWrapped();
                try {
                    allocateNewConnection();
                    Log.trace(this, "Returned connection has old URL and was closed. New connection created and added to pool: ", this);

                } catch (SQLException sqlEx) {
                    // On this path no waiter is notified and the pool stays one connection
                    // smaller.
                    Log.logFatal("BasicConnectionPool: unable to create new database connection to '" + hidePassword(connectionURL) + "' after url change: " + this, sqlEx);
                    return;
                }
            }

            // Wake up a thread waiting for a connection
            connectionLock.notify();
        }
    }

    /**
     * @param c
     * @param ex
     * @return <code>true</code> if connection was broken
     */
    private boolean returnSuspectConnectionByException(Connection c, Exception ex) {
        // A null connection counts as broken and there is nothing to close.
        if (c == null) {
            return true;
        }
        boolean deemedBroken = false;
        if (c instanceof PooledConnection && ex != null) {
            DriverAdapter da = getAdapter();
            PooledConnection pc = (PooledConnection) c;
            if (da != null) {
                // Walks the whole cause chain; any SQLException the adapter deems non-recoverable
                // marks the connection broken.
                for (Throwable t = ex; t != null; t = t.getCause()) {
                    if (t instanceof SQLException && !da.isRecoverableException((SQLException) t)) {
                        deemedBroken = true;
                        break;
                    }
                }
                if (deemedBroken) {
                    pc.setIsBroken();
                }
            }
        }
        try {
            c.close(); // decrements used connections
        } catch (SQLException sqlEx) {
            Log.logWarning("could not close suspect connection", sqlEx);
        }
        return deemedBroken;
    }

    /**
     *
     * @param c
     * @param ex
     * @return <code>true</code> if connection was broken
     */
    public boolean returnSuspectConnection(Connection c, Exception ex) {
        // Without health-check support the verdict comes from the exception. Otherwise a full
        // check of idle connections decides.
        if(!getAdapter().supportsHealthCheck()) {
            return returnSuspectConnectionByException(c, ex);
        }
        if (c == null) {
            return true;
        }
        boolean broken = false;

        try {
            // Closing comes first. The health check inspects only available connections, so the
            // suspect can be judged bad only if it sits among them after close.
            c.close(); // decrements used connections
        } catch (SQLException sqlEx) {
            Log.logWarning("could not close suspect connection", sqlEx);
        }

        // Without an exception no check runs and the result is false.
        if(ex != null) {
            // Possible connection problem
            Log.trace(this, "Running a health check since one connection experienced a problem");
            broken = healthCheck(c);
        }
        return broken;
    }

    public void addStatus(StatusQueryable.StatusNode status) {
        final StatusQueryable.StatusNode myNode = new StatusQueryable.StatusNode(
                "BasicConnectionPool", "Manager for connection pooling");
        myNode.addValue("Class", "", getClass().toString(), "Class");
        myNode.addValue("Connections in pool", "", String.valueOf(getAvailableConnections()), "int");
        myNode.addValue("Max connections in pool", "", String.valueOf(getMaxPoolSize()), "int");
        myNode.addValue("Used connections", "", String.valueOf(getConnectionsInUse()), "int");
        myNode.addValue("Current db URL", "", hidePassword(connectionURL), "String");
        status.addItem(myNode);
        StatusQueryable.StatusNode connStat =
                new StatusQueryable.StatusNode("Connections", "URLs for connections");
        // Held so the in-use set and the stack are not modified while being iterated.
        synchronized (connectionLock) {
            addConnectionStatus("In use", connStat, connectionsInUse.iterator());
            addConnectionStatus("Available", connStat, availableConnections.iterator());
        }
        status.addItem(connStat);
    }

    private String hidePassword(String connectionURL) {
        StringBuffer res = new StringBuffer();
        // Keeps everything up to and including the first '/', then everything from '@'.
        // "jdbc:x:user/pw@host:1/db" becomes "jdbc:x:user/<...>@host:1/db". With no '/' the prefix
        // is empty; with no '@' nothing follows the marker.
        res.append(connectionURL.substring(0, connectionURL.indexOf("/") + 1));
        res.append("<...>");
        int at = connectionURL.indexOf("@");
        if (at >= 0) {
            res.append(connectionURL.substring(at));
        }
        return res.toString();
    }

    private void addConnectionStatus(String name, StatusNode toNode, Iterator connItor) {
        while (connItor.hasNext()) {
            try {
                // Connections whose metadata cannot be read are left out.
                toNode.addValue(name, hidePassword(((Connection) connItor.next()).getMetaData().getURL()));
            } catch (SQLException e) {
            }
        }
    }

    public Connection getConnection() throws SQLException {
        // -1 waits indefinitely.
        return getConnection(-1);
    }

    public void markConnectionAsBroken(Connection c) {
        if(c instanceof PooledConnection) {
            ((PooledConnection)c).setIsBroken();
        } else {
            throw new IllegalArgumentException("connection parameter must be handed out by pool");
        }
    }

    public void close() {
        synchronized (connectionLock) {
            // Later getConnection calls throw. Loaned connections are not closed here.
            open = false;
            dropConnections();
        }
        // Taken after connectionLock is released, so the two locks are never held together here.
        synchronized (activePools) {
            activePools.remove(this);
        }
    }

    /**
     * Does not re-add the pool to activePools, so other pools' suspect checks skip it.
     */
    public void open() {
        synchronized (connectionLock) {
            open = true;
        }
    }
    private long lastHealthCheck = System.currentTimeMillis();
    /**
     * Milliseconds, default 300000. A non-numeric property fails class initialization, and values
     * below 60000 are raised to 60000.
     */
    private static long HEALTH_CHECK_PERIOD = Long.parseLong(System.getProperty("com.milador.healthcheckperiod",
            Long.toString(5 * 60 * 1000L)));
    static {
        if (HEALTH_CHECK_PERIOD < 60 * 1000L) {
            Log.logWarning("Healt check period should not be less than one minute - setting to one minute");
            HEALTH_CHECK_PERIOD = 60 * 1000L;
        }
    }

    private Object checkConnection(Object c) throws Exception {
        PreparedStatement p = null;
        ResultSet rs = null;
        try {
            // Any exception from preparing or running the query condemns the connection; returned
            // rows are ignored.
            p = ((Connection) c).prepareStatement(adapter.getHealthCheckSql());
            rs = p.executeQuery();
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception ignore) {}
            }
            if (p != null) {
                try {
                    p.close();
                } catch (Exception ignore) {}
            }
        }
        return c; // success
    }

    private long healthCheck() {
        // With a period of 300000 and a check 120000 ms ago, the thread sleeps another 180000.
        long sinceLast = System.currentTimeMillis() - lastHealthCheck;
        if(sinceLast < HEALTH_CHECK_PERIOD) {
            // Not time for health check yet
            return HEALTH_CHECK_PERIOD - sinceLast;
        }

        // Checks triggered by a suspect also reset lastHealthCheck and so postpone this one.
        healthCheck(null); // Notice no suspect connection, so a return value is meaningless

        return HEALTH_CHECK_PERIOD;
    }

    private boolean healthCheck(Connection suspect) {
        boolean suspectWasBad = false;
        synchronized(connectionLock) {
            if(!isOpen()) {
                // Just let the incoming connection die...
            } else {

                Log.trace(this, "Performing health check on connection pool '", name, "'");

                // Connections that fail are closed and not pushed back. Survivors are re-added in
                // reverse, so the former top of the stack ends at the bottom.
                Stack okConnections = new Stack();
                while (availableConnections.size() > 0) {
                    Connection c = null;
                    try {
                        c = (Connection) availableConnections.pop();
                        okConnections.push(checkConnection(c));
                        Log.trace(this, "Health check on ", c, " ok");
                    } catch (Exception e) {
                        suspectWasBad = suspectWasBad || (c == suspect);
                        Log.logWarning("Health check condemns " + c.toString());
                        ((PooledConnection) c).closeWrapped();
                    }
                }
                // Exceptions have been logged and bad connections dropped
                availableConnections.addAll(okConnections);
            }
        }

        // Updated outside the lock, and also when the pool is closed.
        lastHealthCheck = System.currentTimeMillis();

        // Since same problem might apply for other pools with same URL, start performing health checks there
        // as well. They will gradually migrate towards their own health check schedule
        if (suspect != null) {
            // Other pools are checked with null, so the cascade never recurses further. Each of
            // their connection locks is taken while activePools is held.
            synchronized (activePools) {
                for (Iterator connectionPools = activePools.iterator(); connectionPools.hasNext();) {
                    BasicConnectionPool pool = (BasicConnectionPool) connectionPools.next();
                    if (pool == this) {
                        // We already just did a health check
                        continue;
                    }
                    pool.healthCheck(null); // "Me to"
                }
            }
        }
        return suspectWasBad;
    }

    public void run() {
        long sleep = HEALTH_CHECK_PERIOD;
        // The loop never checks open. A closed pool keeps its thread, and healthCheck skips the
        // work.
        while(true) {
            try {
                // The first check comes one full period after start. An interrupt ends the thread.
                Thread.sleep(sleep);
                sleep = healthCheck();
            } catch (InterruptedException ie) {
                break;
            }
        }
    }
}
