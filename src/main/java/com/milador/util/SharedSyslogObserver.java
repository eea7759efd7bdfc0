package com.milador.util;

import java.util.Locale;

/**
 * Shared log handler wrapping a syslog observer on the given local
 * channel (facility).
 */
public class SharedSyslogObserver extends LogHandler {
    
    private int facility;

    /**
     * The third argument reads "ch=" plus the facility, for example "ch=3". The wrapped
     * SyslogObserver gets the same threshold.
     */
    public SharedSyslogObserver(String moduleName, Locale logLocale, int facility,
        int logLevelThreshold) {
        super(moduleName, "Syslog", "ch=" + facility, logLocale, false,
            logLevelThreshold, new SyslogObserver(moduleName, facility, 
                logLevelThreshold));
        this.facility = facility;
    }

}
