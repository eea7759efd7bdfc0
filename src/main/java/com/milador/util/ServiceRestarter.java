package com.milador.util;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

/**
 * Activate a very simple protocol for restarting a service.
 * Intended use is that a service will be stopped when it's currently being used for doing
 * something else. When it's done with that it will signal its @{link ServiceRestarter} on
 * a @{PipedInputStream} to restart the service playing here. This is useful in scenarios
 * where the service does not itself own a @PipedInputStream on which to read.
 *
 * DO NOT use this class as is, it is intended as a utility for implementing fairly simple
 * protocols for restarting a service on a pipe that is lying idle.
 *
 * In case semantics so that correct usage can be contracted:
 * - The client must stop the service it wants restarted before trying to restart it.
 * - If one start and stop of the service results in more than one start this might or might
 *   not work (not guaranteed to work at least).
 */


public class ServiceRestarter extends Thread{

    /**
     * Command bytes are read one at a time from recvPipe. TERMINATE is 255 so it still fits the
     * 0-255 range read() returns.
     */
    public static final int STOP_SERVICE = 0;
    public static final int START_SERVICE = 1;
    public static final int SERVICE_STOPPED = 2;
    public static final int SERVICE_STARTED = 3;
    public static final int TERMINATE = 255;

    private RestartableService service;
    private PipedInputStream recvPipe;

    private Thread waitToComplete;//Should we wait for a measuremet to complete before stopping service?

    /**
     * Static, so one signalDoneOn() call applies to every ServiceRestarter and is used up by the
     * first restart that reaches the done signal.
     */
    private static int doneSignal;
    private static PipedOutputStream donePipe;
    private static boolean sendDoneSignal;

    /**
     * Will be called when doing a start service. When service is active it should finish, use
     * this call to issue a 'done' signal to the object pointed to by the first argument
     * @param destination pipe the done signal is written to
     * @param signal value written as the done signal
     */
    public static void signalDoneOn(PipedOutputStream destination, int signal){
        sendDoneSignal = true;
        donePipe = destination;
        doneSignal = signal;
    }

    public ServiceRestarter(RestartableService service, PipedInputStream recvPipe){
        this.service = service;
        this.recvPipe = recvPipe;
    }

    /**
     * The next command byte, or TERMINATE once the pipe is closed or broken, since no command can
     * come then.
     */
    private int readCommand() {
        try {
            int res = recvPipe.read();
            return (res == -1) ? TERMINATE : res;
        }
        catch (IOException e) {
            Log.logError("ServiceRestarter couldn't read from pipe", e);
            return TERMINATE;
        }
    }

    public void run(){
        Log.logInformation("ServiceRestarter active for service: " + service);
        while(true) {
            // Each cycle waits for STOP_SERVICE and stops the service, then waits for
            // START_SERVICE and starts it.
            int res = SERVICE_STOPPED;
            Log.trace(this, "ServiceRestarter waiting for signal to stop service: ", service);
            boolean done = false;
            while (done == false){
                res = readCommand();
                // Other values are skipped, START_SERVICE among them here.
                if (res == TERMINATE) {
                    done = true;
                    System.out.println("ServiceRestarter received terminate");
                }
                if (res == STOP_SERVICE){
                    done =true;
                }
            }
            if (res == TERMINATE){
                break;
            }
            service.stopService(0);
            Log.trace(this, "Service stopped by ServiceRestarter - ServiceRestarter waiting for signal to start service: ", service);

            done = false;
            while (done == false){
                res = readCommand();
                if (res == TERMINATE) {
                    done = true;
                    System.out.println("ServiceRestarter received terminate");
                }
                // STOP_SERVICE is ignored while waiting to start.
                if (res == START_SERVICE){
                    done =true;
                }
            }
            if (res == TERMINATE){
                break;
            }

            Log.trace(this, "Service restarter got signal to start service ", service," - Service is coming up");
            // Started on its own thread so this loop goes back to reading the pipe at once. The
            // service may still be coming up when the log below and the done signal go out.
            new Thread(){
                public void run() {
                    service.startService();
                }
            }.start();

            Log.trace(this, "Service ", service," was started");
            if (sendDoneSignal){
                try {
                    donePipe.write(doneSignal);
                }
                catch (IOException e) {
                    Log.logError("ServiceRestarter couldn't send doneSignal to flipper", e);
                }
                // The done signal is sent once and its pipe closed. A later restart needs a new
                // signalDoneOn().
                sendDoneSignal = false;
                try {
                    donePipe.close();
                } catch (IOException e) {
                    Log.logError("ServiceRestarter couldn't close donePipe", e);
                }
            }
        }

        // Reached by TERMINATE, an end of stream or a broken pipe.
        if (donePipe != null) {
            try {
                donePipe.close();
            } catch (IOException e) {
                Log.logError("ServiceRestarter couldn't close donePipe", e);
            }
        }

        try {
            recvPipe.close();
        } catch (IOException e) {
            Log.logError("ServiceRestarter couldn't close recvPipe", e);
        }
    }
}
