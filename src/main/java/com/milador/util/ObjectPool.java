package com.milador.util;

/**
 * Fixed-size stack of objects; iPos indexes the top available entry and is -1 when the pool is
 * empty.
 */
public class ObjectPool {

    Object[] pool = null;
	int iPos = -1;
    public ObjectPool(Class type, int iPoolSize) throws InstantiationException, IllegalAccessException {
        pool = new Object[iPoolSize];
        for (int i = 0 ; i < iPoolSize; i++) {
            pool[i] = type.newInstance();
        }
        iPos = iPoolSize - 1;

    }

    public ObjectPool(int iPoolSize) {
        pool = new Object[iPoolSize];
    }

    public synchronized void load(Object  obj) {
        // Pushed on top like a freed object, so objects handed out are not given out again
        free(obj);
    }

    public synchronized Object get() throws java.lang.InterruptedException {
        // Waiters are woken by free(), which load() uses too.
        while (iPos < 0) {
            wait();
        }
        return pool[iPos--];
    }

    public synchronized void free(Object obj) {
        pool[++iPos] = obj;
        if (iPos == 0) {
            notifyAll();
        }

    }
}
