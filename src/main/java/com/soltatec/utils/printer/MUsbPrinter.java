/*
 * A PrinterSocket that writes raw bytes to a USB printer through an AndroidUsbPipe. Construction
 * picks a UsbDevice by vendor and product ids, or by device name. It falls back to the last device
 * the UsbManager lists, or null when none is attached. open obtains USB permission, polling until
 * granted, then opens the pipe; the write methods use that pipe and close releases it. The
 * UsbManager is looked up once and kept in a static field shared by every instance. Writes need a
 * successful open first, since mPipe stays null until then.
 */
package com.soltatec.utils.printer;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;

import com.dalvitro.sdk.printer.PrinterSocket;
import com.dalvitro.sdk.printer.android.AndroidUsbPipe;
import com.soltatec.App;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import juno.util.Convert;
import juno.util.Strings;

public class MUsbPrinter extends PrinterSocket {

    // PREFS

    private static final String ACTION_USB_PERMISSION = "com.soltatec.lib.printer.USB_PERMISSION";

    // VARS

    AndroidUsbPipe mPipe;

    private static UsbManager usbManagerCache;
    public final UsbDevice device;

    // PUBLIC

    public MUsbPrinter(int vendorId, int productId) {
        this.device = deviceOrAny(vendorId, productId);
    }

    public MUsbPrinter(String vendorId, String productId) {
        // parseInt throws NumberFormatException for non-numeric ids.
        this(Integer.parseInt(vendorId), Integer.parseInt(productId));
    }

    public static MUsbPrinter of(String printer) {
        if (Strings.isEmpty(printer)) {
            throw new IllegalArgumentException("No printer defined");
        }
        // Expects two space-separated numeric ids, optionally labelled as printerUsb writes them.
        // With fewer parts both ids are 0, which selects the last listed device.
        String[] id = printer.split(" ");
        // Example: "VID:1234 PID:5678" keeps the text after each colon. Plain "1234 5678" also
        // works, because indexOf returns -1 and the substring starts at 0.
        int vid = id.length >= 2 ? Convert.toInt(id[0].substring(id[0].indexOf(':') + 1)) : 0;
        int pid = id.length >= 2 ? Convert.toInt(id[1].substring(id[1].indexOf(':') + 1)) : 0;
        return new MUsbPrinter(vid, pid);
    }

    public static String printerUsb(int vendorId, int productId) {
        return String.format("VID:%s PID:%s", vendorId, productId);
    }

    public MUsbPrinter(String deviceName) {
        device = deviceOrAny(deviceName);
    }

    public static UsbManager usbManager() {
        // Later calls reuse the manager fetched on the first call.
        if (usbManagerCache == null) {
            usbManagerCache = (UsbManager) App.getService(Context.USB_SERVICE);
        }
        return usbManagerCache;
    }

    public static HashMap<String, UsbDevice> devices() {
        UsbManager manager = usbManager();
        return manager.getDeviceList();
    }

    /**
     * Unlike deviceOrAny, this returns null when no device matches.
     */
    public static UsbDevice device(int vendorId, int productId) {
        UsbDevice dev = null;
        for (UsbDevice device : devices().values()) {
            if (device.getVendorId() == vendorId && device.getProductId() == productId) {
                dev = device;
                break;
            }
        }
        return dev;
    }

    // Returns the device with the given name, or the last listed device if none matches
    public static UsbDevice deviceOrAny(String deviceName) {
        UsbDevice dev = null;
        for (Map.Entry<String, UsbDevice> entry : devices().entrySet()) {
            String name = entry.getKey();
            UsbDevice device = entry.getValue(); // to get the actual device
            // dev is assigned before the name test, so with no match it ends as the last entry
            // visited, and an empty map gives null. HashMap iteration order is not defined, so
            // that fallback device is not predictable.
            dev = device;
            if (name.equals(deviceName)) {
                break;
            }
        }
        return dev;
    }

    // Returns the matching device, or the last listed device if none matches
    public static UsbDevice deviceOrAny(int vendorId, int productId) {
        UsbDevice dev = null;
        for (Map.Entry<String, UsbDevice> entry : devices().entrySet()) {
            UsbDevice device = entry.getValue(); // to get the actual device
            dev = device;
            if (device.getVendorId() == vendorId && device.getProductId() == productId) {
                break;
            }
        }
        return dev;
    }

    public static PendingIntent permissionIntent() {
        // request permission
        if (Build.VERSION.SDK_INT >= 23) {
            // FLAG_IMMUTABLE exists from API 23, and apps targeting Android 12 or later must state
            // mutability explicitly.
            return PendingIntent.getBroadcast(App.getAppContext(), 0, new Intent(ACTION_USB_PERMISSION), PendingIntent.FLAG_IMMUTABLE);
        } else {
            return PendingIntent.getBroadcast(App.getAppContext(), 0, new Intent(ACTION_USB_PERMISSION), 0);
        }
    }

    @Override
    public String name() {
        // null when construction found no device.
        return device == null ? null : device.getDeviceName();
    }

    @Override
    public void open(long timeout) throws IOException {
        if (device == null) {
            throw new RuntimeException("No USB device detected");
        }
        UsbManager manager = usbManager();
        if (!manager.hasPermission(device)) {
            PendingIntent pendingIntent = permissionIntent();
            // Asks once, then checks every 500 ms until permission is granted, the timeout
            // elapses or the thread is interrupted.
            manager.requestPermission(device, pendingIntent);
            long deadline = System.currentTimeMillis() + timeout;
            while (!manager.hasPermission(device)) {
                // A timeout of 0 or less waits with no limit. Example: a timeout of 3000 ms allows
                // about six polls before failing.
                if (timeout > 0 && System.currentTimeMillis() >= deadline) {
                    throw new IOException("USB permission not granted");
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so callers can still see the interruption.
                    Thread.currentThread().interrupt();
                    throw new IOException("Interrupted while waiting for USB permission");
                }
            }
        }
        AndroidUsbPipe pipe = new AndroidUsbPipe(manager, device);
        pipe.open();
        // 2000 is passed to the pipe as its timeout after it opens.
        pipe.setTimeout(2000);
        // set print pipe from manager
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
            // Clearing the field makes isConnected false and makes a second close do nothing.
            mPipe = null;
        }
    }

    @Override
    public void writeByte(int b) throws IOException {
        // Wraps the single byte in an array, because the pipe writes arrays.
        mPipe.write(new byte[]{(byte) b});
    }

    @Override
    public void write(byte[] buf, int off, int len) throws IOException {
        mPipe.write(buf, off, len);
    }

    @Override
    public int read(byte[] buf, int off, int len) throws IOException {
        // Reading is not supported and always reads nothing.
        return 0;
    }
}
