package com.milador.util;

/**
 * Simple implementation for a dynamic performance timer.
 * Use PerformanceTimers to instantiate new performance timers (use the create() method to create new instances)
 */
class PerformanceTimerImpl implements PerformanceTimer
{

	/**
	 * States kept in column 2 of each report row. Columns 0 and 1 hold start and end offsets in
	 * millis from startTime.
	 */
	private static final long TIMER_SLOT_UNUSED = 0l;
	private static final long TIMER_SLOT_STARTED = 1l;
	private static final long TIMER_SLOT_DONE = 2l;

    public static final void main(String[] m) {
        PerformanceTimer t = PerformanceTimers.create("test");
        t.startTiming(4);
        PerformanceTimerSample h;
        // Starts 10 events in a session of 4. The last 6 eventStart() calls return null, which
        // eventEnd() ignores.
        for (int i = 0; i < 10; i++) {
            h = t.eventStart();
            t.eventEnd(h);
        }
    }

    public PerformanceTimerImpl(String name) {
        if (name != null) {
            this.name = name;
        }
    }

    /**
     * Get the name of this timer
     */
    public String getName() {
        return name;
    }

    /**
     * Class for handling timer samples
     */
    private class PerformanceTimerSampleImpl implements PerformanceTimerSample {

        // timing session this sample belongs to, and its index in the report array
        int timingCounter = 0;
        int index = 0;

        PerformanceTimerSampleImpl(int index) {
            // Captures the session at creation so eventEnd() can reject handles from a later
            // startTiming().
            this.timingCounter = startTimingCounter;
            this.index = index;
        }
    }

    /**
     * Tell handler this event started (start time)
     */
    public final PerformanceTimerSample eventStart() {
        if (size == 0) {
            return null;
        }
        PerformanceTimerSample pts = null;
        int res = -1;
        // The slot is reserved and its start written under the lock. The slot is marked STARTED
        // so getReport() counts it.
        synchronized (lock) {
            // Once all slots are used, further starts in the session return null.
            if (numStarts < size) {
                res = numStarts;
                numStarts++;
                report[res][0] = System.currentTimeMillis() - startTime;
                report[res][1] = 0;
                report[res][2] = TIMER_SLOT_STARTED;
            }
        }
        if (res >= 0) {
            pts = new PerformanceTimerSampleImpl(res);
            Log.trace(this, "eventStart: id= " + res + ", time= " + report[res][0]);
        }
        return pts;
    }

    /**
     * Tell handler this event ended (stop time)
     */
    public final void eventEnd(PerformanceTimerSample startHandle) {
        if (size == 0 || startHandle == null) {
            return;
        }
        PerformanceTimerSampleImpl ptsi = (PerformanceTimerSampleImpl)startHandle;
        // check for access to a timer when already restarted
        if (ptsi.timingCounter != startTimingCounter) {
            return;
        }
        if (ptsi.index >= 0) {
            synchronized (lock) {
                report[ptsi.index][1] = System.currentTimeMillis() - startTime;
                report[ptsi.index][2] = TIMER_SLOT_DONE;
                numDone++;
            }
            Log.trace(this, "eventEnd: id= " + ptsi.index + ", time= " + report[ptsi.index][1] + ", numDone= " + numDone);
        }
    }

    /**
     * Get report for all timed events up until now
     */
    public final long[][] getReport() {
        long[][] res = null;
        Log.trace(this, "Creating report: numStarts= " + numStarts + ", numDone= " + numDone);
        // Returns null when nothing has started in the current session.
        if (numStarts > 0) {
            synchronized (lock) {
                // index is the number of samples copied into the result so far
                int index = 0;
                // Rows are copied in slot order. An event not yet ended has end offset 0.
                res = new long[numStarts][2];
                for (int i = 0; i < report.length; i++) {
                    if (report[i][2] == TIMER_SLOT_STARTED ||
                        report[i][2] == TIMER_SLOT_DONE)
                    {
                        Log.trace(this, "Adding sample: id= " + i +
                                        ", startTime= " + report[i][0] +
                                        ", stopTime= " + report[i][1]);
                        res[index][0] = report[i][0];
                        res[index][1] = report[i][1];
                        index++;
                    }
                }
                Log.trace(this, "Added " + index + " samples");
            }
        }
        Log.trace(this, "Report finished");
        return res;
    }


    /**
     * Get current status - STOPPED or RUNNING
     */
    public final byte getStatus() {
        if (numDone < size) {
            return RUNNING;
        }
        return STOPPED;
    }

    /**
     * End timing session
     */
    public final void endTiming() {
        synchronized (lock) {
            // Only blocks further starts and ends. The report and counters stay readable through
            // getReport().
            size = 0;
        }
    }

    /**
     * Tell handler timing started (start time)
     */
    public final void startTiming(int numSamples) {
        Log.trace(this, "startTiming, numSamples= " + numSamples);
        // Negative counts leave the previous session untouched.
        if (numSamples < 0) {
            Log.logError("Trying to call startTiming with num samples '" + numSamples + "'");
            return;
        }
        synchronized (lock) {
            // Bumping the counter turns handles from earlier sessions into no-ops in eventEnd().
            startTimingCounter++;
            size = numSamples;
            // A fresh array per session, with every row starting as TIMER_SLOT_UNUSED (0).
            report = new long[numSamples][3];
            numStarts = 0;
            numDone = 0;
            startTime = System.currentTimeMillis();
        }
    }

    /**
     * Get the currently stored start time
     */
    public long getStartTime() {
        return startTime;
    }

    private int numStarts = 0;
    private int numDone = 0;
    private int size = 0;
    private Object lock = new Object();
    private long[][] report = null;
    private long startTime;
    private String name = "";
    // counter for startTiming - used to invalidate timing sessions when restarting
    // note: we don't reset this on endTiming() so we can ALWAYS distuingish between
    // timing sessions
    private int startTimingCounter = 0;

}
