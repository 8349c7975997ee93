/*
 * Wraps an input stream and records every byte that passes through either read method into an
 * in-memory buffer. consume then drains the rest of the wrapped stream into that buffer, so one
 * byte array holds the input from its start.
 */
package com.soltatec.service.internal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import juno.io.IOUtils;

/**
 * Input stream that keeps a copy of every byte read.
 */
public class InputStreamWithCapture extends InputStream {
    public final InputStream originalInputStream;
    public final ByteArrayOutputStream captureBuffer;

    public InputStreamWithCapture(InputStream originalInputStream) {
        this.originalInputStream = originalInputStream;
        this.captureBuffer = new ByteArrayOutputStream();
    }

    @Override
    public int read() throws IOException {
        int data = originalInputStream.read();
        if (data != -1) {
            // The end-of-stream marker -1 is not recorded.
            captureBuffer.write(data);
        }
        return data;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int bytesRead = originalInputStream.read(b, off, len);
        if (bytesRead != -1) {
            // Only the bytesRead bytes actually filled, starting at off, are recorded.
            captureBuffer.write(b, off, bytesRead);
        }
        return bytesRead;
    }

    public byte[] getCapturedData() {
        return captureBuffer.toByteArray();
    }

    @Override
    public void close() throws IOException {
        originalInputStream.close();
    }

    public ByteArrayOutputStream consume() throws IOException {
        // Reads the wrapped stream directly rather than through read, so bytes are not recorded
        // twice; it returns the live buffer, not a copy.
        byte[] data = IOUtils.readByteArray(originalInputStream);
        captureBuffer.write(data, 0, data.length);
        return captureBuffer;
    }
}
