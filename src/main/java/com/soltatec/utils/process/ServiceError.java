/*
 * Carries a title, message and stopService flag; the flag defaults to false, and the constructors
 * that wrap an exception use its message as both title and message.
 */
package com.soltatec.utils.process;

public class ServiceError extends Exception {
    
    public String title;
    public boolean stopService;

    public ServiceError(String title, String message, boolean stopService) {
        super(message);
        this.title = title;
        this.stopService = stopService;
    }
    
    public ServiceError(String title, String message) {
        this(title, message, false);
    }
    
    public ServiceError(Exception e, boolean stopService) {
        super(e.getMessage(), e);
        this.title = e.getMessage();
        this.stopService = stopService;
    }
    
    public ServiceError(Exception e) {
        this(e, false);
    }
    
}
