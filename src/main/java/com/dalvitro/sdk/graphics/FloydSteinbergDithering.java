/*
 * Reduces an image in place to pure black or white per colour channel using Floyd-Steinberg error
 * diffusion. apply reads all pixels into one row-major array and visits them top to bottom, left
 * to right. For each pixel it runs the filter, snaps the colour with calculateNewColor, stores the
 * result, and passes the rounding error to unvisited neighbours through distributeError and
 * addError. The filter therefore sees each pixel after earlier error has been added to it. The
 * array is written back to the image once, at the end.
 */
package com.dalvitro.sdk.graphics;

public final class FloydSteinbergDithering implements Transform {
  /**
   * Shares of the error: 7/16 to the right, 3/16 below-left, 5/16 below and 1/16 below-right.
   * Together they sum to one.
   */
  private static final double FACTOR1 = 7.0 / 16.0;
  private static final double FACTOR2 = 3.0 / 16.0;
  private static final double FACTOR3 = 5.0 / 16.0;
  private static final double FACTOR4 = 1.0 / 16.0;
  
  public final Filter filter;
  
  public FloydSteinbergDithering(Filter filter) {
    this.filter = filter;
  }
  
  public FloydSteinbergDithering() {
    this(Filter.NONE);
  }
  
  @Override
  public void apply(PixelImage image) {
    int width = image.getWidth();
    int height = image.getHeight();

    int[] pixels = new int[width * height];
    image.getPixels(pixels, 0, width, 0, 0, width, height);

    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        int idx = y * width + x;
        int pixel = pixels[idx];

        pixel = filter.pixel(pixel);
 
        int newPixel = calculateNewColor(pixel);
        int deltaRed = Pixel.red(pixel) - Pixel.red(newPixel);
        int deltaGreen = Pixel.green(pixel) - Pixel.green(newPixel);
        int deltaBlue = Pixel.blue(pixel) - Pixel.blue(newPixel);
        // Always zero, because calculateNewColor keeps alpha unchanged.
        int deltaAlpha = Pixel.alpha(pixel) - Pixel.alpha(newPixel);

        pixels[idx] = newPixel;
        distributeError(pixels, x, y, width, deltaRed, deltaGreen, deltaBlue, deltaAlpha);

      }
    }

    image.setPixels(pixels, 0, width, 0, 0, width, height);
  }

  private int calculateNewColor(int pixel) {
    // Each channel splits at 128: a value of 127 becomes 0 and 128 becomes 255.
    int r = Pixel.red(pixel) < 128 ? 0 : 255;
    int g = Pixel.green(pixel) < 128 ? 0 : 255;
    int b = Pixel.blue(pixel) < 128 ? 0 : 255;
    int a = Pixel.alpha(pixel);
    return Pixel.toRGB(r, g, b, a);
  }

  private void distributeError(int[] pixels, int x, int y, int width, int deltaRed, int deltaGreen, int deltaBlue,
      int deltaAlpha) {
    if (x + 1 < width) addError(pixels, (x + 1 + y * width), deltaRed, deltaGreen, deltaBlue, deltaAlpha, FACTOR1);
    if (x - 1 >= 0 && y + 1 < pixels.length / width) addError(pixels, (x - 1 + (y + 1) * width), deltaRed, deltaGreen, deltaBlue, deltaAlpha, FACTOR2);
    if (y + 1 < pixels.length / width) addError(pixels, (x + (y + 1) * width), deltaRed, deltaGreen, deltaBlue, deltaAlpha, FACTOR3);
    if (x + 1 < width && y + 1 < pixels.length / width) addError(pixels, (x + 1 + (y + 1) * width), deltaRed, deltaGreen, deltaBlue, deltaAlpha, FACTOR4);
  }

  private void addError(int[] pixels, int index, int deltaRed, int deltaGreen, int deltaBlue, int deltaAlpha,
      double factor) {
    int currentPixel = pixels[index];
    // The cast truncates toward zero before clamping. For example, red 200 with delta -100 and
    // factor 7/16 gives 156.25, which is stored as 156. Any error beyond 0..255 is dropped.
    int red = Math.min(255, Math.max(0, (int) (Pixel.red(currentPixel) + deltaRed * factor)));
    int green = Math.min(255, Math.max(0, (int) (Pixel.green(currentPixel) + deltaGreen * factor)));
    int blue = Math.min(255, Math.max(0, (int) (Pixel.blue(currentPixel) + deltaBlue * factor)));
    int alpha = Math.min(255, Math.max(0, (int) (Pixel.alpha(currentPixel) + deltaAlpha * factor)));
    pixels[index] = Pixel.toRGB(red, green, blue, alpha);
  }
}
