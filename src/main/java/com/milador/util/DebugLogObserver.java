package com.milador.util;

/** 
 * A debug log observer writing to std err.
 */
public class DebugLogObserver extends StdErrLogObserver {
    
    public DebugLogObserver(String moduleName) {
        // Passes level 0, which CustomLogLevels maps to Level.ALL.
        super(moduleName, Log.LogLevel.ALL);
    }

}
