/*
 * Translates between java.util.logging levels and the numeric levels of Log.LogLevel, adds an
 * ALARM level one step above SEVERE, and sorts levels into trace, log and alarm bands for
 * formatters to branch on. java2Milador and milador2Java are inverses over five pairs: ALL, FINE,
 * INFO, WARNING and SEVERE.
 */
package com.milador.util;

import java.util.logging.Level;

public class CustomLogLevels extends Level {

    public CustomLogLevels(String name, int value) {
        super(name, value);
    }

    /**
     * Matches exact int values, and each Java level maps to the next higher Milador severity.
     * FINER, CONFIG and ALARM have no mapping: they fail the assertion when assertions are enabled
     * and otherwise return NONE.
     */
    public final static int java2Milador(Level level) {
        if(level.intValue() == Level.ALL.intValue()){
            return Log.LogLevel.ALL;
        } else if(level.intValue() == Level.FINE.intValue()){
            return Log.LogLevel.INFORMATION;
        } else if(level.intValue() == Level.INFO.intValue()){
            return Log.LogLevel.WARNING;
        } else if(level.intValue() == Level.WARNING.intValue()){
            return Log.LogLevel.ERROR;
        } else if(level.intValue() == Level.SEVERE.intValue()){
            return Log.LogLevel.FATAL;
        } else {
            assert false: "Unknown mapping";
            return Log.LogLevel.NONE;
        }
    }

    /**
     * Its value is 1001 because SEVERE is 1000, so it lies above every standard level except OFF
     * and outside isLogLevel's range.
     */
    public static final Level ALARM = new CustomLogLevels("ALARM", Level.SEVERE.intValue() + 1);

    /**
     * Reverse of java2Milador. An unknown number gives OFF when assertions are off.
     */
    public static final Level milador2Java(int level) {
        switch (level) {
            case Log.LogLevel.ALL:
                return Level.ALL;
            case Log.LogLevel.INFORMATION:
                return Level.FINE;              
            case Log.LogLevel.WARNING:
                return Level.INFO;
            case Log.LogLevel.ERROR:
                return Level.WARNING;
            case Log.LogLevel.FATAL:
                return Level.SEVERE;    
            default: // This should not happen
                assert false: "Unknown mapping";
                return Level.OFF; 
        }
    }

    /**
     * Tests at-or-below FINER, so FINER, FINEST and ALL count as trace while FINE does not.
     */
    public final static boolean isTraceLevel(Level level){
        return level.intValue() <= Level.FINER.intValue();
    }
    
    public final static boolean isAlarmLevel(Level level) {
        return level.intValue() == ALARM.intValue();
    }   

    /**
     * Covers FINE through SEVERE, so CONFIG passes here although java2Milador has no number for it.
     */
    public final static boolean isLogLevel(Level level) {
        return level.intValue() >= Level.FINE.intValue() 
               && level.intValue() <= Level.SEVERE.intValue();
    }   

}
