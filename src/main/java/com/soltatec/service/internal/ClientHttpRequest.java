package com.soltatec.service.internal;

import com.soltatec.lib.http.BoundedInputStream;
import com.soltatec.lib.http.Part;

import tormeren.Headers;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import juno.io.IOUtils;
import juno.util.Strings;

/**
 * One parsed HTTP request: the request line, headers, and a body as raw data, form params or
 * multipart files. id is a fresh random UUID for each instance.
 */
public class ClientHttpRequest {
    public final String id;
    public String requestLine;
    public String method;
    public String uri;
    public String version;
    public String data;
    public final Headers headers;

    public Map<String, String> params;
    public Map<String, Part> files;
    private boolean _isFormUrlEncoded;
    private boolean _isMultipart;

    public String remoteAddress;
    public String localAddress;
    public int localPort;
    public int remotePort;

    public ClientHttpRequest() {
        this.id = UUID.randomUUID().toString();
        this.headers = new Headers();
        this.params = new LinkedHashMap<>();
        this.files = new LinkedHashMap<>();
    }

    public void setSocketInfo(Socket socket) {
        InetSocketAddress remoteSocketAddress = (InetSocketAddress) socket.getRemoteSocketAddress();

        if (remoteSocketAddress != null) {
            this.remoteAddress = remoteSocketAddress.getAddress().getHostAddress();     //Address
            this.remotePort = remoteSocketAddress.getPort();
        }

        InetSocketAddress localSocketAddress = (InetSocketAddress) socket.getLocalSocketAddress();
        if (localSocketAddress != null) {
            this.localAddress = localSocketAddress.getAddress().getHostAddress();      //LocalAddress
            this.localPort = localSocketAddress.getPort();
        }

    }

    public boolean parseRequest(InputStream input) throws IOException {
        DataInputStream inputStream = new DataInputStream(input);

        // readLine turns each byte into one char and stops at \n, \r or \r\n.
        String tmp = inputStream.readLine();
        if (tmp == null)
            return false;
        // Only request lines ending in HTTP/1.0, HTTP/1.1 or HTTP/1.2 are accepted. Anything else
        // returns false before any header is read.
        if (!(tmp.endsWith("HTTP/1.0") || tmp.endsWith("HTTP/1.1") || tmp.endsWith("HTTP/1.2"))) {
            return false;
        }
        setRequestLine(tmp);

        parseHeaders(inputStream);

        // Without a positive Content-Length, no body is read.
        long size = headers.getContentLength();

        if (size > 0) {
            // readLine takes one byte at a time, so input is positioned right after the blank
            // line. The bound keeps body parsing from reading past Content-Length.
            InputStream dataInput = new BoundedInputStream(input, size);
            parseInputData(dataInput);
        }
        return true;
    }

    public ClientHttpRequest addParams(String params) {
        // URLDecoder.decode uses the platform default charset and turns '+' into a space. If a key
        // repeats, the later value wins.
        String[] keysvalues = params.split("&");

        for (final String kv : keysvalues) {
            String[] parts = kv.split("=", 2);
            // a key without "=" gets an empty value
            this.params.put(
                    URLDecoder.decode(parts[0]),
                    parts.length > 1 ? URLDecoder.decode(parts[1]) : "");
        }
        return this;
    }

    public ClientHttpRequest setParams(String params) {
        // setParams replaces all params, while addParams merges into the existing ones.
        this.params.clear();
        return addParams(params);
    }

    public ClientHttpRequest setMethod(String method) {
        if (Strings.isEmpty(method)) {
            return this;
        }
        // Upper-casing lets requiresRequestBody compare against exact names.
        this.method = method.toUpperCase();
        return this;
    }


    public ClientHttpRequest setUri(String uri) {
        if (Strings.isEmpty(uri)) {
            return this;
        }
        int index = uri.indexOf('?');

        // "/print?a=1" gives uri "/print" and params {a=1}. A uri that starts with '?' is kept
        // whole, with no params.
        if (index > 0) {
            this.uri = uri.substring(0, index);
            this.setParams(uri.substring(index + 1, uri.length()));
        } else {
            this.uri = uri;
        }
        return this;
    }

    public ClientHttpRequest setRequestLine(String requestLine) {
        if (Strings.isEmpty(requestLine)) {
            return this;
        }

        this.requestLine = requestLine;
        int indexA = requestLine.indexOf(" ");

        if (indexA > 0) {
            this.setMethod(requestLine.substring(0, indexA));
        }
        // "GET /x?y=1 HTTP/1.1" gives method GET, uri "/x" with params {y=1}, and version "1.1".
        int indexB = requestLine.lastIndexOf(" HTTP/");

        if (indexB > 0) {
            this.setUri(requestLine.substring(indexA + 1, indexB));
            this.version = requestLine.substring(indexB + " HTTP/".length(), requestLine.length());
        }
        return this;
    }

