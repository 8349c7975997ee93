/*
 * Prepares ZPL jobs so label size and media tracking come from the template rather than the data.
 * Text gets replacements, then its own ^PW, ^LL and ^MN commands turned into ^FX comments, then
 * template setup commands after the first ^XA (or in a separate leading format), then inputs.
 * Images are scaled to the label, filtered, centered as ZPL graphics in their own ^XA/^XZ format
 * with setup commands, and sent between the template prefix and suffix.
 */
package com.soltatec.app.template.lib;

import android.util.Log;

import com.dalvitro.sdk.Unit;
import com.dalvitro.sdk.graphics.FloydSteinbergDithering;
import com.dalvitro.sdk.graphics.GrayScale;
import com.dalvitro.sdk.graphics.MonochromeFilter;
import com.dalvitro.sdk.graphics.PixelImage;
import com.dalvitro.sdk.zpl.image.ZplImage;
import com.dalvitro.sdk.zpl.image.ZplLibImage;
import com.soltatec.app.printer.lib.Input;
import com.soltatec.app.printer.lib.PrintExecutor;
import com.soltatec.app.template.models.Replacement;
import com.soltatec.app.template.models.Template;

import java.util.regex.Pattern;

public class ZplPrintStrategy extends GenericPrintStrategy {


    private static final Pattern PATTERN_PW = Pattern.compile("\\^PW[0-9]+");
    private static final Pattern PATTERN_LL = Pattern.compile("\\^LL[0-9]+");
    /**
     * ^MN with a numeric argument must be replaced before the bare ^MN pattern runs, which would
     * otherwise leave ",24" behind after the ^FX comment.
     */
    private static final Pattern PATTERN_MN = Pattern.compile("\\^MN[A-Z],[0-9]+");
    private static final Pattern PATTERN_MN_SINGLE = Pattern.compile("\\^MN[A-Z]");
    /**
     * Quoted so that ^ matches literally when replaceFirst uses it as a regex.
     */
    private static final String PATTERN_QUOTE_XA = Pattern.quote("^XA");


    @Override
    public void printRaw(String data, Template template, PrintExecutor executor) throws Exception {
        Log.d("ZplPrintStrategy", "printRaw: len:"+data.length());
        super.printRaw(data, template, executor);
    }

    @Override
    protected String prepareLabelData(String data, Template template) {
        String str = data;
        str = Replacement.applyAllReplacements(str, template.replacements());

        str = removeSizeCommands(str);
        // Removal runs before insertion, so the injected ^PW, ^LL and ^MN are not commented out. A
        // width or height of 0 dots omits ^PW or ^LL.
        str = insertSetupCommandsIntoData(str, generateLabelSetupCommands(Unit.MM.toDots(template.w, template.dpi), Unit.MM.toDots(template.h, template.dpi), false, false, template));

        // Inputs go in last, so size commands inside input values are left untouched.
        str = Input.insertInputsIntoData(str, template.textInyection);
        return str;
    }

    // Turns the label's own width, length and media tracking commands into ^FX comments
    public static String removeSizeCommands(String data) {
        Log.d("ZplPrintStrategy", "removeSizeCommands");
        String str = data;
        str = PATTERN_PW.matcher(str).replaceAll("^FX _width");
        str = PATTERN_LL.matcher(str).replaceAll("^FX _height");
        str = PATTERN_MN.matcher(str).replaceAll("^FX _media_tracking");
        str = PATTERN_MN_SINGLE.matcher(str).replaceAll("^FX _media_tracking");
        return str;
    }

