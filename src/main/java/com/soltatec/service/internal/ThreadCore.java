package com.soltatec.service.internal;

public abstract class ThreadCore implements Runnable {
    // Instance

    private Thread thread;
    protected volatile boolean isRun;

    // Constructor

    public ThreadCore() {
    }

    /**
     * Has this thread name
     *
     * @return Name string
     */
    public abstract String getName();

    // Toolbox

    /**
     * Start the thread
     */
    public final void start() {
        synchronized (this) {
            stop();

            thread = new Thread(this);
            thread.setName(getName());
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.setDaemon(true);
            // Set before the thread starts, so its run loop does not end at once.
            isRun = true;
            thread.start();
        }
    }

    /**
     * Stop the thread
     */
    public final void stop() {
        synchronized (this) {
            isRun = false;

            if (thread != null) {
                thread.interrupt();
                thread = null;

                interrupt();
            }
        }
    }

    protected void interrupt() {
        // on interrupt
    }

    /**
     * Check that this thread is running
     *
     * @return True if running otherwise false
     */
    public boolean isRun() {
        return isRun;
    }
}
