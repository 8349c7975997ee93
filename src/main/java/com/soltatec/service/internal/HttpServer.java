/*
 * Serves HTTP on sockets handed over by the parent socket manager. Each connection is parsed into
 * a ClientHttpRequest, and the request goes to a matching route handler. If no route method
 * matches, OPTIONS gets the resource's allowed methods, and anything else is mapped to a file or
 * directory listing under publicHtml. Bytes read during parsing are captured, so a connection that
 * does not parse as HTTP can be passed whole to onRawRequest. The response is written, then both
 * streams and the socket are closed.
 */
package com.soltatec.service.internal;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.concurrent.ExecutorService;

import juno.io.IOUtils;
import juno.util.Collect;

public class HttpServer extends ServerSocketManager {
    /**
     * Looked up with the full request URI before any static file is considered, so a registered
     * route wins over a file of the same path.
     */
    public final HttpRoutes routes = new HttpRoutes();
    /**
     * Root directory for static files; if null, no file is served.
     */
    public File publicHtml;

    /**
     * A null identity makes the parent manager use plain, non-TLS server sockets.
     */
    public HttpServer(CertificateIdentity identity, ExecutorService executorService) {
        super(identity, executorService);
    }

    public HttpServer(CertificateIdentity identity) {
        // Falls back to the four-thread pool shared by every manager built without its own
        // executor.
        this(identity, EXECUTOR_SERVICE_POOL);
    }

    public HttpServer() {
        this(null);
    }

    // request

    @Override
    public void onRequest(Socket socket) {
        InputStream inputStream;
        OutputStream outputStream;

        try {
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();

            try {
                ClientHttpRequest request = new ClientHttpRequest();
                request.setSocketInfo(socket);

                // Wrapping the stream keeps every byte that parseRequest consumes, so a failed
                // parse can still hand the full input to onRawRequest.
                InputStreamWithCapture capture = new InputStreamWithCapture(inputStream);

                if (request.parseRequest(capture)) {
                    System.out.println(request.requestLine);

                    // A null response, or a socket already closed by the handler, means nothing is
                    // written here.
                    ServerHttpResponse val = onHttpRequest(request);
                    if (val != null && !socket.isClosed()) {
                        System.out.println("HTTP/1.1 " + val.code + " OK: " + request.method + " " + request.uri);
                        val.writeTo(outputStream);
                    }
                } else {
                    // consume appends the rest of the stream to what parsing already read, so the
                    // raw handler sees the input from its first byte.
                    onRawRequest(socket, capture.consume().toByteArray());
                }
            } finally {
                if (outputStream != null) outputStream.close();
            }

            if (inputStream != null) inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(socket);
        }
    }

    /**
     * Tries the route's handler for the request method first, then the OPTIONS reply, then a
     * static file; any exception becomes a 500 response.
     */
    public ServerHttpResponse onHttpRequest(ClientHttpRequest request) throws Exception {
        // if no method or no uri return
        if (request.method == null || request.uri == null) return ServerHttpResponse.notFound();

        // handle
        try {
            // find the resource
            HttpRoutes.Resource resource = routes.get(request.uri);

            // resource found?
            if (resource != null) {
                // get the method
                HttpMethod method = resource.getMethod(request.method);

                // method found? use it
                if (method != null) return method.handle.call(request);

                // if options handle overview
                if ("OPTIONS".equalsIgnoreCase(request.method)) return handleOptionsRequest(request, resource);
            }

            // serve resources
            String subPath = request.uri.replace('/', File.separatorChar);
            // For example, on a Unix system with publicHtml at /srv/www, the URI "/docs/a%20b.txt"
            // decodes to "/docs/a b.txt" and resolves to /srv/www/docs/a b.txt.
            File requestFile = source(new File(URLDecoder.decode(subPath)));
            // Both paths are canonicalized first, so a decoded path whose ".." segments lead
            // outside publicHtml gets a 404, just as it does when publicHtml is unset.
            if (publicHtml == null || !isWithin(publicHtml, requestFile)) return ServerHttpResponse.notFound();

            return renderFile(requestFile, request.uri);
        } catch (Exception e) {
            // When the handler's exception wraps another, the inner cause's message is the one
            // reported.
            Throwable cause = e.getCause();

            // is a wrapped error?
            if (cause != null) {
                cause.printStackTrace();
                return ServerHttpResponse.internalError(cause.getMessage());
            } else {
                e.printStackTrace();
                return ServerHttpResponse.internalError(e.getMessage());
            }
        }
    }

    /**
     * Reached only when the resource has no handler for OPTIONS; a resource with GET and POST
     * yields "GET, POST".
     */
    public ServerHttpResponse handleOptionsRequest(ClientHttpRequest request, HttpRoutes.Resource resource) {
        ServerHttpResponse response = new ServerHttpResponse(200);
        response.headers.add("Access-Control-Allow-Methods", Collect.join(resource.methods, ", "));
        response.headers.add("Access-Control-Allow-Headers", "Content-Type, Authorization");
        return response;
    }

    public File source(File file) {
        // When publicHtml is null the path is returned unchanged, but onHttpRequest then answers
        // 404 before using it.
        return publicHtml != null ? new File(publicHtml, file.toString()) : file;
    }

    private static boolean isWithin(File base, File file) throws IOException {
        return file.getCanonicalFile().toPath().startsWith(base.getCanonicalFile().toPath());
    }

    // file

    public ServerHttpResponse renderFile(File file, String requestUri) throws Exception {
        if (!file.exists()) return ServerHttpResponse.notFound(file.toString());
        if (file.isDirectory()) return renderDirectory(file, requestUri);

        // The type is guessed from the file name first, then from the leading bytes, and defaults
        // to text/html.
        String contentType = URLConnection.guessContentTypeFromName(file.getName());
        // The buffered wrapper supplies the mark/reset that guessContentTypeFromStream needs to
        // peek without losing bytes.
        try (InputStream fileStream = new BufferedInputStream(new FileInputStream(file))) {
            if (contentType == null) {
                contentType = URLConnection.guessContentTypeFromStream(fileStream);

                if (contentType == null) contentType = "text/html";
            }

            // The whole file is read into the response while the stream is still open; the try
            // block closes it afterwards.
            return new ServerHttpResponse(200).stream(fileStream, contentType);
        }
    }



    // render

    public ServerHttpResponse renderDirectory(File dir, String requestUri) throws Exception {
        StringBuilder buff = new StringBuilder();
        buff.append("<html>");

        File[] items = dir.listFiles();
        for (File file : items) {
            // index found? render it
            if (file.isFile() && file.getName().startsWith("index.")) return renderFile(file, requestUri);

            String name = file.getName() + (file.isDirectory() ? "/" : "");
            // Root avoids a double slash: for file "a.txt", "/" gives "/a.txt" and "/docs" gives
            // "/docs/a.txt".
            String uri = requestUri.equals("/") ? ("/" + file.getName()) : requestUri + "/" + file.getName();

            buff.append("<p>");
            buff.append("<a href='");
            buff.append(uri);
            buff.append("'>");
            buff.append(name);
            buff.append("</a>");
            buff.append("</p>");
        }

        buff.append("</html>");

        return new ServerHttpResponse(200)
                .html(buff.toString());
    }


    // Raw request

    public void onRawRequest(Socket socket, byte[] bytes) throws Exception {
    }
}
