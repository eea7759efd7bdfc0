package com.milador.util;

/**
 * An abstraction for a timer which is used for recording the timing of certain events and
 * retrieving the timing data for reporting etc. Currently, only single-threaded use is supported,
 * i.e. you can only perform one timing session at a time (multiple sessions are possible, but you have to finish
 * one session before starting a new session). 
 * 
 * Start timing with the startTiming() method, time events with the eventStart() and eventEnd() methods
 * and get the timinig data with getReport(). 
 * 
 */


public interface PerformanceTimer {

    /**
     * Values returned by getStatus(). In the implementation here a session stays RUNNING until as
     * many events have ended as startTiming() asked for. endTiming() and startTiming(0) give
     * STOPPED.
     */
    public static final byte STOPPED = 0;
    /**
     * Events whose start came back null never count toward that total.
     */
    public static final byte RUNNING = 1;
    
    /**
     * Get the name of this timer
     */
    public String getName();

    /**
     * Tell handler this event started (start time)
     */
    public PerformanceTimerSample eventStart();

    /**
     * Tell handler this event ended (stop time)
     */
    public void eventEnd(PerformanceTimerSample startHandle);

    /**
     * Get report for all timed events up until now
     * Each long[] in the return array is a timed event - long[0] =
     * start time and long[1] = end time. Both numbers are offsets (in millis)
     * from the started() time
     */
    public long[][] getReport();

    /**
     * Get current status - STOPPED or RUNNING
     */
    public byte getStatus();

    /**
     * Store the current time and prepare the handler for timing
     * the specfied number of events
     */
    public void startTiming(int numTimedEvents);

    /**
     * Stop the handler from receiving timings for events
     */
    public void endTiming();

    /**
     * Get the currently stored start time
     */
    public long getStartTime();

}
