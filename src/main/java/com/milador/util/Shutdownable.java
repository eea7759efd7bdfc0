package com.milador.util;

/**
 * Implemented by objects that are to be notified when the JVM shuts down.
 */
public interface Shutdownable {
    /**
     * Takes no arguments and returns nothing; each implementation decides what to release.
     */
    void onJVMShutdown();
}
