/*
 * Binds an HTTP method name to the Handle that serves it; toString returns only the name.
 */
package com.soltatec.lib.http;

public class HttpMethod {

    public final String type;
    public final Handle handle;

    public HttpMethod(String type, Handle handle) {
        this.type = type;
        this.handle = handle;
    }

    @Override
    public String toString() {
        return type;
    }

}
