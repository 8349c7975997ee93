/*
 * Prints a pixel image as an ESC/POS raster job placed between the template's prefix and suffix,
 * and sends the whole buffer to the executor in one print call. Raw text printing is handed on to
 * the generic strategy unchanged. The prefix and suffix go through the executor's compile step
 * before they are encoded with the template's code page, so they can carry the same directives as
 * label text.
 */
package com.soltatec.printer;

import android.util.Log;

import com.dalvitro.sdk.Unit;
import com.dalvitro.sdk.escpos.EscPos;
import com.dalvitro.sdk.escpos.image.BitImageConfig;
import com.dalvitro.sdk.graphics.FloydSteinbergDithering;
import com.dalvitro.sdk.graphics.GrayScale;
import com.dalvitro.sdk.graphics.PixelImage;
import com.soltatec.model.T2bTemplate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import juno.util.Strings;

public class EscPosPrintStrategy extends GenericPrintStrategy {

    @Override
    public void printRaw(String content, T2bTemplate t2b, PrintExecutor executor) throws Exception {
        Log.d("EscPosPrintStrategy", "printRaw: len:" + content.length());
        super.printRaw(content, t2b, executor);
    }

    @Override
    public void printGraphics(PixelImage image, T2bTemplate t2b, PrintExecutor executor) throws Exception {
        Log.d("EscPosPrintStrategy", "printGraphics");
        // The job is built fully in memory so the printer gets prefix, image and suffix as one
        // byte array, in that order.
        try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
            // Write prefix if not empty
            writeToOutputStream(outputStream, t2b.prefix, t2b.encoding, executor);

            prepareLabelImage(outputStream, image, t2b);

            // Write suffix if not empty
            writeToOutputStream(outputStream, t2b.suffix, t2b.encoding, executor);

            executor.print(outputStream.toByteArray());
        }
    }

    /**
     * Null or empty content writes nothing. With LabelPrintExecutor, compiling also adds any
     * printers named in the text to its target list, and it may open the input form before the
     * text is encoded.
     */
    private static void writeToOutputStream(ByteArrayOutputStream outputStream, String content, String codePage, PrintExecutor executor) throws Exception {
        if (Strings.isNotEmpty(content))
            outputStream.write(LabelContent.getBytes(executor.compile(content, codePage), codePage));
    }

    private void prepareLabelImage(OutputStream os, PixelImage image, T2bTemplate t2b) throws IOException {

        // Default to a 72 mm print width when the template has none
        int w = t2b.w == 0 ? Unit.MM.toDots(72, t2b.dpi) : Unit.MM.toDots(t2b.w, t2b.dpi);

        // Scales to the target width and keeps the aspect ratio, with integer division. For
        // example, a 400x200 image at w 576 gets height 576*200/400 = 288.
        image = image.createResized(w, w * image.getHeight() / image.getWidth());

        // Only filter type 1 dithers. Any other value sends the resized image without the
        // Floyd-Steinberg step.
        if (t2b.imageFilterType == 1) {
            image.transform(new FloydSteinbergDithering(GrayScale.DEFAULT));
        }

        EscPos escpos = new EscPos(os);
        // The init command is written into the buffer after the prefix and before the raster data.
        escpos.init();
        escpos.write(image, new BitImageConfig(127).setJustification(EscPos.Justification.Left_Default));
    }
}
