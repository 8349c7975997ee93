/*
 * Routes print requests for one template to a print strategy and to printer executors. Each entry
 * point reduces its input to raw printer text or a Bitmap. It then takes a fresh PrintExecutor
 * from executorFactory and hands both to printStrategy, so each segment, image or page goes
 * through its own executor. Streams passed in are closed after use, and files are dispatched by
 * their type string to the PDF, image or raw path.
 */
package com.soltatec.printer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dalvitro.sdk.graphics.PixelImageAndroid;
import com.dalvitro.sdk.printer.PrinterSocket;
import com.soltatec.model.T2bTemplate;
import com.soltatec.modules.graphics.ImageSequence;
import com.soltatec.modules.graphics.PdfImage;
import com.soltatec.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

import juno.io.IOUtils;

public class PrintContext {
    public final T2bTemplate template;
    public final PrintStrategy printStrategy;
    public final PrintExecutorFactory executorFactory;


    public PrintContext(
            T2bTemplate template,
            PrintStrategy printStrategy,
            PrintExecutorFactory executorFactory
    ) {
        this.template = template;
        this.printStrategy = printStrategy;
        this.executorFactory = executorFactory;
    }

    /**
     * When no strategy is given, it is chosen from template.printerMode through
     * PrintStrategyFactory; the shorter constructors also fall back to a default
     * PrintExecutorFactory.
     */
    public PrintContext(
            T2bTemplate template,
            PrintExecutorFactory executorFactory
    ) {
        this(template, PrintStrategyFactory.createStrategy(template), executorFactory);
    }

    public PrintContext(
            T2bTemplate template,
            PrintStrategy printStrategy
    ) {
        this(template, printStrategy, new PrintExecutorFactory());
    }

    public PrintContext(T2bTemplate template) {
        this(template, PrintStrategyFactory.createStrategy(template), new PrintExecutorFactory());
    }

    public void printRaw(String content, List<PrinterSocket> printers) throws Exception {
        // Content may hold several jobs joined by the xDivider marker. String.split drops trailing
        // empty pieces but keeps a leading one, so "AxDividerBxDivider" sends A and B, while
        // "xDividerA" also sends an empty first piece.
        if (content.contains("xDivider")) {
            String[] data = content.split("xDivider");
            for (String data_ : data) {
                PrintExecutor executor = executorFactory.create(this.template, printers);
                this.printStrategy.printRaw(data_, this.template, executor);
            }
        } else {
            PrintExecutor executor = executorFactory.create(this.template, printers);
            this.printStrategy.printRaw(content, this.template, executor);
        }
    }

    public void printRaw(String content) throws Exception {
        // With no extra sockets, only the template's own printer, if it names one, receives the
        // data.
        printRaw(content, Collections.emptyList());
    }

    public void printRaw(InputStream isContent, List<PrinterSocket> printers) throws Exception {
        // The caller's stream is closed once its whole content has been read as a string.
        try (isContent) {
            String content = IOUtils.readString(isContent);
            printRaw(content, printers);
        }
    }

    public void printRaw(InputStream isContent) throws Exception {
        printRaw(isContent, Collections.emptyList());
    }

    public void printImage(Bitmap image, List<PrinterSocket> printers) throws Exception {
        PrintExecutor executor = executorFactory.create(this.template, printers);
        // Strategies take a PixelImage, so the Bitmap is wrapped before printing.
        PixelImageAndroid pixelImage = new PixelImageAndroid(image);
        this.printStrategy.printGraphics(pixelImage, this.template, executor);
    }

    public void printImage(Bitmap image) throws Exception {
        printImage(image, Collections.emptyList());
    }

    public void printImage(InputStream isImage, List<PrinterSocket> printers) throws Exception {
        try (isImage) {
            Bitmap originalBitmap = BitmapFactory.decodeStream(isImage);
            // decodeStream returns null for data it cannot decode, and that case is raised as an
            // exception instead of reaching the strategy.
            if (originalBitmap == null) {
                throw new Exception("Image could not be decoded");
            }
            printImage(originalBitmap, printers);
            // The Bitmap was decoded here, so its pixel memory is released once it has been
            // printed.
            originalBitmap.recycle();
        }
    }

    public void printImage(InputStream isImage) throws Exception {
        printImage(isImage, Collections.emptyList());
    }

    public void printImageSequence(ImageSequence imageSequence, List<PrinterSocket> printers) throws Exception {
        // The sequence is closed when the loop ends or a page throws, and each page is printed as
        // a separate image with a new executor.
        try (imageSequence) {
            while (imageSequence.hasMoreElements()) {
                Bitmap image = imageSequence.nextElement();
                printImage(image, printers);
            }
        }
    }

    public void printImageSequence(ImageSequence imageSequence) throws Exception {
        printImageSequence(imageSequence, Collections.emptyList());
    }

    public void printFile(File file_data, String type) throws Exception {
        // Type checks run in order: PDF becomes an image sequence, images are decoded, text and
        // raw are read as raw data, and any other type throws. The FileInputStreams opened here
        // are closed by the stream overloads.
        if (Utils.typeIsPdf(type)) {
            printImageSequence(new PdfImage(file_data));
        } else if (Utils.typeIsImage(type)) {
            printImage(new FileInputStream(file_data));
        } else if (Utils.typeIsText(type) || Utils.typeIsRaw(type)) {
            printRaw(new FileInputStream(file_data));
        } else {
            throw new Exception("Format " + type + " is invalid");
        }
    }
}
