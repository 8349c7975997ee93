package com.dalvitro.sdk.printer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Collects everything written in memory and hands it over in one piece to writeTo on flush or
 * close. Nothing is handed over when nothing was written since the last hand-over, so a job sent
 * on flush is not sent again on close.
 */
public abstract class FlushOutputStream extends OutputStream {

	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	public FlushOutputStream() {
	}

	public abstract void writeTo(byte[] bytes) throws IOException;

	@Override
	public void write(int b) throws IOException {
		buffer.write(b);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		buffer.write(b, off, len);
	}

	@Override
	public void flush() throws IOException {
		if (buffer.size() == 0) return;
		byte[] bytes = buffer.toByteArray();
		buffer.reset();
		writeTo(bytes);
	}

	@Override
	public void close() throws IOException {
		flush();
	}
}
