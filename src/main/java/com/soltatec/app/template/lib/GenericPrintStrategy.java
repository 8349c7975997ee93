/*
 * Default strategy that sends text as one string: the template prefix, then the data after
 * replacements and input insertion, then the suffix, run with the template's encoding. Subclasses
 * reuse printRaw and override prepareLabelData, and images throw UnsupportedOperationException.
 */
package com.soltatec.app.template.lib;

import android.util.Log;

import com.dalvitro.sdk.graphics.PixelImage;
import com.soltatec.app.printer.lib.Input;
import com.soltatec.app.printer.lib.PrintExecutor;
import com.soltatec.app.template.models.Replacement;
import com.soltatec.app.template.models.Template;

import juno.util.Strings;

public class GenericPrintStrategy implements PrintStrategy {

    @Override
    public void printRaw(String data, Template template, PrintExecutor executor) throws Exception {
        Log.d("GenericPrintStrategy", "printRaw: len:"+data.length());
        StringBuilder sb = new StringBuilder();
        appendIfNotEmpty(sb, template.prefix);
        sb.append(prepareLabelData(data, template));
        appendIfNotEmpty(sb, template.suffix);
        executor.execute(sb.toString(), template.encoding);
    }

    protected String prepareLabelData(String data, Template template) {
        String out = data;
        // Replacements run before inputs are inserted, so inserted input text is not passed
        // through the replacements.
        out = Replacement.applyAllReplacements(out, template.replacements());
        out = Input.insertInputsIntoData(out, template.textInyection);
        return out;
    }

    /**
     * Empty values are skipped, so a template with no prefix or suffix adds nothing.
     */
    public static void appendIfNotEmpty(StringBuilder builder, String value) {
        if (Strings.isNotEmpty(value)) builder.append(value);
    }

    @Override
    public void printGraphics(PixelImage image, Template template, PrintExecutor executor) throws Exception {
        Log.d("GenericPrintStrategy", "printGraphics");
        throw new UnsupportedOperationException("Generic mode does not support images");
    }
}
