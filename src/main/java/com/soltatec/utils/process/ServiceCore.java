/*
 * Runs the subclass's run method on one low-priority thread that start replaces and stop
 * interrupts, with the volatile isRun flag telling run when to end. A separate static pool of four
 * threads, shared by all subclasses, runs tasks passed to clientProcessingInPool.
 */
package com.soltatec.utils.process;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

abstract public class ServiceCore implements Runnable {
    public static String TAG = "ServiceCore"; 
    private static final ExecutorService EXECUTOR_SERVICE
            = Executors.newFixedThreadPool(4);

    protected volatile boolean isRun;
    private Thread thread;

    final public void start() {
        synchronized (this) {
            Thread old = thread;
            stop();
            // The old thread is joined unless start runs on it, since a thread joining itself
            // never returns; an interrupt during the wait is re-flagged and the restart goes on.
            if (old != null && old != Thread.currentThread()) {
                try {
                    old.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            Log.d(TAG, "start");
            isRun = true;
            thread = new Thread(this);
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();
        }
    }

    final public void stop() {
        synchronized (this) {
            isRun = false;
            if (thread != null) {
                Log.d(TAG, "stop");
                thread.interrupt();
                thread = null;
                interrupt();
            }
        }
    }

    public boolean isRun() {
        return isRun;
    }

    static public void clientProcessingInPool(Runnable client) {
        EXECUTOR_SERVICE.submit(client);
    }

    protected void interrupt() {
    }
}
