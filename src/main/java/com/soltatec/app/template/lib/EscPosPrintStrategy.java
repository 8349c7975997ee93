/*
 * Prints to ESC/POS printers. Text jobs go unchanged through the generic strategy, while images
 * are built into one byte buffer and sent with executor.print. printGraphics writes the init
 * command, then the template prefix, then the raster image, then the suffix, so the buffer order
 * matters. prepareLabelImage scales the image to the label width, keeping its aspect ratio, and
 * applies the template's filter before encoding it as an ESC/POS bit image.
 */
package com.soltatec.app.template.lib;

import android.util.Log;

import com.dalvitro.sdk.Unit;
import com.dalvitro.sdk.escpos.EscPos;
import com.dalvitro.sdk.escpos.image.BitImageConfig;
import com.dalvitro.sdk.graphics.FloydSteinbergDithering;
import com.dalvitro.sdk.graphics.GrayScale;
import com.dalvitro.sdk.graphics.MonochromeFilter;
import com.dalvitro.sdk.graphics.PixelImage;
import com.soltatec.app.printer.lib.LabelContent;
import com.soltatec.app.printer.lib.PrintExecutor;
import com.soltatec.app.template.models.Template;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import juno.util.Strings;

public class EscPosPrintStrategy extends GenericPrintStrategy {


    @Override
    public void printRaw(String data, Template template, PrintExecutor executor) throws Exception {
        Log.d("EscPosPrintStrategy", "printRaw: len:"+data.length());
        // Delegates so that prefix, replacements, inputs and suffix are handled exactly as in a
        // generic text job.
        super.printRaw(data, template, executor);
    }

    @Override
    public void printGraphics(PixelImage image, Template template, PrintExecutor executor) throws Exception {
        Log.d("EscPosPrintStrategy", "printGraphics");
        try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
            // The ESC/POS init goes first so it does not reset the prefix text and settings.
            new EscPos(outputStream).init();
            // Prefix and suffix are compiled by the executor and encoded with the template's
            // encoding, and an empty one adds no bytes.
            writeToOutputStream(outputStream, template.prefix, template.encoding, executor);
            prepareLabelImage(outputStream, image, template);
            writeToOutputStream(outputStream, template.suffix, template.encoding, executor);

            byte[] bytes = outputStream.toByteArray();
            // The whole job goes out as raw bytes in one call, unlike printRaw, which hands a
            // string to executor.execute.
            executor.print(bytes);
        }
    }

    private static void writeToOutputStream(ByteArrayOutputStream outputStream, String str, String encoding, PrintExecutor executor) throws Exception {
        if (Strings.isNotEmpty(str)) {
            str = executor.compile(str, encoding);
            outputStream.write(LabelContent.getBytes(str, encoding));
        }
    }

    private void prepareLabelImage(OutputStream outputStream, PixelImage image, Template template) throws IOException {
        int labelWidth = 0;
        // A template width of 0 means a default 72 mm width, converted to dots at the template's
        // dpi.
        if (template.w == 0) labelWidth = Unit.MM.toDots(72, template.dpi);
        else labelWidth = Unit.MM.toDots(template.w, template.dpi);

        // Height keeps the source aspect ratio using integer division, so a 1000x500 image on a
        // 576-dot label becomes 576x288.
        int imageHeight = labelWidth * image.getHeight() / image.getWidth();

        PixelImage outImage = image.createResized(labelWidth, imageHeight);

        // Only DITHERED, GRAY_SCALE and BINARY change the pixels, and any other filter type prints
        // the resized image as it is.
        if (template.imageFilterType == Template.ImageFilterType.DITHERED) outImage.transform(new FloydSteinbergDithering());
        else if(template.imageFilterType == Template.ImageFilterType.GRAY_SCALE) outImage.apply(GrayScale.DEFAULT);
        else if(template.imageFilterType == Template.ImageFilterType.BINARY) {
            // A threshold outside 1..255, including 0, is replaced by Otsu's threshold computed
            // from the resized image.
            int tresh = (template.threshold > 0 && template.threshold <=255) ? template.threshold : PixelImage.calculateOtsuThreshold(outImage);
            outImage.apply(new MonochromeFilter(tresh));
        }

        // A second EscPos wraps the same stream and writes only the image, left aligned, with
        // BitImageConfig(127).
        EscPos escpos = new EscPos(outputStream);
        // The ESC/POS init is written by printGraphics before the prefix bytes.
        escpos.write(outImage, new BitImageConfig(127).setJustification(EscPos.Justification.Left_Default));
    }
}
