/*
 * Fills a DriverPrinter's driver, port and manufacturer from the Windows registry when
 * DriverPrinter.load runs on Windows. Local queues are read from the spooler's Printers key under
 * HKLM. When that key has no driver value, the HKCU connection entry supplies a GuidPrinter, which
 * locates the client-side rendering provider keys under HKLM. Every registry error is printed and
 * treated as an absent value.
 */
package com.dalvitro.sdk.printer.desktop.internal;

import com.dalvitro.sdk.printer.desktop.DriverPrinter;

import java.util.Locale;

public final class WinUtils {
    private WinUtils() {
    }

    /**
     * Any exception is printed to System.out and returns null, so callers cannot tell a failure
     * from a missing value.
     */
    public static String readRegString(int hive, String key, String value) {
        try {
            return WinRegJna.readString(hive, key, value);
        } catch (Exception ex) {
            ex.printStackTrace(System.out);
            return null;
        }
    }

    public static boolean isWindows() {
        // English locale keeps the lower-casing independent of the default locale. This is a
        // substring test on os.name.
        return System.getProperty("os.name").toLowerCase(Locale.ENGLISH).contains("win");
    }

    public static void fillAttributes(DriverPrinter driverPrinter) {
        String GuidPrinter, PortName, Driver;
        String Printer = driverPrinter.printerId;
        // Built from printerId, not the display name.
        String key = "SYSTEM\\CurrentControlSet\\Control\\Print\\Printers\\" + Printer;

        Driver = WinUtils.readRegString(WinRegJna.HKEY_LOCAL_MACHINE, key, "Printer Driver");
        PortName = WinUtils.readRegString(WinRegJna.HKEY_LOCAL_MACHINE, key, "Port");
        // Read only from the local PnPData key; the connection fallback below leaves it unchanged.
        String manufacturer = WinUtils.readRegString(WinRegJna.HKEY_LOCAL_MACHINE, key + "\\PnPData", "Manufacturer");

        // No local driver value means the name is treated as a per-user printer connection.
        if (Driver == null) {
            key = "Printers\\Connections\\" + Printer;
            GuidPrinter = WinUtils.readRegString(WinRegJna.HKEY_CURRENT_USER, key, "GuidPrinter");
            if (GuidPrinter != null) {
                // The regex keeps the server part of a connection name, so ",,srv1,Label" yields
                // "srv1". Names that don't match pass through unchanged.
                key = "Software\\Microsoft\\Windows NT\\CurrentVersion\\Print\\Providers\\Client Side Rendering Print Provider\\Servers\\" + Printer.replaceAll(",,(.+),.+", "$1") + "\\Printers\\" + GuidPrinter;
                Driver = WinUtils.readRegString(WinRegJna.HKEY_LOCAL_MACHINE, key, "Printer Driver");
                PortName = WinUtils.readRegString(WinRegJna.HKEY_LOCAL_MACHINE, key + "\\DsSpooler", "portName");
            }
        }
        // Any of the three may be null, and they overwrite whatever load set before.
        driverPrinter.setPrinterDriver(Driver);
        driverPrinter.setPrinterConnection(PortName);
        driverPrinter.setPrinterManufacturer(manufacturer);
    }

    /**
     * Quick test
     *
     * @param args not used
     */
    public static void main(String[] args) throws Exception {
        String m = WinUtils.readRegString(WinRegJna.HKEY_LOCAL_MACHINE, "SYSTEM\\CurrentControlSet\\Control\\Print\\Printers\\BIXOLON SRP-F310\\PnPData", "Manufacturer");
        System.out.println(m);
    }
}
