/*
 * Turns a class and method name into a route handler. call looks up a public method with that name
 * that takes a ClientRequest and invokes it reflectively on one instance. That instance is created
 * lazily with the no-argument constructor and reused for every request.
 */
package com.soltatec.service.webprint.httpserver;

public class RouteController<T> implements RouteHandle{
    private Object instance;
    public final Class<T> classOf;
    public final String function;

    public RouteController(Class<T> classOf, String function) {
        this.classOf = classOf;
        this.function = function;
    }

    public synchronized Object getInstance() throws Exception {
        if(this.instance==null){
            instance = classOf.newInstance();
        }
        return instance;
    }

    @Override
    public ServerResponse call(ClientRequest request) throws Exception{
        return (ServerResponse) classOf.getMethod(function, ClientRequest.class).invoke(getInstance(), request);
    }
}
