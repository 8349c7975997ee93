/*
 * Turns a bitmap into printer-ready bytes: either a ZPL hex graphic centred on the label, or an
 * ESC/POS raster image aligned left. Both paths scale the bitmap first. When dither is set, they
 * convert it to grayscale and apply Floyd–Steinberg dithering. Both then hand the pixels to the
 * SDK encoder with a threshold argument of 127.
 */
package com.soltatec.utils.printer;

import android.graphics.Bitmap;
import android.util.Log;

import com.dalvitro.sdk.escpos.ESCPos;
import com.dalvitro.sdk.image.FloydSteinbergDithering;
import com.dalvitro.sdk.image.GrayScale;
import com.dalvitro.sdk.image.PixelImage;
import com.dalvitro.sdk.image.PixelImageAndroid;
import com.dalvitro.sdk.zpl.ZplGraphics;
import com.dalvitro.sdk.zpl.ZplHexGraphics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import juno.io.IOUtils;

public abstract class ImageContent {

    public static byte[] createZplImageContent(Bitmap bitmap, int paperWidth, int paperHeight,boolean dither) throws IOException {
        Log.d("ImageContent","createZplImageContent: maxWidth:"+paperWidth+" maxHeight:"+paperHeight+" isDither:"+dither);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The same helper serves both axes by swapping its argument order: w is derived for the
        // width and h for the height.
        int w = PixelImage.getResizedDimension(paperWidth, paperHeight, width, height);
        int h = PixelImage.getResizedDimension(paperHeight, paperWidth, height, width);
        Bitmap scaledBi = createScaledBI(bitmap, w, h);
        PixelImage image = new PixelImageAndroid(scaledBi);
        if (dither) {
            GrayScale grayScale = GrayScale.DEFAULT;
            image.apply(grayScale);
            image = image.newTransform(new FloydSteinbergDithering());
        }
        ZplGraphics graphics = new ZplHexGraphics(image, 127);
        // POSITION AT CENTER OF LABEL
        int x = (paperWidth - w) / 2;
        int y = (paperHeight - h) / 2;
        graphics.setPoint(x, y);

        return graphics.getZplCode(false).getBytes();
    }

    public static byte[] createEscPosImageContent(Bitmap bitmap, int paperWidth, int imageHeight, boolean dither) throws IOException {
        Log.d("ImageContent","createEscPosImageContent: maxWidth:"+paperWidth+" maxHeight:"+imageHeight+" isDither:"+dither);
        // Unlike the ZPL path, the bitmap is stretched to exactly paperWidth by imageHeight, with
        // no resizing step and no centring.
        Bitmap scaledBi = createScaledBI(bitmap, paperWidth, imageHeight);
        PixelImage image = new PixelImageAndroid(scaledBi);
        if (dither) {
            GrayScale grayScale = GrayScale.DEFAULT;
            image.apply(grayScale);
            image = image.newTransform(new FloydSteinbergDithering());
        }
        // The buffer's size is derived from the pixel count. try-with-resources closes it after
        // the bytes are copied out.
        try (ByteArrayOutputStream content = IOUtils.arrayOutputStream(paperWidth * imageHeight)) {
            ESCPos escpos = new ESCPos(content);
            // init is written before the image so the image data follows it in the output.
            escpos.init();
            escpos.image(image, ESCPos.Alignment.LEFT, 127);
            return content.toByteArray();
        }
    }

    public static Bitmap createScaledBI(Bitmap src, int w, int h) {
        Log.d("ImageContent","createScaledBI: w:"+w+" h:"+h);
        // Passing true enables bilinear filtering, which gives smoother results than
        // nearest-neighbour when scaling.
        return Bitmap.createScaledBitmap(src, w, h, true);
    }
}
