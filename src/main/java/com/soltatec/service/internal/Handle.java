package com.soltatec.service.internal;

/**
 * Handler bound to a route and method; it produces the response for a request.
 */
public interface Handle {
    ServerHttpResponse call(ClientHttpRequest req) throws Exception;
}
