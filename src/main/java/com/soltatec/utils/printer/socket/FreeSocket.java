/*
 * Captures print data into a temporary .prn file and, when closed, sends it to every configured
 * printer. ZPL data is split into one segment per label, with each segment repeated as many times
 * as its ^PQ quantity and the ^PQ command removed. Each piece is written to its own file and
 * printed directly when KeyGen allows it; otherwise it goes through the free-version limit, which
 * counts prints in the Prueba record and shows an advertising screen once the limit is reached.
 * The temporary directory is deleted after all printers are done, whether or not printing failed.
 */
package com.soltatec.utils.printer.socket;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.soltatec.App;
import com.soltatec.app.more.AdvertisingActivity;
import com.soltatec.config.Conf;
import com.soltatec.storage.Prueba;
import com.soltatec.utils.KeyGen;
import com.soltatec.utils.file.Archivo;
import com.soltatec.utils.printer.PrintUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import juno.concurrent.Async;
import juno.concurrent.EventManager;
import juno.io.Files;
import juno.util.Convert;
import juno.util.Strings;

import tprinter.connection.FileSocket;
import tprinter.connection.PrinterSocket;

public class FreeSocket extends FileSocket {
    public final List<PrinterSocket> printers;
    /**
     * Captures the ^PQ quantity and up to three optional parameters; only the first number is used
     * as the copy count.
     */
    public final Pattern PQ_PATTERN = Pattern.compile("\\^PQ(\\d+)(?:,(\\d+))?(?:,(\\d+))?(?:,([Y|N]))?");

    public FreeSocket(List<PrinterSocket> printers) {
        super(Archivo.file(
                Archivo.privateCacheDir(), "queue",
                UUID.randomUUID().toString().toUpperCase(), ".prn"));
        this.printers = printers;
    }

    public File getDir() {
        return getFile().getParentFile();
    }

    @Override
    public void close() {
        // super.close runs first so the captured data is complete on disk before postClose reads
        // it.
        super.close();
        postClose();
    }

    private void postClose() {
        try {
            for (PrinterSocket printer : printers) {
                // The file is read again for every printer, and every printer receives the full
                // set of segments.
                String content = Files.readString(getFile());
                if (content.contains("^XZ")) {
                    for (String segment : getZplSegments(content)) {
                        writeAndPrint(segment, printer);
                    }
                    continue;
                }
                writeAndPrint(content, printer);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The first failing printer stops the loop, so later printers get nothing.
            throw new RuntimeException(e.getMessage(), e);
        } finally {
            // Deletes the whole directory, including the capture file and every per-segment file.
            Archivo.borrar(getDir());
        }
    }

    private void writeAndPrint(String content, PrinterSocket socket) throws Exception {
        // nanoTime gives each segment its own file name inside the same directory.
        File file = Archivo.file(getDir(), System.nanoTime() + ".prn");
        Files.write(file, content);
        Log.d("FreeSocket", "writeAndPrint "+file);
        if (KeyGen.get().canTry()) {
            PrintUtils.printFile(file, socket);
        } else {
            printFree(file, socket);
        }
    }

    private void printFree(File file, PrinterSocket socket) throws Exception {
        Log.d("FreeSocket", "printFree "+file);
        Prueba prueba = Prueba.get();
        // Below the limit, each print increments and persists the count before printing.
        if (prueba.count < Conf.getPrintLimitForFreeVersion()) {
            prueba.count ++;
            Prueba.save(prueba);
            PrintUtils.printFile(file, socket);
        } else {
            if (showDialog()) {
                // After the advertising screen is accepted the count restarts at 1, which already
                // includes this print.
                prueba.count = 1;
                Prueba.save(prueba);
                PrintUtils.printFile(file, socket);
            } else {
                throw new Exception("Limited free version");
            }
        }
    }

    private boolean showDialog() throws Exception {
        Log.d("FreeSocket", "showDialog");
        // Blocks the calling thread until the "Ads.onContinue" event delivers a Boolean, which
        // decides whether printing may continue.
        Async async = EventManager.get().sync("Ads.onContinue");
        Context context = App.getApp().getApplicationContext();
        Intent intent = new Intent(context, AdvertisingActivity.class);
        // NEW_TASK is required because the activity is started from the application context rather
        // than from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return (Boolean) async.await();
    }

    private List<String> getZplSegments(String content) {
        List<String> result = new ArrayList<>();
        for (String segment : Strings.splitNonRegex(content, "^XZ", true)) {
            if (Strings.isBlank(segment)) continue;
            Matcher matcher = PQ_PATTERN.matcher(segment);
            int count = 1;
            if (matcher.find()) {
                // For a segment containing "^PQ3,0,1,Y" the match gives "3,0,1,Y", whose first
                // field yields 3 copies; an unparseable quantity falls back to 1.
                count = Convert.toInt(matcher.group().replace("^PQ", "").split(",")[0], 1);
                // replaceAll strips every ^PQ command in the segment, even though only the first
                // one set the count.
                segment = matcher.replaceAll("");
            }
            for (int i = 0; i < count; i++) {
                result.add(segment);
            }
        }
        return result;
    }
}
