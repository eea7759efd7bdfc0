package com.milador.util;

/**
 * Interface to be implemented by a service that needs to be able to restart.
 *
 * Note. It is assumed that a service that implements this interface will be able to start
 *       a stopped service, if not then startService must be a no-op.
 */

public interface RestartableService {

    /**
     * ServiceRestarter calls this on a new thread and calls stopService with timeout 0.
     */
    public void startService();
    public void stopService(int timeout);

}
