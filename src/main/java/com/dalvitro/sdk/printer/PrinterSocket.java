package com.dalvitro.sdk.printer;

import com.dalvitro.sdk.utils.Utils;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The `PrinterSocket` abstract class represents a printer connection over a
 * socket. It provides methods for establishing a connection, sending print
 * jobs, reading data, and handling connection timeouts. Subclasses can extend
 * this class to implement specific socket-based printer connections.
 */
public abstract class PrinterSocket implements Closeable {

	/**
	 * Both values are in milliseconds. connectionTimeout is the default for open(), and
	 * disconnectionTimeout is the wait before closing after a job.
	 */
	public long connectionTimeout = 8000;
	public long disconnectionTimeout = 750;

	public PrinterSocket() {
	}


	/**
	 * Open a connection to the printer using the default timeout.
	 *
	 * @throws IOException If an I/O error occurs while connecting to the printer.
	 */
	public void open() throws IOException {
		open(this.connectionTimeout);
	}

	/**
	 * Opening the printer connection for writing. This method should be overridden
	 * by subclasses to implement the connection logic.
	 *
	 * @param timeoutMillis The timeout value in milliseconds for the connection attempt.
	 * @throws IOException If an I/O error occurs while opening the connection.
	 */
	public abstract void open(long timeoutMillis) throws IOException;

	/**
	 * Checks whether the printer connection is currently open.
	 *
	 * @return `true` if the connection is open, `false` otherwise.
	 * @throws IOException If an I/O error occurs while checking the connection status.
	 */
	public abstract boolean isConnected() throws IOException;

	/**
	 * Close the connection to the printer.
	 */
	@Override
	public abstract void close();

	/**
	 * Close the connection to the printer with a specified timeout.
	 *
	 * @param timeoutMillis The timeout in milliseconds for the connection closure delay.
	 */
	public void close(long timeoutMillis) {
		// The delay comes before close(), so the caller is blocked for the full timeout.
		Utils.delay(timeoutMillis);
		close();
	}

	public abstract String name();

	public abstract int read(byte[] buffer, int offset, int length) throws IOException;

	public int read(byte[] buffer) throws IOException {
		return read(buffer, 0, buffer.length);
	}

	public abstract void writeByte(int oneByte) throws IOException;

	/**
	 * Writes a portion of the byte buffer to the printer connection.
	 *
	 * @param buffer A byte buffer containing the data to be written to the printer connection.
	 * @param off The offset within the buffer where the data to write starts (index of the first byte).
	 * @param len The length of the data to write (number of bytes).
	 * @throws IOException If an I/O error occurs during the write operation.
	 */
	public void write(byte[] buffer, int off, int len) throws IOException {
		Objects.requireNonNull(buffer);
		// The off + len < 0 check catches int overflow. For example, off = 10 with len =
		// Integer.MAX_VALUE wraps to a negative sum.
		if (off < 0 || off > buffer.length || len < 0 || off + len > buffer.length || off + len < 0) {
			throw new IndexOutOfBoundsException();
		} else if (len == 0) {
			return;
		}
		// Sends one byte per writeByte call, and subclasses may override for bulk transfer. Bytes
		// are passed sign-extended, so 0xFF arrives as -1.
		for (int i = 0; i < len; i++) {
			writeByte(buffer[off + i]);
		}
	}

	/**
	 * Writes the entire byte buffer to the printer connection.
	 *
	 * @param buffer A byte buffer containing the data to be written to the printer connection.
	 * @throws IOException If an I/O error occurs during the write operation.
	 */
	public void write(byte[] buffer) throws IOException {
		write(buffer, 0, buffer.length);
	}

	/**
	 * Sends printing data to the printer. If an exception occurs during the send
	 * process, an IOException is thrown.
	 *
	 * @param printingData The byte array containing the data to be sent to the printer.
	 * @throws IOException If an I/O exception occurs, detailing the reason for the
	 *                     exception.
	 */
	public void sendPrintJob(byte[] printingData) throws IOException {
		// Any failure to open is reported as an IOException that names the printer. If open fails,
		// close is not called.
		try {
			open(this.connectionTimeout);
		} catch (Exception ex) {
			throw new IOException("Could not connect to the printer '" + this.name() + "'");
		}

		try {
			write(printingData);
		} catch (Exception ex) {
			throw new IOException("Error sending information to the printer '" + this.name() + "': " + ex.getMessage());
		} finally {
			// Runs whether the write succeeded or failed, so a connection that was opened is
			// always closed after the delay.
			close(disconnectionTimeout);
		}
	}

	/**
	 * With a single printer, its exception propagates unchanged. An empty list sends nothing and
	 * throws nothing.
	 */
	public static void sendPrintJobToAll(byte[] printingData, List<PrinterSocket> printerSockets) throws IOException {
		if (printerSockets.size() == 1) {
			printerSockets.get(0).sendPrintJob(printingData);
			return;
		}
		// Every printer is tried even after a failure, and all failures are joined into one
		// IOException separated by "; ".
		List<Exception> exceptions = new ArrayList<>();
		for (int i = 0; i < printerSockets.size(); i++) {
			PrinterSocket printer = printerSockets.get(i);
			try {
				printer.sendPrintJob(printingData);
			} catch (Exception ex) {
				exceptions.add(ex);
			}
		}
		if (exceptions.size() > 0) {
			throw new IOException(Utils.join(exceptions, "; "));
		}
	}
}
