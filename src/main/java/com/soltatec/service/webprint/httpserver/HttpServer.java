/*
 * Answers parsed requests from a list of routes or from an optional directory of files. start
 * stops any running listener, opens a server socket from a factory, and launches an HttpSocket
 * thread that feeds connections to ClientHandler. The factory is TLS when a certificate identity
 * was given and a plain default otherwise. onRequest first looks for a route whose path matches
 * exactly and whose method matches ignoring case. Failing that, it maps the URL path into
 * publicHtml and serves a file or directory listing only if the canonical target stays inside that
 * directory. Connections that are not HTTP go to an optional raw socket listener.
 */
package com.soltatec.service.webprint.httpserver;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import javax.net.ServerSocketFactory;

public class HttpServer {
    protected HttpSocket httpSocket;
    /**
     * Searched in insertion order, and the first route with the same method and path wins, so a
     * later duplicate is never reached.
     */
    public final List<Route> routes = new ArrayList<>();
    public String name = "Http Server";
    public final CertificateIdentity identity;
    private ServerSocketFactory serverSocketFactory;
    private OnRequetSocketListener onRequetSocketListener;
    public File publicHtml;//when set, requested files are resolved inside this directory; unset, no file is served

    public HttpServer(CertificateIdentity identity) {
        this.identity = identity;
    }

    public HttpServer() {
        this(null);
    }

    public ServerSocketFactory newServerSocketFactory() throws IOException {
        if (identity != null) {
            return this.identity.newSSLSocketFactory();
        } else {
            return new DefaultServerSocketFactory();
        }
    }

    public ServerSocketFactory getServerSocketFactory() throws IOException {
        // Built on first use and cached, so the identity is read only once per server.
        if (serverSocketFactory == null) {
            serverSocketFactory = newServerSocketFactory();
        }
        return serverSocketFactory;
    }

    public void start(ServerSocket socket) throws IOException {
        // Drops any previous listener first, so the server references at most one accept thread.
        stop();
        this.httpSocket = new HttpSocket(this, socket);
        this.httpSocket.start();
    }

    public void start(int port) throws IOException {
        start(getServerSocketFactory().createServerSocket(port));
    }

    public void start(int port, InetAddress bindAddr) throws IOException {
        // 50 is the connection backlog passed to the factory.
        start(getServerSocketFactory().createServerSocket(port, 50, bindAddr));
    }

    public void start(int port, String bindAddr) throws IOException {
        start(port, InetAddress.getByName(bindAddr));
    }

    public void stop() {
        if (httpSocket != null) {
            // HttpSocket.interrupt closes the server socket, which makes its blocking accept fail
            // and its loop end.
            httpSocket.interrupt();
            httpSocket = null;
        }
    }

    public boolean isAlive() {
        if (httpSocket != null) {
            return httpSocket.isAlive();
        }
        return false;
    }

    public Route route(String method, String path, RouteHandle handle) {
        Route route = Route.of(method, path, handle);
        routes.add(route);
        return route;
    }

    public <V> Route route(String method, String path, Class<V> classOf, String function) {
        return route(method, path, new RouteController(classOf, function));
    }

    public HttpSocket getHttpSocket() {
        return httpSocket;
    }

    public Route getRoute(String method, String path) {
        for (int i = 0; i < routes.size(); i++) {
            final Route route = routes.get(i);
            if (route.path.equals(path) && route.method.equalsIgnoreCase(method)) {
                return route;
            }
        }
        return null;
    }

    public ServerResponse onRequest(ClientRequest request) throws IOException {
        // Requests whose request line yielded no method or path get a 404 before any route or file
        // lookup.
        if (request.method == null) return ServerResponse.notFound();
        if (request.path == null) return ServerResponse.notFound();
        try {
            final RouteHandle handle = getRoute(request.method, request.path);
            if (handle != null) return handle.call(request);
            // Example: the path /docs/a%20b.txt becomes /docs/a b.txt on a system whose separator
            // is /.
            File file = new File(URLDecoder.decode(request.path.replace('/', File.separatorChar)));
            File resolved = source(file);
            // Rejects targets such as /../secret whose canonical path leaves publicHtml, and every
            // file when publicHtml is unset.
            if (!isInsidePublicHtml(resolved)) return ServerResponse.notFound();
            return renderFile(resolved, request.path);
        } catch (Exception e) {
            // Exceptions thrown inside reflectively called route methods arrive wrapped, so the
            // cause carries the handler's own message when present.
            Throwable cause = e.getCause();
            if (cause != null) {
                cause.printStackTrace();
                return ServerResponse.internalError(cause.getMessage());
            } else {
                e.printStackTrace();
                return ServerResponse.internalError(e.getMessage());
            }
        }
    }

    /**
     * resource as file
     */

    public File source(File file) {
        if (this.publicHtml != null) {
            // File(parent, child) joins the child to publicHtml even when the child starts with a
            // separator.
            file = new File(this.publicHtml, file.toString());
        }
        return file;
    }

    private boolean isInsidePublicHtml(File file) throws IOException {
        if (this.publicHtml == null) return false;
        String base = new File(this.publicHtml, "").getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    public ServerResponse renderFile(File file, String path) throws Exception {
        if (!file.exists()) return ServerResponse.notFound(file.toString());
        if (file.isDirectory()) return renderDirectory(file, path);
        String contentType = URLConnection.guessContentTypeFromName(file.getName());//try get contentType from filename
        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            InputStream bufferedStream = new BufferedInputStream(fileInputStream);
            if (contentType == null) {//Get the MIME by reading the stream
                // The BufferedInputStream provides the mark support this sniffing needs; an
                // unrecognized stream falls back to text/html below.
                contentType = URLConnection.guessContentTypeFromStream(bufferedStream);
                if (contentType == null) contentType = "text/html";
            }
            return new ServerResponse(200).stream(bufferedStream, contentType);
        }
    }

    public ServerResponse renderDirectory(File file, String path) throws Exception {
        //"index.html" "index.txt" "index.php"
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("<html>");
        for (File filex : file.listFiles()) {
            // The first index.* file met in listing order is served in place of the whole listing.
            if (filex.isFile() && filex.getName().startsWith("index.")) {
                return renderFile(filex, path);
            } else {
                String name = filex.getName() + (filex.isDirectory() ? "/" : "");
                // Example: at path /docs, the entry a.txt links to /docs/a.txt; at the root it
                // links to /a.txt instead of //a.txt.
                String href = path.equals("/") ? "/" + filex.getName() : path + "/" + filex.getName();
                stringBuilder.append("<p><a href='");
                stringBuilder.append(href);
                stringBuilder.append("'>");
                stringBuilder.append(name);
                stringBuilder.append("</a></p>");
            }
        }
        stringBuilder.append("</html>");
        return new ServerResponse(200).html(stringBuilder.toString());
    }

    public interface OnRequetSocketListener {
        void onRequest(Socket socket, InputStream rawInputStream) throws Exception;
    }

    public void setOnRequetSocketListener(OnRequetSocketListener onRequetSocketListener) {
        this.onRequetSocketListener = onRequetSocketListener;
    }

    public void rawRequest(Socket socket, final InputStream rawInputStream) throws Exception {
        // Without a listener, raw connections are closed by ClientHandler with their data unused.
        if (onRequetSocketListener != null) {
            onRequetSocketListener.onRequest(socket, rawInputStream);
        }
    }
}
