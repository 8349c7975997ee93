/*
 * Wraps another input stream so that every byte read through either read method is also added to
 * an in-memory buffer, which the caller can inspect afterwards. consume appends whatever
 * IOUtils.readByteArray returns for the wrapped stream to that same buffer. close closes only the
 * wrapped stream.
 */
package com.soltatec.lib.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import juno.io.IOUtils;

/**
 * Permite leer y capturar los datos de un stream.
 *
 */
public class InputStreamWithCapture extends InputStream {

    public final InputStream originalInputStream;
    public final ByteArrayOutputStream captureBuffer;

    public InputStreamWithCapture(final InputStream originalInputStream) {
        this.originalInputStream = originalInputStream;
        this.captureBuffer = new ByteArrayOutputStream();
    }

    @Override
    public int read() throws IOException {
        final int byteRead = originalInputStream.read();
        if (byteRead != -1) {
            // End of stream (-1) is not recorded, so the buffer holds only real data bytes.
            captureBuffer.write(byteRead);
        }
        return byteRead;
    }

    @Override
    public int read(final byte[] b, final int off, final int len) throws IOException {
        final int bytesRead = originalInputStream.read(b, off, len);
        if (bytesRead != -1) {
            // Only the bytesRead bytes actually filled, starting at off, are copied, so a
            // zero-length read adds nothing.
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
        final byte[] inpuStreamData = IOUtils.readByteArray(originalInputStream);
        captureBuffer.write(inpuStreamData, 0, inpuStreamData.length);
        return captureBuffer;
    }

}
