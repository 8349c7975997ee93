/*
 * Reads one HTTP request from a stream into public fields. The request line gives the method, URI,
 * query parameters and version, and the header lines fill headers. When the method carries a body
 * and Content-Length is positive, the body is decoded by Content-Type into params, files or data.
 * parseRequest runs these steps in order, and the chainable parse and set methods are public, so
 * callers can also fill an instance by hand; bodyType records which body decoder ran.
 */
package com.soltatec.lib.http;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import juno.http.Headers;
import juno.io.IOUtils;
import juno.util.Strings;

public class HttpRequestIO {

    public enum BodyType {
        NONE, FORM_URLENCODED, MULTIPART, RAW
    }

    public final String id = UUID.randomUUID().toString();
    public String localAddress, remoteAddress;
    public int localPort, remotePort;
    public String requestLine;
    public String method, uri, version;
    public final Headers headers = new Headers();
    public Map<String, String> params = new LinkedHashMap<>();
    public Map<String, Part> files = new LinkedHashMap<>();
    public BodyType bodyType = BodyType.NONE;
    public String data;

    /**
     * Socket address getters return null for an unconnected or unbound socket, so each side is
     * copied only when present and otherwise keeps its default.
     */
    public void extractSocketMetadata(Socket socket) {
        InetSocketAddress sockaddr;
        sockaddr = (InetSocketAddress) socket.getRemoteSocketAddress();
        if (sockaddr != null) {
            remoteAddress = sockaddr.getAddress().getHostAddress();
            remotePort = sockaddr.getPort();
        }
        sockaddr = (InetSocketAddress) socket.getLocalSocketAddress();
        if (sockaddr != null) {
            localAddress = sockaddr.getAddress().getHostAddress();
            localPort = sockaddr.getPort();
        }
    }

    /**
     * Returns false, before reading any headers, when the stream is already at its end or the
     * first line does not end with an HTTP/1.x version, so the caller can treat the input as
     * non-HTTP.
     */
    public boolean parseRequest(InputStream input) throws IOException {
        DataInputStream dis = new DataInputStream(input);
        String line = dis.readLine();
        if (line == null) {
            return false;
        }
        if (!line.endsWith("HTTP/1.0") && !line.endsWith("HTTP/1.1") && !line.endsWith("HTTP/1.2")) {
            return false;
        }
        parseRequestLine(line);
        parseHeaders(dis);
        long length = headers.getContentLength();
        // The body reader gets a BoundedInputStream capped at Content-Length, so decoders that
        // read to end of stream stop at the declared size.
        if (length > 0) {
            parseRequestBody(new BoundedInputStream(input, length));
        }
        return true;
    }

    /**
     * Splits on '&' and then on the first '=' only, URL-decoding both sides: "a=1&b=x=y&c" stores
     * a→1, b→x=y and c→"", and a repeated key keeps its last value.
     */
    public HttpRequestIO addParams(String params) {
        String param;
        String[] set = params.split("&");
        for (String entry : set) {
            param = entry;
            set = param.split("=", 2);
            this.params.put(
                    URLDecoder.decode(set[0]),
                    set.length > 1 ? URLDecoder.decode(set[1]) : ""
            );
        }
        return this;
    }

    public HttpRequestIO setParams(String params) {
        this.params.clear();
        return addParams(params);
    }

    /**
     * Empty input leaves the method unchanged; upper-casing matters because hasBody compares
     * case-sensitively.
     */
    public HttpRequestIO setMethod(String method) {
        if (Strings.isEmpty(method)) {
            return this;
        }
        this.method = method.toUpperCase();
        return this;
    }

    public HttpRequestIO setUri(String uri) {
        if (Strings.isEmpty(uri)) {
            return this;
        }
        // Only a '?' after the first character splits off a query: "/p?x=1" gives uri "/p" with
        // params x=1, while a leading '?' stays in the uri.
        int i = uri.indexOf('?');
        if (i > 0) {
            this.uri = uri.substring(0, i);
            setParams(uri.substring(i + 1, uri.length()));
        } else {
            this.uri = uri;
        }
        return this;
    }

    /**
     * Tracing "GET /a?x=1 HTTP/1.1": the first space at 3 gives method GET, the URI runs from 4 to
     * the last " HTTP/" at 10 giving "/a?x=1", and the version is "1.1".
     */
    public HttpRequestIO parseRequestLine(String line) {
        if (Strings.isEmpty(line)) {
            return this;
        }
        requestLine = line;
        int s = 0, e = line.indexOf(" ");
        if (e > 0) {
            setMethod(line.substring(s, e));
        }
        // the URI starts right after the first space
        s = e + 1;
        // With no space at all, e was -1, so s is 0 and no method is set.
        e = line.lastIndexOf(" HTTP/");
        if (e > 0) {
            setUri(line.substring(s, e));
            s = e + 6;
            version = line.substring(s, line.length());
        }
        return this;
    }

