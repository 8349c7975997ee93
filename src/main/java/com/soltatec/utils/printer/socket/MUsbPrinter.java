/*
 * USB printer socket that locates a device in the UsbManager device list, obtains permission for
 * it, and writes through an MUsb pipe. Constructors only pick the device: by vendor and product
 * ID, by a "VID:x PID:y" label, or by device-name key, falling back to another attached device
 * when no match is found. open must succeed before any write, because the write methods use the
 * pipe it creates and close releases and clears it. Reads always return an empty array.
 */
package com.soltatec.utils.printer.socket;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;

import com.soltatec.App;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import juno.util.Convert;
import juno.util.Strings;

import tprinter.connection.PrinterSocket;

public class MUsbPrinter extends PrinterSocket {
    private static final String ACTION_USB_PERMISSION = "com.soltatec.lib.printer.USB_PERMISSION";
    /**
     * Lazily filled by usbManager() on first use and shared by all instances.
     */
    private static UsbManager usbManagerCache;
    public final UsbDevice device;
    /**
     * Non-null only between a successful open and close; isConnected reports exactly this.
     */
    MUsb.Pipe mPipe;

    public MUsbPrinter(int vendorId, int productId) {
        device = deviceOrAny(vendorId, productId);
    }

    public MUsbPrinter(String vendorId, String productId) {
        this(Integer.parseInt(vendorId), Integer.parseInt(productId));
    }

    public static MUsbPrinter of(String printer) {
        if (Strings.isEmpty(printer))
            throw new IllegalArgumentException("No printer defined");
        String[] vidAndPid = printer.split(" ");
        // Expects the "VID:x PID:y" form that printerUsb builds; with fewer than two
        // space-separated parts both IDs become 0.
        int vendorId = vidAndPid.length >= 2 ? Convert.toInt(vidAndPid[0].substring(vidAndPid[0].indexOf(':') + 1)) : 0;
        int productId = vidAndPid.length >= 2 ? Convert.toInt(vidAndPid[1].substring(vidAndPid[1].indexOf(':') + 1)) : 0;
        return new MUsbPrinter(vendorId, productId);
    }

    public static String printerUsb(int vid, int pid) {
        return String.format("VID:%s PID:%s", vid, pid);
    }

    public MUsbPrinter(String name) {
        device = deviceOrAny(name);
    }

    public static UsbManager usbManager() {
        if (usbManagerCache == null) {
            usbManagerCache = (UsbManager) App.getService(Context.USB_SERVICE);
        }
        return usbManagerCache;
    }

    public static HashMap<String, UsbDevice> devices() {
        return usbManager().getDeviceList();
    }

    public static UsbDevice device(int vendorId, int productId) {
        for (UsbDevice device : devices().values()) {
            if (device.getVendorId() == vendorId && device.getProductId() == productId)
                return device;
        }
        return null;
    }

    public static UsbDevice deviceOrAny(String name) {
        // Returns the device whose key equals name; without a match it returns the last device
        // iterated, and null only when no device is attached.
        UsbDevice device = null;
        for (Map.Entry<String, UsbDevice> entry : devices().entrySet()) {
            String key = entry.getKey();
            device = entry.getValue();
            if (key.equals(name)) {
                break;
            }
        }
        return device;
    }

    public static UsbDevice deviceOrAny(int vendorId, int productId) {
        UsbDevice device = null;
        for (Map.Entry<String, UsbDevice> entry : devices().entrySet()) {
            device = entry.getValue();
            // Same fallback as the name lookup: a match stops the loop, otherwise the last device
            // visited is returned.
            if (device.getVendorId() == vendorId && device.getProductId() == productId) {
                break;
            }
        }
        return device;
    }

    public static PendingIntent permissionIntent() {
        // FLAG_IMMUTABLE exists only from API 23 (M), so older versions pass no flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return PendingIntent.getBroadcast(App.getAppContext(), 0,
                    new Intent(ACTION_USB_PERMISSION), PendingIntent.FLAG_IMMUTABLE);
        return PendingIntent.getBroadcast(App.getAppContext(), 0,
                new Intent(ACTION_USB_PERMISSION), 0);
    }

    @Override
    public String name() {
        return device == null ? null : device.getDeviceName();
    }

    @Override
    public void open(int timeout) throws IOException {
        // device is null only when no USB device was attached at construction.
        if (device == null)
            throw new RuntimeException("No USB device detected");
        UsbManager usbManager = usbManager();
        if (!usbManager.hasPermission(device)) {
            PendingIntent pIntent = permissionIntent();
            long deadline = System.currentTimeMillis() + timeout;
            // Polls every 500 ms, asking for permission again each round; a timeout of 0 or less
            // waits until permission is granted.
            while (!usbManager.hasPermission(device)) {
                if (timeout > 0 && System.currentTimeMillis() >= deadline)
                    throw new IOException("USB permission not granted");
                usbManager.requestPermission(device, pIntent);
                try {Thread.sleep(500);} catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    throw new IOException("Interrupted while waiting for USB permission");
                }
            }
        }
        MUsb.Pipe pipe = new MUsb(usbManager, device).open();
        // Overwrites whatever timeout MUsb set on the new pipe.
        pipe.timeout = 2000;
        mPipe = pipe;
    }

    @Override
    public boolean isConnected() throws IOException {
        return mPipe != null;
    }

    @Override
    public void close() {
        if (mPipe != null) {
            mPipe.close();
            mPipe = null;
        }
    }

    @Override
    public void writeByte(int b) throws IOException {
        mPipe.write(new byte[]{(byte) b});
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        mPipe.write(b, off, len);
    }

    @Override
    public void writeAscii(CharSequence charSequence) throws IOException {
        // Sends the text in chunks of at most 1024 bytes, keeping only the low 8 bits of each
        // char; 2500 chars go out as writes of 1024, 1024 and 452 bytes, and an empty sequence
        // writes nothing.
        int bufSize = 1024;
        int bufLen = Math.min(charSequence.length(), bufSize);
        byte[] buf = new byte[bufLen];
        int k, i;
        for (i = 0, k = 0; i < charSequence.length(); i++) {
            char chr = charSequence.charAt(i);
            if (k < buf.length) buf[k++] = (byte) chr;
            int len = Math.min(bufSize, charSequence.length());
            // Flushes when the buffer is full or at the last char, so a final partial chunk is
            // always sent.
            if (k >= len || i == charSequence.length() - 1) {
                write(buf, 0, k);
                buf = new byte[Math.min(bufSize, charSequence.length())];
                k = 0;
            }
        }
    }

    @Override
    public byte[] read() throws IOException {
        return new byte[0];
    }
}
