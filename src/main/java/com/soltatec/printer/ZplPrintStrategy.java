/*
 * Adapts ZPL data and images to a template's size, gap and encoding. Raw data gets its
 * replacements applied and its own width, length and media commands commented out. The template's
 * setup then goes in after the first ^XA, before inputs are added. Images are scaled to the label
 * width, optionally dithered, centred and encoded as a hex ZPL graphic. That graphic sits inside a
 * complete ^XA...^XZ label between the template's prefix and suffix.
 */
package com.soltatec.printer;

import android.util.Log;

import com.dalvitro.sdk.Unit;
import com.dalvitro.sdk.graphics.FloydSteinbergDithering;
import com.dalvitro.sdk.graphics.GrayScale;
import com.dalvitro.sdk.graphics.PixelImage;
import com.dalvitro.sdk.zpl.image.ZplHexImage;
import com.dalvitro.sdk.zpl.image.ZplImage;
import com.soltatec.model.T2bReplacement;
import com.soltatec.model.T2bTemplate;

import java.util.regex.Pattern;

public class ZplPrintStrategy extends GenericPrintStrategy {
    private static final Pattern PATTERN_PW = Pattern.compile("\\^PW[0-9]+");
    private static final Pattern PATTERN_LL = Pattern.compile("\\^LL[0-9]+");
    private static final Pattern PATTERN_MN = Pattern.compile("\\^MN[A-Z],[0-9]+");
    private static final Pattern PATTERN_MN_SINGLE = Pattern.compile("\\^MN[A-Z]");
    private static final String PATTERN_QUOTE_XA = Pattern.quote("^XA");

    @Override
    public void printRaw(String content, T2bTemplate template, PrintExecutor executor) throws Exception {
        Log.d("ZplPrintStrategy", "printRaw: len:" + content.length());
        super.printRaw(content, template, executor);
    }

    @Override
    protected String prepareLabelData(String data, T2bTemplate template) {
        String newData;

        newData = T2bReplacement.applyAllReplacements(data, template.replacements());
        // Commenting out the data's own size commands leaves the template's ^PW, ^LL and ^MN as
        // the only ones present.
        newData = removeSizeCommands(newData);

        int width = Unit.MM.toDots(template.w, template.dpi);
        int height = Unit.MM.toDots(template.h, template.dpi);
        boolean includeXaXz = false;

        String setupCommands = generateLabelSetupCommands(
                width, height, includeXaXz, false, template);

        newData = insertSetupCommandsIntoData(newData, setupCommands);

        newData = Input.insertInputsIntoData(newData, template.textInyection);
        return newData;
    }

    public static String removeSizeCommands(String data) {
        Log.d("ZplPrintStrategy", "removeSizeCommands");

        // Each command becomes a ^FX comment, so "^PW400^LL600" turns into "^FX _width^FX
        // _height". The comma form of ^MN is replaced first; otherwise "^MNY,24" would leave ",24"
        // behind.
        String dataWithoutPW = (PATTERN_PW.matcher(data)).replaceAll("^FX _width");
        String dataWithoutLL = (PATTERN_LL.matcher(dataWithoutPW)).replaceAll("^FX _height");
        String dataWithoutMNComma = (PATTERN_MN.matcher(dataWithoutLL)).replaceAll("^FX _media_tracking");
        String dataWithoutMN = (PATTERN_MN_SINGLE.matcher(dataWithoutMNComma)).replaceAll("^FX _media_tracking");
        return dataWithoutMN;
    }

    private String generateLabelSetupCommands(
            int width,
            int height,
            boolean includeXaXz,
            boolean inverted,
            T2bTemplate t
    ) {
        StringBuilder labelSetup = new StringBuilder();
        if (includeXaXz) {
            labelSetup.append("^XA\n");
        }
        if (width > 0) {
            labelSetup.append("^PW");
            labelSetup.append(width);
            labelSetup.append("\n");
        }
        if (height > 0) {
            labelSetup.append("^LL");
            labelSetup.append(height);
            labelSetup.append("\n");
        }

        // With gap sensing the media mode is Y plus the gap in dots, otherwise N; width 576,
        // height 400 and no gap give "^PW576\n^LL400\n^MNN\n^PON\n".
        String gapSetup = t.is_gap()
                ? "Y," + Unit.MM.toDots(t.gap, t.dpi)
                : "N";

        labelSetup.append("^MN");
        labelSetup.append(gapSetup);
        labelSetup.append("\n");
        labelSetup.append("^PO");
        // ^POI rotates the label 180 degrees; raw data uses ^PON and images ^POI.
        labelSetup.append(inverted ? 'I' : 'N');
        labelSetup.append("\n");
        if (includeXaXz) {
            labelSetup.append("^XZ\n");
        }
        return labelSetup.toString();
    }

    private static String insertSetupCommandsIntoData(String data, String labelSetup) {
        // ^XA is quoted because ^ is a regex anchor. Data without ^XA gets a separate setup-only
        // format placed in front of it.
        if (data.contains("^XA")) {
            return data.replaceFirst(PATTERN_QUOTE_XA, "^XA\n" + labelSetup.trim());
        } else {
            return "^XA\n" + labelSetup.trim() + "^XZ\n" + data;
        }
    }

    @Override
    public void printGraphics(
            PixelImage image,
            T2bTemplate template,
            PrintExecutor executor
    ) throws Exception {
        Log.d("ZplPrintStrategy", "printGraphics");
        StringBuilder finalZplData = new StringBuilder();

        appendIfNotEmpty(finalZplData, template.prefix);
        finalZplData.append(prepareLabelImage(image, template));
        appendIfNotEmpty(finalZplData, template.suffix);

        // The whole label goes out as one command in the template's encoding.
        executor.execute(finalZplData.toString(), template.encoding);
    }

    private String prepareLabelImage(
            PixelImage image,
            T2bTemplate template
    ) throws Exception {
        // A zero width defaults to 72 mm. A zero height keeps the aspect ratio, e.g. a 1000x500
        // image at width 576 gives 576 * 500 / 1000 = 288 dots.
        int width = template.w == 0 ? Unit.MM.toDots(72, template.dpi) : Unit.MM.toDots(template.w, template.dpi);
        int height = template.h == 0 ? image.getHeight() * width / image.getWidth() : Unit.MM.toDots(template.h, template.dpi);

        PixelImage scaledImage = image.createResized(width, height);

        // Filter type 1 applies Floyd-Steinberg dithering; other values keep the scaled pixels.
        if (template.imageFilterType == 1) {
            scaledImage.transform(new FloydSteinbergDithering(GrayScale.DEFAULT));
        }

        // Centres an image smaller than the label; the offset is 0 when it fills the label.
        int xPos = (width - scaledImage.getWidth()) / 2;
        int yPos = (height - scaledImage.getHeight()) / 2;
        ZplImage imageZpl = new ZplHexImage(xPos, yPos, scaledImage);

        String labelData = "^XA\n"
                + generateLabelSetupCommands(width, height, false, true, template)
                + imageZpl.getZplCode()
                + "^XZ\n";
        return Input.insertInputsIntoData(labelData, template.textInyection);
    }
}
