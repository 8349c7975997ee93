package com.soltatec.service.internal;

import java.util.ArrayList;
import java.util.List;

/**
 * Routes requests by exact uri. Each Resource holds one handler per HTTP method.
 */
public class HttpRoutes {
    final List<Resource> resources;

    public HttpRoutes() {
        this.resources = new ArrayList<>();
    }

    public Resource get(String uri) {
        for (int i = 0; i < resources.size(); i++) {
            Resource r = resources.get(i);
            // Exact, case-sensitive match with no patterns; the first resource added wins.
            if (r.uri.equals(uri))
                return r;
        }
        return null;
    }

    public void addAll(List<Resource> resources) {
        this.resources.addAll(resources);
    }

    public void addAll(HttpRoutes rs) {
        this.addAll(rs.resources);
    }

    /**
     * Appends without merging, so an earlier resource with the same uri keeps priority in get.
     */
    public Resource add(Resource res) {
        this.resources.add(res);
        return res;
    }


    public Resource add(String method, String uri, Handle handle) {
        Resource res = get(uri);

        // Handlers for a uri that is already known are added to its existing resource.
        if (res == null) {
            res = new Resource(uri);
            add(res);
        }

        // Adding the same method twice keeps both handlers, and getMethod returns the first one.
        res.methods.add(new HttpMethod(method, handle));
        return res;
    }

    public <V> Resource add(String method, String uri, Class<V> classOf, String function) {
        return this.add(method, uri, new Controller<>(classOf, function));
    }

    public static final class Resource {
        public final String uri;
        public final List<HttpMethod> methods;

        public Resource(String uri, List<HttpMethod> methods) {
            this.uri = uri;
            this.methods = methods;
        }

        public Resource(String uri) {
            this(uri, new ArrayList<>());
        }

        public HttpMethod  getMethod(String method) {
            for (int i = 0; i < methods.size(); i++) {
                HttpMethod m = methods.get(i);

                // Methods are compared without regard to case.
                if (m.type.equalsIgnoreCase(method))
                    return m;
            }
            return null;
        }

    }
}
