package com.dalvitro.sdk.printer;

import com.dalvitro.sdk.utils.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Sends print data as characters to a file. Reading is not supported.
 */
public class FilePrinter extends PrinterSocket {

	final File file;
	final String charset;
	final boolean append;
	boolean isConnected;
	Writer writer;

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
		// A null or empty charset falls back to FileWriter and the platform default charset. The
		// two-argument constructors append by default.
		if (charset == null || charset.isEmpty()) {
			this.writer = new FileWriter(file, append);
		} else {
			this.writer = new OutputStreamWriter(new FileOutputStream(file, append), charset);
		}
		this.isConnected = true;
	}

	@Override
	public boolean isConnected() throws IOException {
		return this.isConnected;
	}

	@Override
	public void close() {
		// The connected flag is cleared even if the writer was never opened.
		IOUtils.closeQuietly(writer);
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
		// Writer.write(int) treats the value as a char, so it is encoded with the charset rather
		// than written as a raw byte.
		writer.write(oneByte);
	}

}
