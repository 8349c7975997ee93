/*
 * Builds an HTTP/1.1 response as a status code, a header list and an optional text body, then
 * serializes it onto a stream. Callers create one with a code, fill the body through one of the
 * content helpers, then call writeTo. All of the content helpers (text, html, json, stream,
 * resourse) end in setContent, which stores the body and adds the matching Content-Length and
 * Content-Type headers. toString produces the same layout as writeTo for logging, and the static
 * factories give ready-made 404 and 500 HTML pages.
 */
package com.soltatec.service.webprint.httpserver;

import tormeren.Headers;
import tormeren.adapter.ObjectAdapter;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Map;

import juno.io.IOUtils;
import juno.util.Strings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerResponse {
    /**
     * Emitted verbatim in the status line, which always carries the reason text " OK".
     */
    public final int code;
    public final Headers headers;
    /**
     * Body text; null or empty means writeTo and toString emit only the status line and headers.
     */
    public String result;

    public ServerResponse(int code, Headers headers) {
        this.code = code;
        this.headers = headers;
    }

    public ServerResponse(int code) {
        // Default headers every response built from a bare code starts with; the Date value is
        // taken once, when the response is constructed.
        this(code, new Headers(
                "Server: Text2 Barcode",
                 "Date: " + new Date(),
                "Access-Control-Allow-Origin: *",
                "Access-Control-Allow-Credentials: true",
                "Connection: keep-alive"));
    }

    public ServerResponse setContent(String str) {
        result = str;
        // Length is counted in UTF-8 bytes, not chars, because writeTo encodes the body as UTF-8;
        // for example "ñ" is one char but gives Content-Length 2.
        header("Content-Length", str.getBytes(StandardCharsets.UTF_8).length);
        return this;
    }

    public ServerResponse setContent(String str, String ctype) {
        setContent(str);
        header("Content-Type", ctype);
        return this;
    }

    public ServerResponse json(JSONObject json) throws JSONException {
        // toString(1) pretty-prints with an indent of one space per level.
        return setContent(json.toString(1), "application/json; charset=UTF-8");
    }

    public ServerResponse json(JSONArray json) throws JSONException {
        return setContent(json.toString(1), "application/json; charset=UTF-8");
    }

    /**
     * Turns an arbitrary object into a JSON object through its ObjectAdapter map; any failure is
     * printed and rethrown unchecked, so callers need no throws clause.
     */
    public ServerResponse json(Object object) {
        try {
            Map<String, Object> data = ObjectAdapter
                    .get(object.getClass()).toMap(object);
            JSONObject json = new JSONObject();

            for (Map.Entry<String, Object> entry : data.entrySet()) {
                Object value = entry.getValue();
                // Headers values are flattened into a nested name-to-value object; a repeated
                // header name keeps only its last value, because JSONObject keys are unique.
                if (value instanceof Headers) {
                    JSONObject headers = new JSONObject();
                    Headers headersObj = (Headers) value;
                    for (int i = 0; i < headersObj.size(); i++) {
                        String headerName = headersObj.name(i);
                        String headerValue = headersObj.value(i);
                        headers.putOpt(headerName, headerValue);
                    }
                    json.putOpt(entry.getKey(), headers);
                } else {
                    // putOpt skips the entry when the value is null, so null fields are absent
                    // from the JSON instead of being written as null.
                    json.putOpt(entry.getKey(), value);
                }
            }
            return json(json);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        }
    }

    public ServerResponse text(String text) {
        return setContent(text, "text/plain; charset=UTF-8");
    }

    public ServerResponse html(String html) {
        return setContent(html, "text/html; charset=UTF-8");
    }

    public ServerResponse stream(InputStream is, String ctype) throws Exception {
        // The whole stream is read into memory as a string before being set as the body.
        return setContent(IOUtils.readString(is), ctype);
    }

    public ServerResponse stream(InputStream is) throws Exception {
        return stream(is, "text/html; charset=UTF-8");
    }

    public ServerResponse resourse(String resource, String ctype) throws Exception {
        // getSystemResource returns null when the name is not on the system class path, so a
        // missing resource surfaces as a NullPointerException here.
        return stream(ClassLoader.getSystemResource(resource)
                .openStream(), ctype);
    }

    public ServerResponse resourse(String resource) throws Exception {
        return resourse(resource, "text/html; charset=UTF-8");
    }


    public ServerResponse header(String key, Object value) {
        headers.add(key, value.toString());
        return this;
    }

    public static void write(DataOutputStream out, String line) throws IOException {
        out.write(line.getBytes(StandardCharsets.UTF_8));
    }

    public static void writeLine(DataOutputStream out, String line) throws IOException {
        out.write(line.getBytes(StandardCharsets.UTF_8));
        out.writeBytes("\n");
    }

    public static void writeLine(DataOutputStream out) throws IOException {
        out.writeBytes("\n");
    }


    public void writeTo(OutputStream stream) throws IOException {
        DataOutputStream out = new DataOutputStream(stream);
        // Layout: the status line, one "name: value" line per header, a blank line, then the body,
        // all separated by "\n".
        writeLine(out, "HTTP/1.1 " + code + " OK");

        for (int i = 0; i < headers.size(); i++) {
            write(out, headers.name(i));
            write(out, ": ");
            write(out, headers.value(i));
            writeLine(out);
        }
        stream.flush();
        writeLine(out);
        // Strings.isNotEmpty guards against both a null and an empty body, so no body bytes follow
        // the blank line in either case.
        if (Strings.isNotEmpty(result))
            write(out, result);

        stream.flush();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Mirrors writeTo line for line so the logged text matches what goes on the wire.
        sb.append("HTTP/1.1 " + code + " OK");
        sb.append("\n");
        for (int i = 0; i < headers.size(); i++) {
            sb.append(headers.name(i))
                    .append(": ").append(headers.value(i)).append("\n");
        }
        sb.append("\n");
        if (Strings.isNotEmpty(result))
            sb.append(result);
        return sb.toString();
    }

    public static ServerResponse internalError(String strMessage) {
        // The message is placed into the HTML as given.
        return new ServerResponse(500)
                .html("<html><p>Server Error: " + strMessage + "</p></html>");
    }

    public static ServerResponse notFound(String strMessage) {
        return new ServerResponse(404)
                .html("<html><p>Not Found: " + strMessage + "</p></html>");
    }

    public static ServerResponse notFound() {
        return notFound("404");
    }
}