    /**
     * Reads until a blank line or end of stream. Splitting on ": " with limit -1 and rejoining
     * pieces from index 2 keeps values that contain ": ", so "X-T: a: b" stores "a: b". A line
     * without ": " aborts with IOException.
     */
    public HttpRequestIO parseHeaders(DataInputStream dataInputStream) throws IOException {
        String line;
        while ((line = dataInputStream.readLine()) != null) {
            if (line.isEmpty()) {
                break;
            }
            String[] words = line.split(": ", -1);
            if (words.length == 1) {
                throw new IOException("No key value pair in \n\t" + line);
            } else {
                String value = words[1];
                for (int i = 2; i < words.length; i++) {
                    value += ": " + words[i];
                }
                headers.add(words[0], value);
            }
        }
        return this;
    }

    /**
     * Only POST, PUT and PATCH are treated as carrying a body; an unset method has none.
     */
    public boolean hasBody() {
        if (Strings.isEmpty(method)) {
            return false;
        }
        return method.equals("POST") || method.equals("PUT") || method.equals("PATCH");
    }

    /**
     * Skips the body when there is no Content-Type. Otherwise it picks the decoder by prefix, so
     * parameters such as charset do not affect the choice; anything that is neither form nor
     * multipart is read as raw text.
     */
    public void parseRequestBody(InputStream inputStream) throws IOException {
        if (!hasBody()) {
            return;
        }
        String type = headers.getContentType();
        if (Strings.isEmpty(type)) {
            return;
        }
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseFormUrlEncoded(inputStream, type);
        } else if (type.startsWith("multipart/form-data")) {
            parseMultipart(inputStream, type);
        } else {
            parseRawData(inputStream, type);
        }
    }

    public void parseFormUrlEncoded(InputStream inputStream, String type)
            throws IOException {
        String encoding = subStr(type, "charset=", ";");
        if (encoding != null) {
            addParams(IOUtils.readString(inputStream, encoding));
        } else {
            addParams(IOUtils.readString(inputStream));
        }
        this.bodyType = BodyType.FORM_URLENCODED;
    }

    public void parseRawData(InputStream inputStream, String type)
            throws IOException {
        String encoding = subStr(type, "charset=", ";");
        if (encoding != null) {
            this.data = IOUtils.readString(inputStream, encoding);
        } else {
            this.data = IOUtils.readString(inputStream);
        }
        this.bodyType = BodyType.RAW;
    }

    public void parseMultipart(InputStream inputStream, String type)
            throws IOException {
        // Without a boundary no part is parsed, yet bodyType still becomes MULTIPART.
        String boundary = subStr(type, "boundary=", ";");
        if (boundary != null) {
            Part part;
            for (Iterator<Part> iterator = Part.parseParts(inputStream, boundary).iterator(); iterator.hasNext();) {
                part = iterator.next();
                String contentDisposition = part.headers.getContentDisposition();
                // "text/plain" is given as the fallback, so a part with no Content-Type counts as
                // text.
                String contentType = part.headers.getValue("Content-Type", "text/plain");
                String name = subStr(contentDisposition, "name=\"", "\"");
                // Text parts without a filename become string params, decoded with their own
                // charset when one is given. All other parts, including text file uploads, are
                // kept whole in files under their field name.
                if (contentType.contains("text/") && !contentDisposition.contains("filename=")) {
                    String encoding = subStr(contentType, "charset=", ";");
                    if (encoding != null) {
                        params.put(name, part.contentAsString(encoding));
                    } else {
                        params.put(name, part.contentAsString());
                    }
                } else {
                    files.put(name, part);
                }
            }
        }
        this.bodyType = BodyType.MULTIPART;
    }

    @Override
    public String toString() {
        return method + " " + uri
                + "\nParams: " + params
                + "\nFiles: " + files
                + "\nData: " + data
                + "\n" + headers;
    }

    /**
     * Returns the text after the first token, up to the next delimiter or to the end when there is
     * none, and null when the token is absent: ("text/plain; charset=UTF-8", "charset=", ";")
     * gives "UTF-8".
     */
    public static String subStr(String string, String token, String delimiter) {
        int s = string.indexOf(token);
        if (s == -1) {
            return null;
        }
        s += token.length();
        int e = string.indexOf(delimiter, s);
        return string.substring(s, e == -1 ? string.length() : e);
    }

}
