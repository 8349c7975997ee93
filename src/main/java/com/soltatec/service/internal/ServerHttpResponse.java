/*
 * Builds an HTTP response as a status code, an ordered header list and a text body, using
 * chainable setters for text, HTML, JSON, streams and classpath resources. Each content setter
 * stores the body and adds Content-Length, counted in UTF-8 bytes, plus Content-Type. writeTo then
 * sends the status line, headers, a blank line and the UTF-8 body. toString produces the same
 * layout for logging. Static factories build the 404 and 500 pages.
 */
package com.soltatec.service.internal;

import tormeren.Headers;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Map;

import juno.io.IOUtils;
import juno.util.Strings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerHttpResponse {
    // Instance

    public final int code;
    public final Headers headers;
    /**
     * Body text; null or empty means no body bytes are written.
     */
    public String result;

    // Constructor

    public ServerHttpResponse(int code, Headers headers) {
        this.code = code;
        this.headers = headers;
    }

    public ServerHttpResponse(int code) {
        // Every response built from a code alone starts with these default headers; Date uses
        // Date.toString formatting.
        this(code, new Headers(
                "Server: Text2 Barcode",
                "Date: " + new Date(),
                "Access-Control-Allow-Origin: *",
                "Access-Control-Allow-Credentials: true",
                "Connection: keep-alive"
        ));
    }

    // Toolbox

    public ServerHttpResponse setContent(String result) {
        this.result = result;
        // Counts UTF-8 bytes rather than characters, matching how writeTo encodes the body; "é"
        // counts as 2.
        return header("Content-Length", result.getBytes(StandardCharsets.UTF_8).length);
    }

    public ServerHttpResponse setContent(String result, String contentType) {
        setContent(result);
        return header("Content-Type", contentType);
    }

    public ServerHttpResponse json(JSONObject object) throws JSONException {
        // toString(1) pretty-prints with a one-space indent.
        return setContent(object.toString(1), "application/json; charset=UTF-8");
    }

    public ServerHttpResponse json(Map object) throws JSONException {
        return json(new JSONObject(object));
    }

    public ServerHttpResponse json(JSONArray array) throws JSONException {
        return setContent(array.toString(1), "application/json; charset=UTF-8");
    }

    /**
     * Echoes the parsed request as JSON, including its headers, params, files, data and socket
     * endpoints.
     */
    public ServerHttpResponse json(ClientHttpRequest httpRequest) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", httpRequest.id);
        json.put("requestLine", httpRequest.requestLine);
        json.put("method", httpRequest.method);
        json.put("uri", httpRequest.uri);
        json.put("version", httpRequest.version);

        JSONObject headers = new JSONObject();
        for (int i = 0; i < httpRequest.headers.size(); i++) {
            // JSONObject keys are unique, so a repeated header name keeps only its last value.
            headers.put(httpRequest.headers.getName(i), httpRequest.headers.getValue(i));
        }

        json.put("headers", headers);
        json.put("params", httpRequest.params);
        json.put("files", httpRequest.files);
        json.put("data", httpRequest.data);

        JSONObject socket = new JSONObject();
        socket.put("remoteAddress", httpRequest.remoteAddress);
        socket.put("remotePort", httpRequest.remotePort);
        socket.put("localAddress", httpRequest.localAddress);
        socket.put("localPort", httpRequest.localPort);

        json.put("socket", socket);

        return json(json);
    }

    public ServerHttpResponse text(String s) {
        return setContent(s, "text/plain; charset=UTF-8");
    }

    public ServerHttpResponse html(String s) {
        return setContent(s, "text/html; charset=UTF-8");
    }

    public ServerHttpResponse stream(InputStream stream, String contentType) throws Exception {
        // Reads the whole stream into one string; the caller owns and closes the stream.
        return setContent(IOUtils.readString(stream), contentType);
    }

    public ServerHttpResponse stream(InputStream stream) throws Exception {
        return stream(stream, "text/html; charset=UTF-8");
    }

    public ServerHttpResponse resourse(String name, String contentType) throws Exception {
        // Looked up on the system class loader; a missing resource returns a fresh 404 response
        // instead of this one.
        URL resource = ClassLoader.getSystemResource(name);
        if (resource == null) return notFound(name);

        return stream(resource.openStream(), contentType);
    }

    public ServerHttpResponse resourse(String name) throws Exception {
        return resourse(name, "text/html; charset=UTF-8");
    }

    public ServerHttpResponse header(String name, Object val) {
        // Adds rather than replaces, so calling it twice with one name gives two header lines; val
        // must be non-null.
        headers.add(name, val.toString());
        return this;
    }


    // write

    public static void write(DataOutputStream outputStream, String data) throws IOException {
        // writeBytes keeps only the low byte of each char, so text sent this way should be
        // single-byte.
        outputStream.writeBytes(data);
    }

    public static void writeLine(DataOutputStream out, String line) throws IOException {
        out.writeBytes(line);
        out.writeBytes("\n");
    }

    public static void writeLine(DataOutputStream out) throws IOException {
        out.writeBytes("\n");
    }

    public void writeTo(OutputStream outputStream) throws IOException {
        DataOutputStream out = new DataOutputStream(outputStream);
        // The status line is written first and needs no flush of its own.
        writeLine(out, "HTTP/1.1 " + code + " OK");

        // headers
        for (int i = 0; i < headers.size(); i++) {
            write(out, headers.getName(i));
            write(out, ": ");
            write(out, headers.getValue(i));
            writeLine(out);
        }

        // blank line between headers and content
        outputStream.flush();
        // The blank line ends the header block before any body bytes.
        writeLine(out);

        // content
        if (Strings.isNotEmpty(result)) out.write(result.getBytes(StandardCharsets.UTF_8));
        outputStream.flush();
    }

    @Override
    public String toString() {
        StringBuilder buff = new StringBuilder();

        // Mirrors the layout writeTo sends.
        buff.append("HTTP/1.1 ").append(code).append(" OK");
        buff.append("\n");

        int size = headers.size();
        for (int i = 0; i < size; i++) {
            buff.append(headers.getName(i)).append(": ").append(headers.getValue(i));
            buff.append("\n");
        }

        buff.append("\n");

        if (Strings.isNotEmpty(result)) buff.append(result);

        return buff.toString();
    }

    // Static

    public static ServerHttpResponse internalError(String s) {
        // The message is inserted into the HTML as is.
        return new ServerHttpResponse(500)
                .html("<html><p>Server Error: " + s + "</p></html>");
    }

    public static ServerHttpResponse notFound(String name) {
        return new ServerHttpResponse(404)
                .html("<html><p>Not Found: " + name + "</p></html>");
    }

    public static ServerHttpResponse notFound() {
        // The page reads "Not Found: 404".
        return notFound("404");
    }
}