    private String generateLabelSetupCommands(int width, int height, boolean header, boolean printerImageMode, Template config) {
        StringBuilder str = new StringBuilder();

        if (header) str.append("^XA").append("\n");
        if (width > 0) str.append("^PW").append(width).append("\n");
        if (height > 0) str.append("^LL").append(height).append("\n");

        String mnMode = "N";
        // Media type 2 with a gap gives ^MNM,<gap dots> and type 1 gives ^MNY,<gap dots>. Anything
        // else, or a gap of 0, gives ^MNN.
        if (config.mediaType == 2 && config.gap > 0) mnMode = "M," + Unit.MM.toDots(config.gap, config.dpi);
        else if (config.mediaType == 1 && config.gap > 0) mnMode = "Y," + Unit.MM.toDots(config.gap, config.dpi);

        str.append("^MN").append(mnMode).append("\n");
        // printerImageMode true gives ^POI, used for images, and false gives ^PON, used for text.
        str.append("^PO").append(printerImageMode ? 'I' : 'N').append("\n");

        if (header) str.append("^XZ\n");

        return str.toString();
    }

    private static String insertSetupCommandsIntoData(String data, String setupCommands) {
        if (data.contains("^XA")) {
            // Only the first ^XA is extended, so in multi-format data only the first label gets
            // the setup. trim drops the final newline, so the setup runs straight into whatever
            // followed ^XA.
            return data.replaceFirst(PATTERN_QUOTE_XA, "^XA\n" + setupCommands.trim());
        } else {
            // Data without ^XA gets a separate setup format in front of it, e.g.
            // "^XA\n^PW576\n^LL400\n^MNN\n^PON^XZ\n" followed by the data.
            return "^XA\n" + setupCommands.trim() + "^XZ\n" + data;
        }
    }

    @Override
    public void printGraphics(PixelImage image, Template template, PrintExecutor executor) throws Exception {
        Log.d("ZplPrintStrategy", "printGraphics");
        StringBuilder sb = new StringBuilder();
        appendIfNotEmpty(sb, template.prefix);
        sb.append(prepareLabelImage(image, template));
        appendIfNotEmpty(sb, template.suffix);
        // Unlike ESC/POS, the image job goes as text through executor.execute with the template
        // encoding.
        executor.execute(sb.toString(), template.encoding);
    }

    private String prepareLabelImage(PixelImage image, Template template) throws Exception {
        int labelWidth = 0;
        if (template.w == 0) labelWidth = Unit.MM.toDots(72, template.dpi);
        else labelWidth = Unit.MM.toDots(template.w, template.dpi);

        int labelHeight = 0;
        // A height of 0 follows the image aspect ratio (1000x500 on 576 dots gives 288), while a
        // set height stretches the image to fill the label.
        if (template.h == 0) labelHeight = labelWidth * image.getHeight() / image.getWidth();
        else labelHeight = Unit.MM.toDots(template.h, template.dpi);

        PixelImage outImage = image.createResized(labelWidth, labelHeight);

        if (template.imageFilterType == Template.ImageFilterType.DITHERED) outImage.transform(new FloydSteinbergDithering());
        else if(template.imageFilterType == Template.ImageFilterType.GRAY_SCALE) outImage.apply(GrayScale.DEFAULT);
        else if(template.imageFilterType == Template.ImageFilterType.BINARY) {
            int tresh = (template.threshold > 0 && template.threshold <=255) ? template.threshold : PixelImage.calculateOtsuThreshold(outImage);
            outImage.apply(new MonochromeFilter(tresh));
        }

        // The margins center the resized image in the label and are 0 when it already has the
        // label's size.
        int labelMarginX = (labelWidth - outImage.getWidth()) / 2;
        int labelMarginY = (labelHeight - outImage.getHeight()) / 2;

        ZplImage zplImage = new ZplLibImage(labelMarginX, labelMarginY, outImage);
        String code = zplImage.getZplCode();

        // The setup uses image mode (^POI) and the computed label size, and goes inside the same
        // format as the graphic.
        String setup = generateLabelSetupCommands(labelWidth, labelHeight, false, true, template);

        StringBuilder data = new StringBuilder();
        data.append("^XA").append("\n");
        data.append(setup);
        data.append(code);
        data.append("^XZ").append("\n");

        // Inputs are inserted into the whole image format but not into the prefix or suffix.
        String result = Input.insertInputsIntoData(data.toString(), template.textInyection);

        return result;
    }
}
