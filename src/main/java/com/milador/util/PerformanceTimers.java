package com.milador.util;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Class for creating PerformanceTimers and keeping a registry of them by name.
 * Registering a timer under a name that is already registered replaces the earlier timer.
 */

public class PerformanceTimers {

    /**
     * Creates an unregistered timer. Call register() to make it findable by name.
     */
    public static final PerformanceTimer create(String name) {
        return new PerformanceTimerImpl(name);
    }

    /**
     * Register a timer - registered timers will be known by the PerformanceTimers class
     */
    public static final void register(PerformanceTimer performanceTimer) {
        timers.put(performanceTimer.getName(), performanceTimer);
    }

    /**
     * Un-register a timer
     */
    public static final void unRegister(PerformanceTimer performanceTimer) {
        // Removes by name, so it drops whichever timer currently holds that name, even another
        // instance.
        timers.remove(performanceTimer.getName());
    }

    /**
     * Un-register the timer registered under name
     */
    public static final void unRegister(String name) {
        timers.remove(name);
    }

    /**
     * Get timer registered under name. Null if none registered with this name
     */
    public static final PerformanceTimer get(String name) {
        return (PerformanceTimer)timers.get(name);
    }

    /**
     * Get list of all registered timers
     */
    public static final Iterator getAll() {
        // The iterator is a live view of the map. Registering or unregistering during iteration
        // makes it throw ConcurrentModificationException.
        return timers.values().iterator();
    }

    /**
     * Get number of registered timers
     */
    public static final int getNumTimers() {
        return timers.size();
    }

    private static final HashMap timers = new HashMap();
}
