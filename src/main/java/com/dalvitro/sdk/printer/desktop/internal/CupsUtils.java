package com.dalvitro.sdk.printer.desktop.internal;

import com.dalvitro.sdk.printer.desktop.DriverPrinter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Printer details on CUPS systems (Linux, macOS), read from the options that "lpoptions -p"
 * lists.
 */
public final class CupsUtils {
    private static final Pattern OPTION = Pattern.compile("([\\w-]+)=(?:'([^']*)'|(\\S*))");

    private CupsUtils() {
    }

    /**
     * Sets the driver (printer-make-and-model), the connection (device-uri) and the manufacturer
     * (the first word of the make and model). Without CUPS they stay null.
     */
    public static void fillAttributes(DriverPrinter driverPrinter) {
        String options;
        try {
            options = ShellUtils.run(new String[]{"lpoptions", "-p", driverPrinter.printerId});
        } catch (Exception e) {
            options = null;
        }
        String makeAndModel = option(options, "printer-make-and-model");
        driverPrinter.setPrinterDriver(makeAndModel);
        driverPrinter.setPrinterConnection(option(options, "device-uri"));
        driverPrinter.setPrinterManufacturer(makeAndModel == null ? null : makeAndModel.trim().split("\\s+")[0]);
    }

    static String option(String options, String name) {
        if (options == null) return null;
        Matcher matcher = OPTION.matcher(options);
        while (matcher.find()) {
            if (matcher.group(1).equals(name))
                return matcher.group(2) != null ? matcher.group(2) : matcher.group(3);
        }
        return null;
    }
}
