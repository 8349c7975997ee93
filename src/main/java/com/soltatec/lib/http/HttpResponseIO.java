/*
 * Builds an HTTP response from a status code, an ordered header list and a text body, then
 * serializes it. The json, text, html, stream and resourse helpers all end in setContent, which
 * stores the body and adds Content-Length and Content-Type headers. writeTo emits the status line,
 * the headers, a blank line and the body as UTF-8, and toString renders the same layout as a
 * String. Static factories build 500 and 404 HTML pages.
 */
package com.soltatec.lib.http;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Map;

import juno.http.Headers;
import juno.io.IOUtils;
import juno.util.Strings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpResponseIO {

    public final int code;
    public final Headers headers;
    public String result;

    public HttpResponseIO(int code, Headers headers) {
        this.code = code;
        this.headers = headers;
    }

    /**
     * The default headers stamp the construction time and allow cross-origin requests from any
     * origin with credentials.
     */
    public HttpResponseIO(int code) {
        this(code, new Headers(
                "Server: Text2 Barcode",
                "Date: " + new Date(),
                "Access-Control-Allow-Origin: *",
                "Access-Control-Allow-Credentials: true",
                "Connection: keep-alive"
        ));
    }

    public HttpResponseIO setContent(String content) {
        this.result = content;
        // Length is counted in UTF-8 bytes to match how write encodes the body, so "é" counts 2,
        // not 1.
        header("Content-Length", content.getBytes(StandardCharsets.UTF_8).length);
        return this;
    }

    public HttpResponseIO setContent(String content, String type) {
        setContent(content);
        header("Content-Type", type);
        return this;
    }

    /**
     * toString(1) pretty-prints with one-space indentation.
     */
    public HttpResponseIO json(JSONObject obj) throws JSONException {
        return setContent(
                obj.toString(1),
                "application/json; charset=UTF-8"
        );
    }

    public HttpResponseIO json(Map map) throws JSONException {
        return json(new JSONObject(map));
    }

    public HttpResponseIO json(JSONArray obj) throws JSONException {
        return setContent(
                obj.toString(1),
                "application/json; charset=UTF-8"
        );
    }

    /**
     * Echoes the parsed request as JSON: the request-line parts, the headers copied by index,
     * params, files, raw data and both socket endpoints.
     */
    public HttpResponseIO json(HttpRequestIO input) throws JSONException {
        JSONObject output = new JSONObject();
        output.put("id", input.id);
        output.put("requestLine", input.requestLine);
        output.put("method", input.method);
        output.put("uri", input.uri);
        output.put("version", input.version);

        {
            JSONObject reqHeaders = new JSONObject();
            for (int i = 0; i < input.headers.size(); i++) {
                reqHeaders.put(
                        input.headers.getName(i),
                        input.headers.getValue(i)
                );
            }
            output.put("headers", reqHeaders);
        }
        output.put("params", new JSONObject(input.params));
        output.put("files", new JSONObject(input.files));
        output.put("data", input.data);

        JSONObject socket = new JSONObject();
        socket.put("remoteAddress", input.remoteAddress);
        socket.put("remotePort", input.remotePort);
        socket.put("localAddress", input.localAddress);
        socket.put("localPort", input.localPort);
        output.put("socket", socket);

        return json(output);
    }

    public HttpResponseIO text(String text) {
        return setContent(
                text,
                "text/plain; charset=UTF-8"
        );
    }

    public HttpResponseIO html(String html) {
        return setContent(
                html,
                "text/html; charset=UTF-8"
        );
    }

    /**
     * Reads the whole stream into a String first, so Content-Length is known before anything is
     * written.
     */
    public HttpResponseIO stream(InputStream inputStream, String type)
            throws Exception {
        return setContent(IOUtils.readString(inputStream), type);
    }

    public HttpResponseIO stream(InputStream inputStream) throws Exception {
        return stream(inputStream, "text/html; charset=UTF-8");

    }

    /**
     * Resolves source on the classpath through the system class loader.
     */
    public HttpResponseIO resourse(String source, String type)
            throws Exception {
        return stream(
                ClassLoader.getSystemResource(source).openStream(),
                type
        );
    }

    public HttpResponseIO resourse(String source) throws Exception {
        return resourse(source, "text/html; charset=UTF-8");
    }

    /**
     * Adds rather than replaces and stringifies the value, so Content-Length can be passed as an
     * int.
     */
    public HttpResponseIO header(String name, Object value) {
        this.headers.add(name, value.toString());
        return this;
    }

    public static void write(DataOutputStream out, String content)
            throws IOException {
        out.write(content.getBytes(StandardCharsets.UTF_8));
    }

    public static void writeLine(DataOutputStream out, String content)
            throws IOException {
        out.write(content.getBytes(StandardCharsets.UTF_8));
        out.writeBytes("\n");
    }

    public static void writeLine(DataOutputStream out) throws IOException {
        out.writeBytes("\n");
    }

    /**
     * Headers are flushed before the blank line and the body, and lines end in "\n" only. A null
     * or empty result sends only the status line and headers.
     */
    public void writeTo(OutputStream os) throws IOException {
        DataOutputStream out = new DataOutputStream(os);
        writeLine(out, "HTTP/1.1 " + code + " OK");
        for (int i = 0; i < headers.size(); i++) {
            write(out, headers.getName(i));
            write(out, ": ");
            write(out, headers.getValue(i));
            writeLine(out);
        }
        os.flush();
        writeLine(out);
        if (Strings.isNotEmpty(result)) {
            write(out, result);
        }
        os.flush();
    }

    /**
     * Uses writeTo's layout, suited to logging.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("HTTP/1.1 ").append(code).append(" OK").append("\n");
        for (int i = 0; i < headers.size(); i++) {
            sb.append(headers.getName(i))
                    .append(": ")
                    .append(headers.getValue(i))
                    .append("\n");
        }
        sb.append("\n");
        if (Strings.isNotEmpty(result)) {
            sb.append(result);
        }
        return sb.toString();
    }

    /**
     * Wraps text in a minimal HTML page with status 500.
     */
    public static HttpResponseIO internalError(String text) {
        return new HttpResponseIO(500).html("<html>"
                + "<p>Server Error: " + text + "</p>"
                + "</html>");
    }

    public static HttpResponseIO notFound(String text) {
        return new HttpResponseIO(404).html("<html>"
                + "<p>Not Found: " + text + "</p>"
                + "</html>");
    }

    public static HttpResponseIO notFound() {
        return notFound("404");
    }

}
