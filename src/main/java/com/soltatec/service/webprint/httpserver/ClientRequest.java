package com.soltatec.service.webprint.httpserver;

import com.soltatec.lib.http.BoundedInputStream;
import com.soltatec.lib.http.Part;

import tormeren.Headers;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import juno.io.IOUtils;
import juno.util.Convert;
import juno.util.Strings;

public class ClientRequest {

    public final String id;
    public String method;
    public String path;
    public Map<String, String> params = new LinkedHashMap<>();
    public Map<String, Part> files = new LinkedHashMap<>();
    public String data;
    public final Headers headers = new Headers();
    private boolean multipart, formUrlEncoded;

    public ClientRequest() {
        this.id = UUID.randomUUID().toString();
    }

    public ClientRequest(InputStream ins) throws IOException {
        this();
        if (!parseRequest(ins, false)) {
            throw new IOException("The request could not be parsed");
        }
    }

    public String requestLine;
    public String version;
    // returns whether the request line is valid and http compliant.
    public boolean parseRequest(InputStream ins, boolean readRequestLineOnly) throws IOException {
        DataInputStream dataInputStream = new DataInputStream(ins);
        // get the request line
        String requestLine = dataInputStream.readLine();
        if(requestLine==null) return false;
        if(requestLine.endsWith("HTTP/1.0") || requestLine.endsWith("HTTP/1.1") || requestLine.endsWith("HTTP/1.2")) {// valid
            setRequestLine(requestLine);
            parseHeaders(dataInputStream);
            // work out how much data there is
            long contentLength    = Convert.toLong(headers.value("Content-Length"),0L);
            if (contentLength > 0) {//Data exists if Content-Length is greater than 0
                InputStream boundedInputStream = new BoundedInputStream(dataInputStream, contentLength);
                parseInputData(boundedInputStream);
            }
            return true;
        }else {// the http request line failed
            if(readRequestLineOnly) setRequestLine(requestLine);
            return false;
        }
    }


    public ClientRequest addParams(String path) {
        String[] split = path.split("&");
        String[] kv;
        for (String param : split) {
            kv = param.split("=", 2);
            // a parameter without "=" gets an empty value
            params.put(URLDecoder.decode(kv[0]), kv.length > 1 ? URLDecoder.decode(kv[1]) : "");
        }
        return this;
    }

    public ClientRequest setParams(String path) {
        this.params.clear();
        addParams(path);
        return this;
    }


    public ClientRequest setMethod(String method) {
        if(Strings.isEmpty(method)) return this;
        method = method.toUpperCase();
        this.method = method;
        return this;
    }

    public ClientRequest setPath(String path) {
        if(Strings.isEmpty(path)) return this;
        int i = path.indexOf('?');
        if (i > 0) {
            this.path = path.substring(0, i);
            setParams(path.substring(i + 1, path.length()));
        }else {
            this.path = path;
        }
        return this;
    }

    public ClientRequest setRequestLine(String requestLine) {
        if(Strings.isEmpty(requestLine)) return this;
        this.requestLine = requestLine;
        int i = requestLine.indexOf(" ");
        if (i > 0) {
            setMethod(requestLine.substring(0, i));
        }
        int j = requestLine.lastIndexOf(" HTTP/");
        if(j>0){
            setPath(requestLine.substring(i + 1, j));
            version = requestLine.substring(j + " HTTP/".length(), requestLine.length());
        }

        return this;
    }

    public ClientRequest parseHeaders(DataInputStream ds) throws IOException {
        getHeaders(ds, headers);
        return this;
    }

    public boolean requiresRequestBody() {
        if(Strings.isEmpty(method)) return false;
        return method.equals("POST") || method.equals("PUT") || method.equals("PATCH");
    }

    /**
     * Parses the request body according to its Content-Type:
     * <p>
     * application/x-www-form-urlencoded goes into params,
     * <p>
     * multipart/form-data goes into params (text parts) and files (other parts),
     * <p>
     * anything else is kept as raw data.
     */
    public void parseInputData(InputStream bis) throws IOException {
        if (!requiresRequestBody()) return;
        //check the headers to find out what sort of data it is
        String contentType = headers.value("Content-Type");
        //Can't determine content type
        if (Strings.isEmpty(contentType)) return;
        String charSet = subStr(contentType,  "charset=",    ";");
        if (contentType.startsWith("application/x-www-form-urlencoded")) {//In case of simple POST request > query string
            parseFormUrlencoded(bis, charSet);
        } else if (contentType.startsWith("multipart/form-data")) {//Form data input (like a normal HTML form)
            parseMultipart(bis, contentType, charSet);
        } else {//Other data format such as json, text, xml, etc
            parseRawData(bis, charSet);
        }
    }

    // returns the raw input data in a string
    public String data() {
        return this.data;
    }

    @Override
    public String toString() {
        return method + " " + path + "\nParams: " + params + "\nFiles: " + files + "\nData: " + data + "\n" + headers;
    }

    public ClientRequest parseRawData(InputStream is, String charSet) throws IOException {
        if (charSet != null) {
            this.data = IOUtils.readString(is, charSet);
        } else {
            this.data = IOUtils.readString(is);
        }
        return this;
    }

    public static String subStr(String string, String start, String end) {
        int startPos = string.indexOf(start);//get starting position
        if (startPos == -1) return null;
        startPos += start.length();//skip the start marker
        int endPos = string.indexOf(end, startPos);
        return string.substring(startPos, endPos == -1 ? string.length() : endPos);
    }

    public void parseFormUrlencoded(InputStream bis, String charSet) throws IOException {
        //if there are parameters then add them
        if (charSet != null) {
            String line = IOUtils.readString(bis, charSet);
            addParams(line);
        } else {//the default encoding
            String line = IOUtils.readString(bis);
            addParams(line);
        }
        formUrlEncoded = true;
    }

    public void parseMultipart(InputStream bis, String contentType, String charSet) throws IOException {
        String boundary = subStr(contentType, "boundary=",    ";");//Get boundary
        if (boundary != null) {
            ArrayList<Part> parts = Part.parseParts(bis, boundary);
            Part part;
            for (int i = 0; i < parts.size(); i++) {
                part = parts.get(i);
                String contentDisposition = part.headers.getValue("Content-Disposition", null);
                String contentTypes = part.headers.getValue("Content-Type", "text/plain");
                String name = subStr(contentDisposition, "name=\"", "\"");
                if (contentTypes.contains("text/")) {//Text input data
                    if (charSet != null) {
                        params.put(name, part.contentAsString(charSet)); //Get the input data as string
                    } else {
                        params.put(name, part.contentAsString());//Get the input data as String
                    }
                } else {//File input data
                    files.put(name,part);
                }
            }
        }
        multipart = true;
    }

    public boolean isMultipart() {
        return multipart;
    }

    public boolean isFormUrlEncoded() {
        return formUrlEncoded;
    }


    public static void getHeaders(DataInputStream ds, Headers headers) throws IOException {
        String line;
        while ((line = ds.readLine()) != null) {
            if (line.isEmpty()) break;
            String[] parts = line.split(": ");
            if (parts.length == 1) throw new IOException("No key value pair in \n\t" + line);
            //The header value
            //take care of the case where there were two or more : in the header
            String header = parts[1];
            for (int i = 2; i < parts.length; i++) header += ": "+parts[i];
            //add the new header
            headers.add(parts[0], header);
        }
    }
}
