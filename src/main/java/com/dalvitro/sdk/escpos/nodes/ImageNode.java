/*
 * Prints a picture given as base64 data or a URI. It loads the image, scales it, optionally turns
 * it to grey or dithered pixels, and passes it to EscPos with a threshold and justification
 * config.
 */
package com.dalvitro.sdk.escpos.nodes;

import com.dalvitro.sdk.escpos.EscPos;
import com.dalvitro.sdk.escpos.image.BitImageConfig;
import com.dalvitro.sdk.escpos.image.ImageConfig;
import com.dalvitro.sdk.graphics.FloydSteinbergDithering;
import com.dalvitro.sdk.graphics.GrayScale;
import com.dalvitro.sdk.graphics.PixelImage;
import com.dalvitro.sdk.graphics.PixelImageFactory;

import java.io.IOException;

public class ImageNode extends EscPosNode {

    private final static int DEFAULT_WIDTH = 200;

    private final static int DEFAULT_HEIGHT = 0;

    public String getBase64() {
        return getStringAttribute("base64", null);
    }

    public String getURI() {
        return getStringAttribute("uri", null);
    }

    public int getWidth() {
        return getIntAttribute("width", DEFAULT_WIDTH);
    }

    public int getHeight() {
        return getIntAttribute("height", DEFAULT_HEIGHT);
    }

    public int getThreshold() {
        return getIntAttribute("threshold", 127);
    }

    public String getFilter() {
        return getStringAttribute("filter", "dither");
    }

    public ImageConfig getImageConfig() {
        return new BitImageConfig(getThreshold()).setJustification(getJustificationAttribute());
    }

    public PixelImage getPixelImage() throws IOException {
        final String base64 = getBase64();
        final String uri = getURI();
        // The base64 attribute wins when both are present; uri is used only when base64 is absent.
        return base64 != null ? PixelImageFactory.fromBase64(base64) : PixelImageFactory.fromURI(uri);
    }

    @Override
    public void writeTo(EscPos pos) throws IOException {

        PixelImage pixelImage = getPixelImage();
        // Scale to the desired size:
        int width = getWidth();
        // A zero or negative width falls back to 200, the same as a missing attribute.
        if (width <= 0) {
            width = 200;
        }
        int height = getHeight();
        // Without a positive height, the height keeps the source aspect ratio. Multiplying before
        // dividing keeps integer precision, e.g. width 200 on a 400x300 source gives 200*300/400 =
        // 150.
        if (height <= 0) {
            height = width * pixelImage.getHeight() / pixelImage.getWidth();
        }
        pixelImage = pixelImage.createScaled(width, height);

        // Transform to monochrome if needed:
        final String filter = getFilter();
        // Filter names match ignoring case; any value other than dither or monochrome skips this
        // step and writes the scaled pixels as they are.
        if (filter.equalsIgnoreCase("dither")) {
            pixelImage.transform(new FloydSteinbergDithering(GrayScale.DEFAULT));
        } else if (filter.equalsIgnoreCase("monochrome")) {
            pixelImage.apply(GrayScale.DEFAULT);
        }

        pos.write(pixelImage, getImageConfig());
    }
}
