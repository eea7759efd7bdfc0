package com.milador.util;

import java.util.logging.Level;

public class CustomLogLevels extends Level {

    public CustomLogLevels(String name, int value) {
        super(name, value);
    }

    /**
     * Maps the standard levels onto 0 to 4. Any other level, e.g. FINER or CONFIG, trips the
     * assertion, and with assertions off returns 255.
     */
    public final static int java2Milador(Level level) {
        if(level.intValue() == Level.ALL.intValue()){
            return 0;
        } else if(level.intValue() == Level.FINE.intValue()){
            return 1;
        } else if(level.intValue() == Level.INFO.intValue()){
            return 2;
        } else if(level.intValue() == Level.WARNING.intValue()){
            return 3;
        } else if(level.intValue() == Level.SEVERE.intValue()){
            return 4;
        } else {
            assert false: "Unknown mapping";
            return 255;
        }
    }

    /**
     * ALARM sits one above SEVERE, so it passes SEVERE thresholds but falls outside isLogLevel.
     */
    public static final Level ALARM = new CustomLogLevels("ALARM", Level.SEVERE.intValue() + 1);

    /**
     * Reverse of java2Milador. An unknown number gives OFF when assertions are off.
     */
    public static final Level milador2Java(int level) {
        switch (level) {
            case 0:
                return Level.ALL;
            case 1:
                return Level.FINE;              
            case 2:
                return Level.INFO;
            case 3:
                return Level.WARNING;
            case 4:
                return Level.SEVERE;    
            default: // This should not happen
                assert false: "Unknown mapping";
                return Level.OFF; 
        }
    }

    public final static boolean isTraceLevel(Level level){
        // FINER, FINEST and ALL count as trace. FINE does not.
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
