/*
 * Turns a template's printer settings into a PrinterSocket and converts between sockets and stored
 * text descriptions. Each description helper writes the format its matching parser reads back, so
 * the two must stay in step.
 */
package com.soltatec.printer;

import android.bluetooth.BluetoothDevice;

import com.dalvitro.sdk.printer.NetPrinter;
import com.dalvitro.sdk.printer.PrinterSocket;
import com.dalvitro.sdk.printer.android.AndroidBthPrinter;
import com.soltatec.model.T2bTemplate;

import java.util.Set;

import juno.util.Convert;
import juno.util.Strings;

public class PrinterSocketFactory {

    public static PrinterSocket create(T2bTemplate t) {
        // printerType: 0 = bluetooth, 1 = network, 2 = usb
        if (t.printerType == 0) {
            return createBthPrinterFromDescription(t.printerBth);
        } else if (t.printerType == 1) {
            // Network printers are reached at printerIp on TCP port 9100, the usual raw printing
            // port.
            NetPrinter np = new NetPrinter(t.printerIp, 9100);
            np.disconnectionTimeout = 50L;
            return np;
        } else if (t.printerType == 2) {
            return createUsbPrinterFromDescription(t.printerUsb);
        }

        throw new RuntimeException("invalid printer");
    }

    public static AndroidBthPrinter createBthPrinterFromDescription(String descr) {
        if (Strings.isEmpty(descr)) throw new IllegalArgumentException("No printer defined");

        int end = descr.length();
        // Expects the "name (address)" text from descriptionBthPrinter. lastIndexOf finds the
        // final " (", so "Shop (front) (AA:BB:CC:DD:EE:FF)" still yields AA:BB:CC:DD:EE:FF, with
        // end - 1 dropping the closing parenthesis.
        int begin = descr.lastIndexOf(" (");
        String name = descr.substring(0, begin);
        String mac = descr.substring(begin + 2, end - 1);
        AndroidBthPrinter p = new AndroidBthPrinter(mac);
        p.disconnectionTimeout = 750L;
        return p;
    }

    public static String descriptionBthPrinter(String name, String address) {
        return String.format("%s (%s)", name, address);
    }

    public static UsbPrinter createUsbPrinterFromDescription(String descr) {
        if (Strings.isEmpty(descr)) throw new IllegalArgumentException("No printer defined");

        // Reads the "VID:x PID:y" text from descriptionUsbPrinter by splitting on spaces and
        // stripping the prefixes; with fewer than two tokens both ids become 0.
        String[] vpid = descr.split(" ");
        int vid = vpid.length >= 2 ? Convert.toInt(vpid[0].replace("VID:", "")) : 0;
        int pid = vpid.length >= 2 ? Convert.toInt(vpid[1].replace("PID:", "")) : 0;
        UsbPrinter up = new UsbPrinter(vid, pid);
        up.disconnectionTimeout = 50L;
        return up;
    }

    public static String descriptionUsbPrinter(int vid, int pid) {
        return String.format("VID:%s PID:%s", vid, pid);
    }

    public static BluetoothDevice getDefaultDevice() {
        Set<BluetoothDevice> pairedDevices = AndroidBthPrinter.getBondedDevices();
        // Returns null with no bonded devices, otherwise the first device in the set's iteration
        // order.
        if (pairedDevices.isEmpty()) return null;
        BluetoothDevice[] arrayDevices = pairedDevices.toArray(new BluetoothDevice[0]);
        return arrayDevices[0];
    }
}
