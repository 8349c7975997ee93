/*
 * Dithers an image in place to pure 0 or 255 per channel, alpha included, using Floyd–Steinberg
 * error diffusion. Pixels are visited row by row, left to right. Each one is snapped to black or
 * white, and its rounding error is pushed onto neighbours not yet visited. Those neighbours are
 * then quantized with the shifted values. The same instance is returned, not a copy.
 */
package com.dalvitro.sdk.image;

public final class FloydSteinbergDithering implements Transform {

	@Override
	public PixelImage apply(PixelImage source) {
		int width = source.getWidth();
		int height = source.getHeight();
		for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int argb = source.getArgb(x, y);
                // Each channel is thresholded on its own: values below 128 become 0, values of 128
                // or more become 255.
                int[] c = { Pixel.red(argb),
		                    Pixel.green(argb),
		                    Pixel.blue(argb),
		                    Pixel.alpha(argb) };

                // Quantitative substitution
                int newRed = c[0] < 128 ? 0 : 255;
                int newGreen = c[1] < 128 ? 0 : 255;
                int newBlue = c[2] < 128 ? 0 : 255;
                int newAlpha = c[3] < 128 ? 0 : 255;
                // The pixel is overwritten before its error spreads, and later reads of neighbours
                // already include errors from earlier pixels.
                source.setArgb(x, y,	Pixel.toRGB(newRed, newGreen, newBlue, newAlpha));

                // deltas
                int deltaRed = c[0] - newRed;
                int deltaGreen = c[1] - newGreen;
                int deltaBlue = c[2] - newBlue;
                int deltaAlpha = c[3] - newAlpha;

                // Floyd-Steinberg dithering
                if (x < width - 1) {
                    // Weights are 7/16 to the right, 3/16 down-left, 5/16 below and 1/16
                    // down-right, summing to 1; at the image border, the share for a missing
                    // neighbour is simply dropped.
                    distributeError(source, x + 1, y, deltaRed,deltaGreen,deltaBlue,deltaAlpha,0.4375);
                }
                if (x > 0 && y < height - 1) {
                    distributeError(source, x - 1, y + 1, deltaRed,deltaGreen,deltaBlue,deltaAlpha,  0.1875);
                }
                if (y < height - 1) {
                    distributeError(source, x, y + 1, deltaRed,deltaGreen,deltaBlue,deltaAlpha,  0.3125);
                }
                if (x < width - 1 && y < height - 1) {
                    distributeError(source, x + 1, y + 1,deltaRed,deltaGreen,deltaBlue,deltaAlpha, 0.0625);
                }
            }
		}
		return source;
	}

	/**
	 * Adds a share of each signed channel error to the target pixel. The cast truncates toward
	 * zero, then the result is clamped to 0..255. For example, red 120 with delta 100 and factor
	 * 0.4375 gives 163.75 → 163. Red 10 with delta −55 gives −14.06 → −14, which clamps to 0.
	 */
	private static void distributeError(PixelImage image, int x, int y, int deltaRed, int deltaGreen, int deltaBlue, int deltaAlpha, double factor) {
		int argb = image.getArgb(x, y);
		int newRed = (int) (Pixel.red(argb) + deltaRed * factor);
		int newGreen = (int) (Pixel.green(argb) + deltaGreen * factor);
		int newBlue = (int) (Pixel.blue(argb) + deltaBlue * factor);
		int newAlpha = (int) (Pixel.alpha(argb) + deltaAlpha * factor);
		// normalize
		newRed = Math.min(255, Math.max(0, newRed));
		newGreen = Math.min(255, Math.max(0, newGreen));
		newBlue = Math.min(255, Math.max(0, newBlue));
		newAlpha = Math.min(255, Math.max(0, newAlpha));
		// map to ARGB
		argb = Pixel.toRGB(newRed,newGreen,newBlue,newAlpha);
		// set new calculated color
		image.setArgb(x, y, argb);
	}

}
