/*
 * Contract for turning text or an image, plus a template, into printer output that is handed to
 * the given executor.
 */
package com.soltatec.app.template.lib;

import com.dalvitro.sdk.graphics.PixelImage;
import com.soltatec.app.printer.lib.PrintExecutor;
import com.soltatec.app.template.models.Template;

public interface PrintStrategy {

    void printRaw(String data, Template template, PrintExecutor node) throws Exception;

    void printGraphics(PixelImage image, Template template, PrintExecutor node) throws Exception;
}
