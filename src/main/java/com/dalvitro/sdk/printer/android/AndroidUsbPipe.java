package com.dalvitro.sdk.printer.android;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.io.Closeable;
import java.io.IOException;

/**
 * Holds one claimed interface and its bulk endpoints. The timeout starts at 0, which bulkTransfer
 * treats as no limit.
 */
public class AndroidUsbPipe implements Closeable {

	private UsbEndpoint inEndpoint;
	private UsbEndpoint outEndpoint;
	private UsbInterface iface;
	private int timeout;

	private UsbDeviceConnection usbDeviceConnection;
	private final UsbManager usbManager;
	private final UsbDevice usbDevice;

	public AndroidUsbPipe(UsbManager usbManager, UsbDevice usbDevice) {
		this.usbManager = usbManager;
		this.usbDevice = usbDevice;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public int getTimeout() {
		return timeout;
	}

	/**
	 * Opens a USB connection to the specified USB device and claims the specified interface.
	 *
	 * @param interfaceUsb The index of the USB interface to claim.
	 * @param claim If true, explicitly claim the interface.
	 * @return The UsbDeviceConnection object representing the opened USB connection.
	 * @throws IOException If there is an issue opening the USB device connection or claiming the interface.
	 */
	public UsbDeviceConnection open(int interfaceUsb, boolean claim) throws IOException {
		// Open the USB device connection
		usbDeviceConnection = usbManager.openDevice(usbDevice);
		if (usbDeviceConnection == null) {
			throw new IOException("Failed to open USB device connection");
		}
		// Get the specified interface and set the endpoints
		iface = usbDevice.getInterface(interfaceUsb);
		// The first endpoint of each direction is taken as output and input; input may be absent.
		outEndpoint = null;
		inEndpoint = null;
		for (int i = 0; i < iface.getEndpointCount(); i++) {
			UsbEndpoint endpoint = iface.getEndpoint(i);
			if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
				if (outEndpoint == null) {
					outEndpoint = endpoint;
				}
			} else if (inEndpoint == null) {
				inEndpoint = endpoint;
			}
		}
		if (claim) {
			try {
				// Claim the interface
				claimInterface();
			} catch (IOException ex) {
				throw new IOException("Failed to claim USB interface", ex);
			}
		}
		return usbDeviceConnection;
	}

	public UsbDeviceConnection open(int interfaceUsb) throws IOException {
		return open(interfaceUsb, true);
	}

	public UsbDeviceConnection open() throws IOException {
		return open(0);
	}

	public void claimInterface() throws IOException {
		if (usbDeviceConnection == null) {
			throw new IOException("USB device not connected");
		}
		// Passing true forces the claim, detaching any kernel driver bound to the interface.
		boolean fAcquiredControl = usbDeviceConnection.claimInterface(iface, true);
		if (!fAcquiredControl) {
			throw new IOException("Failed to claim USB interface");
		}
	}

	public void releaseInterface() throws IOException {
		if (usbDeviceConnection == null) {
			throw new IOException("USB device not connected");
		}
		usbDeviceConnection.releaseInterface(iface);
	}

	@Override
	public void close() {
		try {
			// The interface is released only if open got as far as selecting it.
			if (iface != null) {
				releaseInterface();
			}
		} catch (IOException e) {
			// Do Nothing
		} finally {
			// The connection is closed even when releasing the interface fails.
			if (usbDeviceConnection != null) {
				usbDeviceConnection.close();
			}
		}
	}

	public int write(byte[] buffer, int offset, int length) throws IOException {
		int bytesTransferred;
		if (usbDeviceConnection != null) {
			// Returns the bulkTransfer result as is, which is negative on failure. Unlike read,
			// write does not turn a negative result into an exception.
			bytesTransferred = usbDeviceConnection.bulkTransfer(outEndpoint, buffer, offset, length, timeout);
		} else {
			throw new IOException("USB device not connected");
		}
		return bytesTransferred;
	}

	public int write(byte[] buffer) throws IOException {
		return write(buffer, 0, buffer.length);
	}

	public int read(byte[] buffer, int offset, int length) throws IOException {
		int bytesRead;
		if (usbDeviceConnection != null) {
			if (inEndpoint != null) {
				bytesRead = usbDeviceConnection.bulkTransfer(inEndpoint, buffer, offset, length, timeout);
				// A negative count from bulkTransfer means the transfer failed or timed out.
				if (bytesRead < 0) {
					throw new IOException("Failed to read data from USB device");
				}
			} else {
				throw new IOException("Input endpoint not configured");
			}
		} else {
			throw new IOException("USB device not connected");
		}

		return bytesRead;
	}

	public int read(byte[] buffer) throws IOException {
		return read(buffer, 0, buffer.length);
	}
}
