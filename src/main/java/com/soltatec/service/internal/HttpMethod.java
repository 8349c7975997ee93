package com.soltatec.service.internal;

public class HttpMethod {
    public final String type;
    public final Handle handle;

    /**
     * name is matched case-insensitively by Resource.getMethod.
     */
    public HttpMethod(String name, Handle handle) {
        this.type = name;
        this.handle = handle;
    }

    @Override
    public String toString() {
        return type;
    }

}
