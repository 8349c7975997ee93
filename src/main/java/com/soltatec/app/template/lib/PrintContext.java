/*
 * Binds a template to a print strategy and an executor factory, and turns text, streams, bitmaps,
 * image sequences, PDF pages and files into print jobs. Each job gets a new executor from the
 * factory with the given sockets, then passes its data to the strategy's printRaw or
 * printGraphics. Constructors without a strategy pick one from the template's printer mode, and
 * those without a factory use a new PrintExecutorFactory. Overloads without a socket list pass an
 * empty list.
 */
package com.soltatec.app.template.lib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.dalvitro.sdk.graphics.PixelImage;
import com.dalvitro.sdk.graphics.PixelImageAndroid;
import com.dalvitro.sdk.printer.PrinterSocket;
import com.soltatec.app.printer.lib.PrintExecutor;
import com.soltatec.app.template.models.Template;
import com.soltatec.lib.graphics.ImageSequence;
import com.soltatec.lib.graphics.PdfImage;
import com.soltatec.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

import juno.io.IOUtils;

public class PrintContext {

    public final Template template;
    public final PrintStrategy printStrategy;
    public final PrintExecutorFactory executorFactory;

    public PrintContext(Template template, PrintStrategy printStrategy, PrintExecutorFactory factory) {
        this.template = template;
        this.printStrategy = printStrategy;
        this.executorFactory = factory;
    }

    public PrintContext(Template template, PrintExecutorFactory factory) {
        this(template, PrintStrategyFactory.createStrategy(template), factory);
    }

    public PrintContext(Template template, PrintStrategy printStrategy) {
        this(template, printStrategy, new PrintExecutorFactory());
    }

    public PrintContext(Template template) {
        this(template, PrintStrategyFactory.createStrategy(template), new PrintExecutorFactory());
    }

    public void printRaw(String data, List<PrinterSocket> sockets) throws Exception {

        // Each section separated by "xDivider" is printed as a separate job
        if (data.contains("xDivider")) {

            // split drops trailing empty strings, so "AxDividerBxDivider" gives two jobs, but a
            // leading divider gives an empty first job.
            String[] array = data.split("xDivider");
            for (String subdata : array) {
                // A new executor for each section keeps every section a separate job.
                PrintExecutor executor = executorFactory.create(template, sockets);
                printStrategy.printRaw(subdata, template, executor);
            }
        } else {
            PrintExecutor executor = executorFactory.create(template, sockets);
            printStrategy.printRaw(data, template, executor);
        }
    }

    public void printRaw(String data) throws Exception {
        printRaw(data, Collections.emptyList());
    }

    public void printRaw(InputStream stream, List<PrinterSocket> sockets) throws Exception {
        // The caller's stream is closed here after the job, even if reading or printing throws.
        try (InputStream st = stream) {
            String data = IOUtils.readString(st);
            printRaw(data, sockets);
        }
    }

    public void printRaw(InputStream stream) throws Exception {
        printRaw(stream, Collections.emptyList());
    }

    public void printImage(Bitmap image, List<PrinterSocket> sockets) throws Exception {
        PrintExecutor executor = executorFactory.create(template, sockets);
        PixelImage pimage = new PixelImageAndroid(image);
        printStrategy.printGraphics(pimage, template, executor);
    }

    public void printImage(Bitmap image) throws Exception {
        printImage(image, Collections.emptyList());
    }

    public void printImage(InputStream stream, List<PrinterSocket> sockets) throws Exception {
        try (InputStream input = stream) {
            Bitmap image = BitmapFactory.decodeStream(input);
            printImage(image, sockets);
            // The bitmap is recycled only after printing returns, since this method decoded it.
            image.recycle();
        }
    }

    public void printImage(InputStream stream) throws Exception {
        printImage(stream, Collections.emptyList());
    }

    public void printImageSequence(ImageSequence sequence, List<PrinterSocket> sockets) throws Exception {
        // The sequence is closed at the end, and each bitmap is printed as its own job without
        // being recycled here.
        try (ImageSequence seq = sequence) {
            while (seq.hasMoreElements()) {
                Bitmap img = seq.nextElement();
                printImage(img, sockets);
            }
        }
    }

    public void printImageSequence(ImageSequence sequence) throws Exception {
        printImageSequence(sequence, Collections.emptyList());
    }

    /**
     * Pages are zero-based indexes checked only against the page count, and those at or past it
     * are skipped silently. No sockets are passed, so each page prints with an empty socket list.
     */
    public void printImageSequence(PdfImage pdf, List<Integer> pages) throws Exception {
        Log.d("PrintContext", "printImageSequence: "+ pages);
        for (Integer i : pages) {
            if (i < pdf.getPageCount()) {
                Bitmap img = pdf.getImage(i);
                printImage(img);
                img.recycle();
            }
        }
    }

    public void printFile(File file, String type) throws Exception {
        // The type is checked in this order: PDF, image, then text or raw, and any other type
        // throws. A PDF prints every page through the ImageSequence overload, and the stream
        // overloads close the FileInputStream they receive.
        if (Utils.typeIsPdf(type)) printImageSequence(new PdfImage(file));
        else if (Utils.typeIsImage(type))  printImage(new FileInputStream(file));
        else if (Utils.typeIsText(type) || Utils.typeIsRaw(type)) printRaw(new FileInputStream(file));
        else throw new Exception("Format "+type+" is invalid");
    }

}
