/*
 * Builds a LabelPrintExecutor for one job from the caller's sockets plus the template's own
 * printer.
 */
package com.soltatec.printer;

import com.dalvitro.sdk.printer.PrinterSocket;
import com.soltatec.model.T2bTemplate;

import java.util.ArrayList;
import java.util.List;

import juno.util.Strings;

public class PrintExecutorFactory {
    public PrintExecutor create(
            T2bTemplate template,
            List<PrinterSocket> alternativePrinters
    ) throws Exception {
        // Copying means appending the template printer never changes the caller's list and works
        // on immutable empty lists.
        List<PrinterSocket> printers = new ArrayList<>(alternativePrinters);
        LabelPrintExecutor e = new LabelPrintExecutor(printers);
        if (Strings.isNotEmpty(template.printername())) {
            e.printers.add(PrinterSocketFactory.create(template));
        }

        return e;
    }
}
