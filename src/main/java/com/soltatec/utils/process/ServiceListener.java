/*
 * Receives service status messages and failures reported as ServiceError.
 */
package com.soltatec.utils.process;

public interface ServiceListener {

    void message(String title, String message);
    void onFaild(ServiceError error);
    
}
