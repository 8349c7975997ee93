/*
 * Builds a ZPL ^GF graphic field as hex text. Each pixel is thresholded to one bit, packed
 * MSB-first into bytes, and written as two uppercase hex digits per byte, one line per row.
 * getZplCode prepends the superclass header and, by default, passes the hex through
 * ZplHexCompressed. rasterBytesHexToBinary and hexToBinary turn such hex text back into bit
 * strings.
 */
package com.dalvitro.sdk.zpl.image;

import com.dalvitro.sdk.graphics.Binarization;
import com.dalvitro.sdk.graphics.Pixel;
import com.dalvitro.sdk.graphics.PixelImage;
import com.dalvitro.sdk.zpl.compress.ZplHexCompressed;

import java.io.IOException;
import java.math.BigInteger;

/**
 * ^GF (graphic field), hex codes compressed using ZPL compressed technique
 */
public class ZplHexImage extends ZplImage {
    /**
     * Passed to Pixel.blackOrWhite for every pixel; public and also settable through setThreshold.
     */
    public int threshold = 127;
    private boolean compressHex = true;

    public ZplHexImage(int xStart, int yStart, PixelImage canvas) {
        super(xStart, yStart, canvas);
    }

    public ZplHexImage(PixelImage canvas) {
        super(canvas);
    }

    public ZplHexImage setThreshold(int threshold) {
        this.threshold = threshold;
        return this;
    }

    @Override
    public String getZplCode() throws IOException {
        int w = pixels.getWidth();
        int h = pixels.getHeight();
        // Bytes per row rounded up, e.g. width 10 gives 2; the header total is stride times
        // height, counted before any compression.
        int bodyStride = w / 8 + ((w % 8) == 0 ? 0 : 1);
        int len = bodyStride * h;
        StringBuilder code = new StringBuilder();
        code.append(getBodyHeader(bodyStride, len));
        String rasterBytesStringHex = getRasterBytesHex(w, h);
        code.append(compressHex
                ? ZplHexCompressed.compress(bodyStride, rasterBytesStringHex)
                : rasterBytesStringHex);
        return code.toString();
    }

    public String getRasterBytesHex(final int w, final int h) {
        StringBuilder rasterBytesHex = new StringBuilder();
        char[] bitValueStr = {'0', '0', '0', '0', '0', '0', '0', '0'};
        int bitIdx = 0;

        for (int y = 0; y < h; y++) {
            int[] row = pixels.getRow(y);
            for (int x = 0; x < w; x++) {
                // A '1' bit marks a pixel Pixel.blackOrWhite classes as black.
                bitValueStr[bitIdx] = Pixel.blackOrWhite(row[x], threshold) == Binarization.black
                        ? '1'
                        : '0';
                bitIdx++;

                // Emits a byte after eight bits or at the row's end, so a row never shares a byte
                // with the next. With width 10, the last byte holds 2 bits followed by six '0's
                // left from the reset.
                if (bitIdx == 8 || x == w - 1) {
                    String bitValueString = new String(bitValueStr);
                    rasterBytesHex.append(bitsToHex(bitValueString));
                    for (int i = 0; i < 8; i++)
                        bitValueStr[i] = '0';
                    bitIdx = 0;
                }
            }
            rasterBytesHex.append("\n");
        }
        return rasterBytesHex.toString();
    }

    public static String bitsToHex(String bitsString) {
        // Parses the 8-character bit string; "00001010" gives 10.
        int bits = Integer.parseInt(bitsString, 2);
        // Pads to two digits, so 10 becomes "0A" and 0 becomes "00".
        if (bits > 15)
            return Integer.toString(bits, 16).toUpperCase();
        else
            return "0" + Integer.toString(bits, 16).toUpperCase();
    }

    public ZplHexImage setCompressHex(boolean compressHex) {
        this.compressHex = compressHex;
        return this;
    }

    public static CharSequence rasterBytesHexToBinary(CharSequence rasterBytesHexString) {
        StringBuilder binString = new StringBuilder();
        for (int i = 0; i < rasterBytesHexString.length(); i++) {
            char c = rasterBytesHexString.charAt(i);
            // Newlines pass through so row breaks from getRasterBytesHex survive; every other
            // character must be a hex digit.
            if (c == '\n')
                binString.append(c);
            else
                binString.append(hexToBinary(String.valueOf(c), 4));
        }
        return binString;
    }

    private static String hexToBinary(String hex, int outputLength)
            throws NumberFormatException {
        // BigInteger drops leading zeros, e.g. "1" gives "1", so the loop below pads it to "0001".
        // A non-hex character throws NumberFormatException.
        String bin = new BigInteger(hex, 16).toString(2);
        int l = bin.length();

        if (l < outputLength) {
            int numberOfZeroes = outputLength - bin.length();
            StringBuilder binaryString = new StringBuilder(l + numberOfZeroes);

            for (int i = 0; i < numberOfZeroes; i++)
                binaryString.append('0');

            bin = binaryString.append(bin).toString();
        }

        return bin;
    }

}
