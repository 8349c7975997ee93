package com.dalvitro.sdk.printer;

import com.dalvitro.sdk.utils.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Sends print data as raw bytes to a file. The charset is only kept for callers that encode text
 * for it. Reading is not supported.
 */
public class FilePrinter extends PrinterSocket {

	final File file;
	final String charset;
	final boolean append;
	boolean isConnected;
	OutputStream out;

	public FilePrinter(File file, String charset, boolean append) {
		this.file = file;
		this.charset = charset;
		this.append = append;
	}

	public FilePrinter(File file, String charset) {
		this(file, charset, true);
	}

	public FilePrinter(String path, String charset, boolean append) {
		this(new File(path), charset, append);
	}

	public FilePrinter(String path, String charset) {
		this(path, charset, true);
	}

	@Override
	public void open(long timeoutMillis) throws IOException {
		// The two-argument constructors append by default.
		this.out = new FileOutputStream(file, append);
		this.isConnected = true;
	}

	@Override
	public boolean isConnected() throws IOException {
		return this.isConnected;
	}

	@Override
	public void close() {
		// The connected flag is cleared even if the stream was never opened.
		IOUtils.closeQuietly(out);
		this.isConnected = false;
	}

	public File getFile() {
		return this.file;
	}

	@Override
	public String name() {
		return this.file.toString();
	}

	public String getCharset() {
		return this.charset;
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void writeByte(int oneByte) throws IOException {
		out.write(oneByte);
	}

}
