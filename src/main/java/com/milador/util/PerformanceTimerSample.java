package com.milador.util;

/**
 * Interface used for sampling the times of events measured using the PerformanceTimer
 */

public interface PerformanceTimerSample {
}
