// Stand-in for the maker's juno library (not served by any registry): written from its callers.
package juno.http;

import android.util.Log;

import java.io.File;

import juno.concurrent.AsyncTask;
import juno.concurrent.Task;
import juno.http.auth.TokenAuthorization;
import juno.http.cache.CacheInterceptor;
import juno.http.convert.generic.FileResponseBodyConverter;

/**
 * Sends requests with its authorization header. A 401 reply drops the token and the request is
 * sent once more with a fresh one.
 */
public class HttpClient {
    private TokenAuthorization authorization;
    private boolean debug;

    public HttpClient setAuthorization(TokenAuthorization authorization) {
        this.authorization = authorization;
        return this;
    }

    public HttpClient setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    /**
     * The body of a 2xx reply as type (JSONObject, JSONArray, String, byte[]); other codes throw.
     */
    public <T> T send(HttpRequest request, Class<T> type) throws Exception {
        return fetch(request).to(type);
    }

    public <T> Task<T> newTask(HttpRequest request, Class<T> type) {
        return new HttpTask<>(request, response -> response.to(type));
    }

    public Task<File> newTask(HttpRequest request, FileResponseBodyConverter converter) {
        return new HttpTask<>(request, response -> converter.convert(response.successful()));
    }

    HttpResponse fetch(HttpRequest request) throws Exception {
        HttpResponse response = request.send(headers());
        if (response.getCode() == 401 && authorization != null) {
            authorization.invalidate();
            response = request.send(headers());
        }
        if (debug) Log.d("HttpClient", request + " -> " + response.getCode() + " " + response.string());
        return response;
    }

    private Headers headers() throws Exception {
        Headers headers = new Headers();
        if (authorization != null) headers.add("Authorization", authorization.getValue());
        return headers;
    }

    private interface Reader<T> {
        T read(HttpResponse response) throws Exception;
    }

    private class HttpTask<T> extends AsyncTask<T> {
        private final HttpRequest request;
        private final Reader<T> reader;
        private CacheInterceptor interceptor;

        HttpTask(HttpRequest request, Reader<T> reader) {
            super(null);
            this.request = request;
            this.reader = reader;
        }

        @Override
        protected T call() throws Exception {
            if (interceptor == null) return reader.read(fetch(request));
            return reader.read(interceptor.intercept(request, () -> fetch(request)));
        }

        @Override
        public Task<T> setInterceptor(CacheInterceptor interceptor) {
            this.interceptor = interceptor;
            return this;
        }
    }
}
