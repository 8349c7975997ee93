/*
 * Compiles label text and sends the bytes to every printer in its list, using a direct path for
 * licensed use and a counted demo path otherwise. compile adds any printers found in the text to
 * the instance's list, so printers build up across calls on the same executor. In demo mode, ZPL
 * is split into single labels, each repeated by its ^PQ quantity and checked against the
 * free-print counter before sending. Each send opens, writes and closes the socket and logs the
 * result.
 */
package com.soltatec.app.printer.lib;

import android.util.Log;

import com.dalvitro.sdk.printer.PrinterSocket;
import com.soltatec.App;
import com.soltatec.R;
import com.soltatec.app.ads.AdLauncher;
import com.soltatec.config.AppConfigs;
import com.soltatec.storage.AppDemo;
import com.soltatec.utils.LicenseManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import juno.util.Convert;
import juno.util.Strings;

public class LabelPrintExecutor implements PrintExecutor {
    /**
     * Captures the ^PQ arguments, but only the first one, the label quantity, is read.
     */
    public static final Pattern PQ_PATTERN = Pattern.compile("\\^PQ(\\d+)(?:,(\\d+))?(?:,(\\d+))?(?:,([Y|N]))?");
    public static final String DEFAULT_CODE_PAGE= findCodePage();
    public final List<PrinterSocket> printers;

    public LabelPrintExecutor(List<PrinterSocket> printers) {
        this.printers = printers;
    }

    public LabelPrintExecutor() {
        this(new ArrayList<>());
    }

    private static String findCodePage() {
        return "UTF-8";
    }

    @Override
    public String compile(String body, String charset) throws Exception {
        LabelContent labelContent = LabelContent.compile(body);
        // Printers from the text are appended rather than substituted, so they join any printers
        // passed to the constructor.
        printers.addAll(labelContent.printerNames);
        String content = labelContent.getContent(charset);
        return content;
    }

    @Override
    public void execute(String body, String charset) throws Exception {
        String encoded = compile(body, charset);
        print(encoded, charset);
    }

    @Override
    public void print(String content, String charset) throws Exception {
        // When LicenseManager.canTry() is true, the whole content goes to each printer in one
        // write with no counting.
        if (LicenseManager.get().canTry()) {
            byte[] bytes = LabelContent.getBytes(content, charset);
            sendToPrinters(bytes, printers);
        } else {
            printDemo(content, charset, printers);
        }
    }

    @Override
    public void print(byte[] bytes) throws Exception {
        if (LicenseManager.get().canTry()) {
            sendToPrinters(bytes, printers);
        } else {
            printDemo(bytes, printers);
        }
    }

    private static void printDemo(byte[] bytes, List<PrinterSocket> printers) throws Exception {
        Log.d("LabelPrintExecutor",
                "printDemo\n\t" +
                        Strings.join(printers, printer -> printer.name()));
        for (PrinterSocket printer : printers) {
            printWithDemoLimitations(bytes, printer);
        }
    }

    private static void printDemo(String content, String charset, List<PrinterSocket> printers) throws Exception {
        Log.d("LabelPrintExecutor",
                "printDemo\n\t" +
                        Strings.join(printers, printer -> printer.name()));
        for (PrinterSocket printer : printers) {
            // ZPL is counted per label, so a job with three labels uses three free prints.
            if (content.contains("^XZ")) {
                List<String> chunks = splitZplIntoSegments(content);
                Log.d("LabelPrintService", "segments count:" + chunks.size());
                for (String chunk : chunks) {
                    byte[] bytes = LabelContent.getBytes(chunk, charset);
                    printWithDemoLimitations(bytes, printer);
                }
            } else {
                byte[] bytes = LabelContent.getBytes(content, charset);
                printWithDemoLimitations(bytes, printer);
            }
        }
    }

    private static void printWithDemoLimitations(byte[] bytes, PrinterSocket printer) throws Exception {
        AppDemo demo = AppDemo.get();
        Log.d("LabelPrintExecutor", String.format("printWithDemoLimitations count='%s' printer='%s'", demo.count, printer.name()));

        // The counter is saved before sending, so a send that then fails still uses one print.
        // Past the limit, the ad launcher is awaited; a true result resets the counter to 1, which
        // counts this print, and otherwise the print is refused.
        if (demo.count < AppConfigs.getPrintLimitForFreeVersion()) {
            demo.count++;
            AppDemo.save(demo);
            sendToPrinter(bytes, printer);
        } else {
            if (AdLauncher.showAdsAndAwaitUserResponse()) {
                demo.count = 1;
                AppDemo.save(demo);
                sendToPrinter(bytes, printer);
            } else {
                throw new Exception("Limited free version");
            }
        }
    }

    private static List<String> splitZplIntoSegments(String content) {
        // Each piece is one label ending at ^XZ, and blank pieces are skipped.
        String[] chunks = Strings.splitNonRegex(content, "^XZ", true);
        List<String> list = new ArrayList<>();
        for (String chunk : chunks) {
            if (Strings.isBlank(chunk)) continue;
            int qty = 1;
            Matcher matcher = PQ_PATTERN.matcher(chunk);
            String group;
            boolean q = matcher.find();
            if (q) {
                group = matcher.group();
                String s = group.replace("^PQ", "");
                String[] arr = s.split(",");
                // Example: ^PQ3,0,1,Y gives qty 3, so the label is added three times with every
                // ^PQ removed, and each copy is counted. An unparsable quantity gives 1, while
                // ^PQ0 gives 0 and drops the label.
                qty = Convert.toInt(arr[0], 1);
                chunk = matcher.replaceAll("");
            }
            for (int i = 0; i < qty; i++) {
                list.add(chunk + '\n');
            }
        }
        return list;
    }

    private static void sendToContent(byte[] content, PrinterSocket printer) throws Exception {
        Log.d("LabelPrintExecutor", "sendContent:" +
                "\n\tprinter: " + printer.name() +
                "\n\tcontent: '" + content.length + "'");
        try {
            // A failed connection is rethrown as an IOException naming the printer; close runs
            // only after a successful open.
            printer.open(5000L);
        } catch (Exception e) {
            throw new IOException("Could not connect to the printer " +
                    "'" + printer.name() + "'", e);
        }

        try {
            printer.write(content);
        } catch (Exception e) {
            throw new IOException("Error sending information to the printer '" + printer.name() + "'", e);
        } finally {
            printer.close();
        }
    }

    private static void sendToPrinter(byte[] content, PrinterSocket printer) throws Exception {
        try {
            sendToContent(content, printer);
            // Each send, whether it succeeds or fails, writes a record to the app's job log before
            // any error is rethrown.
            com.soltatec.app.logs.models.Log.create("Success", App.getApp().getString(R.string.job_printed_successfully_in, printer.name()));
        } catch (Exception e) {
            com.soltatec.app.logs.models.Log.create("Error", e.getMessage());
            throw e;
        }
    }

    private static void sendToPrinters(byte[] content, List<PrinterSocket> printers) throws Exception {
        // With one printer, its own exception propagates unchanged.
        if (printers.size() == 1) {
            sendToPrinter(content, printers.get(0));
            return;
        }
        List<Exception> errors = new ArrayList<>();
        // Every printer is tried even after a failure, and the failure messages are then joined
        // into one IOException. An empty list sends nothing and returns normally.
        for (int i = 0; i < printers.size(); i++) {
            PrinterSocket printer = printers.get(i);
            try {
                sendToPrinter(content, printer);
            } catch (Exception e) {
                errors.add(e);
            }
        }
        if (errors.size() > 0) {
            throw new IOException(Strings.join(errors, "; "));
        }
    }
}
