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
            thread.start();

            isRun = true;
        }
    }

    /**
     * Stop the thread
     */
    public final void stop() {
        synchronized (this) {
            isRun = false;

            if (thread != null) {
                thread.stop();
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
