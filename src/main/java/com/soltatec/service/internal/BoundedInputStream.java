package com.soltatec.service.internal;

import java.io.IOException;
import java.io.InputStream;

/**
 * Ends the stream after max bytes of the wrapped stream have been read. A negative max means no
 * limit. pos counts the bytes consumed so far.
 */
public class BoundedInputStream extends InputStream {
    private final InputStream in;

    /**
     * The index of the (read-from) underlying stream at the time {@link #mark(int)} was called or
     * {@code -1} if there is no mark.
     */
    private long mark = -1;
    private boolean propagateClose = true;
    public final long max;
    /**
     * The number of bytes read from the stream so far.
     */
    private long pos;

    /**
     * The Constant EOF.
     */
    public final static int EOF = -1;

    public BoundedInputStream(final InputStream in) {
        // max = EOF (-1) gives a stream with no limit.
        this(in, EOF);
    }

    /**
     * Instantiates a new bounded input stream.
     *
     * @param in  the underlying stream
     * @param max the number of bytes from the input stream to read before simulating the end of
     *            file
     */
    public BoundedInputStream(final InputStream in, long max) {
        this.max = max;
        this.in = in;

    }


    @Override
    public int available() throws IOException {
        if (this.max >= 0 && this.pos >= this.max) {
            return 0;
        }
        return this.in.available();
    }


    /**
     * The wrapped stream is closed too unless setPropagateClose(false) was called.
     */
    @Override
    public void close() throws IOException {
        // the underlying stream is only closed when propagateClose is set
        if (this.propagateClose) {
            this.in.close();
        }
    }

    /**
     * Gets the is propagate close.
     *
     * @return the is propagate close
     */
    public boolean isPropagateClose() {
        return this.propagateClose;
    }


    @Override
    public synchronized void mark(final int readLimit) {
        this.in.mark(readLimit);
        this.mark = this.pos;
    }


    @Override
    public boolean markSupported() {
        return this.in.markSupported();
    }


    @Override
    public int read() throws IOException {
        if (this.max >= 0 && this.pos >= this.max) {
            return EOF;
        }
        final int result = this.in.read();
        this.pos++;
        return result;
    }


    @Override
    public int read(final byte[] b) throws IOException {
        return this.read(b, 0, b.length);
    }


    @Override
    public int read(final byte[] b, final int off, final int len) throws IOException {
        if (this.max >= 0 && this.pos >= this.max) {
            return EOF;
        }
        // Example: max 100, pos 90, len 64 reads at most 10 bytes. The int cast cannot overflow
        // because the value never exceeds len.
        long maxRead = this.max >= 0 ? Math.min(len, this.max - this.pos) : len;
        final int bytesRead = this.in.read(b, off, (int) maxRead);

        if (bytesRead == EOF) {
            return EOF;
        }

        this.pos += bytesRead;
        return bytesRead;
    }


    @Override
    public synchronized void reset() throws IOException {
        this.in.reset();
        // pos goes back to where mark() was called, or to -1 if no mark was set.
        this.pos = this.mark;
    }


    public void setPropagateClose(final boolean propagateClose) {
        this.propagateClose = propagateClose;
    }


    @Override
    public long skip(final long n) throws IOException {
        // Skips are clamped to the remaining bound in the same way as reads.
        final long toSkip = max >= 0 ? Math.min(n, this.max - this.pos) : n;
        final long skippedBytes = this.in.skip(toSkip);
        this.pos += skippedBytes;
        return skippedBytes;
    }

    /**
     * To string.
     *
     * @return the string
     */
    @Override
    public String toString() {
        return in.toString();
    }


}
