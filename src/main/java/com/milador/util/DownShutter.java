package com.milador.util;

/**
 * Wraps a Shutdownable in a Runnable so it can run as a JVM shutdown hook thread.
 */
public class DownShutter implements Runnable {
    /**
     * Registers a JVM shutdown hook that calls onJVMShutdown on the given object.
     */
    public static void registerForShutdown(Shutdownable s){
        Log.trace(DownShutter.class, "Adding shutdown hook for " + s);
        // Every call adds a new hook, so registering the same object twice calls onJVMShutdown
        // twice. Hooks run concurrently, in no set order.
        Runtime.getRuntime().addShutdownHook(new Thread(new DownShutter(s)));
    }
    
    private DownShutter(Shutdownable toShutdown){
        this.toShutdown = toShutdown;
    }
    
    public void run(){
        toShutdown.onJVMShutdown();
    }
    
    private Shutdownable toShutdown;
}
