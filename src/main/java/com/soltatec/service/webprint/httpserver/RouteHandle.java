/*
 * The single method a route runs to turn a parsed request into a response.
 */
package com.soltatec.service.webprint.httpserver;

public interface RouteHandle {
    ServerResponse call(ClientRequest request) throws Exception;
}
