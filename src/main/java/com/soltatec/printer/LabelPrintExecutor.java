/*
 * Compiles label text, sends it to a list of printer sockets, and meters printing when the license
 * check does not allow trial use. compile adds the printers named in the label to the shared list
 * and returns the converted content. Both print overloads send to every listed printer when the
 * check passes. Otherwise each job counts against a stored free-print limit, and past that limit
 * an advertising activity must report success before printing resumes. Each send opens, writes and
 * closes the socket and records a success or error log entry.
 */
package com.soltatec.printer;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dalvitro.sdk.printer.PrinterSocket;
import com.soltatec.App;
import com.soltatec.R;
import com.soltatec.app.ads.AdvertisingActivity;
import com.soltatec.config.AppConfigs;
import com.soltatec.model.T2bLog;
import com.soltatec.storage.AppDemo;
import com.soltatec.utils.LicenseManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import juno.concurrent.Async;
import juno.concurrent.EventManager;
import juno.util.Convert;
import juno.util.Strings;

public class LabelPrintExecutor implements PrintExecutor {

    /**
     * Each compile adds the label's printers to this list and nothing here clears it, so targets
     * build up over the executor's life.
     */
    public final List<PrinterSocket> printers;

    public LabelPrintExecutor() {
        this(new ArrayList<PrinterSocket>());
    }

    public LabelPrintExecutor(List<PrinterSocket> printers) {
        this.printers = printers;
    }

    @Override
    public String compile(String labelContent, String labelCodePage) throws Exception {
        LabelContent labelContentCompiled = LabelContent.compile(labelContent);
        printers.addAll(labelContentCompiled.printerNames);
        return labelContentCompiled.getContent(labelCodePage);
    }

    @Override
    public void execute(String labelContent, String labelCodePage) throws Exception {
        // Compiling first puts the printers named in the label into the list before print sends to
        // it.
        print(compile(labelContent, labelCodePage), labelCodePage);
    }

    @Override
    public void print(String printContent, String printCodePage) throws Exception {
        if (LicenseManager.get().canTry()) {
            // An empty code page encodes with the platform default charset.
            sendToPrinters(Strings.isEmpty(printCodePage) ? printContent.getBytes() : printContent.getBytes(printCodePage), printers);
        } else {
            printDemo(printContent, printCodePage, printers);
        }
    }

    @Override
    public void print(byte[] printBuffer) throws Exception {
        if (LicenseManager.get().canTry()) {
            sendToPrinters(printBuffer, printers);
        } else {
            printDemo(printBuffer, printers);
        }
    }

    private static void printDemo(byte[] printBuffer, List<PrinterSocket> printers) throws Exception {
        Log.d("LabelPrintExecutor", "printDemo\n\t" + Strings.join(printers, s -> s.name()));
        for (PrinterSocket printer : printers) {
            printWithDemoLimitations(printBuffer, printer);
        }
    }

    private static void printDemo(String printContent, String printCodePage, List<PrinterSocket> printers) throws Exception {
        Log.d("LabelPrintExecutor", "printDemo\n\t" + Strings.join(printers, s -> s.name()));
        for (PrinterSocket printer : printers) {
            // In demo mode ZPL content is split so that each label copy counts as one print
            // against the limit. Other content counts as a single print per printer.
            if(printContent.contains("^XZ")) {
                List<String> segments = splitZplIntoSegments(printContent);
                Log.d("LabelPrintService", "segments count:" + segments.size());
                {
                    for (String segment : segments) {
                        byte[] printBuffer = LabelContent.getBytes(segment, printCodePage);
                        printWithDemoLimitations(printBuffer, printer);
                    }
                }
            } else {
                byte[] printBuffer = LabelContent.getBytes(printContent, printCodePage);
                printWithDemoLimitations(printBuffer, printer);
            }
        }
    }

