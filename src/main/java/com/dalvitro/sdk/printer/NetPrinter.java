/*
 * Sends print data to a network printer over a TCP socket. open connects within the given timeout
 * and keeps the socket's output and input streams, which writeByte and read then use directly, and
 * close shuts both streams and the socket. Reads and writes before open throw an IOException.
 */
package com.dalvitro.sdk.printer;

import com.dalvitro.sdk.utils.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class NetPrinter extends PrinterSocket {

	public final InetSocketAddress socketAddress;
	private Socket socket;
	private OutputStream out;
	private InputStream in;

	public NetPrinter(String host) {
		// Port 9100 is used when only a host is given.
		this(host, 9100);
	}

	public NetPrinter(String host, int port) {
		this(new InetSocketAddress(host, port));
	}

	public NetPrinter(InetSocketAddress socketAddress) {
		this.socketAddress = socketAddress;
	}

	@Override
	public void open(long timeoutMillis) throws IOException {
		this.socket = new Socket();
		this.socket.connect(this.socketAddress, (int) timeoutMillis);
		this.out = this.socket.getOutputStream();
		this.in = this.socket.getInputStream();
	}

	@Override
	public boolean isConnected() {
		// A Socket still reports isConnected after being closed, so the isClosed check is what
		// makes this turn false after close.
		return this.socket != null && this.socket.isConnected() && !this.socket.isClosed();
	}

	@Override
	public void close() {
		if (socket != null) {
			try {
				IOUtils.closeQuietly(out);
				IOUtils.closeQuietly(in);
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	@Override
	public String name() {
		return this.socketAddress.getHostString();
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		int bytesRead;
		if (in != null) {
			bytesRead = in.read(buffer, offset, length);
		} else {
			throw new IOException("Socket not connected");
		}
		return bytesRead;
	}

	@Override
	public void writeByte(int oneByte) throws IOException {
		if (out != null) {
			out.write(oneByte);
		} else {
			throw new IOException("Socket not connected");
		}
	}
}
