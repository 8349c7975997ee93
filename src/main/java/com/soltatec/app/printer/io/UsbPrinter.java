/*
 * Adapts the library's Android USB printer to this app by giving every constructor the application
 * context and by building the broadcast used to ask for USB permission.
 */
package com.soltatec.app.printer.io;

import android.app.PendingIntent;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.os.Build;

import com.dalvitro.sdk.printer.android.AndroidUsbPrinter;
import com.soltatec.App;

import java.util.HashMap;

public class UsbPrinter extends AndroidUsbPrinter {
    private static final String ACTION_USB_PERMISSION = "com.soltatec.lib.printer.USB_PERMISSION";


    public UsbPrinter(int vendor, int product) {
        super(App.getAppContext(), vendor, product);
    }

    /**
     * Both strings are parsed as decimal ids, so a non-numeric value throws NumberFormatException
     * before any printer is created.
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

    @Override
    public PendingIntent createPermissionIntent() {
        // Android 12 and later require an explicit mutability flag, and a mutable intent lets the
        // system add the device and the grant result to the broadcast.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
        Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(App.getAppContext().getPackageName());
        return PendingIntent.getBroadcast(App.getAppContext(), 0, intent, flags);
    }
}
