/*
 * Builds a text print job by joining the template prefix, the transformed label data and the
 * template suffix. It then hands that string and the template encoding to the executor in one
 * execute call. Image printing is refused with an exception, and subclasses can override
 * prepareLabelData to change the middle step.
 */
package com.soltatec.printer;

import android.util.Log;

import com.dalvitro.sdk.graphics.PixelImage;
import com.soltatec.model.T2bReplacement;
import com.soltatec.model.T2bTemplate;

import juno.util.Strings;

public class GenericPrintStrategy implements PrintStrategy {

    @Override
    public void printRaw(String data, T2bTemplate conf, PrintExecutor printer) throws Exception {
        Log.d("GenericPrintStrategy", "printRaw: len:" + data.length());
        StringBuilder str = new StringBuilder();
        appendIfNotEmpty(str, conf.prefix);
        str.append(prepareLabelData(data, conf));
        appendIfNotEmpty(str, conf.suffix);
        printer.execute(str.toString(), conf.encoding);
    }

    /**
     * Replacements run before injection, so text added from textInyection is not touched by the
     * template's replacements.
     */
    protected String prepareLabelData(String label, T2bTemplate conf) {
        label = T2bReplacement.applyAllReplacements(label, conf.replacements());
        label = Input.insertInputsIntoData(label, conf.textInyection);
        return label;
    }

    public static void appendIfNotEmpty(StringBuilder s, String v) {
        if (Strings.isNotEmpty(v)) s.append(v);
    }

    @Override
    public void printGraphics(PixelImage image, T2bTemplate conf, PrintExecutor printer) throws Exception {
        Log.d("GenericPrintStrategy", "printGraphics");
        throw new UnsupportedOperationException("Generic mode does not support images");
    }
}
