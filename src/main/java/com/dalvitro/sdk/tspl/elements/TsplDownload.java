/*
 * Renders a DOWNLOAD command that names a file and gives its byte length, then CRLF and the file's
 * raw bytes, so the file travels inside a label's element stream.
 */
package com.dalvitro.sdk.tspl.elements;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class TsplDownload extends TsplElement {

    private final String filename;
    private final byte[] fileData;

    public TsplDownload(String filename, byte[] fileData) {
        this.filename = filename;
        // Copies the array so that later changes by the caller don't alter what is sent. A null
        // array throws NullPointerException.
        this.fileData = fileData.clone();
    }


    @Override
    public byte[] getTsplCommand() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(("DOWNLOAD \"" + filename + "\"," + fileData.length).getBytes(StandardCharsets.UTF_8));
        baos.write('\r');
        baos.write('\n');
        baos.write(fileData);

        return baos.toByteArray();
    }

    public String getFilename() {
        return filename;
    }

    public int getFileSize() {
        return fileData.length;
    }
}
