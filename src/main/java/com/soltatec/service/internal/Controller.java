package com.soltatec.service.internal;

import java.lang.reflect.Method;

/**
 * Handle that calls the public method named function, which takes a ClientHttpRequest, on an
 * instance of classOf. The instance is built with the no-arg constructor on first use and reused
 * afterwards.
 */
public class Controller<T> implements Handle {
    public final Class<T> classOf;
    public final String function;
    private Object instance;

    public Controller(Class<T> classOf, String function) {
        this.classOf = classOf;
        this.function = function;
    }

    public synchronized Object getInstance() throws Exception {
        if (instance == null) {
            instance = classOf.newInstance();
        }
        return instance;
    }

    @Override
    public ServerHttpResponse call(ClientHttpRequest req) throws Exception {
        Method method = classOf.getMethod(function, ClientHttpRequest.class);
        // The method must return a ServerHttpResponse, or the cast fails.
        return (ServerHttpResponse) method.invoke(getInstance(), req);
    }
}
