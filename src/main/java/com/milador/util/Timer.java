/*
 * Measures wall-clock time since start and reports it through Log, either as a log entry at a
 * chosen level or as a trace from this object. Every read needs start first, which readTimer
 * checks only by assertion. The variants taking a limit report only when the elapsed milliseconds
 * exceed it.
 */
package com.milador.util;

public class Timer {

  private long startTime = 0;

  /**
   * Demo that attaches a debug observer tracing this package, then runs each report path; the 10
   * ms limit entry appears only if the earlier calls took longer.
   */
  public final static void main(final String[] args) {
    final DebugLogObserver obs = new DebugLogObserver("TimerTest");
    Log.attachLogObserver(obs);
    obs.addTracePath("com.milador.util.*");
    Log.startTrace(obs);
    final Timer t = new Timer();
    t.start();
    t.readTimer();
    t.traceTimer("Hello");
    t.logTimer(3, 10L, "This took too long!");
    t.traceTimer("Hello again");
  }

  public Timer() {
  }

  public final void start() {
    startTime = System.currentTimeMillis();
  }

  public final long readTimer() {
    assert startTime != 0 : "Need to call start";
    return System.currentTimeMillis() - startTime;
  }

  public final void logTimer(final int level, final long limit, final String message) {
    final long elapsed = readTimer();
    if (elapsed > limit) {
      Log.log(level, formatTime(elapsed, message));
    }
  }

  public final void logTimer(final int level, final String message) {
    final long elapsed = readTimer();
    Log.log(level, formatTime(elapsed, message));
  }

  public final void traceTimer(final String message) {
    assert startTime != 0 : "Need to call start";
    final String timeString = formatTime(readTimer(), message);
    Log.trace(this, timeString);
  }

  public final void traceTimer(final long limit, final String message) {
    assert startTime != 0 : "Need to call start";
    final long elapsed = readTimer();
    if (elapsed > limit) {
      final String timeString = formatTime(elapsed, message);
      Log.trace(this, timeString);
    }
  }

  /**
   * Picks one unit: up to 10000 ms stays in milliseconds, then whole seconds up to 60, then whole
   * minutes up to 60, then hours and minutes. For example, 7,500,000 ms gives 7500 s and then 125
   * min, so "2 hour(s), 5 minute(s)"; fractions are truncated.
   */
  private static final String formatTime(final long millis, final String message) {
    final StringBuffer result = new StringBuffer();
    if (millis > 10000L) {
      long amount = millis / 1000L;
      if (amount > 60L) {
        amount /= 60L;
        if (amount > 60L) {
          result.append(amount / 60L);
          result.append(" hour(s), ");
          result.append(amount % 60L);
          result.append(" minute(s)");
        } else {
          result.append(amount);
          result.append(" minute(s)");
        }
      } else {
        result.append(amount);
        result.append(" seconds");
      }
    } else {
      result.append(millis);
      result.append(" milliseconds");
    }
    result.append(": ");
    result.append(message);
    return result.toString();
  }
}
