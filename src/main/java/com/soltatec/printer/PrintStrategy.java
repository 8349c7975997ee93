/*
 * Turns raw text or a pixel image into printer output for a template and sends it through an
 * executor.
 */
package com.soltatec.printer;

import com.dalvitro.sdk.graphics.PixelImage;
import com.soltatec.model.T2bTemplate;

public interface PrintStrategy {


    void printRaw(String data, T2bTemplate template, PrintExecutor executor) throws Exception;
    void printGraphics(PixelImage image, T2bTemplate template, PrintExecutor executor) throws Exception;
}
