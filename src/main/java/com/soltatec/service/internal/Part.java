/*
 * Holds one part of a multipart body: its header lines and its raw bytes. parseParts uses
 * commons-fileupload's MultipartStream to walk the stream boundary by boundary. For each part it
 * adds the non-blank header lines and copies the body bytes into a new Part.
 */
package com.soltatec.service.internal;

import tormeren.Headers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import juno.util.Strings;

import org.apache.commons.fileupload.MultipartStream;

public class Part {
    public final Headers headers = new Headers();
    public final ByteArrayOutputStream content = new ByteArrayOutputStream();

    // Toolbox

    public String contentAsString() {
        // Decodes with the platform default charset; use the charset overload when the part
        // declares one.
        return content.toString();
    }

    public String contentAsString(String charsetName) throws IOException {
        return content.toString(charsetName);
    }

    public byte[] contentAsBytes() {
        return content.toByteArray();
    }

    public InputStream contentAsInpuStream() {
        // Each call copies the content into a new array.
        return new ByteArrayInputStream(contentAsBytes());
    }

    @Override
    public String toString() {
        StringBuilder buff = new StringBuilder();

        buff.append("Part(");
        buff.append("\n");
        buff.append("headers=");
        buff.append(headers.toString().trim());
        buff.append(", \n");
        buff.append("content=");
        buff.append(contentAsString());
        buff.append("\n");
        buff.append(")");

        return buff.toString();
    }

    // Parser

    public static ArrayList<Part> parseParts(InputStream inputStream, String boundary) throws IOException {
        ArrayList<Part> parts = new ArrayList<>();

        // MultipartStream adds the leading CRLF and "--" itself, so boundary is the bare token
        // from the Content-Type header.
        MultipartStream multipartStream = new MultipartStream(inputStream, boundary.getBytes());
        // False when no boundary is found at all, which gives an empty list.
        boolean nextPart = multipartStream.skipPreamble();
        while (nextPart) {
            Part part = new Part();
            String headers = multipartStream.readHeaders();
            // The header block is CRLF-separated and ends with a blank line; blank entries are
            // dropped.
            for (String header : headers.split("\r\n")) {
                header = Strings.trim(header);

                // add if isn't empty
                if (Strings.isNotEmpty(header)) part.headers.add(header);
            }

            multipartStream.readBodyData(part.content);

            parts.add(part);
            // Returns false after the closing boundary, which ends the loop.
            nextPart = multipartStream.readBoundary();
        }

        return parts;
    }
}
