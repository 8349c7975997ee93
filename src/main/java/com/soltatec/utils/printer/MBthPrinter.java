/*
 * Bluetooth printer created from the "name (address)" text that printerBth builds, plus a lookup
 * of the first bonded device.
 */
package com.soltatec.utils.printer;

import android.bluetooth.BluetoothDevice;

import com.dalvitro.sdk.printer.android.AndroidBthPrinter;

import java.util.Set;

import juno.util.Strings;

public class MBthPrinter extends AndroidBthPrinter {

    // PUBLIC

    public MBthPrinter(String addr) {
        super(addr);
    }

    public static MBthPrinter of(String printer) {
        if (Strings.isEmpty(printer)) {
            throw new IllegalArgumentException("No printer defined");
        }
        int length = printer.length();
        // Example: "Desk (ADDR)" gives the address "ADDR", the text between " (" and the final
        // character. Using lastIndexOf lets names containing " (" parse. Text without " (" gives
        // -1, and substring throws.
        int pos = printer.lastIndexOf(" (");
        String name = printer.substring(0, pos);
        String addr = printer.substring(pos + 2, length - 1);
        return new MBthPrinter(addr);
    }

    public static String printerBth(String name, String address) {
        return String.format("%s (%s)", name, address);
    }

    public static BluetoothDevice getDefaultDevice() {
        Set<BluetoothDevice> devices = getBondedDevices();
        if (devices.isEmpty()) {
            return null;
        }
        // Picks whichever bonded device the Set yields first.
        return devices.toArray(new BluetoothDevice[0])[0];
    }
}
