package com.soltatec.app.printer.io;

import android.app.PendingIntent;
import android.content.Intent;
import android.hardware.usb.UsbDevice;

import com.dalvitro.sdk.printer.android.AndroidUsbPrinter;
import com.soltatec.App;

import java.util.HashMap;

public class UsbPrinter extends AndroidUsbPrinter {
    private static final String ACTION_USB_PERMISSION = "com.soltatec.lib.printer.USB_PERMISSION";


    public UsbPrinter(int vendor, int product) {
        super(App.getAppContext(), vendor, product);
    }

    /**
     * Both strings must be plain decimal integers, or parseInt throws NumberFormatException.
     */
    public UsbPrinter(String vendor, String product) {
        this(Integer.parseInt(vendor), Integer.parseInt(product));
    }


    public UsbPrinter(String address) {
        super(App.getAppContext(), address);
    }

    public static HashMap<String, UsbDevice> getConnectedDevices() {
        return AndroidUsbPrinter.usbManager(App.getAppContext()).getDeviceList();
    }

    /**
     * Android 12 and later require an explicit mutability flag. Request code 0 and the fixed
     * action make repeated calls resolve to the same pending intent.
     */
    @Override
    public PendingIntent createPermissionIntent() {
        return PendingIntent.getBroadcast(App.getAppContext(), 0, new Intent(ACTION_USB_PERMISSION), PendingIntent.FLAG_IMMUTABLE);
    }
}
