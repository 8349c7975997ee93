/*
 * Buffers everything written to it in memory and, on close, sends the complete buffer to each
 * printer through its own LabelPrintExecutor. Every printer is tried even when earlier ones fail;
 * failures are collected as "name => message" and raised together as one unchecked exception. The
 * parent stream is closed afterwards whether or not printing succeeded.
 */
package com.soltatec.utils.printer.socket;

import com.dalvitro.sdk.printer.OutputStreamPrinter;
import com.dalvitro.sdk.printer.PrinterSocket;
import com.soltatec.app.printer.lib.LabelPrintExecutor;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import juno.io.IOUtils;
import juno.util.Collect;

public class ProSocket extends OutputStreamPrinter {
    public final List<PrinterSocket> printers;
    private final ByteArrayOutputStream bytes;

    public ProSocket(List<PrinterSocket> printers) {
        this(printers, IOUtils.arrayOutputStream());
    }

    public ProSocket(List<PrinterSocket> printers, ByteArrayOutputStream baos) {
        super(baos);
        // Keeps its own reference to the buffer the parent writes into, so close can read back
        // every byte written.
        this.bytes   = baos;
        this.printers = printers;
    }

    @Override
    public void close() {
        try {
            // The buffer is snapshotted before super.close, so every byte written is sent even
            // though the stream is then closed.
            preClose(bytes.toByteArray());
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        } finally {
            super.close();
        }
    }

    private void preClose(byte[] bytes) throws Exception {
        List<String> ioErrors = new ArrayList<>();

        for (PrinterSocket printer : printers) {
            try {
                // One executor per printer keeps a failure on one printer from stopping the
                // others.
                new LabelPrintExecutor(Arrays.asList(printer)).print(bytes);
            } catch (Exception ex) {
                ioErrors.add(printer.name() + " => " + ex.getMessage());
            }
        }
        if (!ioErrors.isEmpty()) {
            throw new Exception(Collect.join(ioErrors));
        }
    }
}
