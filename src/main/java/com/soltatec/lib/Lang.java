/*
 * Looks up string resources by id through the app context, optionally filling format arguments.
 */
package com.soltatec.lib;

import com.soltatec.App;

public class Lang {

    public static String get(int msgId, Object... params) {
        return App.getAppContext().getString(msgId, params);
    }
    
    public static String get(int msgId) {
        return App.getAppContext().getString(msgId);        
    }
}
