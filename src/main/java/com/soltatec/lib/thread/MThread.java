/*
 * Base for background loops: start stops any running thread, then runs run on a new
 * minimum-priority thread with isRun set; stop clears isRun, interrupts the thread and calls the
 * interrupt hook so a subclass can unblock it.
 */
package com.soltatec.lib.thread;

import android.util.Log;

public abstract class MThread implements Runnable {
    public static String TAG = MThread.class.getSimpleName();

    private Thread thread;
    protected volatile boolean isRun;
    /**
     * Pause in milliseconds that WatchFiles sleeps between scans.
     */
    public long notify = 1000;

    final public void start() {
        synchronized (this) {
            stop();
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

    protected void interrupt() {
    }
}
