/*
 * Exception that carries a display title and a stopService flag; FileWatcherService reads that
 * flag to decide whether to shut itself down after reporting the error. The buy flag is set
 * fluently through setBuy.
 */
package com.soltatec.service;

public class FileWatcherError extends Exception {
    public final String title;
    public boolean stopService;
    public boolean buy;

    public FileWatcherError(String title, String msg, boolean boolService) {
        super(msg);
        this.title = title;
        this.stopService = boolService;
    }

    public FileWatcherError(String title, String message) {
        this(title, message, false);
    }

    public FileWatcherError(Exception e, boolean boolService) {
        super(e.getMessage(), e);
        // The title is the wrapped exception's canonical class name, which is null for anonymous
        // or local exception classes.
        this.title = e.getClass().getCanonicalName();
        this.stopService = boolService;
    }

    public FileWatcherError(Exception e) {
        this(e, false);
    }

    public FileWatcherError(String msg) {
        this(new Exception(msg));
    }

    /**
     * An existing FileWatcherError is returned as is, so its title and stopService survive; any
     * other exception is wrapped with stopService false.
     */
    public static FileWatcherError of(Exception e) {
        if (e instanceof FileWatcherError) {
            return (FileWatcherError) e;
        }

        return new FileWatcherError(e);
    }

    public FileWatcherError setBuy(boolean b) {
        buy = b;
        return this;
    }
}
