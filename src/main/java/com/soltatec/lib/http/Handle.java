/*
 * Route target contract: turns one parsed request into a response.
 */
package com.soltatec.lib.http;

public interface Handle {

    HttpResponseIO call(HttpRequestIO input) throws Exception;

}
