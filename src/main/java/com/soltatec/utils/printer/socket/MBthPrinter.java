/*
 * Bluetooth printer socket built from a "name (mac)" label such as printerBth produces, plus a
 * helper that picks a bonded device.
 */
package com.soltatec.utils.printer.socket;

import android.bluetooth.BluetoothDevice;

import java.util.Set;

import juno.util.Strings;

import tprinter.connection.android.BluethoothPrinter;

public class MBthPrinter extends BluethoothPrinter {
    public MBthPrinter(String mac) {
        super(mac);
    }

    public static MBthPrinter of(String printer) {
        if (Strings.isEmpty(printer))
            throw new IllegalArgumentException("No printer defined");
        int len = printer.length();
        // Expects the "name (mac)" form; input without " (" makes substring throw, and only the
        // MAC between the parentheses is used.
        int pos = printer.lastIndexOf(" (");
        String name = printer.substring(0, pos);
        String mac = printer.substring(pos + 2, len - 1);
        return new MBthPrinter(mac);
    }

    public static String printerBth(String name, String mac) {
        return String.format("%s (%s)", name, mac);
    }

    public static BluetoothDevice getDefaultDevice() {
        Set<BluetoothDevice> devices = getBondedDevices();
        // Returns whichever bonded device the set yields first, or null when none are bonded.
        return devices.isEmpty() ? null :
                devices.toArray(new BluetoothDevice[0])[0];
    }
}
