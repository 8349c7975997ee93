/*
 * Holds one section of a multipart body as its header lines plus raw content bytes. parseParts
 * uses Apache Commons FileUpload's MultipartStream to split a whole stream into such sections. The
 * content accessors all read the same buffer, so they can be called more than once.
 */
package com.soltatec.lib.http;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import juno.http.Headers;
import juno.util.Strings;

import org.apache.commons.fileupload.MultipartStream;

/**
 * Part represents a part of a multipart request.
 */
public class Part {

    public final Headers headers = new Headers();
    public final ByteArrayOutputStream content = new ByteArrayOutputStream();

    public Part() {}

    public String contentAsString() {
        // Decodes with the platform default charset; use the overload to choose another one.
        return content.toString();
    }

    public String contentAsString(String charset) throws IOException {
        return content.toString(charset);
    }

    public byte[] contentAsBytes() {
        return content.toByteArray();
    }

    public InputStream contentAsInpuStream() {
        return new ByteArrayInputStream(contentAsBytes());
    }

    @Override
    public String toString() {
        return "Part(\n" +
                "headers=" + headers.toString().trim() + ", \n" +
                "content=" + contentAsString() +
                "\n" +
                ')';
    }

    public static ArrayList<Part> parseParts(InputStream inputStream, String boundary) throws IOException {
        final ArrayList<Part> parts = new ArrayList<>();
        // The boundary is turned into bytes with the platform default charset.
        final MultipartStream multipartStream = new MultipartStream(inputStream, boundary.getBytes());
        // skipPreamble returns false when no first boundary is found, and an empty list then comes
        // back.
        boolean nextPart = multipartStream.skipPreamble();
        while(nextPart) {
            Part part = new Part();
            final String rawHeaders = multipartStream.readHeaders();
            // The header block is split on CRLF and each line is trimmed. Empty lines, such as the
            // one ending the block, are dropped before the rest are added.
            final String[] headersArray = rawHeaders.split("\r\n");
            for (String rawHeader : headersArray) {
                rawHeader = Strings.trim(rawHeader);
                if (Strings.isNotEmpty(rawHeader)) {
                    part.headers.add(rawHeader);
                }
            }
            multipartStream.readBodyData(part.content);
            parts.add(part);
            // readBoundary is true while another part follows and false after the closing
            // boundary, which ends the loop.
            nextPart = multipartStream.readBoundary();
        }
        return parts;
    }

}
