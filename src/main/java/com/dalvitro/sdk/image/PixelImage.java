package com.dalvitro.sdk.image;

import com.dalvitro.sdk.utils.Platform;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * A platform-neutral image read and written as packed ARGB ints, where x is the column and y is
 * the row.
 */
public abstract class PixelImage {

	public abstract int getHeight();

    public abstract int getArgb(int xPos, int yPos);

    public int[] getRow(int yPos) {
        // Null is returned only for rows past the bottom.
        if (yPos >= getHeight()) return null;
        int width = getWidth();
        int[] pixel = new int[width];
        for (int i = 0; i < width; i++) {
           pixel[i] = getArgb(i, yPos);
        }
        return pixel;
    }

	public abstract int getWidth();

    public abstract void setArgb(int x, int y, int argb);

    public abstract PixelImage newScale(int width, int height);

    public PixelImage newTransform(Transform transform) {
        return transform.apply(this);
    }

	public void apply(Filter filter) {
		int width = getWidth();
        int height = getHeight();
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				setArgb(x,y,filter.pixel(getArgb(x,y)));
	}

    public static int[][] createPixelMatrixFromImage(PixelImage image) {
        int width = image.getWidth();
        int height = image.getHeight();
        // Indexed [y][x] (row first), the layout of(int[][]) expects.
        int[][] ret = new int[height][width];
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                ret[j][i] = image.getArgb(i, j);
            }
        }
        return ret;
    }

    /**
     * Bytes per raster row, rounding the width up to whole bytes, e.g. width 10 gives 2.
     */
    public int getHorizontalBytesOfRaster() {
        return getWidth() % 8 > 0 ? getWidth() / 8 + 1
                : getWidth() / 8;
    }


    /**
	 * Calculates the otsuThreshold by maximizing the variance between two classes of (gray) pixels.
	 *
	 * @return otsuThreshold used as a cut-off cutoff level for binarizing the pixel_image
	 */
	public int calculateOtsuThreshold() {
		// Histogram a grey values of the Image
		int[] histogram = new int[256];
		// Transparent pixels count as gray level 255.
		for (int y = 0; y < getHeight(); y++) {
			for (int x = 0; x < getWidth(); x++) {
				histogram[Pixel.gray(getArgb(x,y))]++;
			}
		}

		int total = getWidth() * getHeight();

		double sum = 0;
		for (int t = 0; t < 256; t++) sum += t * histogram[t];

		double sumB = 0;
		int wB = 0;
		int wF;

		double varMax = 0;
		int otsuThreshold = 0;

		// Threshold t puts levels 0..t in the background. An empty background is skipped, and the
		// loop stops once every pixel is background. An empty or single-level image returns 0.
		for (int t = 0; t < 256; t++) {
			wB += histogram[t];                                        // Weight Background
			if (wB == 0) continue;

			wF = total - wB;                                        // Weight Foreground
			if (wF == 0) break;

			sumB += (t * histogram[t]);

			double mB = sumB / wB;                                  // Mean Background
			double mF = (sum - sumB) / wF;                            // Mean Foreground

			// Calculate Between Class Variance
			double varBetween = (double)wB * (double)wF * Math.pow((mB - mF), 2) / ((double) total * total);

			// check if new maximum found
			if (varBetween > varMax) {
				// The strict > above keeps the lowest t among equal maxima.
				varMax = varBetween;
				otsuThreshold = t;
			}
		}
		return otsuThreshold;
	}

    /**
     * In some cases it is helpful to have a "nicer" looking picture, which means, that we maximize background "whiteness"...
     * This can be done by applying brightness threshold that is even higher or lower then otsu calculated
     * @param factor - calculated otsu threshold is multiplied by a factor (e.g. 1.25 if the picture is supposed to be "brighter" or 0.80 to get darker
     * @param invert - in some cases we even need to use inverted otsu threshold, for example to get even brighter picture with higher factors
    */
    public int calculateAdjustedThreshold(double factor, boolean invert) {
        int otsu = calculateOtsuThreshold();
        // For example, otsu 120 with factor 1.25 gives 150, or 105 when inverted. The clamp keeps
        // the result in 0..255.
        int threshold =  (int) (otsu * factor);
        if(invert) { threshold = 255 - threshold; }
        return Pixel.clamp(threshold);
    }

    /**
     * Transforms Pixel-PixelImage to raw 1-bit raster data (1 = black), each row padded to full bytes
     * @param otsuThreshold , use PixelImage.calculateOtsuThreshold() to determine threshold value
     * @return Byte-Array with raw format according to dimension of PixelImage
     */
    public byte[] getRasterBytes(int otsuThreshold) {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();

        // Bits are packed most significant first, so pixel x sets bit 7 - (x % 8). Each row ends
        // on a byte edge with zero (white) padding, so the length is getHorizontalBytesOfRaster()
        // * height. A gray level equal to the threshold is white.
        byte lineBuffer = 0;
        int bitPos = 0;
        for (int y = 0; y < getHeight(); y++) {
            for (int x = 0; x < getWidth(); x++) {
                int summand = Pixel.blackOrWhite(getArgb(x,y),otsuThreshold).rawValue << (7 - bitPos);
                lineBuffer = (byte) (lineBuffer | summand);
                bitPos++;
                if (bitPos == 8) {
                    bout.write(lineBuffer);
                    bitPos = 0;
                    lineBuffer = 0;
                }
            }
            if (bitPos > 0) {
                // last part
                bout.write(lineBuffer);
                bitPos = 0;
                lineBuffer =  0;
            }
        }
        return bout.toByteArray();
    }

    /**
     * The implementation is picked by Platform.get(). Any other platform throws.
     */
    public static PixelImage of(int[][] pixelMatrix) {
        Platform platform = Platform.get();
        if (platform instanceof Platform.JavaSwing) return new PixelImageSwing(pixelMatrix);
        if (platform instanceof Platform.Android) return new PixelImageAndroid(pixelMatrix);
        throw new RuntimeException("Platform not supported");
    }

    public static PixelImage of(InputStream inputStream) throws IOException {
        Platform platform = Platform.get();
        if (platform instanceof Platform.JavaSwing) return new PixelImageSwing(inputStream);
        if (platform instanceof Platform.Android) return new PixelImageAndroid(inputStream);
        throw new RuntimeException("Platform not supported");
    }

    public static PixelImage of(File file) throws IOException {
        Platform platform = Platform.get();
        if (platform instanceof Platform.JavaSwing) return new PixelImageSwing(file);
        if (platform instanceof Platform.Android) return new PixelImageAndroid(file);
        throw new RuntimeException("Platform not supported");
    }

    /**
     * Returns a width, where dim is the wanted width and maxDim the height limit, 0 meaning unset.
     * For example, 400x200 with dim 300 and maxDim 100: 300 * 0.5 = 150 > 100, giving 200. With
     * dim 0 and maxDim 100: 400 * 100 / 200 = 200.
     */
    public static int getResizedDimension(int dim, int maxDim, int originalWidth, int originalHeight) {
        if (maxDim == 0 && dim == 0) {
            // No dimensions to proceed...
            dim = originalWidth;
        } else {
            double ratio = (double) originalHeight / originalWidth;
            if (dim == 0) {
                // Set width already to get new width according to restriction on height (maxDim)
                dim = (int) ((double) originalWidth * ((double) maxDim / (double) originalHeight));
            } else {
                if (maxDim == 0) {
                    // Only width restriction so simply resize...
                } else {
                    // Get width according to ratio and max height and if this is more then the allowed width restriction use this
                    if ((double) dim * ratio > maxDim) {
                        // Calculate width depending on height
                        dim = (int) ((double) maxDim / ratio);
                    }
                }
            }
        }
        return dim;
    }
}
