/*
 * Produces a ZPL ^GFA graphic field in the Z64 form. The thresholded raster bytes from the
 * PixelImage are zlib-deflated, Base64-encoded, and followed by a 16-bit CRC of the Base64 text.
 * The header's byte counts describe the uncompressed raster, not the encoded payload.
 */
package com.dalvitro.sdk.zpl.image;

import com.dalvitro.sdk.graphics.PixelImage;
import com.dalvitro.sdk.utils.Base64;
import com.dalvitro.sdk.utils.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;

public class ZplLibImage extends ZplImage {

    public ZplLibImage(int xStart, int yStart, PixelImage canvas) {
        super(xStart, yStart, canvas);
        // Every constructor sets threshold explicitly; two use 127.
        this.threshold = 127;
    }

    public ZplLibImage(PixelImage canvas) {
        super(canvas);
        this.threshold = 127;
    }

    public ZplLibImage(int xStart, int yStart, PixelImage canvas, int threshold) {
        super(xStart, yStart, canvas);
        this.threshold = threshold;
    }

    public int threshold;

    public ZplLibImage setThreshold(int threshold) {
        this.threshold = threshold;
        return this;
    }

    /**
     * CRC-16 with polynomial 0x1021 and zero initial value, fed each character's bits most
     * significant first.
     */
    public static String getCRCHexString(String b64) {
        int crc = 0x0000; // Initial value
        int polynomial = 0x1021;

        for (int i = 0; i < b64.length(); i++) {
            // Base64 text is ASCII, so casting each char to a byte keeps it whole.
            byte b = (byte) b64.charAt(i);

            for (int j = 0; j < 8; j++) {
                // The shift and mask pick bit 7 down to bit 0 even though the byte is signed.
                boolean bit = ((b >> (7 - j) & 1) == 1);
                boolean c15 = ((crc >> 15 & 1) == 1);

                crc <<= 1;
                // The polynomial is applied when the bit shifted out of position 15 differs from
                // the incoming data bit.
                if (c15 ^ bit)
                    crc ^= polynomial;
            }
        }
        // The int keeps growing past 16 bits but only bit 15 is tested, so one mask at the end
        // suffices. Output is four lowercase hex digits, e.g. 0x0A3F gives "0a3f".
        crc &= 0xffff;
        return String.format("%04x", crc);
    }
    public byte[] deflate(byte[] rawBytes) throws IOException {

        DeflaterOutputStream zipped = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream(rawBytes.length);
            zipped = new DeflaterOutputStream(bos);
            zipped.write(rawBytes, 0, rawBytes.length);
            // finish writes out the remaining compressed data and the zlib trailer before the
            // buffer is read.
            zipped.finish();
            return bos.toByteArray();
        } finally {
            // Closing happens in finally so the stream is released even when write throws.
            IOUtils.closeQuietly(zipped);
        }
    }

    @Override
    public String getZplCode() throws Exception {
        int w = pixels.getWidth();
        int h = pixels.getHeight();
        final byte[] rawBytes = pixels.getRasterBytes(this.threshold);
        final byte[] zipped = deflate(rawBytes);
        String z64 = Base64.getEncoder().encodeToString(zipped);
        String crc = getCRCHexString(z64);
        // Bytes per row are derived from the raster length, so rows must be equal size; a height
        // of 0 throws ArithmeticException.
        int bodyStride = rawBytes.length / h;
        int length = rawBytes.length;
        return getBodyHeader(bodyStride, length) + ":Z64:" + z64 + ":" + crc;
    }

}