    private static void printWithDemoLimitations(byte[] printBuffer, PrinterSocket printer) throws Exception {
        AppDemo demo = AppDemo.get();
        Log.d("LabelPrintExecutor", String.format("printWithDemoLimitations count='%s' printer='%s'", demo.count,  printer.name()));
        // Below the limit the counter is raised and saved before sending, so a failed send still
        // uses up one print.
        if (demo.count < AppConfigs.getPrintLimitForFreeVersion()) {
            demo.count++;
            AppDemo.save(demo);
            sendToPrinter(printBuffer, printer);
        } else {
            // Past the limit, a completed ad resets the counter to 1, which counts this job. A
            // declined ad throws, which stops the remaining segments and printers.
            if (displayAdvertisementDialog()) {
                demo.count = 1;
                AppDemo.save(demo);
                sendToPrinter(printBuffer, printer);
            } else {
                throw new Exception("Limited free version");
            }
        }
    }

    private static boolean displayAdvertisementDialog() throws Exception {
        Log.d("LabelPrintExecutor", "displayAdvertisementDialog");
        // Obtained before the ad activity starts; its awaited boolean tells whether printing may
        // continue.
        Async async = EventManager.get().sync("Ads.onContinue");

        Context ctx = App.getApp().getApplicationContext();
        Intent i = new Intent(ctx, AdvertisingActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(i);

        return (boolean) async.await();
    }

    /**
     * Matches ^PQ with a quantity and up to three optional parameters; only the quantity is used.
     */
    public static final Pattern PQ_PATTERN = Pattern.compile("\\^PQ(\\d+)(?:,(\\d+))?(?:,(\\d+))?(?:,([Y|N]))?");

    /**
     * A label part carrying ^PQ3 is added three times with every ^PQ command removed, so each copy
     * counts as one demo print. A missing or unreadable quantity gives one copy.
     */
    private static List<String> splitZplIntoSegments(String zpl) {
        List<String> segments = new ArrayList<>();

        String[] parts = Strings.splitNonRegex(zpl, "^XZ", true);

        for (String part : parts) {
            if(Strings.isBlank(part)) continue;
            Matcher matcher = PQ_PATTERN.matcher(part);
            int multiplier = 1;
            if (matcher.find()) {
                String pqValue = matcher.group();
                String[] pqParts = pqValue.replace("^PQ", "").split(",");
                multiplier = Convert.toInt(pqParts[0], 1);
                part = matcher.replaceAll("");
            }

            for(int i = 0; i < multiplier; i++) {
                segments.add(part + "\n");
            }
        }

        return segments;
    }

    private static void sendToContent(byte[] printBuffer, PrinterSocket printer) throws Exception {
        Log.d("LabelPrintExecutor", "sendContent:\n\tprinter: " + printer.name() + "\n\tcontent: '" + printBuffer.length + "'");
        try {
            // Open and write failures are each wrapped in an IOException that names the printer.
            // close runs only after open has succeeded, because a failed open throws before the
            // second try.
            printer.open(5000);
        } catch (Exception e) {
            throw new IOException("Could not connect to the printer '" + printer.name() + "'", e);
        } try {
            printer.write(printBuffer);
        } catch (Exception e) {
            throw new IOException("Error sending information to the printer '" + printer.name() + "'", e);
        } finally {
            printer.close(printer.disconnectionTimeout);
        }
    }

    private static void sendToPrinter(byte[] printBuffer, PrinterSocket printer) throws Exception {
        try {
            sendToContent(printBuffer, printer);
            // Every send records a log entry, success or error, and the error is rethrown to the
            // caller.
            T2bLog.create("Success", App.getApp().getString(R.string.job_printed_successfully_in, printer.name()));
        } catch (Exception e) {
            T2bLog.create("Error", e.getMessage());
            throw e;
        }
    }

    private static void sendToPrinters(byte[] printBuffer, List<PrinterSocket> printers) throws Exception {
        // With one printer its error passes through unchanged. With several, every printer is
        // tried, the failures are joined into one IOException, and an empty list sends nothing.
        if (printers.size() == 1) {
            sendToPrinter(printBuffer, printers.get(0));
        } else {
            List<Exception> errors = new ArrayList<>();
            for (int i = 0; i < printers.size(); i++) {
                PrinterSocket printer = printers.get(i);
                try {
                    sendToPrinter(printBuffer, printer);
                } catch (Exception e) {
                    errors.add(e);
                }
            }
            if (errors.size() > 0) {
                throw new IOException(Strings.join(errors, "; "));
            }
        }
    }

    /**
     * The default code page is always UTF-8.
     */
    public static final String DEFAULT_CODE_PAGE = findCodePage();

    private static String findCodePage() {
        return "UTF-8";
    }
}
