/*
 * Adapts a caller-supplied OutputStream as a printer. There is nothing to open, it always reports
 * connected, each byte goes straight to the stream, and close closes that stream.
 */
package com.dalvitro.sdk.printer;

import com.dalvitro.sdk.utils.IOUtils;

import java.io.IOException;
import java.io.OutputStream;

public class OutputStreamPrinter extends PrinterSocket {

	public final OutputStream outputStream;

	public OutputStreamPrinter(OutputStream outputStream) {
		this.outputStream = outputStream;
	}

	@Override
	public void open(long timeoutMillis) throws IOException {
	}

	@Override
	public boolean isConnected() throws IOException {
		return true;
	}

	@Override
	public String name() {
		// This fixed name is what sendPrintJob puts in its error messages.
		return "BytesSocket";
	}

	@Override
	public void close() {
		IOUtils.closeQuietly(outputStream);
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		// Reading is not supported; only output is possible.
		throw new java.lang.UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void writeByte(int oneByte) throws IOException {
		outputStream.write(oneByte);
	}

}
