/*
 * Builds a LabelPrintExecutor for each job from a copy of the connected sockets, adding a socket
 * built from the template when the template names a printer.
 */
package com.soltatec.app.template.lib;

import com.dalvitro.sdk.printer.PrinterSocket;
import com.soltatec.app.printer.lib.LabelPrintExecutor;
import com.soltatec.app.printer.lib.PrintExecutor;
import com.soltatec.app.template.models.Template;

import java.util.ArrayList;
import java.util.List;

import juno.util.Strings;

public class PrintExecutorFactory {

    public PrintExecutor create(Template template, List<PrinterSocket> connectedSockets) throws Exception {
        // Copying lets the template's socket be added without changing the caller's list, which
        // may be the immutable Collections.emptyList().
        LabelPrintExecutor executor = new LabelPrintExecutor(new ArrayList<>(connectedSockets));

        if (Strings.isNotEmpty(template.printername())) {
            PrinterSocket socket = PrinterSocketFactory.create(template);
            executor.printers.add(socket);
        }

        return executor;
    }
}
