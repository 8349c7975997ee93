package com.dalvitro.sdk.printer.android;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.dalvitro.sdk.printer.PrinterSocket;
import com.dalvitro.sdk.utils.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Set;
import java.util.UUID;

/**
 * Bluetooth printer reached through an RFCOMM socket on the Serial Port Profile (SPP) UUID of the
 * device with the given MAC address.
 */
public class AndroidBthPrinter extends PrinterSocket {

	public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public final String macAddress;
	private BluetoothSocket socket;
	private OutputStream out;
	private InputStream in;

	public AndroidBthPrinter(String macAddress) {
		this.macAddress = macAddress;
	}

	/**
	 * Paired devices, or an empty set when the device has no Bluetooth adapter.
	 */
	public static Set<BluetoothDevice> getBondedDevices() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> devices = adapter == null ? null : adapter.getBondedDevices();
		return devices == null ? Collections.<BluetoothDevice>emptySet() : devices;
	}

	/**
	 * The socket is closed when it has not connected within timeoutMillis (0: no limit), which
	 * makes connect() fail.
	 */
	@Override
	public void open(long timeoutMillis) throws IOException {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) throw new IOException("Bluetooth is not supported");
		BluetoothDevice device = adapter.getRemoteDevice(macAddress);
		adapter.cancelDiscovery();
		final BluetoothSocket s = device.createRfcommSocketToServiceRecord(SPP_UUID);
		Thread watchdog = new Thread(() -> {
			try {
				Thread.sleep(timeoutMillis);
				if (!s.isConnected()) s.close();
			} catch (InterruptedException | IOException e) {
				// connected in time, or already closed
			}
		});
		watchdog.setDaemon(true);
		if (timeoutMillis > 0) watchdog.start();
		try {
			s.connect();
		} catch (IOException e) {
			IOUtils.closeQuietly(s);
			throw e;
		} finally {
			watchdog.interrupt();
		}
		socket = s;
		out = s.getOutputStream();
		in = s.getInputStream();
	}

	@Override
	public boolean isConnected() {
		return socket != null && socket.isConnected();
	}

	@Override
	public void close() {
		IOUtils.closeQuietly(out);
		IOUtils.closeQuietly(in);
		IOUtils.closeQuietly(socket);
		out = null;
		in = null;
		socket = null;
	}

	@Override
	public String name() {
		return macAddress;
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		if (in == null) throw new IOException("Socket not connected");
		return in.read(buffer, offset, length);
	}

	@Override
	public void writeByte(int oneByte) throws IOException {
		if (out == null) throw new IOException("Socket not connected");
		out.write(oneByte);
	}

	/**
	 * Sends the whole range in one stream write instead of byte by byte.
	 */
	@Override
	public void write(byte[] buffer, int offset, int length) throws IOException {
		if (out == null) throw new IOException("Socket not connected");
		out.write(buffer, offset, length);
	}
}
