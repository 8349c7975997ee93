/*
 * Enumerates the JVM's print services in reversed lookup order and wraps each as a DriverPrinter,
 * finds one service by exact name for DriverPrinter's lazy lookup, or fills a Swing combo box with
 * the service names. The name search first scans the full list, then repeats the lookup filtered
 * by a PrinterName attribute.
 */
package com.dalvitro.sdk.printer.desktop;

import com.dalvitro.sdk.utils.Utils;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashAttributeSet;
import javax.print.attribute.standard.PrinterName;
import javax.swing.JComboBox;

public class DriverPrinterUtils {
    /**
     * Constructing each DriverPrinter from a service loads its attributes at once, including the
     * registry or CUPS reads, for every printer.
     */
    public static DriverPrinter[] getPrinters() {
        PrintService[] services = getPrintServices();
        int count = services.length;

        DriverPrinter[] printers = new DriverPrinter[count];
        for (int i = 0; i < count; i++)
            printers[i] = new DriverPrinter(services[i]);
        return printers;
    }

    public static PrintService[] getPrintServices() {
        PrintService[] list = PrintServiceLookup.lookupPrintServices(null, null);
        // Reverses in place, so both the printer array and the combo box list services in the
        // opposite of lookup order.
        Utils.reverse(list);
        return list;
    }

    /**
     * Matching is exact and case-sensitive. If the full scan finds nothing, a filtered lookup is
     * tried, and null is returned when that fails too.
     */
    public static PrintService findPrintService(String printerName) {
        for (PrintService printService : getPrintServices()) {
            if (printService.getName().equals(printerName))
                return printService;
        }
        // last try
        return findPrintServiceAset(printerName);
    }

    public static PrintService findPrintServiceAset(String printerName) {
        AttributeSet aset = new HashAttributeSet();
        // A null locale makes the attribute use the default locale.
        aset.add(new PrinterName(printerName, null));
        for (PrintService printService : PrintServiceLookup.lookupPrintServices(null, aset)) {
            if (printService.getName().equals(printerName))
                return printService;
        }
        return null;
    }

    /**
     * Clears the box, then adds every service name. The default service's index is selected when
     * it is present; otherwise the box keeps whichever item it selected on adding.
     */
    public static void fill(JComboBox target) {
        PrintService[] printers = getPrintServices();
        PrintService selected = PrintServiceLookup.lookupDefaultPrintService();

        target.removeAllItems();
        for (int i = 0; i < printers.length; i++) {
            target.addItem(printers[i].getName());
            if (printers[i].equals(selected))
                target.setSelectedIndex(i);
        }
    }
}
