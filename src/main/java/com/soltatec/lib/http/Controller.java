/*
 * Adapts a class and a method name into a Handle. The first call creates one shared instance of
 * the class, and each request then invokes the named public method that takes an HttpRequestIO on
 * that instance through reflection.
 */
package com.soltatec.lib.http;

public class Controller<T> implements Handle {

    private Object instance;
    public final Class<T> classOf;
    public final String function;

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
    public HttpResponseIO call(HttpRequestIO input) throws Exception {
        return (HttpResponseIO) classOf.getMethod(function, HttpRequestIO.class).invoke(getInstance(), input);
    }

}