    public ClientHttpRequest parseHeaders(DataInputStream d) throws IOException {
        getHeaders(d, headers);

        return this;
    }

    public static void getHeaders(DataInputStream in, Headers m) throws IOException {
        String line;

        while ((line = in.readLine()) != null) {
            // A blank line ends the headers.
            if (line.isEmpty()) {
                return;
            }
            // The separator must be exactly ": ", otherwise an IOException is thrown. Extra pieces
            // are joined back, so "X: a: b" gives the value "a: b".
            String[] s = line.split(": ");
            if (s.length == 1) {
                throw new IOException("No key value pair in \n\t" + line);
            }

            String an = s[1];

            for (int i = 2; i < s.length; i++) {
                an = an + ": " + s[i];
            }

            m.add(s[0], an);
        }
    }

    public boolean requiresRequestBody() {
        if (Strings.isEmpty(method)) {
            return false;
        }
        return method.equals("POST") || method.equals("PUT") || method.equals("PATCH");
    }

    public void parseInputData(InputStream inputStream) throws IOException {
        // A body is parsed only for POST, PUT and PATCH.
        if (!requiresRequestBody()) {
            return;
        }
        String contentType = headers.getContentType();
        if (Strings.isEmpty(contentType)) {
            return;
        }
        if (contentType.startsWith("application/x-www-form-urlencoded")) {
            parseFormUrlencoded(inputStream, contentType);
        } else if (contentType.startsWith("multipart/form-data")) {
            parseMultipart(inputStream, contentType);
        } else {
            parseRawData(inputStream, contentType);
        }
    }

    public ClientHttpRequest parseRawData(InputStream inputStream, String contentType) throws IOException {
        // "text/plain; charset=utf-8" gives "utf-8". Without a charset, IOUtils' default is used.
        String charset = subStr(contentType, "charset=", ";");
        if (charset != null) {
            this.data = IOUtils.readString(inputStream, charset);
        } else {
            this.data = IOUtils.readString(inputStream);
        }
        return this;
    }

    public void parseFormUrlencoded(InputStream inputStream, String contentType) throws IOException {
        String charset = subStr(contentType, "charset=", ";");

        if (charset != null) {
            String content = IOUtils.readString(inputStream, charset);
            addParams(content);
        } else {
            String content = IOUtils.readString(inputStream);
            addParams(content);
        }
        this._isFormUrlEncoded = true;
    }

    /**
     * parse multipart/form-data
     */
    public void parseMultipart(InputStream inputStream, String contentType) throws IOException
    {
        // The multipart flag is set even when there is no boundary and nothing was parsed.
        String boundary = subStr(contentType, "boundary=", ";");
        if (boundary != null) {
            final List<Part> parts = Part.parseParts(inputStream, boundary);

            for (final Part m : parts) {
                String disposition = m.headers.getContentDisposition();
                String type = m.headers.getValue("Content-Type", "text/plain");

                String name = subStr(disposition, "name=\"", "\"");

                // Parts with no Content-Type default to text/plain and become params; every other
                // type goes to files. A repeated name overwrites the earlier one.
                if (type.contains("text/")) {
                    String charset = subStr(type, "charset=", ";");
                    if (charset != null) {
                        params.put(name, m.contentAsString(charset));
                    } else {
                        params.put(name, m.contentAsString());
                    }
                } else {
                    files.put(name, m);
                }
            }
        }
        this._isMultipart = true;
    }

    public boolean isMultipart() {
        return _isMultipart;
    }

    public boolean isFormUrlEncoded() {
        return _isFormUrlEncoded;
    }


    public String data() {
        return data;
    }

    @Override
    public String toString() {
        return method + " " + uri +
                "\nParams: " + params +
                "\nFiles: " + files +
                "\nData: " + data +
                "\n" + headers;
    }

    /**
     * Returns the text after the first start, up to the next end or the end of the string, or null
     * when start is missing. ("a; charset=x; b", "charset=", ";") gives "x".
     */
    public static String subStr(String text, String start, String end) {
        int index = text.indexOf(start);
        if (index == -1)
            return null;

        int index2 = index + start.length();
        int index3 = text.indexOf(end, index2);
        return text.substring(index2, index3 == -1 ? text.length() : index3);
    }


}
