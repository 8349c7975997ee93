/*
 * Keeps routes as a list of resources, one per exact URI string, each holding the HTTP methods
 * registered for it. Lookups scan in insertion order and return the first match, or null.
 */
package com.soltatec.lib.http;

import java.util.ArrayList;
import java.util.List;

public class HttpRoutes {

    final List<Resource> resources = new ArrayList<>();

    public Resource get(String uri) {
        Resource r;
        for (int i = 0; i < resources.size(); i++) {
            r = resources.get(i);
            if (r.uri.equals(uri)) {
                return r;
            }
        }
        return null;
    }

    public void addAll(List<Resource> list) {
        resources.addAll(list);
    }

    public void addAll(HttpRoutes routes) {
        addAll(routes.resources);
    }

    public Resource add(Resource resource) {
        resources.add(resource);
        return resource;
    }

    /**
     * Reuses the resource already registered for uri, so several methods share one entry.
     * Registering the same type again appends a duplicate, and getMethod keeps returning the
     * earlier one.
     */
    public Resource add(String type, String uri, Handle handle) {
        Resource r = get(uri);
        if (r == null) {
            add(r = new Resource(uri));
        }
        r.methods.add(new HttpMethod(type, handle));
        return r;
    }

    /**
     * Wraps the class and method name in a Controller, so the method runs by reflection on each
     * request.
     */
    public <V> Resource add(String type, String uri, Class<V> classOf, String function) {
        return add(type, uri, new Controller(classOf, function));
    }

    public static final class Resource {

        public final String uri;
        public final List<HttpMethod> methods;

        public Resource(String uri, List<HttpMethod> methods) {
            this.uri = uri;
            this.methods = methods;
        }

        public Resource(String uri) {
            this(uri, new ArrayList<HttpMethod>());
        }

        /**
         * Matching ignores case, so "get" finds a method registered as "GET"; null means the
         * resource lacks it.
         */
        public HttpMethod getMethod(String method) {
            HttpMethod m;
            for (int i = 0; i < methods.size(); i++) {
                m = methods.get(i);
                if (m.type.equalsIgnoreCase(method)) {
                    return m;
                }
            }
            return null;
        }

    }

}
