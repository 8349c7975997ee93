/*
 * An exception that carries a title next to its message, plus stopService and buy flags. When
 * built from another exception it keeps that exception as its cause and uses its class name as the
 * title. of reuses an existing ThreadError instead of wrapping it.
 */
package com.soltatec.service.internal;

/**
 * Thread error
 */
public class ThreadError extends Exception {
    // Instance

    /**
     * The title of the error message
     */
    public final String title;

    /**
     * Stop service?
     */
    public boolean stopService;

    /**
     * Buy message?
     */
    public boolean buy;

    // Constructor

    public ThreadError(String title, String message, boolean stopService) {
        super(message);

        this.title = title;
        this.stopService = stopService;
    }

    public ThreadError(String title, String message) {
        this(title, message, false);
    }

    public ThreadError(Exception e, boolean stopService) {
        super(e.getMessage(), e);

        // For an IOException the title is "java.io.IOException"; it is null for anonymous or local
        // classes.
        title = e.getClass().getCanonicalName();
        this.stopService = stopService;
    }

    public ThreadError(Exception e) {
        this(e, false);
    }

    public ThreadError(String message) {
        // Wrapping in a plain Exception makes the title "java.lang.Exception".
        this(new Exception(message));
    }

    // Toolbox

    public static ThreadError of(Exception e) {
        // Returns the same instance when e is already a ThreadError, so its title and flags are
        // kept.
        return e instanceof ThreadError ? (ThreadError) e : new ThreadError(e);
    }

    public ThreadError setBuy(boolean buy) {
        this.buy = buy;
        return this;
    }
}
