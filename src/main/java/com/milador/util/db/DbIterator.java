package com.milador.util.db;

import java.util.Iterator;

/**
 * Iterator over database results. Call {@link #close} when done to release its resources.
 */

public interface DbIterator extends Iterator {

    /**
     * Declared here because a plain Iterator cannot release what it holds.
     */
    void close();
}
