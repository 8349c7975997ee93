package com.soltatec.utils.printer.socket;

import com.soltatec.utils.printer.PrintUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import juno.io.IOUtils;
import juno.util.Collect;

import tprinter.connection.OutputStreamSocket;
import tprinter.connection.PrinterSocket;

public class ProSocket extends OutputStreamSocket {
    public final List<PrinterSocket> printers;
    private final ByteArrayOutputStream bytes;

    public ProSocket(List<PrinterSocket> printers) {
        this(printers, IOUtils.arrayOutputStream());
    }

    public ProSocket(List<PrinterSocket> printers, ByteArrayOutputStream baos) {
        super(baos);
        this.bytes   = baos;
        this.printers = printers;
    }

    @Override
    public void close() {
        try {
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
                PrintUtils.printByteArray(bytes, printer);
            } catch (Exception ex) {
                ioErrors.add(printer.name() + " => " + ex.getMessage());
            }
        }
        if (!ioErrors.isEmpty()) {
            throw new Exception(Collect.join(ioErrors));
        }
    }
}
