/*
 * Binds AndroidUsbPrinter to the application context and supplies the broadcast intent used when
 * asking for USB permission.
 */
package com.soltatec.printer;

import android.app.PendingIntent;
import android.content.Intent;
import android.hardware.usb.UsbDevice;

import com.dalvitro.sdk.printer.android.AndroidUsbPrinter;
import com.soltatec.App;

import java.util.HashMap;

public class UsbPrinter extends AndroidUsbPrinter {
    private static final String ACTION_USB_PERMISSION = "com.soltatec.lib.printer.USB_PERMISSION";

    public UsbPrinter(int vendorId, int productId) {
        super(App.getAppContext(), vendorId, productId);
    }

    public UsbPrinter(String vendorId, String productId) {
        // Ids are parsed as decimal, so non-numeric strings throw NumberFormatException.
        this(Integer.parseInt(vendorId), Integer.parseInt(productId));
    }
    public UsbPrinter(String deviceName) {
        super(App.getAppContext(), deviceName);
    }

    public static HashMap<String, UsbDevice> getConnectedDevices() {
        // Returns the attached devices as the UsbManager map keyed by device name.
        return usbManager(App.getAppContext()).getDeviceList();
    }

    @Override
    public PendingIntent createPermissionIntent() {
        // Immutable broadcast with the custom action and request code 0; Android 12 and later
        // require an explicit mutability flag on PendingIntents.
        return PendingIntent.getBroadcast(
                App.getAppContext(),
                0,
                new Intent(ACTION_USB_PERMISSION),
                PendingIntent.FLAG_IMMUTABLE
        );
    }
}
