/*
 * Turns a PixelImage into a ZPL ^GFA graphic field using Floyd-Steinberg error diffusion. writeTo
 * emits the header from the superclass. printBody then streams the 1-bit rows through a
 * CompressedBitmapOutputStreamZpl. getDitheredImage walks the image row by row, keeping only the
 * current and the next pixel row. Each pixel's rounding error is pushed into its unvisited
 * neighbours before they are read. The image's own row arrays are converted to gray and modified
 * while dithering.
 */
package com.dalvitro.sdk.zpl.image;

import com.dalvitro.sdk.graphics.PixelImage;
import com.dalvitro.sdk.zpl.compress.CompressedBitmapOutputStreamZpl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A Floyd-Steinberg dithered ZPL image.
 */
public class ZplDitheredImage extends ZplImage {
    public ZplDitheredImage(PixelImage image) {
        super(image);
    }

    @Override
    public void writeTo(OutputStream os) throws Exception {
        int w = pixels.getWidth();
        int h = pixels.getHeight();
        // Rounds width up to whole bytes, e.g. width 10 gives 2 bytes per row, and the header's
        // total is that times the height.
        int bodyStride = (w + 7) / 8;
        os.write(getBodyHeader(bodyStride, bodyStride * h).getBytes());

        printBody(os);
    }

    public void printBody(OutputStream os) throws IOException {
        CompressedBitmapOutputStreamZpl canvasOut = new CompressedBitmapOutputStreamZpl(os);
        getDitheredImage(pixels, canvasOut);
        // The compressing stream may hold output back, so flushing is required before the caller
        // reads os.
        canvasOut.flush();
    }

    @Override
    public String getZplCode() throws Exception {
        ByteArrayOutputStream os = new ByteArrayOutputStream(pixels.getWidth() * pixels.getHeight());
        writeTo(os);
        // Decodes with the platform default charset.
        return new String(os.toByteArray());
    }

    /**
     * With Floyd-Steinberg dithering.
     */
    public static void getDitheredImage(PixelImage image, OutputStream oStream)
            throws IOException {
        getDitheredImage(image.getWidth(), image.getHeight(), image,
                oStream);
    }

    /**
     * With Floyd-Steinberg dithering.
     */
    protected static void getDitheredImage(int width, int height,
                                           PixelImage canvas, OutputStream oStream) throws IOException {
        // rowGray holds the current row and rowGrayNext the row below, which receives diffused
        // error before it is processed.
        int bitCountThisRow = width;
        int[] rowGray = canvas.getRowOrNull(0);
        int[] rowGrayNext = canvas.getRowOrNull(1);
        // Same ceiling as in writeTo; e.g. width 10 gives 2 bytes and 2 leftover bits, so 6
        // padding bits are cut.
        int byteCountEachRow = (bitCountThisRow / 8) + (bitCountThisRow % 8 == 0 ? 0 : 1);
        int leftOverBits = bitCountThisRow % 8;
        int rightBitsToBeCut = leftOverBits == 0 ? 0 : 8 - leftOverBits;

        int bits = 128;
        int byteIndex = 0;
        byte result = 0;
        int pixColor = 0;
        int quantError = 0;

        byte[] comp = new byte[byteCountEachRow];

        // Only row 0 is converted to gray up front; every later row is converted lazily, element
        // by element, while the row above is dithered.
        for (int i = 0; i < width; i++) {
            rowGray[i] = convertByteToGrayscale(rowGray[i]);
        }

        for (int cacheMultiplePixRow = 0; cacheMultiplePixRow < height; cacheMultiplePixRow++) {
            for (int j = 0; j < comp.length; j++)
                // clear the array
                comp[j] = 0;

            for (int pix = 0; pix < width; pix++) {
                // bits is the MSB-first mask for the pixel inside its byte, restarting at 0x80 for
                // each new byte.
                if (pix % 8 == 0)
                    bits = 128;

                pixColor = rowGray[pix];
                byteIndex = pix / 8;
                // Gray 128 or more sets the pixel's bit, below 128 leaves it clear.
                result = (byte) (pixColor >= 128 ? 0xff : 0x00);
                comp[byteIndex] |= (result & bits);

                // Error is the gray value minus the level chosen. For gray 100, error is 100 and
                // the neighbours get 43, 18, 31 and 6. For gray 200, error is -55, and integer
                // division truncates toward zero.
                quantError = pixColor - (result & 0xFF);

                // Add 7/16 x quant error to right pixel (i + 1, j)
                if (pix < width - 1) {
                    rowGray[pix + 1] += 7 * quantError / 16;
                }

                // The "height - 1" guards keep the last row from touching rowGrayNext, which may
                // be null there.
                if (pix > 0 && cacheMultiplePixRow < height - 1) {
                    rowGrayNext[pix - 1] += 3 * quantError / 16;
                }

                if (cacheMultiplePixRow < height - 1) {
                    // The first cell of the next row has no left neighbour to convert it, so it is
                    // converted here before its first error is added.
                    if (pix == 0) {
                        rowGrayNext[pix] = convertByteToGrayscale(rowGrayNext[pix]);
                    }

                    rowGrayNext[pix] += 5 * quantError / 16;
                }

                if (cacheMultiplePixRow < height - 1 && pix < width - 1) {
                    // Each next-row cell is converted exactly once, just before its first error
                    // arrives; later 5/16 and 3/16 additions land on the already-gray value.
                    rowGrayNext[pix + 1] = convertByteToGrayscale(rowGrayNext[pix + 1]);
                    rowGrayNext[pix + 1] += quantError / 16;
                }

                bits = 0xFF & bits;
                // After the eighth pixel of a byte the mask reaches 0 and is reset at the next
                // multiple of 8.
                bits >>>= 1;
            }

            // Sets the unused low bits of the row's last byte; width 10 gives 0xFF>>>2 = 0x3F, and
            // an exact multiple of 8 gives 0xFF>>>8 = 0, changing nothing.
            comp[byteIndex] |= (0xFF >>> (8 - rightBitsToBeCut));
            oStream.write(comp);

            // the next row already carries the diffused error, so it becomes the current row
            rowGray = rowGrayNext;
            // Fetches two rows ahead, because the row after the new current one becomes the next
            // diffusion target.
            rowGrayNext = canvas.getRowOrNull(cacheMultiplePixRow + 2);
        }
    }

    /**
     * Convert byte to 8 bit grayscale value
     */
    public static int convertByteToGrayscale(final int argb) {
        // Weighted luma, 30/59/11 percent of red, green and blue; e.g. 0xFF8000 gives (255*30 +
        // 128*59)/100 = 152. Alpha bits are masked off.
        final int gray = (((argb & 0xFF0000) >>> 16) * 30
                + ((argb & 0x00FF00) >>> 8) * 59 + (argb & 0x0000FF) * 11) / 100;

        if (gray > 255)
            return 255;
        else if (gray < 0)
            return 0;
        else
            return gray;
    }

    public PixelImage image() {
        return pixels;
    }
}
