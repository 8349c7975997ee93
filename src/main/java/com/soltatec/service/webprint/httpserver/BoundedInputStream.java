/*
 * Wraps another input stream and reports end of stream once a set number of bytes has passed
 * through, even if the wrapped stream holds more. A running position counts the bytes moved by
 * read and skip, and each read compares it with the limit before touching the wrapped stream. A
 * negative limit, which the one-argument constructor sets, turns the check off. Mark and reset
 * save and restore that position along with the wrapped stream's own mark. Close reaches the
 * wrapped stream only while propagation stays on.
 */
package com.soltatec.service.webprint.httpserver;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a maximum number of bytes from the stream
 * the the max specified be a user
 */
public class BoundedInputStream extends InputStream {

    public static final  int      EOF              = -1;
    private final        InputStream in;
    public final         long     max;
    private long         pos;
    private long         mark             = -1;
    private boolean      propagateClose   = true;

    public BoundedInputStream(InputStream in, long max) {
        this.max =  max;
        this.in = in;
    }

    public BoundedInputStream(InputStream in) {
        this(in, -1);
    }

    @Override
    public int available() throws IOException {
        if (max >= 0 && pos >= max) {
            return 0;
        }
        return in.available();
    }

    @Override
    public void close() throws IOException {
        if (this.propagateClose) {
            in.close();
        }
    }

    public boolean isPropagateClose() {
        return propagateClose;
    }

    @Override
    public synchronized void mark(int readlimit) {
        in.mark(readlimit);
        mark = pos;
    }

    @Override
    public boolean markSupported() {
        return in.markSupported();
    }

    @Override
    public int read() throws IOException {
        if (max >= 0 && pos >= max) {
            return EOF;
        }
        int result = in.read();
        pos++;
        return result;
    }

    @Override
    public int read(byte[] b) throws IOException {
        return this.read(b, 0, b.length);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (max >= 0 && pos >= max) {
            return -1;
        }
        // Example: with a limit of 100 and 90 bytes already read, a request for 50 asks the
        // wrapped stream for min(50, 10) = 10 bytes. The int cast cannot overflow because the
        // value never exceeds len.
        long maxRead = max >= 0 ? Math.min(len, max - pos) : len;
        int bytesRead = in.read(b, off, (int) maxRead);

        if (bytesRead == -1) {
            return -1;
        }

        // Only bytes actually delivered advance the position, so short reads leave the rest of the
        // budget intact.
        pos += bytesRead;
        return bytesRead;
    }

    @Override
    public synchronized void reset() throws IOException {
        in.reset();
        // Restores the position recorded by mark, so the remaining budget matches the rewound
        // wrapped stream.
        pos = mark;
    }

    /**
     * Propagate the close
     * @param propagateClose a boolean indicating whether close() is propagated
     */
    public void setPropagateClose(boolean propagateClose) {
        this.propagateClose = propagateClose;
    }

    @Override
    public long skip(long n) throws IOException {
        // Once the limit is reached, max - pos is 0 and nothing is skipped; the position grows by
        // what the wrapped stream reports, not by the request.
        long toSkip = max >= 0 ? Math.min(n, max - pos) : n;
        long skippedBytes = in.skip(toSkip);
        pos += skippedBytes;
        return skippedBytes;
    }

    @Override
    public String toString() {
        return in.toString();
    }
}
