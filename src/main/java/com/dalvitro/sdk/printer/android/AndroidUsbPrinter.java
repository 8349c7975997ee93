/*
 * Prints to a USB printer attached to an Android device. A constructor looks up the device among
 * the attached ones, either by vendor and product id or by device name. open waits for the user's
 * permission, then opens an AndroidUsbPipe that claims interface 0 and uses a 2000 ms transfer
 * timeout. Reads and writes go straight to that pipe. The UsbManager is fetched once and kept in a
 * static field shared by every instance. Until open succeeds the pipe is null, so isConnected
 * returns false and read or write calls fail.
 */
package com.dalvitro.sdk.printer.android;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.dalvitro.sdk.printer.PrinterSocket;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The AndroidUsbPrinter class extends the PrinterSocket class for
 * communication with USB printers connected to an Android device.
 * It handles USB device management, opening, closing, reading, and writing operations.
 */
public class AndroidUsbPrinter extends PrinterSocket {

	private static final String ACTION_USB_PERMISSION = "com.dalvitro.sdk.printer.android.USB_PERMISSION";
	public final Context context;
	public final UsbDevice device;
	AndroidUsbPipe mPipe;

	/**
	 * The device stays null when no attached device matches, and open then throws.
	 */
	public AndroidUsbPrinter(Context context, int vendorId, int productId) {
		this.context = context;
		this.device = findDeviceByVendorAndProduct(context, vendorId, productId);
	}

	public AndroidUsbPrinter(Context context, String vendorId, String productId) {
		// Both ids are parsed as decimal text, so non-numeric input throws NumberFormatException.
		this(context, Integer.parseInt(vendorId), Integer.parseInt(productId));
	}

	public AndroidUsbPrinter(Context context, String deviceName) {
		this.context = context;
		this.device = findDeviceByPath(context, deviceName);
	}

	@Override
	public String name() {
		return device == null ? null : device.getDeviceName();
	}

	@Override
	public void open(long timeoutMillis) throws IOException {
		if (device == null) {
			// This is unchecked, but sendPrintJob catches any Exception from open and rethrows it
			// as an IOException.
			throw new RuntimeException("No USB device detected");
		}
		final UsbManager usbManager = usbManager(context);
		if (!usbManager.hasPermission(device)) {
			PendingIntent permissionIntent = createPermissionIntent();
			// Blocks the calling thread, requesting again every 500 ms until permission is
			// granted, a positive timeoutMillis elapses, or the thread is interrupted.
			final long start = System.currentTimeMillis();
			while (!usbManager.hasPermission(device)) {
				if (timeoutMillis > 0 && System.currentTimeMillis() - start >= timeoutMillis) {
					throw new IOException("USB permission not granted");
				}
				usbManager.requestPermission(this.device, permissionIntent);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					throw new IOException("Interrupted while waiting for USB permission", e);
				}
			}
		}

		AndroidUsbPipe pipe = new AndroidUsbPipe(usbManager, device);
		pipe.open();
		// The 2000 ms timeout applies to every later bulk transfer on the pipe, in both
		// directions.
		pipe.setTimeout(2000);
		mPipe = pipe;
	}

	@Override
	public boolean isConnected() throws IOException {
		// This only records whether open completed and close has not run since; it does not query
		// the device.
		return mPipe != null;
	}

	@Override
	public void close() {
		if (mPipe != null) {
			mPipe.close();
			// Clearing the pipe makes isConnected false and lets a later open build a fresh pipe.
			mPipe = null;
		}
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		return mPipe.read(buffer, offset, length);
	}

	@Override
	public void writeByte(int oneByte) throws IOException {
		// Each single byte becomes its own bulk transfer.
		mPipe.write(new byte[]{(byte) oneByte});
	}

	@Override
	public void write(byte[] buffer, int offset, int length) throws IOException {
		// This override sends the whole range in one bulk transfer instead of PrinterSocket's
		// byte-by-byte loop.
		mPipe.write(buffer, offset, length);
	}

	private static UsbManager usbManagerCache;
	public static UsbManager usbManager(Context context) {
		if (usbManagerCache == null) {
			// The context passed on the first call is the one used for every later call.
			usbManagerCache = ((UsbManager) context.getSystemService(Context.USB_SERVICE));
		}
		return usbManagerCache;
	}

	public static HashMap<String, UsbDevice> getConnectedDevices(Context context) {
		return usbManager(context).getDeviceList();
	}

	public static UsbDevice findDeviceByVendorAndProduct(Context context, int vendorId, int productId) {
		UsbDevice result = null;
		// When several devices share the same ids, the first one in the map's iteration order is
		// returned.
		for (UsbDevice device : getConnectedDevices(context).values()) {
			if (device.getVendorId() == vendorId && device.getProductId() == productId) {
				result = device;
				break;
			}
		}
		return result;
	}

	/**
	 * Returns the device registered under the given name, or null when none matches.
	 */
	public static UsbDevice findDeviceByPath(Context context, String name) {
		UsbDevice usbDevice = null;
		for (Map.Entry<String, UsbDevice> entry : getConnectedDevices(context).entrySet()) {
			if (entry.getKey().equals(name)) {
				usbDevice = entry.getValue();
				break;
			}
		}
		return usbDevice;
	}

	public PendingIntent createPermissionIntent() {
		return PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), PendingIntent.FLAG_IMMUTABLE);
	}
}
