/*
 * Holds one part of a multipart body in memory: its header lines and its content bytes. parseParts
 * walks the body with Apache Commons FileUpload's MultipartStream. It skips the preamble and then,
 * for each boundary, reads the header block and copies the body into a new Part until readBoundary
 * reports the last one.
 */
package com.soltatec.service.webprint.httpserver;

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

    public String contentAsString() {
        // Decodes with the platform default charset.
        return content.toString();
    }

    public String contentAsString(String charSet) throws IOException {
        return content.toString(charSet);
    }

    public byte[] contentAsBytes() {
        return content.toByteArray();
    }

    public InputStream contentAsInpuStream() {
        return new ByteArrayInputStream(contentAsBytes());
    }

    @Override
    public String toString() {
        return "Part(" +
                "\nheaders="+headers.toString().trim()+
                ", \ncontent=" + contentAsString()
                + "\n"+
                ')';
    }

    public static ArrayList<Part> parseParts(InputStream bis, final String boundary) throws IOException {
        boolean boo;
        // The boundary is the value from Content-Type; MultipartStream adds the leading dashes and
        // line break itself.
        MultipartStream multipartStream = new MultipartStream(bis, boundary.getBytes());
        ArrayList<Part> arrayList = new ArrayList<>();
        for ( boo = multipartStream.skipPreamble();boo;boo = multipartStream.readBoundary()) {
            Part part = new Part();
            String headEntry = multipartStream.readHeaders();//read header
            // The header block is split on CRLF, and trimmed blank lines such as the closing empty
            // one are skipped.
            String[] parts = headEntry.split("\r\n");
            for(String s : parts) {
                s = Strings.trim(s);
                if(Strings.isNotEmpty(s)) {
                    part.headers.add(s);
                }
            }
            // Body bytes go straight into this part's buffer, so every part stays fully in memory.
            multipartStream.readBodyData(part.content);//read body
            arrayList.add(part);
        }
        return arrayList;
    }
}
