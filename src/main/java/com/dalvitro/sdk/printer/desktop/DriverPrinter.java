/*
 * Wraps a named OS print queue as a write-only PrinterSocket. The PrintService is looked up lazily
 * by printerId on the first getter call, and that call loads name, info and resolution from
 * javax.print attributes, plus driver, port and manufacturer from the Windows registry or CUPS
 * helpers. open creates a DriverOutputStream holding one DocPrintJob, and each byte array
 * FlushOutputStream hands to writeTo goes to doPrint. doPrint submits it according to
 * printProcessor: a raw byte document, a stream document or an lpr command on a temp file. open
 * must precede writeByte, and close drops the stream again.
 */
package com.dalvitro.sdk.printer.desktop;

import com.dalvitro.sdk.printer.FlushOutputStream;
import com.dalvitro.sdk.printer.PrinterSocket;
import com.dalvitro.sdk.printer.desktop.internal.CupsUtils;
import com.dalvitro.sdk.printer.desktop.internal.ShellUtils;
import com.dalvitro.sdk.printer.desktop.internal.WinUtils;
import com.dalvitro.sdk.utils.IOUtils;
import com.dalvitro.sdk.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Locale;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.SimpleDoc;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.PrinterInfo;
import javax.print.attribute.standard.PrinterName;
import javax.print.attribute.standard.PrinterResolution;

/**
 * Uses OS-level printer drivers to print.
 */
public class DriverPrinter extends PrinterSocket {
    /**
     * Chooses how doPrint submits bytes: PRINT_RAW as a byte-array document, PRINT_DIRECT as an
     * input-stream document, PRINT_ALT_CUPS through lpr. Raw is also the default branch of the
     * switch.
     */
    public enum PrintProcessor {
        PRINT_RAW,
        PRINT_DIRECT,
        PRINT_ALT_CUPS
    }

    /**
     * Key for the service lookup and fallback for destination(); never null because the
     * constructor rejects null.
     */
    public final String printerId;
    /**
     * Public and read on every doPrint call, so a change applies to the next write of an already
     * open stream.
     */
    public PrintProcessor printProcessor = PrintProcessor.PRINT_RAW;

    /**
     * Stays null until a lookup succeeds; while it is null, every getter repeats the lookup.
     */
    private PrintService printerService;

    /**
     * Null while closed; isConnected only reports whether this is set.
     */
    protected DriverOutputStream out;

    private String printerName;
    private String printerInfo;
    private PrinterResolution printerResolution;

    private String printerDriver;
    private String printerConnection;
    private String printerManufacturer;

    /**
     * Only stores the id; no lookup happens until a getter or open needs the service.
     */
    public DriverPrinter(String printername) {
        if (printername == null)
            throw new RuntimeException("printername == null");

        printerId = printername;
    }

    /**
     * Takes the id from the service name, then loads attributes at once, so the lazy lookup is
     * skipped.
     */
    public DriverPrinter(PrintService printerService) {
        this(printerService.getName());
        setPrinterService(printerService);
    }

    /**
     * A null service returns early and leaves all fields unchanged. Attributes missing from the
     * set keep their previous values, but the resolution is always overwritten, even with null.
     */
    public void load(PrintService printerService) {
        if (printerService == null)
            return;

        AttributeSet aset = printerService.getAttributes();

        PrinterName PrinterName = (PrinterName) aset.get(PrinterName.class);
        if (PrinterName != null)
            setPrinterName(PrinterName.getValue());

        PrinterInfo PrinterInfo = (PrinterInfo) aset.get(PrinterInfo.class);
        if (PrinterInfo != null)
            setPrinterInfo(PrinterInfo.getValue());

        setPrinterResolution((PrinterResolution) printerService.getDefaultAttributeValue(PrinterResolution.class));

        // Driver, connection and manufacturer come from the registry on Windows and from the CUPS
        // helper elsewhere.
        if (WinUtils.isWindows())
            WinUtils.fillAttributes(this);
        else
            CupsUtils.fillAttributes(this);
    }

    public PrintService getPrinterService() {
        if (printerService == null)
            setPrinterService(printerService = DriverPrinterUtils.findPrintService(printerId));
        return printerService;
    }

    public void setPrinterService(PrintService printerService) {
        this.printerService = printerService;
        load(printerService);
    }

    public String getPrinterName() {
        // Each getter resolves the service first, so the fields are filled before they are
        // returned.
        getPrinterService();
        return printerName;
    }

    public void setPrinterName(String printerName) {
        this.printerName = printerName;
    }

    public String getPrinterInfo() {
        getPrinterService();
        return printerInfo;
    }

    public void setPrinterInfo(String printerInfo) {
        this.printerInfo = printerInfo;
    }

    public PrinterResolution getPrinterResolution() {
        getPrinterService();
        return printerResolution;
    }

    public void setPrinterResolution(PrinterResolution printerResolution) {
        this.printerResolution = printerResolution;
    }

    public String getPrinterDriver() {
        getPrinterService();
        return printerDriver;
    }

    public void setPrinterDriver(String printerDriver) {
        this.printerDriver = printerDriver;
    }

    public String getPrinterConnection() {
        getPrinterService();
        return printerConnection;
    }

    public void setPrinterConnection(String printerConnection) {
        this.printerConnection = printerConnection;
    }

    public String getPrinterManufacturer() {
        getPrinterService();
        return printerManufacturer;
    }

    public void setPrinterManufacturer(String printerManufacturer) {
        this.printerManufacturer = printerManufacturer;
    }

