/*
 * Holds one boolean that threads can set, clear and read, each access synchronized on the
 * instance.
 */
package com.milador.util;

public class Flag {


    private boolean flagValue;

    public Flag(boolean initialValue) {
        flagValue = initialValue;
    }

    public final synchronized void set() {
        flagValue = true;
    }

    public final synchronized void clear() {
        flagValue = false;
    }

    public final synchronized boolean isSet() {
        return flagValue;
    }
}
