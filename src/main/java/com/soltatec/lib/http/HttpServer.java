/*
 * Serves HTTP over connections that SocketManager passes to onRequest, one request per socket.
 * Each request is parsed, dispatched to a route in routes or else to a file under publicHtml,
 * answered, and then the socket is closed. Input that does not start with an HTTP request line
 * goes to onRawRequest. Handler exceptions become 500 pages, and missing routes or files become
 * 404 pages.
 */
package com.soltatec.lib.http;

import com.soltatec.lib.tcp.CertificateIdentity;
import com.soltatec.lib.tcp.SocketManager;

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
import juno.util.Strings;

public class HttpServer extends SocketManager {

    /**
     * Static file root; while it is null, isInsidePublicHtml rejects every path, so no file is
     * served.
     */
    public File publicHtml;

    public final HttpRoutes routes = new HttpRoutes();

    public HttpServer(CertificateIdentity certificateIdentity, ExecutorService executor) {
        super(certificateIdentity, executor);
    }

    public HttpServer(CertificateIdentity certificateIdentity) {
        this(certificateIdentity, EXECUTOR_SERVICE_POOL);
    }

    public HttpServer() {
        this(null);
    }

    @Override
    public void onRequest(Socket socket) {
        try (InputStream inputStream = socket.getInputStream()) {
            try (OutputStream outputStream = socket.getOutputStream()) {
                HttpRequestIO req = new HttpRequestIO();
                req.extractSocketMetadata(socket);
                // The same wrapper feeds parseRequest, and when that returns false the bytes from
                // its consume() go to onRawRequest.
                InputStreamWithCapture in = new InputStreamWithCapture(inputStream);
                if (req.parseRequest(in)) {
                    System.out.println(req.requestLine);
                    HttpResponseIO out = onHttpRequest(req);
                    // Nothing is written if the handler returned null or already closed the
                    // socket.
                    if (out != null && !socket.isClosed()) {
                        System.out.println("HTTP/1.1 " + out.code + " OK: " + req.method + " " + req.uri);
                        out.writeTo(outputStream);
                    }
                } else {
                    onRawRequest(socket, in.consume().toByteArray());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Runs even after a failure, because the catch above swallows the exception.
        IOUtils.closeQuietly(socket);
    }

    public HttpResponseIO onHttpRequest(HttpRequestIO input) throws Exception {
        if (input.method == null || input.uri == null) {
            return HttpResponseIO.notFound();
        }
        try {
            HttpRoutes.Resource resource = routes.get(input.uri);
            if (resource != null) {
                HttpMethod h = resource.getMethod(input.method);
                if (h != null) {
                    // A registered route wins over static files, and OPTIONS is answered
                    // automatically only when no handler is registered for it.
                    return h.handle.call(input);
                } else if ("OPTIONS".equalsIgnoreCase(input.method)) {
                    return handleOptionsRequest(input, resource);
                }
            }
            File file = source(new File(URLDecoder.decode(input.uri.replace('/', File.separatorChar))));
            // Canonical paths resolve ".." and links, so a URI that lands outside publicHtml gets
            // a 404 instead of being read.
            if (!isInsidePublicHtml(file)) {
                return HttpResponseIO.notFound();
            }
            return renderFile(file, input.uri);
        } catch (Exception ex) {
            // Controller methods run through Method.invoke, which wraps their exceptions, so the
            // cause carries the handler's own message.
            Throwable e = ex.getCause();
            if (e != null) {
                e.printStackTrace();
                return HttpResponseIO.internalError(e.getMessage());
            } else {
                ex.printStackTrace();
                return HttpResponseIO.internalError(ex.getMessage());
            }
        }
    }

    public HttpResponseIO handleOptionsRequest(HttpRequestIO input, HttpRoutes.Resource resource) {
        HttpResponseIO out = new HttpResponseIO(200);
        out.headers.add("Access-Control-Allow-Methods", Strings.join(resource.methods, ", "));
        out.headers.add("Access-Control-Allow-Headers", "Content-Type, Authorization");
        return out;
    }

    /**
     * Does nothing here; a subclass can override it to handle non-HTTP input.
     */
    public void onRawRequest(Socket socket, byte[] content) throws Exception {
    }

    public File source(File file) {
        return publicHtml != null ? new File(publicHtml, file.toString()) : file;
    }

    private boolean isInsidePublicHtml(File file) throws IOException {
        if (publicHtml == null || publicHtml.getPath().isEmpty()) {
            return false;
        }
        String base = publicHtml.getCanonicalPath();
        String path = file.getCanonicalPath();
        // The trailing separator makes the prefix test match whole directory names: with base
        // /srv/www, /srv/www/a passes but /srv/www2/a does not.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }

    public HttpResponseIO renderFile(File file, String uri) throws Exception {
        if (!file.exists()) {
            return HttpResponseIO.notFound(file.toString());
        }
        if (file.isDirectory()) {
            return renderDirectory(file, uri);
        }
        // The type is guessed from the name first and then from the content. The content check
        // needs mark support, which BufferedInputStream provides, and text/html is the last
        // resort.
        String type = URLConnection.guessContentTypeFromName(file.getName());
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            if (type == null) {
                type = URLConnection.guessContentTypeFromStream(in);
                if (type == null) {
                    type = "text/html";
                }
            }
            return new HttpResponseIO(200)
                    .stream(in, type);
        }
    }

    public HttpResponseIO renderDirectory(File file, String uri) throws Exception {
        StringBuilder sb = new StringBuilder("<html>");
        // The first file whose name starts with "index." in listFiles order is served instead of a
        // listing. Otherwise each entry becomes a link, with directories shown with a trailing
        // '/'.
        for (File f : file.listFiles()) {
            if (f.isFile() && f.getName().startsWith("index.")) {
                return renderFile(f, uri);
            }
            String name = f.getName() + (f.isDirectory() ? "/" : "");
            // Avoids a double slash at the root: "/" with a.txt gives "/a.txt", and "/docs" gives
            // "/docs/a.txt".
            String url = uri.equals("/") ? "/" + f.getName() : uri + "/" + f.getName();
            sb.append("<p><a href='")
                    .append(url)
                    .append("'>")
                    .append(name)
                    .append("</a></p>");
        }
        sb.append("</html>");
        return new HttpResponseIO(200)
                .html(sb.toString());
    }

}