    public Media[] getSupportedMedia() {
        return (Media[]) getPrinterService().getSupportedAttributeValues(Media.class, null, null);
    }

    /**
     * Gives the display name when it is non-empty, otherwise printerId. The result is the queue
     * name passed to lpr -P.
     */
    public String destination() {
        String n = getPrinterName();
        return Utils.isEmpty(n) ? printerId : n;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Id: ").append(printerId);
        sb.append("\nName: ").append(getPrinterName());
        sb.append("\nDriver: ").append(getPrinterDriver());
        sb.append("\n");
        PrinterResolution resolution = getPrinterResolution();
        if (resolution != null) {
            // 100 is ResolutionSyntax.DPI, so the feed resolution is reported in dots per inch.
            sb.append("Density: ").append(resolution.getFeedResolution(100)).append("dpi\n");
        }
        sb.append("Connection: ").append(getPrinterConnection());
        sb.append("\nManufacturer: ").append(getPrinterManufacturer());
        sb.append("\n");

        return sb.toString();
    }

    @Override
    public void open(long idleTimeout) throws IOException {
        // Releases any previous stream first, so reopening never leaves two jobs attached.
        close();

        PrintService printerService = getPrinterService();
        if (printerService == null)
            throw new IOException("not found " + printerId);

        // Each open creates a fresh DocPrintJob through DriverOutputStream.
        out = new DriverOutputStream(printerService);
    }

    @Override
    public boolean isConnected() throws IOException {
        return out != null;
    }

    @Override
    public void close(long delay) {
        close();
        // The delay runs after the stream is already released.
        Utils.delay(delay);
    }

    @Override
    public void close() {
        // Clearing the field makes isConnected return false and makes writeByte fail until the
        // next open.
        IOUtils.closeQuietly(out);
        out = null;
    }

    @Override
    public String name() {
        return printerId;
    }

    @Override
    public int read(byte[] bytes, int offset, int length) throws IOException {
        // Driver queues give no read-back here, so reads always throw.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void writeByte(int byteToWrite) throws IOException {
        // Requires open; before it, or after close, out is null and this throws
        // NullPointerException.
        out.write(byteToWrite);
    }

    /**
     * Reads printProcessor at call time. The direct mode wraps the same bytes in a stream.
     */
    public void doPrint(DocPrintJob job, byte[] bytes) throws IOException {
        switch (printProcessor) {
            case PRINT_DIRECT:
                printDirect(job, new ByteArrayInputStream(bytes));
                break;
            case PRINT_ALT_CUPS:
                printAltCups(job, bytes);
                break;
            default:
                printRaw(job, bytes);
        }
    }

    public void printRaw(DocPrintJob job, byte[] bytes) throws IOException {
        try {
            // AUTOSENSE leaves format detection to the print service. Any PrintException is
            // rethrown as IOException with the original as its cause.
            SimpleDoc doc = new SimpleDoc(bytes, DocFlavor.BYTE_ARRAY.AUTOSENSE, null);
            HashPrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
            aset.add(new JobName("Raw Print", Locale.getDefault()));
            waitForPrint(job, doc, aset);
        } catch (PrintException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    public void printDirect(DocPrintJob job, InputStream inputStream) throws IOException {
        try {
            SimpleDoc doc = new SimpleDoc(inputStream, DocFlavor.INPUT_STREAM.AUTOSENSE, null);
            HashPrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
            aset.add(new JobName("Direct Print", Locale.getDefault()));
            waitForPrint(job, doc, aset);
        } catch (PrintException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * Bypasses the DocPrintJob and hands the bytes to lpr with -o raw, so no filtering is applied.
     * The -r option tells lpr to delete the file after submitting it.
     */
    public void printAltCups(DocPrintJob job, byte[] bytes) throws IOException {
        File tmpFile = File.createTempFile("Dalvitro_Sdk_Alt_Cups_", ".prn");
        try {
            IOUtils.writeByteArray(tmpFile, bytes);

            String[] cmd = {
                    "lpr",
                    "-P", destination(),
                    "-o", "raw",
                    tmpFile.getAbsolutePath(),
                    "-r"
            };
            // A false result from ShellUtils.execute becomes an IOException that quotes the full
            // command.
            if (!ShellUtils.execute(cmd))
                throw new IOException("Printing failed: " + Arrays.toString(cmd));
        } finally {
            // If the file is already gone, for example removed by lpr -r, or cannot be deleted
            // now, deletion is retried when the JVM exits.
            if (!tmpFile.delete())
                tmpFile.deleteOnExit();
        }
    }

    /**
     * The single point where javax.print jobs are submitted; protected so a subclass can change
     * how submission happens.
     */
    protected void waitForPrint(DocPrintJob job, Doc doc, PrintRequestAttributeSet aset) throws PrintException {
        job.print(doc, aset);
    }

    /**
     * Non-static so writeTo reaches the outer doPrint and the current printProcessor. The one
     * DocPrintJob is reused for every write on this stream.
     */
    public class DriverOutputStream extends FlushOutputStream {
        public final DocPrintJob docPrintJob;

        public DriverOutputStream(DocPrintJob docPrintJob) {
            this.docPrintJob = docPrintJob;
        }

        public DriverOutputStream(PrintService printerService) {
            this(printerService.createPrintJob());
        }

        @Override
        public void writeTo(byte[] bytes) throws IOException {
            doPrint(docPrintJob, bytes);
        }
    }
}
