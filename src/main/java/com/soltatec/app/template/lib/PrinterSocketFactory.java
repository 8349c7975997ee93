/*
 * Creates printer connections either from a uid and a type string or from a template's printer
 * type and stored description. Bluetooth descriptions have the form "name (mac)" and USB ones
 * "VID:x PID:y", the same formats the two description methods write. getDefaultDevice picks the
 * first bonded Bluetooth device.
 */
package com.soltatec.app.template.lib;

import android.bluetooth.BluetoothDevice;

import com.dalvitro.sdk.printer.NetPrinter;
import com.dalvitro.sdk.printer.PrinterSocket;
import com.dalvitro.sdk.printer.android.AndroidBthPrinter;
import com.soltatec.app.printer.io.UsbPrinter;
import com.soltatec.app.template.models.Template;

import java.util.Set;

import juno.util.Convert;
import juno.util.Strings;

public class PrinterSocketFactory {

    public static PrinterSocket createByUid(String uid, String type) throws Exception {
        // type must not be null, since a switch on a null String throws NullPointerException, and
        // "driver" or any unknown type throws.
        switch (type) {
            case "bluetooth":
                return new AndroidBthPrinter(uid);

            case "network":
                return new NetPrinter(uid);

            case "usb":
                return new UsbPrinter(uid);

            case "driver":

                throw new Exception("USB connection not support, only windows, mac, linux");

            default:
                throw new Exception(type + " connection not support");
        }
    }

    public static PrinterSocket create(Template template){

        // Network printers always use port 9100, and a printer type other than these three throws
        // RuntimeException.
        if (template.printerType == Template.PrinterType.BLUETOOTH){

            return createBthPrinterFromDescription(template.printerBth);

        } else if (template.printerType == Template.PrinterType.NETWORK){

            return new NetPrinter(template.printerIp, 9100);

        } else if (template.printerType == Template.PrinterType.USB){

            return createUsbPrinterFromDescription(template.printerUsb);
        }

        throw new RuntimeException("invalid printer");
    }

    public static AndroidBthPrinter createBthPrinterFromDescription(String desc) {
        if (Strings.isEmpty(desc)) throw new IllegalArgumentException("No printer defined");

        // Description format: "name (mac)"
        int len = desc.length();
        // The last " (" is used, so "Printer (A) (00:11)" gives MAC "00:11". Without " (" the
        // index is -1 and substring throws.
        int idx = desc.lastIndexOf(" (");
        String name = desc.substring(0, idx);
        // Cutting one character from the end drops the closing parenthesis.
        String mac = desc.substring(idx + 2, len - 1);

        AndroidBthPrinter result = new AndroidBthPrinter(mac);
        return result;
    }

    public static String descriptionBthPrinter(String name, String mac) {
        return String.format("%s (%s)", name, mac);
    }

    public static UsbPrinter createUsbPrinterFromDescription(String desc) {

        if (Strings.isEmpty(desc)) throw new IllegalArgumentException("No printer defined");

        // "VID:1234 PID:5678" (or "1234 5678") gives vendor 1234 and product 5678. With fewer
        // than two tokens both are 0.
        String[] uids = desc.replace("VID:", "").replace("PID:", "").split(" ");

        int vendor = uids.length >= 2 ? Convert.toInt(uids[0]) : 0;
        int product = uids.length >= 2  ? Convert.toInt(uids[1]) : 0;

        return new UsbPrinter(vendor, product);
    }

    public static String descriptionUsbPrinter(int vendor, int productId) {
        // Writes decimal values in the format createUsbPrinterFromDescription reads back.
        return String.format("VID:%s PID:%s", vendor, productId);
    }

    public static BluetoothDevice getDefaultDevice() {
        Set<BluetoothDevice> devices = AndroidBthPrinter.getBondedDevices();
        if (devices.isEmpty()) return null;

        // The set's iteration order decides which bonded device comes first.
        return devices.toArray(new BluetoothDevice[0])[0];
    }
}
